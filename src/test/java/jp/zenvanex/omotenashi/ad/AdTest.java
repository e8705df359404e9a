/*
 * Tests the ad SDK under Robolectric. setUp points Omotenashi at a local StandInServer through the
 * debuggable flag and a metadata server URL before initialize. show registers ads with addShow
 * under a new show id, shows them, waits on AdViewPromise.LOADER and idles the main looper so the
 * ad is on screen when it returns. Tests then read the roots added to the activity's content view
 * or the popup dialog: sizes and gravity per type, icon banner repetition, ads whose images fail,
 * taps, removal by handle and all, AdInfo parsing and the choice of server URL.
 */
package jp.zenvanex.omotenashi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.zenvanex.omotenashi.AdInfo;
import jp.zenvanex.omotenashi.Omotenashi;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private StandInServer mStandIn;
    private Activity mActivity;
    private ApplicationInfo mAppInfo;
    private ViewGroup mContent;
    /**
     * Starts at 0 for each test instance, so the first show is 1 and its first ad id is 100.
     */
    private int mShowId;

    @Before
    public void setUp() throws Exception {
        mStandIn = new StandInServer();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Edits the package manager's own copy, so the SDK sees the flag and metadata.
        mAppInfo = shadowOf(mActivity.getPackageManager())
                .getInternalMutablePackageInfo(mActivity.getPackageName()).applicationInfo;
        mAppInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        mAppInfo.metaData = new Bundle();
        mAppInfo.metaData.putString("DEV_OMOTENASHI_SDK_SERVER_URL", mStandIn.url() + "/api/v1");
        Omotenashi.initialize(mActivity);
        mContent = mActivity.findViewById(android.R.id.content);
    }

    @After
    public void tearDown() {
        mStandIn.stop();
    }

    /**
     * Waits on an empty task submitted to LOADER and then idles the main looper, so image loads
     * and view insertion that were posted back have run before the caller inspects the views.
     */
    private int show(String type, String position, String... images) throws Exception {
        mStandIn.addShow(++mShowId, type, position, images);
        final int handleId = Omotenashi.show(mActivity, mShowId, null);
        AdViewPromise.LOADER.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return handleId;
    }

    /** The ad root that the last shown ad added to the activity. */
    private RelativeLayout lastRoot() {
        // Popup ads open a dialog and add no root here, so after a popup this still returns the
        // previous ad's root.
        return (RelativeLayout) mContent.getChildAt(mContent.getChildCount() - 1);
    }

    @Test
    public void eachTypeShowsWithItsSizes() throws Exception {
        show("banner", "top", "banner.png");
        // The first request is the ad list fetch, whose query carries the SDK version.
        assertTrue(mStandIn.received.get(0).contains("sdk_version=2.5.6"));
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, lastRoot().getGravity());
        final View banner = lastRoot().getChildAt(0);
        assertEquals(320, banner.getMinimumWidth());
        assertEquals(50, banner.getMinimumHeight());

        // The icon ad stacks its images as 57 px views with 5 px bottom margins.
        show("icon", "bottom_right", "icon.png", "icon.png");
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, lastRoot().getGravity());
        final ViewGroup icons = (ViewGroup) lastRoot().getChildAt(0);
        assertEquals(2, icons.getChildCount());
        assertEquals(57, icons.getChildAt(1).getMinimumHeight());
        assertEquals(5, ((ViewGroup.MarginLayoutParams) icons.getChildAt(0).getLayoutParams()).bottomMargin);

        show("icon_banner", "bottom", "icon.png", "icon.png", "icon.png");
        final HorizontalScrollViewForIconArray scroll = (HorizontalScrollViewForIconArray) lastRoot().getChildAt(0);
        final ViewGroup row = (ViewGroup) scroll.getChildAt(0);
        // one pass of 3 × (57 + 5) px fits the 320 px screen: not repeated
        assertEquals(3, row.getChildCount());
        assertEquals(5, ((ViewGroup.MarginLayoutParams) row.getChildAt(0).getLayoutParams()).rightMargin);

        // Popup ads open a dialog whose root is 300 by 250.
        show("popup", "", "popup.png");
        final Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        final View popupRoot = ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(300, popupRoot.getMinimumWidth());
        assertEquals(250, popupRoot.getMinimumHeight());
    }

    @Test
    public void iconBannerRepeatsAPassThatDoesNotFit() throws Exception {
        // one pass of 6 × (57 + 5) = 372 px exceeds 320 px: passes are added up to 2 × 372 + 320 px, three in all
        show("icon_banner", "top", "icon.png", "icon.png", "icon.png", "icon.png", "icon.png", "icon.png");
        // 18 = 3 passes × 6 icons.
        assertEquals(18, ((ViewGroup) ((ViewGroup) lastRoot().getChildAt(0)).getChildAt(0)).getChildCount());
    }

    @Test
    public void adWithoutValidImageShowsNothing() throws Exception {
        final int before = mContent.getChildCount();
        // Both ads' images answer 404, so neither adds a root.
        show("banner", "top", "missing.png");
        show("icon", "top_left", "missing.png", "missing.png");
        assertEquals(before, mContent.getChildCount());
    }

    private Intent nextBrowserIntent() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void tapOpensClickUrlAndPopupCornerOnlyCloses() throws Exception {
        show("banner", "bottom", "banner.png");
        lastRoot().getChildAt(0).performClick();
        final Intent browser = nextBrowserIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The click URL is /api/v1/click/<first ad id>?…, here mShowId × 100.
        assertTrue(browser.getDataString().startsWith(mStandIn.url() + "/api/v1/click/" + (mShowId * 100) + "?"));

        // Tapping the corner child only closes the popup, while tapping the root both closes it
        // and opens the browser. getNextStartedActivity consumes the intent it returns, so null
        // means nothing was started by this tap.
        for (boolean corner : new boolean[] {true, false}) {
            show("popup", "", "popup.png");
            final Dialog popup = ShadowDialog.getLatestDialog();
            final ViewGroup root = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
            (corner ? root.getChildAt(0) : root).performClick();
            assertFalse(popup.isShowing());
            assertEquals(corner, nextBrowserIntent() == null);
        }
    }

    @Test
    public void removeByHandleAndAll() throws Exception {
        final int before = mContent.getChildCount();
        final int banner = show("banner", "top", "banner.png");
        show("icon", "top_left", "icon.png");
        show("popup", "", "popup.png");
        // An unknown handle is ignored. Afterwards only the icon root remains of the three, since
        // the popup adds none, hence before + 1.
        AdViewPromiseList.getInstance().removeAd(-1);
        AdViewPromiseList.getInstance().removeAd(banner);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, mContent.getChildCount());
        // removeAdAll also dismisses the popup dialog.
        AdViewPromiseList.getInstance().removeAdAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, mContent.getChildCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // ads whose roots the app's setContentView has detached are still removed
        show("banner", "top", "banner.png");
        show("icon", "top_left", "icon.png");
        show("icon_banner", "top", "icon.png");
        // This step has no assertion. It fails only if removeAdAll throws.
        mActivity.setContentView(new View(mActivity));
        AdViewPromiseList.getInstance().removeAdAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adInfoAndServerUrlRules() {
        // Priority defaults to 1 when absent. getHash is taken from image_url. Only the ad
        // server's URL counts as isUrlOmotenashi. An entry without image_url makes the whole parse
        // return null.
        final AdInfo[] info = AdInfo.buildFromJsonString("[{\"id\":1,\"image_url\":\"http://ad-server.example/ad/1/2/a.png\"},"
                + "{\"id\":2,\"image_url\":\"abc\",\"priority\":3}]", "icon");
        assertEquals(1, info[0].getPriority());
        assertEquals(3, info[1].getPriority());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", info[1].getHash());
        assertTrue(info[0].isUrlOmotenashi());
        assertFalse(info[1].isUrlOmotenashi());
        assertNull(AdInfo.buildFromJsonString("[{\"id\":1}]", "icon"));

        // Debuggable with metadata uses the metadata URL. Without metadata the stg host is used.
        // When not debuggable, the production host is used even though the metadata is restored,
        // so the flag gates the metadata URL.
        assertTrue(Omotenashi.getServerUrl("").startsWith(mStandIn.url() + "/api/v1?"));
        final Bundle metaData = mAppInfo.metaData;
        mAppInfo.metaData = null;
        assertTrue(Omotenashi.getServerUrl("").startsWith("http://stg.ad-server.example/api/v1?"));
        mAppInfo.metaData = metaData;
        mAppInfo.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(Omotenashi.getServerUrl("").startsWith("http://ad-server.example/api/v1?"));
    }
}
