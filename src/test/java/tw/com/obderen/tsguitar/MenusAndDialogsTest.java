/*
 * Drives the share and suggest drawer items, the exit dialog on back, the update page and the
 * dialogs it enables, the timed recommendation and the notification posted on pause. Update-page
 * tests serve the page from a local HTTP server, restart the activity against it and wait for the
 * activity's background check to end before reading dialogs or MainActivity's static fields. As
 * those fields are static, a value read from one page stays until a later page changes it, which
 * the parser test relies on.
 */
package tw.com.obderen.tsguitar;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenusAndDialogsTest extends AppDriver {
    @Before
    public void forgetTheLastUpdatePage() throws Exception {
        // latestVersion is private, so reflection resets it, together with showOnline and
        // recommendShown, keeping values read in an earlier test from changing this one.
        Field latestVersion = MainActivity.class.getDeclaredField("latestVersion");
        latestVersion.setAccessible(true);
        latestVersion.set(null, "");
        MainActivity.showOnline = "";
        MainActivity.recommendShown = false;
    }

    /** Serves the page on this machine, starts the app, which checks it, and waits for the check to end. */
    void startWithUpdatePage(String page) throws Exception {
        // Port 0 lets the system pick a free port, read back below for the URL; the "/" context
        // answers every path with the same page.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            // For HttpExchange a length of 0 means a chunked body of any length and -1 means no
            // body, so an empty page is sent as -1.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        MainActivity.updatePageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/Android/TSGuitar.html";
        start();
        awaitUpdateCheck();
        // The server stops only after the wait, so the check is not cut off unless it outlasts the
        // 10 s join.
        server.stop(0);
    }

    void awaitUpdateCheck() throws InterruptedException {
        // Joins each running thread whose class is nested in MainActivity, up to 10 s each, then
        // idles the main looper so whatever the check posted back to the main thread runs.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == MainActivity.class) {
                thread.join(10000);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    Intent started() {
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity also removes the intent it returns, so each call sees the next
        // activity started.
        return shadowOf(activity).getNextStartedActivity();
    }

    void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    String dialogText(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.textRecommend)).getText().toString();
    }

    @Test
    public void shareStartsAChooserAndSuggestOpensTheDeveloperPage() {
        choose(R.id.nav_share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=tw.com.obderen.tsguitar"));

        choose(R.id.nav_suggest);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Obderen", view.getDataString());
    }

    @Test
    public void backKeyShowsTheExitDialog() {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
        pressBack();
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(dialog).getTitle().toString());
        // Neutral opens the app's market page, negative only dismisses, and positive kills the
        // process and starts the home screen; a fresh dialog is fetched after each back.
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("market://details?id=tw.com.obderen.tsguitar", started().getDataString());

        pressBack();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        pressBack();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWhoseOkOpensItsUrl() throws Exception {
        // Page version 2 brings the dialog, while version 1 in the next test brings none, and the
        // positive button opens the updateUrl from the page.
        startWithUpdatePage("<version>2</version><updateUrl>market://details?id=tw.com.obderen.tsguitar2</updateUrl>");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version available", shadowOf(dialog).getTitle().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=tw.com.obderen.tsguitar2", started().getDataString());
    }

    @Test
    public void noUpdateDialogForTheSameVersionAnEmptyPageOrNoPage() throws Exception {
        // Three starts in turn: the same version, an empty body and an address nothing answers;
        // none may leave an alert dialog.
        startWithUpdatePage("<version>1</version>");
        startWithUpdatePage("");
        MainActivity.updatePageUrl = "http://127.0.0.1:1/";
        start();
        awaitUpdateCheck();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void parserReadsTheTagsInItsOrderAndKeepsWhatIsMissing() throws Exception {
        // The first page sets every field; recommend2 is split on commas and its third part
        // becomes recMarketUrl, and adtime becomes the recommendation delay.
        startWithUpdatePage("<version>1</version><updateUrl>market://u</updateUrl><showOnline>yes</showOnline>"
                + "<RecTitleOnline>Gift</RecTitleOnline><RecUrlOnline>https://gift.example</RecUrlOnline>"
                + "<RecPkgOnline>gift.pkg</RecPkgOnline><recommend2>rec.pkg,Rec,market://rec</recommend2><adtime>1234</adtime>");
        assertEquals("market://u", MainActivity.updateUrl);
        assertEquals("yes", MainActivity.showOnline);
        assertEquals("Gift", MainActivity.recTitle);
        assertEquals("https://gift.example", MainActivity.recUrl);
        assertEquals("gift.pkg", MainActivity.recPackage);
        assertEquals("market://rec", MainActivity.recMarketUrl);
        assertEquals(1234, MainActivity.recommendDelay);

        // A tag before one already read, a recommend2 without its URL and an empty adtime change nothing.
        startWithUpdatePage("<version>1</version><RecTitleOnline>Late</RecTitleOnline><showOnline>no</showOnline>"
                + "<recommend2>other.pkg,Other</recommend2><adtime></adtime>");
        assertEquals("no", MainActivity.showOnline);
        assertEquals("Gift", MainActivity.recTitle);
        assertEquals("market://rec", MainActivity.recMarketUrl);
        assertEquals(1234, MainActivity.recommendDelay);

        // Without a version nothing is read.
        startWithUpdatePage("<updateUrl>market://v</updateUrl><showOnline>yes</showOnline>");
        assertEquals("market://u", MainActivity.updateUrl);
        assertEquals("no", MainActivity.showOnline);
    }

    @Test
    public void recommendationShowsOnceAfterItsDelayUnlessInstalled() {
        // With the 60000 ms delay set in launch, 59 s shows no dialog and 2 s more shows the
        // recommendation, whose positive button opens recMarketUrl.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("My Music Player", dialogText(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.recMarketUrl, started().getDataString());

        // recommendShown stays set, so a second start shows nothing new; getShownDialogs counts
        // across the whole test, so the count stays at 1.
        start();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Left before the delay ends: no dialog on the closed screen.
        MainActivity.recommendShown = false;
        start();
        activity.finish();
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // With the recommended package installed, no dialog appears even after the delay.
        MainActivity.recommendShown = false;
        PackageInfo installed = new PackageInfo();
        installed.packageName = MainActivity.recPackageName;
        shadowOf(activity.getPackageManager()).installPackage(installed);
        start();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void giftDialogShowsWhenThePageSaysSo() throws Exception {
        startWithUpdatePage("<version>1</version><showOnline>yes</showOnline>"
                + "<RecTitleOnline>Guitar Lessons</RecTitleOnline><RecUrlOnline>https://lessons.example/guitar</RecUrlOnline>");
        // With showOnline set to yes and a title and URL on the page, the gift dialog shows that
        // title and its positive button opens that URL.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(181));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Guitar Lessons", dialogText(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://lessons.example/guitar", started().getDataString());
    }

    @Test
    public void pausingPostsTheComeBackNotification() {
        controller.pause();
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(10);
        assertEquals("10", notification.getChannelId());
        assertEquals("TS Guitar", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Click to come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
