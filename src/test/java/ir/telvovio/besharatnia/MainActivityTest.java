/*
 * Robolectric tests of the main screen and the screens it opens. They cover pack taps, the
 * locked-pack dialog and its CyteTec targets, and unlocks stored in preferences. They also cover
 * the back dialog, the zekr counter, the sayings screen, the apps list, the update check and the
 * Persian letter reshaper. Each test opens MainActivity and acts on a view. It then reads either
 * the intent the activity started, through nextStarted, or the latest dialog, and opens the next
 * screen from that intent where needed.
 */
package ir.telvovio.besharatnia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ir.aminb.zangkhor.R;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cytetec.CyteTec;
import cytetec.CyteTec8;

public class MainActivityTest extends AppTest {

    @Test
    public void freePackStartsDownloadWithItsUrlNameAndTag() {
        MainActivity main = openMain();
        tapPack(main, 0);
        Intent intent = nextStarted();
        assertEquals(download.class.getName(), intent.getComponent().getClassName());
        // Tag 0's URL joins the download host, a zangkhor folder and the pack's name with .zip,
        // the same path DownloadTest serves.
        assertEquals("http://dl.example/zangkhor/free.zip", intent.getStringExtra("url"));
        assertEquals("free", intent.getStringExtra("name"));
        assertEquals(0, intent.getIntExtra("mytagid", -1));
    }

