package ir.telvovio.besharatnia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import ir.aminb.zangkhor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class DownloadTest extends AppTest {

    /** The packs' folder, on the storage of this test. */
    static File packs() {
        File packs = new File(Environment.getExternalStorageDirectory(), ".AppFiles");
        packs.mkdirs();
        return packs;
    }

    /** A pack's zip of two small tracks, as the server holds it. */
    static byte[] zip(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 1; i <= 2; i++) {
                zip.putNextEntry(new ZipEntry(name + i + ".mp3"));
                zip.write(("track " + i).getBytes());
            }
        }
        return bytes.toByteArray();
    }

    static download openPack(int tag) {
        MainActivity main = openMain();
        tapPack(main, tag);
        return open(download.class, nextStarted());
    }

    static int listed(download screen) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void packIsDownloadedUnpackedAndListed() throws Exception {
        serve("dl.example", "zangkhor/free.zip", zip("free"));
        download screen = openPack(0);
        assertEquals(app().getResources().getStringArray(R.array.array_free).length, listed(screen));
        assertEquals("track 2", new String(Files.readAllBytes(new File(packs(), "free2.mp3").toPath())));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void zipOnTheStorageIsUnpackedWithoutDownload() throws Exception {
        Files.write(new File(packs(), "free.zip").toPath(), zip("free"));
        download screen = openPack(0);
        assertTrue(new File(packs(), "free1.mp3").exists());
        assertEquals(3, listed(screen));
    }

    @Test
    public void noNetworkOrAServerErrorFinishesTheScreen() {
        download screen = openPack(0);
        assertTrue("404", screen.isFinishing());
        assertFalse(new File(packs(), "free1.mp3").exists());

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        assertTrue("no network", openPack(0).isFinishing());
    }

    @Test
    public void aTrackPlaysAndBecomesRingtoneNotificationSoundAndAlarm() throws Exception {
        Files.write(new File(packs(), "free.zip").toPath(), zip("free"));
        String track = new File(packs(), "free2.mp3").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        download screen = openPack(0);

        ((ListView) screen.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        assertTrue(screen.mp.isPlaying());
        assertEquals(app().getResources().getStringArray(R.array.array_free)[1],
                ((TextView) screen.findViewById(R.id.textView1)).getText().toString());

        int[] buttons = { R.id.cut, R.id.sms, R.id.alarm };
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        String[] toasts = { "این آهنگ برای زنگ گوشی انتخاب شد", "این آهنگ برای پیام واعلان ها انتخاب شد.",
                "این آهنگ برای آلارم ساعت انتخاب شد." };
        Media media = new Media();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        for (int i = 0; i < 3; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(track, media.inserted.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals(media.uri, RingtoneManager.getActualDefaultRingtoneUri(app(), types[i]));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * MediaStore as it takes a file's path from an app that targets 22 (Robolectric's own refuses
     * the path, as it does for later targets).
     */
    static class Media extends ContentProvider {
        ContentValues inserted;
        Uri uri;

        public Uri insert(Uri table, ContentValues values) {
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

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void trashDeletesAPackZipThatDownloadLeft() throws Exception {
        File left = new File(packs(), "piano.zip");
        Files.write(left.toPath(), new byte[] { 1, 2 });
        openMain().findViewById(R.id.trash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.comente).performClick();
        assertFalse(left.exists());
        assertEquals("پاکسازی با موفقیت پایان یافت", ShadowToast.getTextOfLatestToast());
    }
}
