/*
 * Robolectric tests of the app's push path and the screens around it, run against a local news
 * server. The `deliver` helper sends a GCM message as a broadcast to the app's own package.
 * `runStartedGcmService` then runs the intent service that the manifest receiver started and waits
 * for it to finish, so `deliver` can read what was posted. The tests use the app's default
 * preferences as the service does: switches turned on or off here decide whether a message shows a
 * notification and how.
 */
package ro.norvatia.stiripesurse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.List;

import com.google.android.gcm.GCMRegistrar;

import newsserver.NewsServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

import ro.melritra.FontTextView;
import ro.selraria.social.stiri.pesurse.GCMInitiService;
import ro.selraria.social.stiri.pesurse.GCMIntentService;
import ro.selraria.social.stiripesurse.R;

@RunWith(AppTestRunner.class)
public class PushTest {
    /**
     * Gives each test a NewsServer reachable as `news.server`; the registration test polls its
     * recorded devices.
     */
    @Rule
    public final AppTestRunner.ServerRule<NewsServer> news = AppTestRunner.newsServer();
    final Application app = RuntimeEnvironment.getApplication();

    /** Runs the intent service that the GCM receiver started, as Android would, until it is done. */
    void runStartedGcmService() {
        // Broadcasts reach receivers through the main looper, so nothing has been started until it
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from the
        // very intent that was started and given one start command.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
        // An IntentService handles its intent on a worker thread and stops itself afterwards, so
        // waiting for that stop means the callback has returned.
        AppTestRunner.waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    /** A GCM message as GCM delivers it: a broadcast that the app's manifest receiver takes. */
    List<Notification> deliver(Intent message) {
        // The package makes the broadcast explicit, so only this app's manifest receiver gets it.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()));
        runStartedGcmService();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // These are all notifications posted so far in the test, not just this message's, so an
        // empty list means none was shown up to now.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void startRegistersAndTheServerRecordsTheDevice() {
        // Creating the home activity is what starts the init service; the next service start is
        // therefore expected to be GCMInitiService.
        Robolectric.buildActivity(HomeActivity.class).create();
        Intent init = shadowOf(app).getNextStartedService();
        assertEquals(GCMInitiService.class.getName(), init.getComponent().getClassName());
        Robolectric.buildService(GCMInitiService.class, init).create();
        // The registration broadcast goes through the same receiver and intent service as a
        // message.
        runStartedGcmService();
        // The device reaches the server asynchronously, so the test polls until one is recorded.
        AppTestRunner.waitUntil(() -> !news.server.devices().isEmpty());
        String regId = GCMRegistrar.getRegistrationId(app);
        assertEquals(regId + "/android", news.server.devices().get(0));
    }

    @Test
    public void messageForAnAllowedCategoryNotifiesAndOpensTheArticle() {
        // LED and vibration are off by default, as the settings test shows, so they are turned on
        // to check `vibrate` and `ledARGB`.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notif_led", true).putBoolean("notif_vibr", true).commit();
        List<Notification> shown = deliver(new Intent().putExtra("alert", "Vot in Parlament").putExtra("id", "2").putExtra("categ", "politica"));
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Stiri Pe Surse", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Vot in Parlament", notification.extras.getString(Notification.EXTRA_TEXT));
        assertArrayEquals(new long[] {1000, 1000}, notification.vibrate);
        assertEquals(Color.WHITE, notification.ledARGB);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), opens.getComponent().getClassName());
        // The id is sent as the string "2" but the opened article receives it as the int 2.
        assertEquals(2, opens.getIntExtra("id", 0));
    }

    @Test
    public void messagesTheSettingsOrTheIdRuleOutShowNothing() {
        // Three exclusions: "sanatate" is off by default, "x" is not a number, and `notif_sw` set
        // to false mutes even the allowed "politica".
        assertTrue(deliver(new Intent().putExtra("alert", "Spitale").putExtra("id", "5").putExtra("categ", "sanatate")).isEmpty());
        assertTrue(deliver(new Intent().putExtra("alert", "Fara id").putExtra("id", "x").putExtra("categ", "politica")).isEmpty());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notif_sw", false).commit();
        assertTrue(deliver(new Intent().putExtra("alert", "Vot").putExtra("id", "2").putExtra("categ", "politica")).isEmpty());
    }

    @Test
    public void displayMessageShowsAToastUnderAWakeLock() {
        // The init service is created first, before the broadcast it answers is sent.
        Robolectric.buildService(GCMInitiService.class).create();
        app.sendBroadcast(new Intent("com.workers.DISPLAY_MESSAGE").putExtra("message", "Buna ziua"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New Message: Buna ziua", ShadowToast.getTextOfLatestToast());
        // The toast is shown while a wake lock is held, and the lock is released afterwards.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void notificationSettingsOpenTheScreenOfThePreferencesThatThePushServiceReads() {
        // Resolving through the notification-preferences category checks that the manifest routes
        // the system's "notification settings" entry to MenuSettings.
        Intent open = new Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)
                .setPackage(app.getPackageName());
        ActivityInfo resolved = app.getPackageManager().resolveActivity(open, 0).activityInfo;
        assertEquals(MenuSettings.class.getName(), resolved.name);
        MenuSettings settings = Robolectric.buildActivity(MenuSettings.class,
                open.setClassName(resolved.packageName, resolved.name)).setup().get();
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // With fresh preferences these defaults match what `deliver` shows: "politica" notifies,
        // "sanatate" does not, and there is no LED or vibration.
        String[] on = {"notif_sw", "stirea_zilei", "politica", "externe"};
        String[] off = {"sanatate", "social", "cultura_media", "sinteze", "titlurile_sapt", "invitati", "notif_led", "notif_vibr"};
        for (String key : on) {
            assertTrue(key, ((CheckBoxPreference) prefs.findPreference(key)).isChecked());
        }
        for (String key : off) {
            assertFalse(key, ((CheckBoxPreference) prefs.findPreference(key)).isChecked());
        }
    }

    @Test
    public void fontTextViewDrawsInTheAssetFont() {
        // Inflating the news row yields a FontTextView, and Robolectric's typeface shadow records
        // the asset path it was loaded from as the family name.
        TextView row = (TextView) TextView.inflate(app, R.layout.news_row, null);
        assertTrue(row instanceof FontTextView);
        assertEquals("fonts/SourceSerifProRegular.ttf",
                ((ShadowTypeface) Shadow.extract(row.getTypeface())).getFontDescription().getFamilyName());
    }
}
