/*
 * Robolectric tests of the download screen that tapping a pack opens. The screen fetches the
 * pack's zip over HTTP, or finds it already in the packs folder on external storage. It then
 * unpacks the tracks into that folder and lists them. The static helpers build the pack zip in
 * memory, locate the folder and open the screen through the main activity, so each test first
 * arranges storage or a served answer and then calls openPack. Further cases cover failed or
 * cut-off downloads, playback, setting a track as a system sound, the progress loop after leaving,
 * and the main screen's trash button.
 */
package ir.telvovio.besharatnia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import ir.aminb.zangkhor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class DownloadTest extends AppTest {

    /** The packs' folder, on the storage of this test. */
    static File packs() {
        // Each call creates the folder if it is missing and returns it, so a test can write a zip
        // into it before the screen opens; the result of mkdirs is ignored because an existing
        // folder is fine.
        File packs = new File(Environment.getExternalStorageDirectory(), ".AppFiles");
        packs.mkdirs();
        return packs;
    }

    /** A pack's zip of two small tracks, as the server holds it. */
    static byte[] zip(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Try-with-resources closes the ZipOutputStream, which writes the archive's central
        // directory; reading the bytes before that close would give an incomplete zip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Entries are the name plus 1 and 2, so zip("free") holds free1.mp3 with the text
            // "track 1" and free2.mp3 with "track 2", which the tests read back after unpacking.
            for (int i = 1; i <= 2; i++) {
                zip.putNextEntry(new ZipEntry(name + i + ".mp3"));
                zip.write(("track " + i).getBytes());
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Opens the main activity, taps the pack with this tag and builds the download activity from
     * the intent that tap started; tag 0 is the free pack, whose intent carries the url, name and
     * tag checked in MainActivityTest.
     */
    static download openPack(int tag) {
        MainActivity main = openMain();
        tapPack(main, tag);
        return open(download.class, nextStarted());
    }

    /**
     * A list that never got an adapter counts as empty, so a screen that finished before listing
     * reads 0 instead of throwing.
     */
    static int listed(download screen) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void packIsDownloadedUnpackedAndListed() throws Exception {
        serve("dl.example", "zangkhor/free.zip", zip("free"));
        download screen = openPack(0);
        // The rows come from the array_free resource, not from the zip's two entries, so the count
        // is compared with that array's length.
        assertEquals(app().getResources().getStringArray(R.array.array_free).length, listed(screen));
        // Reading free2.mp3 back shows the entries were unpacked into the packs folder under their
        // own names.
        assertEquals("track 2", new String(Files.readAllBytes(new File(packs(), "free2.mp3").toPath())));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void zipOnTheStorageIsUnpackedWithoutDownload() throws Exception {
        // Nothing is served in this test, so the listing can only come from unpacking the zip that
        // is already in the folder.
        Files.write(new File(packs(), "free.zip").toPath(), zip("free"));
        download screen = openPack(0);
        assertTrue(new File(packs(), "free1.mp3").exists());
        // 3 rows, the length of array_free per the first test, even though the zip holds only two
        // tracks.
        assertEquals(3, listed(screen));
    }

    @Test
    public void noNetworkOrAServerErrorFinishesTheScreen() {
        // With nothing served, the request fails, which the message calls a 404; the screen
        // finishes and no track is unpacked.
        download screen = openPack(0);
        assertTrue("404", screen.isFinishing());
        assertFalse(new File(packs(), "free1.mp3").exists());

        // Clearing every network in the shadow ConnectivityManager covers the offline path, which
        // must also finish the screen.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        assertTrue("no network", openPack(0).isFinishing());
    }

    @Test
    public void aDownloadCutOffLeavesNoZipSoTheNextStartDownloadsAgain() throws Exception {
        byte[] zip = zip("free");
        // Port 0 takes any free loopback port. A length of 0 in sendResponseHeaders means a
        // chunked body; the handler writes only the first 100 bytes of the zip and then throws, so
        // the client gets a truncated download.
        HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cut.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(zip, 0, 100);
            exchange.getResponseBody().flush();
            throw new RuntimeException("the connection drops");
        });
        cut.start();
        // Repointing http.proxyPort at this server sends the screen's plain-http request to it
        // instead of the usual test server.
        System.setProperty("http.proxyPort", String.valueOf(cut.getAddress().getPort()));
        assertTrue(openPack(0).isFinishing());
        cut.stop(0);
        // A half-written zip must not stay on storage, or the next start would try to unpack it
        // instead of downloading again.
        assertFalse(new File(packs(), "free.zip").exists());

        // Puts the shared test server back as the proxy, undoing the property set above, so the
        // second open downloads the whole zip.
        server.useAsProxy();
        serve("dl.example", "zangkhor/free.zip", zip);
        openPack(0);
        assertTrue(new File(packs(), "free1.mp3").exists());
    }

    @Test
    public void aTrackPlaysAndBecomesRingtoneNotificationSoundAndAlarm() throws Exception {
        Files.write(new File(packs(), "free.zip").toPath(), zip("free"));
        String track = new File(packs(), "free2.mp3").getPath();
        // Gives free2.mp3's path a 3000 ms duration so the shadow MediaPlayer can prepare and play
        // it; the other tracks get no media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        download screen = openPack(0);
        // Pressing the ringtone button before any track is chosen must leave the default ringtone
        // unset.
        screen.findViewById(R.id.cut).performClick();
        assertNull("no track chosen", RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE));

        ((ListView) screen.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        assertTrue(screen.mp.isPlaying());
        assertEquals(app().getResources().getStringArray(R.array.array_free)[1],
                ((TextView) screen.findViewById(R.id.textView1)).getText().toString());

        int[] buttons = { R.id.cut, R.id.sms, R.id.alarm };
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        String[] toasts = { "این آهنگ برای زنگ گوشی انتخاب شد", "این آهنگ برای پیام واعلان ها انتخاب شد.",
                "این آهنگ برای آلارم ساعت انتخاب شد." };
        // The Media provider is registered only after playback starts, so every insert and query
        // it sees comes from the three button presses below.
        Media media = new Media();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        for (int i = 0; i < 3; i++) { // the same track each time: MediaStore has it after the first
            screen.findViewById(buttons[i]).performClick();
            // Each press puts the track's file path into MediaStore, or finds it there. The
            // resulting URI becomes the default for that sound type, and a matching toast is
            // shown.
            assertEquals(track, media.inserted.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals(media.uri, RingtoneManager.getActualDefaultRingtoneUri(app(), types[i]));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void tappingTracksAndLeavingLeavesNoProgressLoop() throws Exception {
        Files.write(new File(packs(), "free.zip").toPath(), zip("free"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(packs(), "free2.mp3").getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        tapPack(openMain(), 0);
        // The activity is built through a controller rather than open() so the test can drive
        // pause, stop and destroy itself.
        ActivityController<download> pack = Robolectric.buildActivity(download.class, nextStarted()).setup();
        ListView list = (ListView) pack.get().findViewById(R.id.listView);
        // Tapping the same track twice restarts it; each start must not leave an extra progress
        // callback queued.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 1, 1);
        // free3.mp3 does not open: no player, and no loop of track 2's left to ask it
        list.performItemClick(null, 2, 2);
        // Lets 500 ms of main-looper time pass so any posted progress callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        list.performItemClick(null, 1, 1);
        // Leaving the screen must also remove the progress callback of the track that was just
        // started.
        pack.pause().stop().destroy();
        idle();
        // A next scheduled task time of zero means nothing is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * MediaStore as it takes a file's path from an app that targets 22 (Robolectric's own refuses
     * the path, as it does for later targets): a path already there gives no new row.
     */
    static class Media extends ContentProvider {
        /**
         * Values of the one accepted insert; query matches its DATA path against them.
         */
        ContentValues inserted;
        /**
         * Always the table URI with id 1, which the test expects to become the default sound URI.
         */
        Uri uri;

        /**
         * A second insert with the same DATA path returns null, as for an existing row, so the
         * code must then find the row with query. A new path replaces the stored values.
         */
        public Uri insert(Uri table, ContentValues values) {
            if (inserted != null && inserted.get(MediaStore.MediaColumns.DATA).equals(values.get(MediaStore.MediaColumns.DATA)))
                return null;
            inserted = values;
            uri = ContentUris.withAppendedId(table, 1);
            return uri;
        }

        public String getType(Uri uri) {
            return "audio/mp3";
        }

        public boolean onCreate() {
            return true;
        }

        /**
         * Returns one _ID row with value 1 only when the selection is exactly DATA=? and its
         * argument is the stored path; every other query gets an empty cursor.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID });
            if (inserted != null && selection.equals(MediaStore.MediaColumns.DATA + "=?")
                    && args[0].equals(inserted.getAsString(MediaStore.MediaColumns.DATA)))
                rows.addRow(new Object[] { 1 });
            return rows;
        }

        /**
         * Updates and deletes change nothing and report zero rows.
         */
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void trashDeletesAPackZipThatDownloadLeft() throws Exception {
        // The file's two bytes are not a valid zip, so deletion can't depend on the content, only
        // on the name and folder.
        File left = new File(packs(), "piano.zip");
        Files.write(left.toPath(), new byte[] { 1, 2 });
        openMain().findViewById(R.id.trash).performClick();
        // The confirmation dialog's comente button runs the cleanup and its success toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.comente).performClick();
        assertFalse(left.exists());
        assertEquals("پاکسازی با موفقیت پایان یافت", ShadowToast.getTextOfLatestToast());
    }
}
