/*
 * Drives the contract tab of the manager home and the screens it opens: the contract list with its
 * paging, filters and search, the web analysis page, the guide list and the code scanner. Each
 * test logs in through ManagerStatisticsTest.login and opens the tab with contractTab. It then
 * clicks through, waiting on list sizes or texts with AppTestSupport.waitFor while the app's
 * worker threads answer from the shared backend. Lists are read by building fresh row views from
 * their adapters, and pull-to-refresh is driven with synthetic touch events. Select dialogs are
 * answered through ShadowDialog, and the scanner is fed generated QR frames through the shadow
 * camera.
 */
package com.caldanor.travel;

import static com.caldanor.travel.ManagerStatisticsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.travel.activity.daoyou.DaoyouDetailActivity;
import com.caldanor.travel.activity.daoyou.DaoyouListActivity;
import com.caldanor.travel.activity.hetong.HetongListActivity;
import com.caldanor.travel.activity.main.MainFragmentActivity;
import com.caldanor.travel.activity.not.BaseHtmlActivity;
import com.caldanor.travel.activity.scan.CaptureActivity;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.views.pulltorefresh.PullToRefreshBase;
import com.caldanor.travel.views.pulltorefresh.PullToRefreshBase.Mode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The contract tab, contract list, analysis pages, scan and guides. */
@RunWith(RobolectricTestRunner.class)
public class ContractTest {

    /**
     * Set by contractTab to the logged-in home; tests open further screens from it through open.
     */
    private MainFragmentActivity main;

    /**
     * Starts the server once per class. AppTestSupport keeps a single instance for the JVM, so
     * this reuses any server another test class already started.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.backend(0);
    }

    /**
     * The login flags are static, so each test starts logged out whatever the previous test did.
     */
    @Before
    public void loggedOut() {
        TravelApplication.isLogin = false;
        TravelApplication.isManager = false;
    }

    /** Logs the manager in and opens the contract tab of the manager home. */
    private View contractTab(String user) throws Exception {
        // The count field exists only after the tab is inflated, so the wait checks for it before
        // reading its text. A non-empty count means the overview answer has arrived.
        main = ManagerStatisticsTest.login(user);
        main.findViewById(R.id.bottom_hetong_layout).performClick();
        assertTrue(AppTestSupport.waitFor(() -> main.findViewById(R.id.count_tv) != null
                && ((TextView) main.findViewById(R.id.count_tv)).getText().length() > 0, 5000));
        return main.findViewById(R.id.realtabcontent);
    }

    private static ListView list(Activity screen) {
        return ((PullToRefreshBase<ListView>) screen.findViewById(R.id.pulltorefreshlistview)).getRefreshableView();
    }

