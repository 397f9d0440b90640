/*
 * Exercises HomeActivity under Robolectric: the story list, a tapped story downloaded into a
 * WebView, the missing-network alert, back navigation with its exit dialog and interstitial ads,
 * and the drawer items. Stories come from a local HTTP server whose encrypted addresses are
 * written into the activity's private storyUrls array. Downloads finish on a background thread, so
 * helpers idle the main looper and poll until the progress dialog closes. The server, if one was
 * started, is stopped after each test.
 */
package com.renvivel.hotstoryapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own created, started and
     * resumed activity.
     */
    private final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Runs the tasks waiting on the main looper; tests call it after each action so that posted
     * work, such as fragment transactions and ad-load callbacks, has happened before they assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        idle();
        return activity.findViewById(R.id.list);
    }

    /**
     * Clicks the view the adapter builds for the row, which reaches a listener set on that row
     * view rather than the list's item listener, then idles so the story fragment is in place.
     */
    private void tap(int row) {
        ListView list = list();
        list.getAdapter().getView(row, null, list).performClick();
        idle();
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** Serves each page on 127.0.0.1 and puts its address, encrypted under the shipped key, in place of the given row's entry. */
    private AtomicInteger serveStories(int[] rows, String[] pages) throws Exception {
        AtomicInteger downloads = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back when the addresses are
        // built; a request's path, such as /1, indexes pages.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            downloads.incrementAndGet();
            byte[] body = pages[Integer.parseInt(exchange.getRequestURI().getPath().substring(1))].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // field.get returns the activity's own array, so writing into it changes which address
        // each row uses.
        Field field = HomeActivity.class.getDeclaredField("storyUrls");
        field.setAccessible(true);
        String[] storyUrls = (String[]) field.get(activity);
        // Encrypts each address under the key in the app's string resource and writes it as two
        // lowercase hex digits per byte; with rows {2, 5}, row 2 gets the address of /0 and row 5
        // gets that of /1.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(activity.getString(R.string.tysdpe).getBytes(), "AES"));
        for (int i = 0; i < rows.length; i++) {
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(("http://127.0.0.1:" + server.getAddress().getPort() + "/" + i).getBytes())) {
                hex.append(String.format("%02x", b));
            }
            storyUrls[rows[i]] = hex.toString();
        }
        return downloads;
    }

    /** Waits for LoadStory, which downloads on a background thread, to close its dialog; returns the page the WebView got. */
    private String loadedPage() throws Exception {
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // Polls for at most 1500 × 10 ms, about 15 s, idling between sleeps so that the download's
        // completion can run on the main thread and close the dialog.
        for (int i = 0; i < 1500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(progress.isShowing());
        WebView webView = activity.findViewById(R.id.webview);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void listsTheStories() {
        ListView list = list();
        assertEquals("HOT STORIES", title());
        // The list has 39 rows, and each label number is the row index plus one.
        assertEquals(39, list.getAdapter().getCount());
        assertEquals("HOT STORY 1", list.getAdapter().getView(0, null, list).<android.widget.TextView>findViewById(R.id.tv_listitem).getText().toString());
        assertEquals("HOT STORY 39", list.getAdapter().getView(38, null, list).<android.widget.TextView>findViewById(R.id.tv_listitem).getText().toString());

        // Rotation remakes the activity, and Android remakes its fragments from their class names.
        HomeActivity rotated = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
        idle();
        assertEquals(39, rotated.<ListView>findViewById(R.id.list).getAdapter().getCount());
    }

    @Test
    public void tappedStoryIsDownloadedIntoTheWebView() throws Exception {
        serveStories(new int[]{2, 5}, new String[]{"The third story", "The sixth story"});
        tap(2);
        assertEquals("HOT STORY 3", title());
        // Tapping row 2 shows HOT STORY 3 and pushes one back-stack entry, which onBackPressed
        // later pops; the page wraps the served text, followed by a newline, in a white-on-black
        // body.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        String page = loadedPage();
        assertTrue(page, page.contains("<body>The third story\n</body>"));
        assertTrue(page.contains("color: #fff; background-color: #000"));

        activity.onBackPressed();
        tap(5);
        assertEquals("HOT STORY 6", title());
        assertTrue(loadedPage().contains("<body>The sixth story\n</body>"));

        // A shipped entry does not decrypt under the placeholder key: the page stays empty.
        activity.onBackPressed();
        tap(0);
        assertEquals("", loadedPage());
    }

    @Test
    public void withoutNetworkTheInternetAlertShows() throws Exception {
        AtomicInteger downloads = serveStories(new int[]{0}, new String[]{"A story"});
        // With no active network, the tap must show the Internet alert before any request reaches
        // the server, so the download count stays 0.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(0);
        assertEquals("Internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, downloads.get());
    }

    @Test
    public void backReturnsToTheListThenAsksToExit() {
        tap(0);
        // The first back pops the story fragment and restores the list title; the next back asks
        // to exit, and only the positive button finishes the activity.
        activity.onBackPressed();
        idle();
        assertEquals("HOT STORIES", title());
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());

        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(exit).getTitle().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyBackLoadsTheInterstitialWhichShowsOnceLoaded() {
        int[] loadsAndShows = new int[2];
        InterstitialAd appAd = activity.interstitialAd;
        // Counts the loads and shows of the app's ad; the app's listener stays on it.
        activity.interstitialAd = new InterstitialAd(activity) {
            public void loadAd(AdRequest request) {
                loadsAndShows[0]++;
                appAd.loadAd(request);
            }

            public void show() {
                loadsAndShows[1]++;
            }
        };
        tap(0);
        activity.onBackPressed();
        assertEquals(0, loadsAndShows[1]);
        idle();
        activity.onBackPressed();
        idle();
        // Two backs give two loads, and after idling each finished load has led to one show.
        assertEquals(2, loadsAndShows[0]);
        assertEquals(2, loadsAndShows[1]);
    }

    private Intent select(int item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens the drawer at once, without animation, then checks that the toolbar toggle reports
        // the open state.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Close navigation drawer", toolbar.getNavigationContentDescription());
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The drawer slides shut as frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // 30 frames at 50 ms each advance 1.5 s of looper time, and drawing each frame lets the
        // closing slide progress to its end.
        for (int frame = 0; frame < 30; frame++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals("Open navigation drawer", toolbar.getNavigationContentDescription());
        // Taking the next started intent removes it, so each select call sees the intent that its
        // own item started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerItemsStartTheirScreens() {
        Intent change = select(R.id.nav_password);
        assertEquals(MainActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getBooleanExtra("ischange", false));

        // Share is expected to start a chooser, whose EXTRA_INTENT holds the send intent.
        Intent share = select(R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("HOT STORIES", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.renvivel.hotstoryapp"));

        assertEquals(Uri.parse("market://details?id=com.renvivel.hotstoryapp"), select(R.id.nav_rate).getData());

        Uri store = Uri.parse("http://play.google.com/store/apps/details?id=com.renvivel.hotstoryapp");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // With activity checks on, an intent starts only if something resolves it; only the web
        // store address resolves here, so the rate item is expected to fall back to it from the
        // market address.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(store, select(R.id.nav_rate).getData());
    }
}
