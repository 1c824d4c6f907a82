package ro.norvatia.stiripesurse;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import ro.selraria.social.stiripesurse.R;
import ro.norvatia.stiripesurse.modules.loading.LoadingFragment;

/**
 * Base of the app's screens: the action bar, the main view (id_mainView) with the banner under it,
 * the menu drawer, and the loading overlay that is laid over the main view while data loads.
 */
public class BaseActivity extends AppCompatActivity implements LoadingFragment.LoadingInterface {

    protected ActionBar actionBar;
    protected ViewGroup mainLayout;
    protected DrawerLayout drawerLayout;
    LoadingFragment loadingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        actionBar = getSupportActionBar();
        // The screen's theme must give an action bar: getSupportActionBar() is null without one.
        actionBar.setDisplayHomeAsUpEnabled(true);
        mainLayout = findViewById(R.id.id_mainView);
        drawerLayout = findViewById(R.id.drawer_layout);
    }

    /** The action bar's home button opens and closes the menu drawer. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                hideDrawerMenu();
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must be called before showLoadingOverlay, hideLoadingOverlay or showRetry, which use
     * loadingFragment without a check.
     */
    public void prepLoadingFragment() {
        // A screen made again (as after a rotation) takes back its restored overlay.
        loadingFragment = (LoadingFragment) getSupportFragmentManager().findFragmentByTag("loading");
        if (loadingFragment == null) {
            loadingFragment = new LoadingFragment();
        }
        // Set again on a restored overlay too, so its retry reaches this screen.
        loadingFragment.setLoadingInterface(this);
    }

    /** Lays the loading fragment over the content of id_mainView. */
    public void showLoadingOverlay() {
        if (!loadingFragment.isAdded()) {
            // commitNow adds it at once, so isAdded() is true on return and a second call adds
            // nothing.
            getSupportFragmentManager().beginTransaction().add(R.id.id_mainView, loadingFragment, "loading").commitNow();
        }
    }

    public void hideLoadingOverlay() {
        if (loadingFragment.isAdded()) {
            // May run after the state is saved, as when a load ends in the background; the removal
            // then need not survive in a restored screen.
            getSupportFragmentManager().beginTransaction().remove(loadingFragment).commitAllowingStateLoss();
        }
    }

    /** A failed load leaves the overlay up with its retry button. */
    public void showRetry() {
        loadingFragment.showRetry();
    }

    /** The retry button starts the screen again with the same intent, which loads its data anew. */
    @Override
    public void startReloading() {
        finish();
        startActivity(getIntent());
    }

    public void hideAd() {
        // The layout must hold an adView, or this throws.
        findViewById(R.id.adView).setVisibility(View.GONE);
    }

    public void goHome(View v) {
        Intent intent = new Intent(this, HomeActivity.class);
        // A HomeActivity already in the task comes back with the screens above it closed, instead
        // of a second one being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /** Screens whose text follows the font size setting re-apply it here. */
    public void refreshView() {
    }

    public void hideDrawerMenu() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * A null activity does nothing; otherwise the error shows and the screen closes.
     */
    public static void showErrorAndFinish(AppCompatActivity activity) {
        if (activity != null) {
            Toast.makeText(activity, R.string.error_loading, Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }
}
