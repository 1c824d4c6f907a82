/*
 * Checks the drawer, search, tag, author, category and contact screens against the news server
 * that the rule starts for each test. start(screen, intent) builds any BaseActivity from an intent
 * that may carry only extras, and the rows are read through the HomeActivityTest helpers. The
 * tests also cover turning a list screen during and after its load, and the Retry button after a
 * failed load.
 */
package ro.norvatia.stiripesurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import newsserver.NewsServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import ro.norvatia.stiripesurse.data.NewsSectionDataProvider;
import ro.selraria.social.stiripesurse.R;

@RunWith(AppTestRunner.class)
public class ListScreensTest {
    @Rule
    public final AppTestRunner.ServerRule<NewsServer> news = AppTestRunner.newsServer();

    static <T extends BaseActivity> T start(Class<T> screen, Intent intent) {
        // setClass points the intent at the screen, so callers may pass bare intents or ones a
        // previous screen recorded; setup() runs create through resume.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void drawerListsTheCategoriesOnAFirstStartAndOpensOne() {
        // as a new process has it: no provider yet and nothing cached
        ReflectionHelpers.setStaticField(NewsSectionDataProvider.class, "instance", null);
        // The drawer menu is filled by the home load, so it starts empty on a first start.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.id_menuList);
        assertTrue(HomeActivityTest.rows(menu).isEmpty());
        HomeActivityTest.listedRows(home, home.newsFragment.getView());
        assertEquals(Arrays.asList("Politica", "Externe", "Sanatate"), HomeActivityTest.rows(menu));

        // Position 1 is Externe, whose category id is 2.
        menu.performItemClick(null, 1, 2);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Externe", intent.getStringExtra("name"));
        // The first log line under that tag must carry the category id 2 and the device name.
        assertTrue(ShadowLog.getLogsForTag("CxenseSdk").get(0).msg.contains("category=2&device=Android"));

        CategoryActivity category = start(CategoryActivity.class, intent);
        assertEquals(Arrays.asList("Externe", "Alegeri anticipate in tara vecina", "Summit european la Bruxelles"),
                HomeActivityTest.listedRows(category, category.newsFragment.getView()));
    }

    @Test
    public void drawerCloseButtonClosesIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // openDrawer without animation still lays out on the looper; the drawer child at index 1
        // sits at left 0 once it is fully open.
        AppTestRunner.waitUntil(() -> drawer.getChildAt(1).getLeft() == 0);
        home.findViewById(R.id.closeDrawer).performClick();
        // the drawer slides as it is drawn: computeScroll stands for the frames that Robolectric doesn't draw
        AppTestRunner.waitUntil(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void searchFromTheDrawerListsMatchingStoriesOrNone() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.search_input)).setText("lege electorala");
        home.findViewById(R.id.search_button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The search screen receives the typed query as the search extra.
        assertEquals("lege electorala", intent.getStringExtra("search"));
        SearchActivity search = start(SearchActivity.class, intent);
        assertEquals(Arrays.asList("Rezultatele cautarii", "Parlamentul voteaza legea electorala"),
                HomeActivityTest.listedRows(search, search.newsFragment.getView()));

        SearchActivity none = start(SearchActivity.class, new Intent().putExtra("search", "zzz"));
        // A query with no match still lists the results header.
        assertEquals(Arrays.asList("Rezultatele cautarii"), HomeActivityTest.listedRows(none, none.newsFragment.getView()));
    }

    @Test
    public void articleTagOpensTheTagListAndAuthorScreenListsTheirStories() {
        DetailActivity article = DetailScreensTest.article(5);
        Button tagButton = article.findViewById(R.id.tag1);
        assertEquals("spitale", tagButton.getText().toString());
        assertEquals(View.GONE, article.findViewById(R.id.tag2).getVisibility());
        // The first tag button carries the tag's id and name; only one tag shows, so the second
        // button is gone.
        Intent intent = DetailScreensTest.started(tagButton);
        assertEquals(TagActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("id", 0));
        assertEquals("spitale", intent.getStringExtra("name"));
        TagActivity tag = start(TagActivity.class, intent);
        List<String> tagRows = HomeActivityTest.listedRows(tag, tag.newsFragment.getView());
        // The first row is the tag's header, which subList(1, ...) skips.
        assertEquals(Arrays.asList("Spitalele primesc aparatura noua", "Campanie de vaccinare in scoli"), tagRows.subList(1, tagRows.size()));

        AuthorActivity author = start(AuthorActivity.class, new Intent().putExtra("id", 1));
        // the author's stories alone: no tag's header (the menu names no author), and each once
        assertEquals(Arrays.asList("Guvernul anunta bugetul pe 2027", "Alegeri anticipate in tara vecina",
                "Spitalele primesc aparatura noua"), HomeActivityTest.listedRows(author, author.newsFragment.getView()));
    }

    @Test
    public void turningAListScreenKeepsOneListWhichLoadsAndShows() {
        // turned before its load starts, then while it loads
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup().recreate();
        // Lets the load start before the second turn, so that turn comes while it loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        home.recreate();
        assertEquals("Stirea principala", HomeActivityTest.listedRows(home.get(), home.get().newsFragment.getView()).get(0));
        // More than two fragments would mean a turn left an extra list behind.
        assertEquals(2, home.get().getSupportFragmentManager().getFragments().size());

        // turned before its load starts, then once it has shown

        ActivityController<CategoryActivity> category = Robolectric.buildActivity(CategoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("id", 2).putExtra("name", "Externe")).setup().recreate();
        HomeActivityTest.listedRows(category.get(), category.get().newsFragment.getView());
        category.recreate();
        assertEquals(Arrays.asList("Externe", "Alegeri anticipate in tara vecina", "Summit european la Bruxelles"),
                HomeActivityTest.listedRows(category.get(), category.get().newsFragment.getView()));
        assertEquals(2, category.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void contactItemOpensContactScreenWithVersionAndNoAd() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The contact item opens the contact screen, which is built from the recorded intent.
        home.findViewById(R.id.contact_us_item).performClick();
        ContactActivity contact = start(ContactActivity.class, shadowOf(home).getNextStartedActivity());
        // The version text joins the version name and the build number.
        assertEquals("Version 1.2 (Build 22)", ((TextView) contact.findViewById(R.id.app_version_text)).getText().toString());
        assertEquals(View.GONE, contact.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void failedLoadShowsRetryWhichStartsTheScreenAgain() throws Exception {
        // With the server stopped the category load fails, so the Retry button appears.
        news.server.stop();
        CategoryActivity category = start(CategoryActivity.class, new Intent().putExtra("id", 1).putExtra("name", "Politica"));
        AppTestRunner.waitUntil(() -> category.findViewById(R.id.loadingRetryButton) != null
                && category.findViewById(R.id.loadingRetryButton).getVisibility() == View.VISIBLE);

        // A new server on the same port answers the reload; the rule's after() stops this one,
        // since news.server now points to it.
        news.server = NewsServer.start(Integer.getInteger("news.port"));
        category.findViewById(R.id.loadingRetryButton).performClick();
        // Retry finishes this screen and starts a new one, whose recorded intent is built to check
        // the list loads.
        assertTrue(category.isFinishing());
        Intent again = shadowOf(category).getNextStartedActivity();
        CategoryActivity reloaded = start(CategoryActivity.class, again);
        assertFalse(HomeActivityTest.listedRows(reloaded, reloaded.newsFragment.getView()).isEmpty());
    }
}
