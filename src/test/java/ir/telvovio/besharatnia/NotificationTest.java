/*
 * Robolectric tests of the app's two message channels. A single website message is posted as a
 * notification that opens showMSG. Lists of messages are fetched and posted by
 * NotificationServices, and each one opens ShowNotificationActivity. Tests serve JSON under fixed
 * hosts and then trigger the app start, the alarm, the service or a connectivity broadcast. They
 * wait for background work with idle or waitFor, then read the shadow NotificationManager and the
 * LOG tag in ShadowLog. Repeated runs with the same ids check that a message already shown is not
 * posted again.
 */
package ir.telvovio.besharatnia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import ir.aminb.zangkhor.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import calrinor.config;
import notification.AndroidAppRequestManager;
import payam.G;
import payam.NotificationServices;
import payam.ShowNotificationActivity;

public class NotificationTest extends AppTest {

    /**
     * One website message: txt holds HTML, which showMSG shows as plain text, and url travels in
     * the notification's intent.
     */
    static final String MESSAGE = "{\"id\": \"7\", \"txt\": \"<b>پیام</b> تازه\", \"url\": \"http://site.example/7\"}";
    /**
     * Two list messages with ids 31 and 32. The second has empty description, image, link and
     * button text, yet both must be posted.
     */
    static final String MESSAGES = "[{\"id\": 31, \"title\": \"عنوان\", \"desc\": \"<i>شرح</i>\", \"imageUrl\": \"http://messages.example/pen.png\","
            + " \"url\": \"http://site.example/31\", \"buttonText\": \"ببینید\"}, {\"id\": 32, \"title\": \"دوم\", \"desc\": \"\","
            + " \"imageUrl\": \"\", \"url\": \"\", \"buttonText\": \"\"}]";

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static Intent opens(Notification notification) {
        // Returns the intent stored inside the notification's content PendingIntent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * True when any line logged under tag LOG contains the text; the tests use it to see which
     * request callback ran.
     */
    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LOG"))
            if (item.msg.contains(text))
                return true;
        return false;
    }

    @Test
    public void theStartPostsTheWebsiteMessageOnceAndItsTapOpensShowMsg() throws Exception {
        serve("alerts.example", "api.php", MESSAGE.getBytes("UTF-8"));
        System.setProperty("http.proxyPort", "1"); // plain http reaches nothing: the message comes over https
        ((G) app()).onCreate();
        idle();
        // The website message uses the fixed id config.NOTIFICATIONID_WEBSITENOTIFICATION, and it
        // must be the only notification.
        Notification posted = notifications().getNotification(config.NOTIFICATIONID_WEBSITENOTIFICATION);
        assertEquals(1, notifications().size());
        assertEquals(R.drawable.notification, posted.getSmallIcon().getResId());
        showMSG msg = open(showMSG.class, opens(posted));
        // The bold tag is stripped, leaving only the words.
        assertEquals("پیام تازه", ((TextView) msg.findViewById(R.id.textView1)).getText().toString());
        assertEquals("http://site.example/7", opens(posted).getStringExtra("url"));

        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A second fetch after cancelAll returns the same id 7, which must not be posted again.
        AndroidAppRequestManager.GetNewNotification(app());
        idle();
        assertEquals("the same id again", 0, notifications().size());
    }

    @Test
    public void showMsgOpensTheLinkSharesTheTextAndCancels() {
        // The txt extra has %20 inside the tag; the shared text must still hold only the words.
        Intent intent = new Intent(app(), showMSG.class).putExtra("txt", "<font%20color=red>سلام</font>").putExtra("url", "http://site.example/1");
        showMSG msg = Robolectric.buildActivity(showMSG.class, intent).setup().get();
        msg.findViewById(R.id.msg_ok).performClick();
        assertEquals("http://site.example/1", nextStarted().getDataString());
        msg.findViewById(R.id.msg_share).performClick();
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("سلام", shared.getStringExtra(Intent.EXTRA_TEXT));
        msg.findViewById(R.id.msg_cancel).performClick();
        assertTrue(msg.isFinishing());
    }