    @Test
    public void lockedPackShowsCdcWhoseButtonOpensTheCyteTecOfItsTag() {
        MainActivity main = openMain();
        // Without its pro8 preference, tag 8 is locked: the tap starts nothing and shows a dialog
        // instead.
        tapPack(main, 8);
        assertNull(nextStarted());
        ShadowDialog.getLatestDialog().findViewById(R.id.comente).performClick();
        // Each locked tag has its own target: tag 8 leads to CyteTec8, and tag 25 leads to
        // CyteTec.
        assertEquals(CyteTec8.class.getName(), nextStarted().getComponent().getClassName());

        tapPack(main, 25);
        ShadowDialog.getLatestDialog().findViewById(R.id.comente).performClick();
        assertEquals(CyteTec.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void boughtPacksOpen() {
        MainActivity main = openMain();
        // A preference named pro plus the tag unlocks that single pack.
        setPreference("pro8");
        setPreference("pro25");
        tapPack(main, 8);
        assertEquals(8, nextStarted().getIntExtra("mytagid", -1));
        tapPack(main, 25);
        // pro25 alone is not enough for tag 25; only CyteTec.ProMODE opens it.
        assertNull("25 opens with the full version only", nextStarted());

        setPreference(CyteTec.ProMODE);
        tapPack(main, 25);
        assertEquals("moharram", nextStarted().getStringExtra("name"));
    }

    @Test
    public void backAsksAndYesFinishes() {
        MainActivity main = openMain();
        // Back shows a confirmation dialog instead of finishing at once.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void zekrCountsTapsResetsAndShowsTheDaysPhrase() {
        openMain().findViewById(R.id.zekr).performClick();
        Zekr zekr = open(Zekr.class, nextStarted());
        TextView count = (TextView) zekr.findViewById(R.id.txt_textTwo);
        for (int i = 0; i < 3; i++)
            zekr.findViewById(R.id.btn1).performClick();
        assertEquals("3", count.getText().toString());
        zekr.findViewById(R.id.reset).performClick();
        assertEquals("0", count.getText().toString());

        String[] phrases = { "یا ذوالجلال و الاکرام", "یا قاضی الحاجات", "یا الرحمن الراحمین", "یا حی  یا قیوم",
                "لا اله الا الله الملک الحق المبین", "اللهم صل علی محمد و آل  محمد", "یا رب العالمین" };
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the seven
        // phrases; on a Monday (value 2) the test expects phrases[1].
        assertEquals(phrases[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1],
                ((TextView) zekr.findViewById(R.id.day)).getText().toString());
    }

    @Test
    public void sokhananShowsAnEntryOfEachArrayAndSharesIt() {
        openMain().findViewById(R.id.sokhanan).performClick();
        Sokhanan sokhanan = open(Sokhanan.class, nextStarted());
        String hadis = ((TextView) sokhanan.findViewById(R.id.textView1)).getText().toString();
        String sokhan = ((TextView) sokhanan.findViewById(R.id.textView2)).getText().toString();
        // The test checks only that each shown text belongs to its array, not which entry was
        // picked.
        assertTrue(Arrays.asList(sokhanan.getResources().getStringArray(R.array.hadis)).contains(hadis));
        assertTrue(Arrays.asList(sokhanan.getResources().getStringArray(R.array.sokhan)).contains(sokhan));

        sokhanan.findViewById(R.id.shareh).performClick();
        // Each share button sends its own text through a chooser, which shared unwraps.
        assertEquals(hadis, shared(nextStarted()));
        sokhanan.findViewById(R.id.shares).performClick();
        assertEquals(sokhan, shared(nextStarted()));
        sokhanan.findViewById(R.id.exit).performClick();
        assertTrue(sokhanan.isFinishing());
    }

    @Test
    public void appsListOpensDialogAboutWhoseButtonsInstallAndShare() {
        openMain().findViewById(R.id.apps).performClick();
        NotifiApp apps = open(NotifiApp.class, nextStarted());
        ListView list = apps.getListView();
        String[] titles = apps.getResources().getStringArray(R.array.titles);
        assertEquals(titles.length, list.getAdapter().getCount());
        // The list shows the titles array in order, so row 1 is titles[1].
        assertEquals(titles[1], list.getAdapter().getItem(1));

        String link = apps.getResources().getStringArray(R.array.links)[1];
        list.performItemClick(null, 1, 1);
        Dialog about = ShadowDialog.getLatestDialog();
        // The dialog shows the title after PersianReshape.reshape, so the expected text is
        // reshaped the same way.
        assertEquals(PersianReshape.reshape(titles[1]), ((TextView) about.findViewById(R.id.please)).getText().toString());
        about.findViewById(R.id.comente).performClick();
        assertEquals("market://details?id=" + link, nextStarted().getDataString());

        list.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        // A new tap gives a new dialog, whose share text ends with the app page for the same id.
        assertTrue(shared(nextStarted()).endsWith("cafebazaar.ir/app/" + link));
    }

    @Test
    public void updateCheckShowsItsDialogOnlyForANewerVersion() throws Exception {
        // The %d fills last_version. Per the assertions below, 1 must not count as newer than the
        // installed version, and 2 must.
        String answer = "{\"app_id\": \"100\", \"last_version\": \"%d\", \"download_link\": \"http://dl.example/new.apk\","
                + " \"message_text\": \"نسخه جدید\", \"dialog_title\": \"به روز رسانی\"}";
        serve("billing.example", "android/update.php", String.format(answer, 1).getBytes("UTF-8"));
        openMain();
        assertNull(ShadowDialog.getLatestDialog());

        // Dropping app_id from an otherwise newer answer must show no dialog.
        serve("billing.example", "android/update.php", String.format(answer, 2).replace("\"app_id\": \"100\", ", "").getBytes("UTF-8"));
        openMain();
        assertNull("an answer that lacks a key", ShadowDialog.getLatestDialog());

        serve("billing.example", "android/update.php", String.format(answer, 2).getBytes("UTF-8"));
        openMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("به روز رسانی", ((TextView) dialog.findViewById(R.id.last_dialog_title)).getText().toString());
        ((Button) dialog.findViewById(R.id.last_btn_download)).performClick();
        // The download button opens download_link as the started intent's data.
        assertEquals("http://dl.example/new.apk", nextStarted().getDataString());
    }

    @Test
    public void reshapeJoinsAWordsLettersAndKeepsSpacesAndLatin() {
        // سلام: initial sin, lam-alef as one final ligature, then mim alone after the alef.
        assertEquals("\uFEB3\uFEFC\uFEE1 ok \uFE8D", PersianReshape.reshape("سلام ok ا"));
        // بابا: a letter after alef starts again; hamza and alef do not join the next letter.
        assertEquals("\uFE91\uFE8E\uFE91\uFE8E", PersianReshape.reshape("بابا"));
    }

    /**
     * Checks that the intent is a chooser, then returns EXTRA_TEXT of the intent wrapped in its
     * EXTRA_INTENT.
     */
    private static String shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }
}
