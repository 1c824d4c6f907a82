/*
 * Drives the article screens against the news server that the rule starts before each test and
 * stops after it. article(id) opens DetailActivity with an id extra and waits until
 * DetailFragmentL has a view; the tag and author tests in ListScreensTest reuse it and started().
 * The tests here check the header fields, links, related list, share intents, drawer, font-size
 * dialog, embedded players, a Wi-Fi broadcast, turning the older DetailActivity__ screen, and ids
 * the server lacks. Started activities are not run: each test reads the Intent that the shadow
 * records, and asserts on its component and extras.
 */
package ro.norvatia.stiripesurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.Arrays;

import newsserver.NewsServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import ro.norvatia.stiripesurse.modules.detail.DetailFragmentL;
import ro.selraria.social.stiripesurse.R;

@RunWith(AppTestRunner.class)
public class DetailScreensTest {
    /**
     * A fresh rule runs for each test, so news.server is the server started in before(); tests
     * read its baseUrl to build the share URLs they expect, whatever the port.
     */
    @Rule
    public final AppTestRunner.ServerRule<NewsServer> news = AppTestRunner.newsServer();

    /** DetailActivity for the article, once DetailFragmentL shows it. */
    static DetailActivity article(int id) {
        // ListScreensTest.start sets the intent's class itself, so a bare Intent carrying only the
        // id extra is enough.
        DetailActivity activity = ListScreensTest.start(DetailActivity.class, new Intent().putExtra("id", id));
        // The fragment appears only after the fetch answers; waitUntil idles the main looper in
        // 100 ms steps and throws AssertionError after 15 s if it never shows.
        AppTestRunner.waitUntil(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.id_mainView);
            return shown instanceof DetailFragmentL && shown.getView() != null;
        });
        return activity;
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Intent started(View clicked) {
        clicked.performClick();
        // Reads the application's queue of started activities, so the intent is found whichever
        // context started it; the result is null if the click started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void articleShowsItsHeaderImageBodyAndRelated() {
        DetailActivity activity = article(1);
        assertEquals("Guvernul anunta bugetul pe 2027", text(activity.getWindow().getDecorView(), R.id.news_title));
        // The expected date is the day, two spaces, a black circle (U+25CF), three spaces and then
        // the time.
        assertEquals("12 December 2026  \u25CF   09:30", text(activity.getWindow().getDecorView(), R.id.news_date));
        TextView type = activity.findViewById(R.id.news_type);
        assertEquals("Politica", type.getText().toString());
        // The category label's background must be a ColorDrawable, or the cast fails.
        assertEquals(0xFFC0392B, ((ColorDrawable) type.getBackground()).getColor());
        assertEquals("Ion Popescu", text(activity.getWindow().getDecorView(), R.id.news_author));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.news_content).contains("Bugetul a fost aprobat"));
        assertEquals(Arrays.asList("Parlamentul voteaza legea electorala", "Alegeri anticipate in tara vecina"),
                HomeActivityTest.rows(activity.findViewById(R.id.list_view_related)));
        ImageView image = activity.findViewById(R.id.news_image);
        // The header image loads asynchronously, so the test waits for a BitmapDrawable before it
        // checks the 160-pixel width of the bitmap the server sends.
        AppTestRunner.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void linksRelatedAndAuthorOpenTheirScreens() {
        DetailActivity activity = article(1);
        TextView content = activity.findViewById(R.id.news_content);
        // The test relies on the order in which the spans come back: the first points at article 2
        // and opens DetailActivity, the second at an outside address and opens an ACTION_VIEW
        // intent.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        Intent internal = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), internal.getComponent().getClassName());
        assertEquals(2, internal.getIntExtra("id", 0));
        links[1].onClick(content);
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://www.example.org/buget", external.getDataString());

        ListView related = activity.findViewById(R.id.list_view_related);
        // performItemClick takes the view, position and id; position 1 is the second related row,
        // which must open article 3.
        related.performItemClick(null, 1, 1);
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("id", 0));

        // The author line is clickable and passes the author's id, 1, to AuthorActivity.
        activity.findViewById(R.id.news_author).performClick();
        Intent author = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(1, author.getIntExtra("id", 0));
    }

    @Test
    public void actionBarButtonsOpenTheDrawerAndGoHome() {
        DetailActivity activity = article(2);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.id_header_menu_detail).performClick();
        // the drawer slides as it is drawn: computeScroll stands for the frames that Robolectric doesn't draw
        AppTestRunner.waitUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        // The home button starts HomeActivity rather than only finishing this screen.
        activity.findViewById(R.id.id_header_home_detail).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareIconMenuAndButtonsCarryTitleAndUrl() {
        DetailActivity activity = article(2);
        // Share URLs are the server's base URL, then /stire/, then the article id.
        String url = news.server.baseUrl() + "/stire/2";
        activity.findViewById(R.id.news_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share button and the menu item wrap an ACTION_SEND in a chooser, so the real intent
        // sits under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Parlamentul voteaza legea electorala", send.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent fromMenu = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, fromMenu.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.shareFB).performClick();
        // Each social button carries the same article URL: in the first as the u parameter, in the
        // second after the title (form-encoded, with + for spaces), and in the messaging intent
        // after the title and a newline.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + url, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.shareTW).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("https://twitter.com/intent/tweet?text=Parlamentul+voteaza+legea+electorala&url="));
        activity.findViewById(R.id.shareIM).performClick();
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("Parlamentul voteaza legea electorala\n" + url, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fontSizeDialogSavesTheSizeThatTheArticleTakes() {
        DetailActivity activity = article(2);
        shadowOf(activity).clickMenuItem(R.id.action_enlargeText);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.size_seekbar)).setProgress(12);
        assertEquals(22, activity.getSharedPreferences("font", 0).getInt("fs", 0));
        // The positive button finishes this screen and starts it again; idle() runs the work
        // posted on the main looper, so isFinishing is true by the assertion.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // The intent that the finishing screen recorded is built into a fresh DetailActivity,
        // which must read the saved size.
        DetailActivity again = ListScreensTest.start(DetailActivity.class, shadowOf(activity).getNextStartedActivity());
        AppTestRunner.waitUntil(() -> again.findViewById(R.id.news_content) != null
                && text(again.getWindow().getDecorView(), R.id.news_content).length() > 0);
        assertEquals(22f, ((TextView) again.findViewById(R.id.news_content)).getTextSize(), 0.01f);
    }

    @Test
    public void videoObjectAndIframeAreShownInTheWebView() {
        // An object-embedded video becomes a player at width 585, handed to the WebView through
        // loadDataWithBaseURL; the shadow keeps the last data passed.
        WebView youtube = article(4).findViewById(R.id.mWebView);
        assertEquals(View.VISIBLE, youtube.getVisibility());
        String player = shadowOf(youtube).getLastLoadDataWithBaseURL().data;
        assertTrue(player, player.contains("width=\"585\"") && player.contains("http://www.youtube.com/embed/dQw4w9WgXcQ"));

        // Article 5's iframe reaches the WebView starting with width 100%.
        WebView iframe = article(5).findViewById(R.id.mWebView);
        assertEquals(View.VISIBLE, iframe.getVisibility());
        assertTrue(shadowOf(iframe).getLastLoadDataWithBaseURL().data.startsWith("<iframe width=\"100%\""));
    }

    @Test
    public void bodiesWithoutAPlayerOrTextShowAndLinksToNoArticleOpenNothing() throws Exception {
        DetailActivity activity = article(1);
        // Paired by index with player below: a body with links only in its text and an empty body
        // hide the WebView; the object and iframe bodies show it, even when the object names a
        // channel and not a video, and when the iframe's tag spans newlines.
        String[] bodies = {
                "<p>Vezi http://www.youtube.com/watch?v=dQw4w9WgXcQ si <a href=\"mailto:redactia@example.org\">scrie-ne</a></p>",
                "<object width=\"100%\"><param name=\"movie\"></param>http://www.youtube.com/user/stiripesurse1</object>",
                "<object><param name=\"movie\"></param>http://www.youtube.com/v/dQw4w9WgXcQ</object>",
                "<iframe\nsrc=\"https://video.example.org/embed/x\">\n</iframe>",
                ""};
        // Must keep the same length and order as bodies.
        int[] player = {View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < bodies.length; i++) {
            // as DetailActivity shows an article that it fetched, here one whose author has no id
            JSONObject json = new JSONObject().put("related", new JSONArray()).put("data", "12.12.2026 09:30").put("titlu", "Stire")
                    .put("author", new JSONObject().put("id", "").put("name", "Redactia")).put("content", bodies[i]);
            // The fragment reads the article from the jsonString argument instead of fetching it,
            // so each body is shown without the server.
            Bundle args = new Bundle();
            args.putString("jsonString", json.toString());
            DetailFragmentL fragment = new DetailFragmentL();
            fragment.setArguments(args);
            // commitNow runs the replacement at once, so getView below is non-null.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.id_mainView, fragment).commitNow();
            View shown = fragment.getView();
            assertEquals(bodies[i], player[i], shown.findViewById(R.id.mWebView).getVisibility());
            TextView content = shown.findViewById(R.id.news_content);
            for (ClickableSpan link : ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)) {
                link.onClick(content);
            }
            shown.findViewById(R.id.news_author).performClick();
            // getNextStartedActivity pops the oldest recorded start, so null means no span click
            // and no author click on this body started anything.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void wifiConnectingReopensTheArticle() {
        DetailActivity activity = article(3);
        // A connected Wi-Fi NetworkInfo, sent as a network-state change, makes the screen's
        // receiver reopen the same article id.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        // Runs the delivery that the broadcast queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(3, reopened.getIntExtra("id", 0));
    }

    @Test
    public void olderScreenShowsTheArticleSharesAndResizes() {
        // turned before its load starts, then once it has shown: one article fragment stays, and shows it
        ActivityController<DetailActivity__> screen = Robolectric.buildActivity(DetailActivity__.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity__.class).putExtra("id", 6)).setup().recreate();
        // After the first turn, waits until loading ends and a title shows before turning the
        // screen a second time.
        AppTestRunner.waitUntil(() -> !screen.get().loadingFragment.isAdded()
                && text(screen.get().getWindow().getDecorView(), R.id.news_title).length() > 0);
        DetailActivity__ activity = screen.recreate().get();
        AppTestRunner.waitUntil(() -> !activity.loadingFragment.isAdded()
                && text(activity.getWindow().getDecorView(), R.id.news_title).length() > 0);
        // More than two fragments would mean a turn left an extra one behind.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertEquals("Campanie de vaccinare in scoli", text(activity.getWindow().getDecorView(), R.id.news_title));
        assertEquals("Sanatate", text(activity.getWindow().getDecorView(), R.id.news_type));

        // started() clicks and reads the application's queue; the chooser wraps the ACTION_SEND.
        Intent share = started(activity.findViewById(R.id.news_share)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(news.server.baseUrl() + "/stire/6", share.getStringExtra(Intent.EXTRA_TEXT));

        // commit writes synchronously, and refreshView reads the size again, so the content
        // reaches 25 without a restart.
        activity.getSharedPreferences("font", 0).edit().putInt("fs", 25).commit();
        activity.refreshView();
        assertEquals(25f, ((TextView) activity.findViewById(R.id.news_content)).getTextSize(), 0.01f);
    }

    @Test
    public void articleTheServerDoesNotHave() {
        // The server has no article 99; both screens must finish themselves, which waitUntil polls
        // for up to 15 s.
        DetailActivity detail = ListScreensTest.start(DetailActivity.class, new Intent().putExtra("id", 99));
        AppTestRunner.waitUntil(detail::isFinishing);

        DetailActivity__ older = ListScreensTest.start(DetailActivity__.class, new Intent().putExtra("id", 99));
        AppTestRunner.waitUntil(older::isFinishing);
    }
}