    @Test
    public void theHourlyAlarmBroadcastsToMyReceiverWhichFetchesAndPosts() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // The hourly repeating alarm is already scheduled by the app's start; the test sets
        // nothing up for it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertEquals(MyReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        serve("alerts.example", "api.php", MESSAGE.getBytes("UTF-8"));
        // Firing the alarm's PendingIntent delivers the broadcast to MyReceiver, which must fetch
        // and post the website message.
        alarm.operation.send();
        idle();
        assertNotNull(notifications().getNotification(config.NOTIFICATIONID_WEBSITENOTIFICATION));
    }

    @Test
    public void theMessageServicePostsEachNewMessageOnce() throws Exception {
        serve("messages.example", "index.php", MESSAGES.getBytes("UTF-8"));
        System.setProperty("http.proxyPort", "1"); // plain http reaches nothing: the messages come over https
        // The second argument is the start id. The later run uses id 2 on a new service instance,
        // which checks that shown ids are remembered across instances.
        Robolectric.buildService(NotificationServices.class).create().startCommand(0, 1);
        // Posting happens off the main thread, so the test polls until both messages are there.
        waitFor(() -> notifications().size() == 2);
        // Each message's id is its notification id, so 31 finds the first message.
        Intent opens = opens(notifications().getNotification(31));
        assertEquals(ShowNotificationActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("عنوان", opens.getStringExtra("TITLE"));
        assertEquals("http://site.example/31", opens.getStringExtra("NOTI_URL"));
        assertEquals("ببینید", opens.getStringExtra("BTN_TEXT"));

        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        ShadowLog.clear();
        Robolectric.buildService(NotificationServices.class).create().startCommand(0, 2);
        // Waiting for the success log proves the fetch finished before the test checks that
        // nothing new was posted.
        waitFor(() -> logged("Data is Received"));
        assertTrue(logged("Data is Received"));
        assertEquals("already shown", 0, notifications().size());
    }

    @Test
    public void theServerDownGivesOnFailedAndNoNotification() throws Exception {
        // Nothing is served, so the request fails and the failure log is awaited instead.
        Robolectric.buildService(NotificationServices.class).create().startCommand(0, 1);
        waitFor(() -> logged("Receiving Data is Broken"));
        assertTrue(logged("Receiving Data is Broken"));
        assertEquals(0, notifications().size());
    }

    @Test
    public void aConnectivityChangePollsTheMessages() throws Exception {
        serve("messages.example", "index.php", MESSAGES.getBytes("UTF-8"));
        System.setProperty("http.proxyPort", "1"); // plain http reaches nothing: the messages come over https
        // CONNECTIVITY_ACTION alone must start a poll; the test starts no service itself.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> notifications().size() == 2);
        assertEquals(2, notifications().size());
    }

    @Test
    public void showNotificationActivityShowsTheMessageAndItsButtonOpensTheLink() throws Exception {
        // pen.png is served as the remote image and is the same file as the placeholder resource,
        // so only bitmap identity tells the two apart.
        serve("messages.example", "pen.png", Files.readAllBytes(Paths.get("src/main/res/drawable/pen.png")));
        Intent intent = new Intent(app(), ShowNotificationActivity.class).putExtra("TITLE", "عنوان").putExtra("DESC", "<i>شرح</i>")
                .putExtra("IMAGE_URL", "http://messages.example/pen.png").putExtra("NOTI_URL", "http://site.example/31")
                .putExtra("BTN_TEXT", "ببینید");
        ShowNotificationActivity screen = Robolectric.buildActivity(ShowNotificationActivity.class, intent).setup().get();
        assertEquals("عنوان", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("شرح", ((TextView) screen.findViewById(R.id.desc)).getText().toString());
        TextView button = (TextView) screen.findViewById(R.id.button);
        assertEquals("ببینید", button.getText().toString());
        button.performClick();
        assertEquals("http://site.example/31", nextStarted().getDataString());

        ImageView image = (ImageView) screen.findViewById(R.id.image);
        Bitmap placeholder = ((BitmapDrawable) app().getResources().getDrawable(R.drawable.pen)).getBitmap();
        // Image loading is asynchronous; the test waits until the view's bitmap is a different
        // object from the placeholder's.
        waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != placeholder);
        assertNotSame("the image from IMAGE_URL", placeholder, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
