/*
 * Robolectric tests of the pack payment screens that a CyteTec screen's btnBuyFromBazaar button
 * opens. Purchases and failures are set up through IabHelper's givePurchase and failInventory.
 * Each test checks the toast and wait text shown for the outcome and whether the unlocking
 * preference is stored. That preference is pro8, or profesional for the full version, and the main
 * screen reads it to open the pack.
 */
package ir.telvovio.besharatnia;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import ir.aminb.zangkhor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import util.IabHelper;

public class PayTest extends AppTest {

    /** The Pay screen that a CyteTec screen's Bazaar button starts. */
    static Intent bazaar(int tag) {
        // Uses CyteTecTest's helpers to open the tag's screen and press its buy button, then
        // returns the intent that press started.
        CyteTecTest.cyteTec(tag);
        CyteTecTest.click(CyteTecTest.two(CyteTecTest.EMAIL), R.id.btnBuyFromBazaar);
        return nextStarted();
    }

    static boolean stored(String key) {
        // A missing key reads as false, so a purchase that was never stored and a stored false
        // look the same.
        return PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(key, false);
    }

    static String toast() {
        // The toast uses a custom view, so its text is read from toasttx rather than through
        // getTextOfLatestToast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasttx)).getText().toString();
    }

    @Test
    public void eachCyteTecOpensThePayScreenOfItsPack() {
        assertEquals(Pay8.class.getName(), bazaar(8).getComponent().getClassName());
        // Tag 9 leads to Pay7 and tag 25 to PayFull2, so a Pay class number need not match its
        // tag.
        assertEquals(Pay7.class.getName(), bazaar(9).getComponent().getClassName());
        assertEquals(PayFull2.class.getName(), bazaar(25).getComponent().getClassName());
    }

    @Test
    public void unpaidLaunchesThePurchaseFlowWhoseFailureStoresNothing() {
        Pay8 pay = open(Pay8.class, bazaar(8));
        idle();
        assertEquals("شماهنوزاین برنامه راارتقاء نداده اید.", toast());
        assertNotNull("the flow ended on the result screen", pay.findViewById(R.id.wait));
        assertFalse(stored("pro8"));
    }

    @Test
    public void aPurchaseInTheInventoryUnlocksThePack() {
        // The abaseman purchase has an order id equal to its token, which Pay8 accepts.
        IabHelper.givePurchase("abaseman", "order-1", "order-1", null);
        Pay8 pay = open(Pay8.class, bazaar(8));
        assertEquals("پرداخت باموفقیت انجام شد.", toast());
        assertTrue(((TextView) pay.findViewById(R.id.wait)).getText().toString().contains("موفقیت"));
        assertTrue(stored("pro8"));
        tapPack(openMain(), 8);
        assertEquals(8, nextStarted().getIntExtra("mytagid", -1));
    }

    @Test
    public void aPurchaseWhoseOrderIdIsNotItsTokenIsRefused() {
        Intent intent = bazaar(8);
        // Only create runs before the purchase exists, so the order check happens in the callbacks
        // that idle runs afterwards.
        Pay8 pay = Robolectric.buildActivity(Pay8.class, intent).create().get();
        IabHelper.givePurchase("abaseman", "order-1", "forged", null);
        idle();
        assertEquals("لطفا برنامه را هک نکنید", ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) pay.findViewById(R.id.wait)).getText().toString().contains("هکش"));
        assertFalse(stored("pro8"));
    }

    @Test
    public void aFailedInventoryQueryShowsTheErrorWhoseButtonFinishes() {
        IabHelper.failInventory(true);
        Pay8 pay = open(Pay8.class, bazaar(8));
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // The error dialog's positive button finishes the Pay screen without storing anything.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(pay.isFinishing());
        assertFalse(stored("pro8"));
    }

    @Test
    public void theFullVersionsPurchaseStoresProfesional() {
        // The full purchase stores profesional, not a per-pack key.
        IabHelper.givePurchase("full", "order-2", "order-2", null);
        open(PayFull2.class, bazaar(25));
        assertTrue(stored("profesional"));
    }
}
