package ro.norvatia.stiripesurse.data;

import org.json.JSONObject;

/**
 * Callback that DataMaster posts to its handler once the response has been set; run() hands the
 * response to run(JSONObject).
 */
public abstract class JsonRunnable implements Runnable {
	private JSONObject response;

	public void setResponse(JSONObject response) {
		this.response = response;
	}

	@Override
	public void run() {
		// run(JSONObject) gets null when setResponse was not called first.
		run(response);
	}

	public abstract void run(JSONObject json);

	public abstract void showError();
}