    /**
     * Builds a fresh row for the given position and reads one field. The position is passed to the
     * adapter as is, so it counts any header views the adapter holds.
     */
    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Drags the list's pull-to-refresh from its end (up) the way a finger does. */
    private static void pullUp(Activity screen) {
        // Scrolls to the last item and lets the looper settle for 100 ms, so the list is at its
        // end before the drag. The drag starts at mid-height and moves up 300 pixels; with a
        // height of 800 the finger goes from y 400 to 100.
        PullToRefreshBase<ListView> ptr = (PullToRefreshBase<ListView>) screen.findViewById(R.id.pulltorefreshlistview);
        ListView list = ptr.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float y = ptr.getHeight() / 2f;
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, -30}, {MotionEvent.ACTION_MOVE, -300},
                {MotionEvent.ACTION_UP, -300}}) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 10, y + e[1], 0));
        }
    }

    /** Picks the option in the shown select dialog and confirms it. */
    private static void select(String option) {
        // Clicks the row whose name matches, then confirms. With no match nothing is picked, but
        // the dialog is still confirmed and must close either way.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = dialog.findViewById(R.id.xListView);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View row = options.getAdapter().getView(i, null, options);
            if (option.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                row.performClick();
            }
        }
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Throws NumberFormatException if the field holds anything but a whole number.
     */
    private static int shown(View tab, int id) {
        return Integer.parseInt(((TextView) tab.findViewById(id)).getText().toString());
    }

    @Test
    public void overviewCountsTheAccountsContractsOfMonthAndYear() throws Exception {
        View tab = contractTab("scenic");
        // date_tv shows today in ISO form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((TextView) tab.findViewById(R.id.date_tv)).getText().toString());
        // the overview agrees with the account's contract list (a code holds its signing date)
        tab.findViewById(R.id.hetong_layout).performClick();
        ListView list = list(open(main, HetongListActivity.class));
        // This account has six contracts in all. The month, year and per-kind counts are computed
        // from them and compared with the tab.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 6, 5000));
        // A code starts with HT followed by the signing year and month (yyyyMM). So month is a
        // prefix for this month, and its first six characters, HT plus the year, match the whole
        // year.
        String month = "HT" + new SimpleDateFormat("yyyyMM").format(new Date());
        List<String> names = Arrays.asList("团队出境旅游合同", "团队境内旅游合同", "大陆居民赴台湾地区旅游合同");
        int[] types = new int[3];
        int year = 0;
        for (int i = 0; i < 6; i++) {
            assertEquals("无锡运河国际旅行社", rowText(list, i, R.id.lxs_tv));
            String code = rowText(list, i, R.id.hetongbianhao_tv);
            year += code.startsWith(month.substring(0, 6)) ? 1 : 0;
            // Counts this month's contracts by kind, using the name's position in names. A name
            // outside the three would give index -1 and throw.
            types[names.indexOf(rowText(list, i, R.id.hetongmingchen_tv))] += code.startsWith(month) ? 1 : 0;
        }
        // Both month counts on the tab must equal this sum, and the year count must equal the
        // number of codes from this year.
        int sum = types[0] + types[1] + types[2];
        assertEquals(sum, shown(tab, R.id.count_tv));
        assertEquals(sum, shown(tab, R.id.count2_tv));
        assertEquals(year, shown(tab, R.id.count_tv2));
        int[] ids = {R.id.guowei_count_tv, R.id.guonei_count_tv, R.id.taiwan_count_tv};
        int[] shares = {R.id.guowei_count_tv2, R.id.guonei_count_tv2, R.id.taiwan_count_tv2};
        // Each kind's count must match its field. Its share is the count times 100 over the sum,
        // with two decimals: for example, 1 of 3 gives 33.33%, and an empty month shows 0.00%.
        for (int i = 0; i < 3; i++) {
            assertEquals(types[i], shown(tab, ids[i]));
            // the month holds one contract of each kind (signed today), so each share is a third
            assertEquals((sum == 0 ? "0.00" : new DecimalFormat("0.00").format(types[i] * 100f / sum)) + "%",
                    ((TextView) tab.findViewById(shares[i])).getText().toString());
        }
    }

    @Test
    public void contractListPagesFiltersAndOpensTheContractPage() throws Exception {
        // The admin's list arrives ten at a time, and while more pages remain it can be pulled
        // from both ends.
        contractTab("admin").findViewById(R.id.query).performClick();
        HetongListActivity screen = open(main, HetongListActivity.class);
        ListView list = list(screen);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 10, 5000));
        PullToRefreshBase<?> ptr = screen.findViewById(R.id.pulltorefreshlistview);
        assertEquals(Mode.BOTH, ptr.getMode());
        // Each pull from the end loads the next page: 10, then 20, then the last 4 for 24. After
        // that, loading more is switched off and only pulling from the start remains.
        pullUp(screen);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 20, 5000));
        pullUp(screen);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 24, 5000));
        assertEquals(Mode.PULL_FROM_START, ptr.getMode());

        // Choosing the travel type and pressing ok re-queries. The filtered answer has two
        // contracts, and the second is the one named.
        screen.findViewById(R.id.lylx_tv).performClick();
        select("台湾游");
        screen.findViewById(R.id.ok_btn).performClick();
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        assertEquals("大陆居民赴台湾地区旅游合同", rowText(list, 1, R.id.hetongmingchen_tv));
        String code = rowText(list, 0, R.id.hetongbianhao_tv);

        // Searching by the first row's code through the Enter key narrows the list to that one
        // contract. Clicking it opens the contract page with its id in the address.
        EditText search = screen.findViewById(R.id.query);
        search.setText(code);
        search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        list.getAdapter().getView(0, null, list).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        String url = page.getStringExtra(BaseHtmlActivity.URL_EXTRA);
        assertTrue(url.startsWith(ServerUrl.hetong_detail_html_url + "?contractId="));
    }

    @Test
    public void filterPanelNarrowsByDatesAndScores() throws Exception {
        contractTab("scenic").findViewById(R.id.hetong_layout).performClick();
        HetongListActivity screen = open(main, HetongListActivity.class);
        ListView list = list(screen);
        // a role-2 manager sees the six contracts of agency account 2001: one page
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 6, 5000));
        assertEquals(Mode.PULL_FROM_START, ((PullToRefreshBase<?>) screen.findViewById(R.id.pulltorefreshlistview)).getMode());

        // the picker opens on the month's first day for the start and on today for the end
        for (int id : new int[] {R.id.ctrq_et, R.id.jsrq_et}) {
            // Opening each picker and pressing its positive button accepts the date it opens on.
            // That gives a range from the month's first day to today.
            screen.findViewById(id).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        }
        screen.findViewById(R.id.ok_btn).performClick();
        // Today's two-digit month and day, compared as text against the start dates in team names.
        String today = new SimpleDateFormat("MMdd").format(new Date());
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() < 6, 5000));
        assertTrue(list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String team = rowText(list, i, R.id.team_name_tv);
            // A team name ends with a four-digit month and day followed by one more character, so
            // the four characters before the last are its start. The text comparisons hold because
            // both sides are four digits with the month first.
            String start = team.substring(team.length() - 5, team.length() - 1);
            assertTrue(team, start.compareTo(today.substring(0, 2) + "01") >= 0 && start.compareTo(today) <= 0);
        }

        // rated contracts between 4 and 5 points; a minimum above the maximum is refused
        screen.findViewById(R.id.reset_btn).performClick();
        // reset reloads all six; its answer must not land after the score query's
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 6, 5000));
        // Scores from 4 to 5 leave two contracts, each rated 4 or 5 points.
        screen.findViewById(R.id.fz_et1).performClick();
        select("4分");
        screen.findViewById(R.id.fz_et2).performClick();
        select("5分");
        screen.findViewById(R.id.ok_btn).performClick();
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        for (int i = 0; i < 2; i++) {
            assertTrue(rowText(list, i, R.id.pingjia_tv).matches("[45]分"));
        }
        // a minimum alone (maximum left unset) is no error and filters by the minimum
        screen.findViewById(R.id.reset_btn).performClick();
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 6, 5000));
        // Cleared so the count below proves that the minimum alone raised no toast.
        ShadowToast.reset();
        screen.findViewById(R.id.fz_et1).performClick();
        select("4分");
        screen.findViewById(R.id.ok_btn).performClick();
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        assertEquals(0, ShadowToast.shownToastCount());
        // A maximum below the minimum is refused as soon as it is selected, before ok is pressed.
        screen.findViewById(R.id.fz_et2).performClick();
        select("1分");
        assertEquals("最小分值不能大于最大分值", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void analysisPageListsAgenciesAndOpensAnAgencysContracts() throws Exception {
        contractTab("admin").findViewById(R.id.fenxi_layout).performClick();
        BaseHtmlActivity web = open(main, BaseHtmlActivity.class);
        WebView view = web.findViewById(R.id.webView);
        // The analysis item opens the web page at web_html_url.
        assertEquals(ServerUrl.web_html_url, shadowOf(view).getLastLoadedUrl());

        // The page's script reaches the app through the interface registered as ncp. Calling its
        // method by reflection does what a click inside the page would.
        Object ncp = shadowOf(view).getJavascriptInterface("ncp");
        Method skip = ncp.getClass().getMethod("skipContractList", String.class);
        // getMethod finds only public methods; setAccessible lets the call go through even if the
        // interface's class itself is not public.
        skip.setAccessible(true);
        skip.invoke(ncp, "江南风光旅行社");
        HetongListActivity screen = open(web, HetongListActivity.class);
        ListView list = list(screen);
        // The agency's contracts fill one list of five, the agency name field is locked, and every
        // row belongs to that agency.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 5, 5000));
        assertFalse(screen.findViewById(R.id.lxsmc_et).isEnabled());
        for (int i = 0; i < 5; i++) {
            assertEquals("江南风光旅行社", rowText(list, i, R.id.lxs_tv));
        }
    }

    @Test
    public void guideRowOpensThatGuidesRecord() throws Exception {
        contractTab("admin").findViewById(R.id.daoyou_layout).performClick();
        DaoyouListActivity screen = open(main, DaoyouListActivity.class);
        ListView list = list(screen);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 10, 5000));
        String name = rowText(list, 3, R.id.xingming_tv);
        // The shadow's item click runs the list's item listener for position 3, the same row whose
        // name was read above.
        shadowOf(list).performItemClick(3);
        DaoyouDetailActivity detail = open(screen, DaoyouDetailActivity.class);
        TextView guideNo = detail.findViewById(R.id.dyzh_tv);
        // The detail fields are filled by a later answer. So the wait is on the guide number,
        // before the name, the number prefix and the birth date format are checked.
        assertTrue(AppTestSupport.waitFor(() -> guideNo.getText().length() > 0, 5000));
        assertEquals(name, ((TextView) detail.findViewById(R.id.xingming_tv)).getText().toString());
        assertTrue(guideNo.getText().toString().startsWith("D-"));
        assertTrue(((TextView) detail.findViewById(R.id.csrq_tv)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    @Test
    public void scanShowsTextAndOpensAContractAddress() throws Exception {
        // Camera permission is granted up front so the scan screen can open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        contractTab("admin").findViewById(R.id.saomiao_ib).performClick();
        CaptureActivity scan = open(main, CaptureActivity.class);
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric never creates a real surface, so each registered callback is told by hand
        // that the surface exists. After that the screen's camera must be open and previewing.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is read from the screen's private field.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        assertNotNull(camera);
        assertTrue(shadowOf(camera).isPreviewing());

        // The light button switches the flash to torch mode.
        scan.findViewById(R.id.txt_light_pic).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // A frame holding plain text shows that text in the hint. A frame holding a contract page
        // address closes the scanner and starts that page with the same address.
        shadowOf(camera).invokePreviewCallback(frame("HT20240501001"));
        TextView hint = scan.findViewById(R.id.txt_hint);
        assertTrue(AppTestSupport.waitFor(() -> "HT20240501001".equals(hint.getText().toString()), 5000));
        String url = ServerUrl.hetong_detail_html_url + "?contractId=5001";
        shadowOf(camera).invokePreviewCallback(frame(url));
        assertTrue(AppTestSupport.waitFor(scan::isFinishing, 5000));
        assertEquals(url, shadowOf(scan).getNextStartedActivity().getStringExtra(BaseHtmlActivity.URL_EXTRA));
    }

    /** A 640x480 NV21 preview frame showing the text as a QR code. */
    private static byte[] frame(String text) throws Exception {
        // NV21 stores a full-size luma plane of w*h bytes followed by interleaved chroma at
        // quarter size. So 640x480 needs 307200 + 153600 = 460800 bytes.
        int w = 640, h = 480;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The 300-pixel code is offset by 170 and 90 so it sits in the middle: (640-300)/2
                // is 170 and (480-300)/2 is 90.
                int qx = x - 170, qy = y - 90;
                boolean dark = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && qr.get(qx, qy);
                // Dark modules get luma 16 and everything else 235, the black and white ends of
                // video range.
                nv21[y * w + x] = (byte) (dark ? 16 : 235);
            }
        }
        // Setting every chroma byte to 128 leaves the frame without color, so the decoder sees a
        // gray image.
        for (int i = w * h; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        return nv21;
    }
}
