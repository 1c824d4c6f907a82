/*
 * Starts the news server on the port in the news.port system property, then launches whichever
 * activity the manifest names as launcher under Robolectric. It prints the rows its home list
 * shows and draws the window into a PNG file. The server is stopped in a finally block, so a
 * failure while launching or drawing still frees its port.
 */
package ro.norvatia.stiripesurse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import newsserver.NewsServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): the news server, then the app from the manifest's launcher activity
 * under Robolectric; prints the rows of the home list and saves a screenshot to
 * target/home.png. Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        NewsServer server = NewsServer.start(Integer.getInteger("news.port"));
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            System.out.println("Launcher activity: " + launch.getComponent().getClassName());
            // asSubclass makes a launcher that is not a HomeActivity fail here with
            // ClassCastException; setup() takes the activity through create, start and resume
            // before get() returns it.
            HomeActivity activity = (HomeActivity) Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(HomeActivity.class), launch).setup().get();
            System.out.println("Home list, as the screen shows it:");
            // listedRows returns only once the adapter holds rows and the loading fragment is
            // gone, failing after 15 s otherwise.
            for (String row : HomeActivityTest.listedRows(activity, activity.newsFragment.getView())) {
                System.out.println("  " + row);
            }
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which the class's screen qualifiers
            // set; native graphics mode lets draw() paint real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
