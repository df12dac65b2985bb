/*
 * Base for Robolectric tests of the app. One test server, created once per JVM over a temp folder,
 * serves as the HTTP proxy, and each test runs AsyncTask work on the calling thread with IabHelper
 * reset. Tests place responses with serve, which writes files under folder/host/path, and
 * serveNothing deletes them after each test. The helpers drive the UI: openMain goes from Splash
 * to MainActivity, tapPack clicks a list row, and open builds the activity an intent names.
 */
package ir.telvovio.besharatnia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import ir.aminb.zangkhor.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StandInServer;
import util.IabHelper;

/**
 * The app as Android runs it, with the stand-in server of stubs/ as its HTTP proxy (started
 * before the application, which fetches at its start) and AsyncTasks run in line.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static File folder;
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // @BeforeClass runs once per test class, so this null check keeps a single server and
        // folder across all subclasses.
        if (server == null) {
            folder = Files.createTempDirectory("served").toFile();
            server = new StandInServer(folder, 0).useAsProxy();
        }
    }

    @Before
    public void inLine() {
        // Background work of each AsyncTask then runs on the thread that calls execute instead of
        // on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        IabHelper.reset();
        // again after Robolectric's set-up, which puts in its own HTTPS host-name check
        server.useAsProxy();
    }

    @After
    public void serveNothing() throws IOException {
        try (Stream<Path> files = Files.walk(folder.toPath())) {
            // Reverse order deletes children before their folders; the root folder is kept for the
            // next test.
            files.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(folder.toPath())).forEach(path -> path.toFile().delete());
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Serves bytes at http://host/path. */
    static void serve(String host, String path, byte[] bytes) throws IOException {
        // For example, serve("a.example", "x/y.json", b) writes b to folder/a.example/x/y.json,
        // creating the folders.
        File file = new File(new File(folder, host), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }


    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most 10 s: for the app's own threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Returns without failing when the rounds run out, leaving the caller's assertions to
        // report it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails the test when the intent names another activity; setup then drives the activity to
        // a resumed, visible state.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** MainActivity as Splash opens it. */
    static MainActivity openMain() {
        Robolectric.buildActivity(Splash.class).setup();
        // Advances the main looper's clock 1.5 s so that delayed work Splash posted within that
        // time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return open(MainActivity.class, nextStarted());
    }

    static void tapPack(MainActivity main, int tag) {
        ListView packs = (ListView) main.findViewById(R.id.packs);
        // The tag serves as both the position and the id of the click.
        packs.performItemClick(null, tag, tag);
        idle();
    }

    static void setPreference(String key) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, true).commit();
    }
}
