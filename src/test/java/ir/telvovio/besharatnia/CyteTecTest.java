/*
 * Drives the pack-purchase dialogs of the CyteTec screens from end to end: opening a locked pack,
 * typing an email, posting it, loading the payment page and activating with a code. What the app
 * sent is read from server.posts, and what it showed from the latest dialog and toast. For answers
 * the usual server never gives, answering points http.proxyPort at a local HttpServer with a fixed
 * reply, and the @After method restores the usual proxy.
 */
package ir.telvovio.besharatnia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import ir.aminb.zangkhor.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cytetec.CyteTec;
import cytetec.CyteTec8;
import cytetec.ZarinpalActivity;
import cytetec.ZarinpalActivity7;

public class CyteTecTest extends AppTest {

    static final String EMAIL = "reza@example.com";

    /** The CyteTec screen that CDC opens for a locked pack. */
    static Activity cyteTec(int tag) {
        // The tag picks the pack; the dialog's comente button starts a screen whose class is read
        // from the intent, since it depends on the tag.
        tapPack(openMain(), tag);
        ShadowDialog.getLatestDialog().findViewById(R.id.comente).performClick();
        Intent intent = nextStarted();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The second dialog, with email typed. */
    static Dialog two(String email) {
        // Clicking btnGetGoldVersion on dialog one opens dialog two, which becomes the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGetGoldVersion).performClick();
        Dialog two = ShadowDialog.getLatestDialog();
        ((EditText) two.findViewById(R.id.txtEmail)).setText(email);
        return two;
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling runs posted UI work, so dialogs and toasts are in place before the asserts.
        idle();
    }

    /** The third dialog, with code typed and sent. */
    static void activate(Dialog two, String code) {
        click(two, R.id.btnEnterActivationCode);
        Dialog three = ShadowDialog.getLatestDialog();
        ((EditText) three.findViewById(R.id.txtActivationCode)).setText(code);
        click(three, R.id.btnActivation);
    }

    /** Points the app's HTTP at a server that answers word to everything: answers that the stand-in never gives. */
    static HttpServer answering(String word) throws Exception {
        // Listens on the loopback address at a free port and answers every path with word and
        // status 200.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, word.length());
            exchange.getResponseBody().write(word.getBytes());
            exchange.close();
        });
        other.start();
        // Only http.proxyPort is replaced; useAsProxy puts the test server back after each test.
        System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
        return other;
    }

    @After
    public void backToTheStandIn() {
        server.useAsProxy();
    }

    @Test
    public void theThreeDialogsLeadOneToTheNextAndBack() {
        Activity screen = cyteTec(8);
        Dialog one = ShadowDialog.getLatestDialog();
        Dialog two = two(EMAIL);
        assertFalse(one.isShowing());
        // The activation-code button stays disabled until a Buy succeeds; the buy test below sees
        // it enabled.
        assertFalse("code before Buy", two.findViewById(R.id.btnEnterActivationCode).isEnabled());
        click(two, R.id.btnBack);
        assertTrue(one.isShowing());

        two = two(EMAIL);
        click(two, R.id.btnEnterActivationCode);
        Dialog three = ShadowDialog.getLatestDialog();
        assertNotSame(two, three);
        assertFalse(two.isShowing());
        click(three, R.id.btnBack);
        assertTrue(two.isShowing());

        // Back on dialog two returns to one, and btnNowNo on dialog one finishes the whole screen.
        click(two, R.id.btnBack);
        click(one, R.id.btnNowNo);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyOrMalformedEmailSendsNothing() {
        cyteTec(8);
        // The post count is taken first, so any request sent by the clicks below would show up as
        // a difference.
        int posts = server.posts.size();
        Dialog two = two("");
        click(two, R.id.btnBuy);
        ((EditText) two.findViewById(R.id.txtEmail)).setText("reza.example.com");
        click(two, R.id.btnBuy);
        click(two, R.id.btnEnterActivationCode);
        assertEquals(posts, server.posts.size());
        assertSame(two, ShadowDialog.getLatestDialog());
        assertNull(nextStarted());
    }

    @Test
    public void buyPostsTheEmailAndOnPayOpensThePaymentPage() {
        // The expected page URLs carry the email encoded with Base64.DEFAULT.
        String mail = Base64.encodeToString(EMAIL.getBytes(), Base64.DEFAULT);

        cyteTec(8);
        Dialog two = two(EMAIL);
        click(two, R.id.btnBuy);
        assertTrue(two.findViewById(R.id.btnEnterActivationCode).isEnabled());
        String post = server.posts.get(server.posts.size() - 1);
        // The post is form-encoded, so @ appears as %40; tag 8 posts appid 108, but its page asks
        // for id 107.
        assertTrue(post, post.startsWith("pay.example/android/buy.php?") && post.contains("appid=108")
                && post.contains("email=reza%40example.com"));
        ZarinpalActivity7 page = open(ZarinpalActivity7.class, nextStarted());
        assertEquals("http://pay.example/android/request.php?id=107&mail=" + mail,
                shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());

        // Tag 11 posts appid 111 to another host and opens the same ZarinpalActivity7 page.
        cyteTec(11);
        click(two(EMAIL), R.id.btnBuy);
        post = server.posts.get(server.posts.size() - 1);
        assertTrue(post, post.startsWith("pay.shop.example/android/buy.php?") && post.contains("appid=111"));
        assertEquals(ZarinpalActivity7.class.getName(), nextStarted().getComponent().getClassName());

        // Tag 25 posts appid 100 and opens ZarinpalActivity, whose page asks for id 100.
        cyteTec(25);
        click(two(EMAIL), R.id.btnBuy);
        post = server.posts.get(server.posts.size() - 1);
        assertTrue(post, post.startsWith("billing.example/android/buy.php?") && post.contains("appid=100")
                && post.contains("email=reza%40example.com"));
        ZarinpalActivity full = open(ZarinpalActivity.class, nextStarted());
        assertEquals("http://pay.example/android/request.php?id=100&mail=" + mail,
                shadowOf((WebView) full.findViewById(R.id.myWebView)).getLastLoadedUrl());
    }

    @Test
    public void buyAnswersOtherThanPayShowTheirToasts() throws Exception {
        cyteTec(8);
        Dialog two = two(EMAIL);
        // Each answer is expected to produce the toast at the same index.
        String[] answers = { "Activate", "Fail" };
        String[] toasts = { app().getString(R.string.resend_activation_code), "محصول وجود ندارد." };
        for (int i = 0; i < 2; i++) {
            HttpServer other = answering(answers[i]);
            click(two, R.id.btnBuy);
            // Stopping the server leaves the proxy port pointing at nothing, so the third Buy
            // below cannot connect and shows server_error.
            other.stop(0);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        click(two, R.id.btnBuy);
        assertEquals("server down", app().getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void activationUnlocksThePackOnlyWhenThePaymentServerSaysDone() throws Exception {
        cyteTec(8);
        Dialog two = two(EMAIL);
        // An empty code, then a code the server has not marked paid, then an Invalid answer each
        // give their own toast and leave the flag unset.
        activate(two, "");
        assertEquals("لطفا کد فعال سازی را وارد کنید.", ShadowToast.getTextOfLatestToast());
        activate(two, "1234");
        assertEquals("پرداخت انجام نشده", ShadowToast.getTextOfLatestToast());
        HttpServer other = answering("Invalid");
        activate(two, "1234");
        other.stop(0);
        assertEquals("کد نامعتبر است یاقبلااستفاده شده", ShadowToast.getTextOfLatestToast());
        // The test server is restored before the paid case, since the Invalid server is stopped.
        server.useAsProxy();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(CyteTec8.ProMODE, false));

        // Once the email and code are marked paid, activation sets "pro8" and tapping pack 8
        // starts its screen with mytagid 8.
        server.markPaid(EMAIL, "1234");
        activate(two, "1234");
        assertEquals("با موفقیت فعال شد", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("pro8", false));
        tapPack(openMain(), 8);
        assertEquals(8, nextStarted().getIntExtra("mytagid", -1));
    }

    @Test
    public void theFullVersionsActivationOpensEveryPack() {
        // Tag 25's activation sets "profesional", which opens pack 25 and also pack 13, which was
        // never bought on its own.
        server.markPaid("full@example.com", "99");
        cyteTec(25);
        activate(two("full@example.com"), "99");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("profesional", false));
        MainActivity main = openMain();
        tapPack(main, 25);
        assertEquals("moharram", nextStarted().getStringExtra("name"));
        tapPack(main, 13);
        assertEquals(13, nextStarted().getIntExtra("mytagid", -1));
    }
}
