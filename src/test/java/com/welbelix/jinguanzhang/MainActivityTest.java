/*
 * Robolectric tests of the main screen: the three tabs, categories from assets or a saved file,
 * ads and prompts chosen by the remote config in UserDefaults, the config fetch on resume, the
 * update notification and GIF playback. Each test sets the config it needs before building the
 * activity, since the screen reads it at create.
 */
package com.welbelix.jinguanzhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.qq.e.ads.banner.BannerView;
import com.ywqc.libgif.GifViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * In review the screen shows no ads and no rate prompt.
     */
    private static final String REVIEW = "{\"in_review\":true}";
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    private void config(String json) {
        UserDefaults.standardUserDefaults().setObject("remote_config", json);
    }

    private ArrayList<String> names(MainActivity main, String grid) throws Exception {
        GridView g = TestSupport.field(main, grid);
        return TestSupport.field(g.getAdapter(), "names");
    }

    @Test
    public void tabsSwitchByHeaderAndSwipe() {
        config(REVIEW);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        TextView t1 = (TextView) main.findViewById(R.id.text1), t3 = (TextView) main.findViewById(R.id.text3);
        t3.performClick();
        assertEquals(2, pager.getCurrentItem());
        // The selected header turns green, the others turn grey, and the cursor under them is
        // animated to the tab.
        assertEquals(0xff17a91e, t3.getCurrentTextColor());
        assertEquals(0xff797979, t1.getCurrentTextColor());
        assertTrue(main.findViewById(R.id.cursor).getAnimation() != null);
        // Setting the pager directly, as a swipe does, moves the colours too.
        pager.setCurrentItem(0);
        assertEquals(0xff17a91e, t1.getCurrentTextColor());
        assertEquals(0xff797979, t3.getCurrentTextColor());
    }

    @Test
    public void allTabListsCategoriesWithGifsFromAssetsOrSavedFile() throws Exception {
        config(REVIEW);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only categories with GIFs are listed; the asset category without one gets no cell.
        assertEquals(Arrays.asList("开心", "生气", "晚安"), names(main, "gridView1"));

        TestSupport.resetSingletons();
        // A saved all2.json in the app folder replaces the asset list, and its empty category 空 is
        // dropped as well.
        FileHelper.writeFileAsString(UIApplication.mAppPath + "all2.json",
                "{\"cates\":[{\"name\":\"空\",\"gifs\":[]},{\"name\":\"新\",\"gifs\":[\"http://x/1.gif\"]}]}");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("新"), names(main, "gridView1"));
    }

    @Test
    public void recycledCellKeepsTheGifOfItsNewPosition() throws Exception {
        config(REVIEW);
        // Added in reverse order, so 1.gif comes first.
        DataManager.sharedManager().addRecent("http://127.0.0.1:8765/gif/2.gif");
        DataManager.sharedManager().addRecent("http://127.0.0.1:8765/gif/1.gif");
        GridView recent = TestSupport.field(Robolectric.buildActivity(MainActivity.class).setup().get(), "gridView3");
        TestSupport.assertRecycledCellKeepsItsGif((BaseAdapter) recent.getAdapter(), recent);
    }

    @Test
    public void remoteConfigIsFetchedOnResumeAndKept() throws Exception {
        // No config is set, so the resume fetches it from the server named in the manifest.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The fetch runs on its own thread, so the test polls until the stored config has a
        // recommand_url.
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return RemoteManager.sharedManager().recommandUrl().endsWith("download.html");
            }
        }));
        // After the reset the values come from UserDefaults, with no new fetch needed.
        TestSupport.resetSingletons();
        assertFalse(RemoteManager.sharedManager().inReview());
        assertTrue(RemoteManager.sharedManager().recommandDesc().length() > 0);
    }

    @Test
    public void adsFollowReviewAndNetwork() {
        config(REVIEW);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        RelativeLayout ads = (RelativeLayout) main.findViewById(R.id.ad_container);
        // In review the ad container collapses and gets no view.
        assertEquals(0, ads.getLayoutParams().height);
        assertEquals(0, ads.getChildCount());

        config("{\"show_baidu\":true}");
        main = Robolectric.buildActivity(MainActivity.class).create().get();
        // show_baidu true picks the Baidu banner.
        assertTrue(((RelativeLayout) main.findViewById(R.id.ad_container)).getChildAt(0) instanceof AdView);
        int margin = ((RelativeLayout.LayoutParams) main.findViewById(R.id.viewpager).getLayoutParams()).bottomMargin;
        // The pager's bottom margin leaves 50 dp for the banner.
        assertEquals(Math.round(50 * main.getResources().getDisplayMetrics().density), margin);

        config("{\"show_baidu\":false}");
        main = Robolectric.buildActivity(MainActivity.class).create().get();
        // Outside review, show_baidu false picks the GDT banner.
        assertTrue(((RelativeLayout) main.findViewById(R.id.ad_container)).getChildAt(0) instanceof BannerView);
    }

    @Test
    public void recommendationShowsOncePerDescription() {
        config("{\"in_review\":true,\"recommand_desc\":\"新app\",\"recommand_url\":\"http://x/app\"}");
        Robolectric.buildActivity(MainActivity.class).create();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新app", shadowOf(dialog).getMessage().toString());

        ShadowAlertDialog.reset();
        // The description differs only in case and no dialog appears, so seen descriptions are
        // compared ignoring case.
        config("{\"in_review\":true,\"recommand_desc\":\"新APP\",\"recommand_url\":\"http://x/app\"}");
        Robolectric.buildActivity(MainActivity.class).create();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A new description shows the dialog again.
        config("{\"in_review\":true,\"recommand_desc\":\"另一个\",\"recommand_url\":\"http://x/app\"}");
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("另一个", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void ratePromptOnceAtItsCountOutsideReview() {
        // An empty config is outside review, so the rate prompt can run.
        config("{}");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // setup is resume 1 and the loop adds resumes 2 to 5; the prompt must not appear before
        // the last of them.
        for (int i = 1; i < RateManager.RATE_COUNT; i++) {
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            c.pause().resume();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click handler run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.welbelix.jinguanzhang", market.getDataString());
        ShadowAlertDialog.reset();
        // Resume 6 takes the count past RATE_COUNT, so the prompt does not come back.
        c.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateNotificationOnlyForNewerReachableVersion() throws Exception {
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric keeps one list of posted notifications for all tests, so the update checks
        // that earlier tests started must end before this one counts.
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    if (Arrays.toString(stack).contains("UpdateChecker")) {
                        return false;
                    }
                }
                return true;
            }
        }));
        // Clears whatever notifications are left from before.
        nm.cancelAll();
        config(REVIEW);
        Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // At versionCode 1 the server's version counts as newer, so exactly one
                // notification is posted.
                return shadowOf(nm).size() == 1;
            }
        }));
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The notification opens the download page.
        assertEquals("http://127.0.0.1:8765/download.html", open.getDataString());

        nm.cancelAll();
        // Changes the installed package info in place, so the next create reads the new version
        // and server.
        android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // At versionCode 2 the server's version is not newer, so nothing is posted.
        info.versionCode = 2;
        Robolectric.buildActivity(MainActivity.class).create();
        // An absence can't be polled for, so the test waits long enough for the background check
        // to end.
        Thread.sleep(1500);
        assertEquals(0, shadowOf(nm).size());

        info.versionCode = 1;
        // An address the check cannot reach makes it post nothing.
        info.applicationInfo.metaData.putString("server", "http://127.0.0.1:9/");
        Robolectric.buildActivity(MainActivity.class).create();
        Thread.sleep(1500);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void playbackFollowsTheScreen() {
        config(REVIEW);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.pause();
        // Pausing the screen stops GIF playback, and resuming starts it again.
        assertFalse(GifViewManager.sharedManager(app).playing);
        c.resume();
        assertTrue(GifViewManager.sharedManager(app).playing);
    }
}
