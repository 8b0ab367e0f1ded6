package com.welbelix.jinguanzhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;
import com.ywqc.download.EGOLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears the shared managers, so no lists or settings carry over from an earlier test.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // in_review true keeps the ad containers collapsed, as the last test of this class checks.
        UserDefaults.standardUserDefaults().setObject("remote_config", "{\"in_review\":true}");
        // No server config here, so the config each test sets is the one the screens read.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("server", "http://127.0.0.1:9/");
    }

    /** Clicks the cell at position in a grid, once the grid is laid out. */
    private void clickCell(GridView grid, int position) {
        // Runs pending main-thread work so the grid has laid out its children; before that
        // getChildAt finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(position).performClick();
    }

    /** Clicks the entry of the open share sheet with that text. */
    private void choose(String text) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        TestSupport.findText(sheet.getWindow().getDecorView(), text).performClick();
        // MMAlert.select dismisses before calling back, so every entry, cancel included, must
        // close the sheet.
        assertFalse(sheet.isShowing());
    }

    /** Opens the category from a main-screen tab as the user does, and returns its screen. */
    private CategoryActivity open(MainActivity main, int tab, int position) throws Exception {
        main.findViewById(tab).performClick();
        // text1 is the all-categories tab with gridView1; any other tab passed here means
        // favourites and gridView2.
        clickCell((GridView) TestSupport.field(main, tab == R.id.text1 ? "gridView1" : "gridView2"), position);
        // Under Robolectric the next screen is only recorded, so it is built here from the intent
        // that MainActivity sent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
    }

    private CategoryActivity openFirst() throws Exception {
        return open(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.text1, 0);
    }

    private String waitForFirstGif(CategoryActivity cate) throws Exception {
        // Fails if the first GIF of the category was not cached within the wait.
        assertTrue(TestSupport.waitForCached(cate.category.gifURLs.get(0)));
        return cate.category.gifURLs.get(0);
    }

    @Test
    public void categoryOpensFromAllAndFavouritesAndBackCloses() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Cell 1 of the all tab, the second category.
        CategoryActivity cate = open(main.get(), R.id.text1, 1);
        // 生气 holds two GIFs, so its grid has two cells.
        assertEquals("生气", ((TextView) cate.findViewById(R.id.title)).getText().toString());
        assertEquals(2, ((GridView) cate.findViewById(R.id.gridview)).getAdapter().getCount());
        cate.findViewById(R.id.btn_back).performClick();
        assertTrue(cate.isFinishing());
        // 无语 has no GIF and no cell, so the third cell is 晚安.
        cate = open(main.get(), R.id.text1, 2);
        assertEquals("晚安", cate.category.strName);

        // Favoured directly; pause and resume then let the main screen reload its favourites tab.
        DataManager.sharedManager().addFavor(cate.category);
        main.pause().resume();
        // The only favourite, so it is cell 0 of the favourites tab.
        cate = open(main.get(), R.id.text2, 0);
        assertEquals("晚安", cate.category.strName);
    }

    @Test
    public void screenRebuiltAfterProcessDeathKeepsItsCategory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Records the start intent, which is then used to build the screen whose state goes into
        // saved.
        CategoryActivity.startDetail(main, DataManager.sharedManager().allCategories.get(1));
        Bundle saved = new Bundle();
        Robolectric.buildActivity(CategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().saveInstanceState(saved);
        // Clearing the static category and the singletons leaves the saved Bundle as the only
        // source, as when a killed process restores the screen.
        CategoryActivity._cate = null;
        TestSupport.resetSingletons();
        // No intent here: the screen must find 生气 from saved state alone.
        CategoryActivity cate = Robolectric.buildActivity(CategoryActivity.class).setup(saved).get();
        assertEquals("生气", ((TextView) cate.findViewById(R.id.title)).getText().toString());
        assertEquals(2, ((GridView) cate.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void recycledCellKeepsTheGifOfItsNewPosition() throws Exception {
        GridView grid = (GridView) openFirst().findViewById(R.id.gridview);
        // The same check runs on the main screen's recent grid in MainActivityTest.
        TestSupport.assertRecycledCellKeepsItsGif((BaseAdapter) grid.getAdapter(), grid);
    }

    @Test
    public void favouriteToggleIsSavedAndShownAfterRestart() throws Exception {
        CategoryActivity cate = openFirst();
        ImageButton star = (ImageButton) cate.findViewById(R.id.btn_favor);
        // A fresh start has no favourites, so the star starts empty.
        assertEquals(R.drawable.marked_no, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(R.drawable.marked, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The favourite is written to favor.json at once, not on exit.
        assertTrue(FileHelper.readFileAsString(UIApplication.mAppPath + "favor.json").contains("开心"));

        // A new DataManager and main screen read favor.json back, as after a restart.
        TestSupport.resetSingletons();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView favor = TestSupport.field(main, "gridView2");
        assertEquals(Arrays.asList("开心"), TestSupport.field(favor.getAdapter(), "names"));

        // The old screen still toggles after the reset, and the removal reaches the new manager's
        // list.
        star.performClick();
        assertEquals(R.drawable.marked_no, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertFalse(DataManager.sharedManager().isFavored(cate.category));
    }

    @Test
    public void shareSheetCancelDoesNothingAndQqGetsACopy() throws Exception {
        CategoryActivity cate = openFirst();
        // QQ gets a file, so the GIF must be cached before it is sent.
        String url = waitForFirstGif(cate);
        GridView grid = (GridView) cate.findViewById(R.id.gridview);
        clickCell(grid, 0);
        for (String entry : new String[] {"微信", "朋友圈", "QQ"}) {
            assertTrue(TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry) != null);
        }
        // Cancel is index items.length in MMAlert and must send nothing and record nothing.
        choose("取消");
        assertTrue(DataManager.sharedManager().recentGifs.isEmpty());
        assertNull(shadowOf(cate).getNextStartedActivity());

        clickCell(grid, 0);
        choose("QQ");
        // Choosing a target records the URL in recents.
        assertEquals(url, DataManager.sharedManager().recentGifs.get(0));
        Intent send = shadowOf(cate).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mobileqq", send.getComponent().getPackageName());
        File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        File cached = new File(EGOLoader.sharedLoader().loadImmediately(url));
        // QQ gets a copy under .qqtmp in the app folder, named after the cache file with .gif
        // added; the app folder lies on external storage, where QQ can read it.
        assertEquals(new File(UIApplication.mAppPath + ".qqtmp/" + cached.getName() + ".gif"), copy);
        // The same length shows the whole file was copied.
        assertEquals(cached.length(), copy.length());
    }

    @Test
    public void qqSendThatCannotCopyShowsFailure() throws Exception {
        CategoryActivity cate = openFirst();
        // A path that doesn't exist makes the copy fail, so only the failure toast appears.
        cate.sendToQQ("/no/such/file");
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cate).getNextStartedActivity());
    }

    @Test
    public void gifNotDownloadedIsRecordedButNotSent() throws Exception {
        CategoryInfo missing = new CategoryInfo();
        missing.strName = "缺";
        // Nothing is served at this path, so the GIF never reaches the cache.
        missing.gifURLs.add("http://127.0.0.1:8765/gif/missing.gif");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CategoryActivity.startDetail(main, missing);
        CategoryActivity cate = Robolectric.buildActivity(CategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        clickCell((GridView) cate.findViewById(R.id.gridview), 0);
        choose("QQ");
        // The URL is recorded in recents even though there was no file to send.
        assertEquals(missing.gifURLs, DataManager.sharedManager().recentGifs);
        assertNull(shadowOf(cate).getNextStartedActivity());
    }

    @Test
    public void weixinSendsToChatAndMoments() throws Exception {
        // The WeChat SDK sends only when an app named com.tencent.mm with its expected signature
        // is installed. The signature is read from the SDK by reflection, so the fake package
        // passes that check.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature((String) sig.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wx);

        CategoryActivity cate = openFirst();
        waitForFirstGif(cate);
        String[] targets = {"微信", "朋友圈"};
        for (int scene = 0; scene < targets.length; scene++) {
            clickCell((GridView) cate.findViewById(R.id.gridview), 0);
            choose(targets[scene]);
            // The SDK starts WeChat through the application context, so the intent is read from
            // app, not from cate.
            Intent sent = shadowOf(app).getNextStartedActivity();
            assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
            // The entry index matches the scene: 微信 sends to scene 0, 朋友圈 to scene 1.
            assertEquals(scene, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        }
    }

    @Test
    public void recentTabShowsNewestFirstAndTapMovesToFront() throws Exception {
        // Added oldest first; each add goes to the front, so 2.gif ends up first.
        DataManager.sharedManager().addRecent("http://127.0.0.1:8765/gif/1.gif");
        DataManager.sharedManager().addRecent("http://127.0.0.1:8765/gif/2.gif");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.text3).performClick();
        GridView recent = TestSupport.field(main, "gridView3");
        assertEquals(DataManager.sharedManager().recentGifs, TestSupport.field(recent.getAdapter(), "urls"));
        assertEquals("http://127.0.0.1:8765/gif/2.gif", DataManager.sharedManager().recentGifs.get(0));
        clickCell(recent, 1);
        // Recent cells hide their text label.
        assertEquals(View.GONE, recent.getChildAt(1).findViewById(R.id.text).getVisibility());
        // Tapping the older GIF moves it to the front and opens the share sheet.
        assertEquals("http://127.0.0.1:8765/gif/1.gif", DataManager.sharedManager().recentGifs.get(0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adsAndEveryThirdResumeInterstitialOutsideReview() throws Exception {
        // An empty category is enough, since only ads and the resume counter are checked.
        CategoryActivity.startDetail(Robolectric.buildActivity(MainActivity.class).create().get(), new CategoryInfo());
        ActivityController<CategoryActivity> c = Robolectric.buildActivity(CategoryActivity.class).setup();
        // In review the ad container is collapsed to height 0.
        assertEquals(0, c.get().findViewById(R.id.ad_container2).getLayoutParams().height);
        // Two more resumes make three, and still no interstitial appears in review.
        c.pause().resume().pause().resume();
        assertNull(TestSupport.field(c.get(), "iad"));

        UserDefaults.standardUserDefaults().setObject("remote_config", "{\"show_baidu\":false}");
        // showCounter is static and outlives a screen, so it is reset to count from zero.
        CategoryActivity.showCounter = 0;
        // Created only, so the banner is checked before any resume.
        c = Robolectric.buildActivity(CategoryActivity.class).create();
        RelativeLayout ads = (RelativeLayout) c.get().findViewById(R.id.ad_container2);
        assertTrue(ads.getChildAt(0) instanceof BannerView);
        int margin = ((RelativeLayout.LayoutParams) c.get().findViewById(R.id.gridview).getLayoutParams()).bottomMargin;
        // The grid's bottom margin leaves 50 dp for the banner.
        assertEquals(Math.round(50 * c.get().getResources().getDisplayMetrics().density), margin);
        // start().resume() is resume 1 and the next resume is 2; the pause that follows leaves the
        // count at 2, so still no interstitial.
        c.start().resume().pause().resume().pause();
        assertNull(TestSupport.field(c.get(), "iad"));
        c.resume();
        // The third resume brings the counter to 3 and creates the interstitial.
        assertTrue(TestSupport.field(c.get(), "iad") != null);
    }
}
