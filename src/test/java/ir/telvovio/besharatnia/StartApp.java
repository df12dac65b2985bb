package ir.telvovio.besharatnia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * The start, not a test: with the stand-in server of stubs/ serving the folder named by
 * -Dserve (an empty temporary one when none is given), opens Splash as Android does, lets its
 * 1.5 s pass, prints the texts of MainActivity and saves target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void server() throws Exception {
        String serve = System.getProperty("serve");
        // The port is 0, so the server takes any free loopback port; useAsProxy then points this
        // JVM's proxy settings at it.
        File folder = serve != null ? new File(serve) : Files.createTempDirectory("served").toFile();
        new StandInServer(folder, 0).useAsProxy();
        System.out.println("Serving " + folder.getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(Splash.class).setup();
        // Advances the main looper's clock by 1.5 s, running every task due by then, so Splash's
        // start of the next activity happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // visible() attaches and lays out the window, which gives the decor view the size the
        // bitmap needs.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // The real sleep gives work off the main thread time to finish; idle() then runs anything
        // it posted back to the main looper.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        View root = main.getWindow().getDecorView();
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the write throws if target/ is absent.
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main.png");
    }

    private static void print(View view) {
        if (view instanceof TextView)
            System.out.println(((TextView) view).getText());
        // A ListView's rows are read from its adapter, not its children, so items are printed
        // whether or not they were laid out.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                System.out.println("  " + list.getAdapter().getItem(i));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
