/*
 * Checks the home list against the news server that the rule starts for each test. listedRows
 * waits for a filled adapter and a removed loading fragment, then rows reads each row's text; the
 * other test classes reuse both. One test checks the order of sections and stories and opening a
 * story. The other fails the menu request, checks that a screen whose list was removed ignores the
 * late answer, and checks that Retry restarts the screen once the server answers.
 */
package ro.norvatia.stiripesurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import newsserver.NewsServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ro.selraria.social.stiripesurse.R;

@RunWith(AppTestRunner.class)
public class HomeActivityTest {
    @Rule
    public final AppTestRunner.ServerRule<NewsServer> news = AppTestRunner.newsServer();

    /** The rows of the screen's news list once it is filled and the loading overlay is gone. */
    static List<String> listedRows(BaseActivity activity, View list) {
        ListView listView = (ListView) list;
        // Fails through waitUntil after 15 s if either condition never holds.
        AppTestRunner.waitUntil(() -> listView.getAdapter().getCount() > 0 && !activity.loadingFragment.isAdded());
        return rows(listView);
    }

    /** The rows that a list shows, headers and stories alike. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row each time; every row, header or
            // story, must be a TextView or the cast fails.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    @Test
    public void homeListShowsSectionsInOrderAndOpensAStory() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = (ListView) activity.newsFragment.getView();
        assertEquals(Arrays.asList("Stirea principala", "Guvernul anunta bugetul pe 2027",
                "Politica", "Parlamentul voteaza legea electorala",
                "Externe", "Alegeri anticipate in tara vecina", "Summit european la Bruxelles",
                "Sanatate", "Spitalele primesc aparatura noua", "Campanie de vaccinare in scoli"), listedRows(activity, list));

        // Position 3 is the fourth row, the first Politica story, which must open article 2.
        list.performItemClick(null, 3, 3);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("id", 0));
        // The list fragment's view sits directly in the main view container.
        assertEquals(activity.findViewById(R.id.id_mainView), list.getParent());
    }

    @Test
    public void aFailedMenuShowsRetryWhichListsTheHomeOnceItAnswersAndALeftListIgnoresItsAnswer() throws Exception {
        // The server answers the menu request with a failure until it is replaced below.
        news.server.fail("menu");
        HomeActivity left = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Gives the first screen time to send its request before its list fragment is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // its list is gone before the menu answers
        left.getSupportFragmentManager().beginTransaction().remove(left.newsFragment).commitNow();

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppTestRunner.waitUntil(() -> activity.findViewById(R.id.loadingRetryButton) != null
                && activity.findViewById(R.id.loadingRetryButton).getVisibility() == View.VISIBLE);
        // A new server on the same port has no failure set; the rule's after() stops this one,
        // since news.server now points to it.
        news.server.stop();
        news.server = NewsServer.start(Integer.getInteger("news.port"));
        activity.findViewById(R.id.loadingRetryButton).performClick();
        // Retry only starts a new home screen, so the recorded intent is built to see the list
        // load.
        HomeActivity reloaded = Robolectric.buildActivity(HomeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertFalse(listedRows(reloaded, reloaded.newsFragment.getView()).isEmpty());
    }
}
