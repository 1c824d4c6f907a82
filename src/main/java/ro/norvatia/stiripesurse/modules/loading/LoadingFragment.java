/*
 * Shows a loading screen with a retry button that the host can show or hide, and forwards clicks
 * on it to a registered LoadingInterface. The button is looked up in onCreateView, so showRetry
 * and hideRetry need the view to exist first. A click with no listener registered does nothing.
 */
package ro.norvatia.stiripesurse.modules.loading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import ro.selraria.social.stiripesurse.R;

public class LoadingFragment extends Fragment {
    View mView;

    Button mRetryButton;

    LoadingInterface mLoadingInterface;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.loading_fragment, container, false);
        // The base result is ignored and the inflated layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        initUI();
        return mView;
    }

    private void initUI () {
        mRetryButton = mView.findViewById(R.id.loadingRetryButton);
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRetryMessage();
            }
        });
    }

    public void showRetry () {
        mRetryButton.setVisibility(View.VISIBLE);
    }

    public void hideRetry () {
        mRetryButton.setVisibility(View.GONE);
    }


    private void sendRetryMessage () {
        if (mLoadingInterface != null) {
            mLoadingInterface.startReloading();
        }
    }

    public void setLoadingInterface (LoadingInterface listener) {
        this.mLoadingInterface = listener;
    }

    /**
     * Clears the listener whatever argument is passed.
     */
    public void unsetLoadingInterface (LoadingInterface listener) {
        this.mLoadingInterface = null;
    }

    public interface LoadingInterface {
        public void startReloading ();
    }
}
