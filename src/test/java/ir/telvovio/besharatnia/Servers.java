package ir.telvovio.besharatnia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The stand-in server of stubs/, one for the test JVM, as the app's HTTP proxy; and a wait for
 * the work that the app does off the main thread.
 */
public class Servers {

    public static final File FOLDER;
    public static final StandInServer SERVER;

    static {
        try {
            FOLDER = Files.createTempDirectory("served").toFile();
            SERVER = new StandInServer(FOLDER, 0).useAsProxy();
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Serves bytes at http://host/path. */
    public static File serve(String host, String path, byte[] bytes) throws IOException {
        File file = new File(new File(FOLDER, host), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    public static void remove(String host, String path) {
        new File(new File(FOLDER, host), path).delete();
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
