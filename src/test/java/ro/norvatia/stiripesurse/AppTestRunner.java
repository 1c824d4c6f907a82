package ro.norvatia.stiripesurse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

import beltaraserver.BeltaraServer;
import cyratraserver.CyratraServer;
import newsserver.NewsServer;
import org.junit.rules.ExternalResource;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric runner that leaves org.apache.http to the classpath (HttpClient 4.5, not the old
 * classes inside android-all), so that WebServiceClient runs as written, and starts the stand-in
 * servers.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // This applies to every method's sandbox, not only to the ones that make HTTP calls.
        InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http");
        // The recommendations SDKs keep their core in static singletons that nothing resets: each of
        // their tests (package cyratra) gets a sandbox of its own, as a new process would.
        if (method.getDeclaringClass().getPackage().getName().equals("cyratra")) {
            // Robolectric keys its sandboxes on this configuration, so a name that differs per
            // method keeps two methods from sharing one. Two methods with the same name in that
            // package would still share.
            builder.doNotAcquireClass("cyratra.process." + method.getName());
        }
        return builder.build();
    }

    /**
     * What Android does as it starts the app's process: it names the process (WorkManager compares
     * the name with the application's), then creates the manifest's providers that the SDKs rely on.
     * The JVM's default uncaught-exception handler, which the SDKs take over, starts empty again.
     */
    public static void startProcess() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Application app = RuntimeEnvironment.getApplication();
        // WorkManager's comparison needs both sides: the shadow's process name and the processName
        // in ApplicationInfo. Both are set to the package name.
        ShadowApplication.setProcessName(app.getPackageName());
        app.getApplicationInfo().processName = app.getPackageName();
        // These singletons must be cleared before the providers below are created. Otherwise the
        // startup code would reuse instances built for an earlier test's Application.
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        Robolectric.setupContentProvider(InitializationProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs the main looper, clock included, until the condition holds; fails after 15 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time. Each round sleeps at least 20 ms, so
        // there are at most 750 rounds, which advance the looper clock by at most 750 × 100 ms =
        // 75 s.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs whatever falls due in the next 100 ms and moves the fake clock forward, so
            // delayed posts fire too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Real time for background threads, such as HTTP responses, to post their results
                // to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A stand-in server in stubs/ for each test, at the port that the app or SDK is pointed at. */
    public static class ServerRule<T> extends ExternalResource {
        /**
         * Public and reassignable: tests that restart the server put the new instance here, and
         * after() stops whatever this field holds then.
         */
        public T server;
        private final Callable<T> start;
        private final Consumer<T> stop;

        ServerRule(Callable<T> start, Consumer<T> stop) {
            this.start = start;
            this.stop = stop;
        }

        @Override
        protected void before() throws Exception {
            server = start.call();
        }

        @Override
        protected void after() {
            // ExternalResource skips after() when before() threw, so the server passed here has
            // always been started.
            stop.accept(server);
        }
    }

    /** The news server. */
    public static ServerRule<NewsServer> newsServer() {
        // The same port property that AppStart uses.
        return new ServerRule<>(() -> NewsServer.start(Integer.getInteger("news.port")), NewsServer::stop);
    }

    /** The push SDK's backend and ad feed. */
    public static ServerRule<BeltaraServer> beltaraServer() {
        return new ServerRule<>(() -> BeltaraServer.start(Integer.getInteger("beltara.port")), BeltaraServer::stop);
    }

    /** The recommendations vendor's servers. */
    public static ServerRule<CyratraServer> cyratraServer() {
        return new ServerRule<>(() -> CyratraServer.start(Integer.getInteger("cyratra.port")), CyratraServer::stop);
    }
}
