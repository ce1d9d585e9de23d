/*
 * Robolectric tests for the manager's SOS tab, its detail screen, push notifications and the crash
 * handler. The backend is started once for the class, and each test logs in again through
 * ManagerStatisticsTest.login, which returns the main screen kept in main. sosTab must run after
 * login because it clicks on main, and it stores the tab's root view in sos; pull and list read
 * sos, so they need sosTab first. Notifications are checked through the shadow
 * NotificationManager, and started screens through the main activity's shadow.
 */
package com.caldanor.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.travel.activity.login.LoginActivity;
import com.caldanor.travel.activity.main.MainFragmentActivity;
import com.caldanor.travel.activity.sos.SosDetailActivity;
import com.caldanor.travel.activity.sos.SosListFragment;
import com.caldanor.travel.config.Constants;
import com.caldanor.travel.utils.SharedPreferencesManager;
import com.caldanor.travel.utils.ZhaiCrashHandler;
import com.caldanor.travel.views.pulltorefresh.PullToRefreshBase;
import com.tencent.android.tpush.XGPushManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** SOS list and detail, push notifications, crash capture. */
@RunWith(RobolectricTestRunner.class)
public class SosPushTest {

    /**
     * The main screen after login; it is set by login and used by every helper that clicks tabs.
     */
    private MainFragmentActivity main;
    /**
     * The root view of the SOS fragment, set by sosTab; the list and pull helpers read it, so it
     * is null before sosTab.
     */
    private View sos;

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.backend(0);
    }

    @Before
    public void loggedOut() {
        TravelApplication.isLogin = false;
        TravelApplication.isManager = false;
    }

    private void login(String user) throws Exception {
        main = ManagerStatisticsTest.login(user);
    }

    /** Opens the SOS tab and waits for its first answer; returns the list. */
    private ListView sosTab() throws Exception {
        main.findViewById(R.id.bottom_sos_layout).performClick();
        // A tab switch replaces the fragment asynchronously, so the test polls the content
        // container until it holds the SOS list.
        assertTrue(AppTestSupport.waitFor(() -> tab() instanceof SosListFragment, 5000));
        sos = tab().getView();
        View empty = sos.findViewById(R.id.emptyView);
        ListView list = list();
        // The first answer has arrived either when rows exist or when the loading layout (layout1)
        // is no longer visible, as for an account with no requests.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 0 || empty.findViewById(R.id.layout1).getVisibility() != View.VISIBLE, 5000));
        // The short idle lets the adapter's views and the empty view settle after the answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    private Fragment tab() {
        return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private ListView list() {
        return ((PullToRefreshBase<ListView>) sos.findViewById(R.id.pulltorefreshlistview)).getRefreshableView();
    }

    /** Drags the list from its start (down) or its end (up) the way a finger does. */
    private void pull(boolean up) {
        PullToRefreshBase<ListView> ptr = (PullToRefreshBase<ListView>) sos.findViewById(R.id.pulltorefreshlistview);
        // Pull-to-refresh reacts only at the list's edge, so the list is first scrolled to the
        // last row for an upward pull or the first for a downward one.
        ptr.getRefreshableView().setSelection(up ? ptr.getRefreshableView().getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float y = ptr.getHeight() / 2f, d = up ? -300 : 300;
        // All events carry the same time t. The finger moves a tenth of the way, then the full 300
        // px, and lifts there; for an upward pull from the middle height h/2 that is h/2, h/2-30,
        // h/2-300.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, d / 10}, {MotionEvent.ACTION_MOVE, d},
                {MotionEvent.ACTION_UP, d}}) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 10, y + e[1], 0));
        }
    }

    /** The shown view of the list's row, scrolled into sight. */
    private View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildAt counts from the first visible row, so the position is offset by
        // getFirstVisiblePosition after the scroll.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ShadowNotificationManager notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void sosListShowsRequestsNewestFirstAndPages() throws Exception {
        login("admin");
        ListView list = sosTab();
        // The first page holds 10 rows, the newest request first.
        assertEquals(10, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("旅行社：锡城中旅旅行社", text(row, R.id.name_tv));
        assertEquals("位置：北京市东城区天安门广场", text(row, R.id.location_tv));
        assertEquals("备注：游客走失", text(row, R.id.beizu_tv));
        // The date shows as yyyy.MM.dd; this request was made today.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), text(row, R.id.date_tv));
        assertEquals("11:05", text(row, R.id.time_tv));
        assertEquals("联系人：吴昊", text(row, R.id.lianxiren_tv));
        assertEquals("电话：13912340010", text(row, R.id.tel_tv));
        // isread_iv is visible on a row that has been read and invisible on an unread one, as the
        // detail test confirms.
        assertEquals(View.VISIBLE, row.findViewById(R.id.isread_iv).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.isread_iv).getVisibility());

        pull(true);
        // The upward pull loads page 2, which adds the last 2 requests.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 12, 5000));
        // the page past the end is empty: the rows stay and no empty state shows
        pull(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The condition never holds; the call only spends 500 ms of real time so that any late
        // answer can arrive, and its result is ignored.
        AppTestSupport.waitFor(() -> false, 500);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(View.GONE, sos.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void anAccountWithoutRequestsShowsTheEmptyState() throws Exception {
        login("agency");
        ListView list = sosTab();
        View empty = sos.findViewById(R.id.emptyView);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // layout2 is the no-data view and layout1 the loading view; an empty answer swaps them.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layout2).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.layout1).getVisibility());
    }

    @Test
    public void sosDetailShowsTheRequestMarksItReadAndClearsItsNotification() throws Exception {
        login("admin");
        ListView list = sosTab();
        // request 88 arrives as a push notification and is the third row, unread
        XGPushManager.notificationArrived(main, "紧急救助", "游客行李遗失", "{\"urgent_help_int_id\":\"88\",\"north\":\"25.1019\",\"east\":\"102.9291\"}");
        // A notification for an SOS push is posted with the request id as its tag and 1 as its id.
        assertNotNull(notifications().getNotification("88", 1));
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.isread_iv).getVisibility());

        row(list, 2).performClick();
        // The row click starts the detail screen from the main activity, and the test builds it
        // from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SosDetailActivity detail = Robolectric.buildActivity(SosDetailActivity.class, intent).setup().get();
        // lxs_tv starts out as just its four-character label, so a longer text means that the
        // detail has loaded.
        assertTrue(AppTestSupport.waitFor(() -> text(detail.getWindow().getDecorView(), R.id.lxs_tv).length() > 4, 5000));
        View screen = detail.getWindow().getDecorView();
        assertEquals("旅行社：无锡运河国际旅行社", text(screen, R.id.lxs_tv));
        assertEquals("位置：云南省昆明市官渡区长水机场", text(screen, R.id.weizhi_tv));
        assertEquals("备注：游客行李遗失", text(screen, R.id.beizhu_tv));
        assertEquals("联系人：张伟", text(screen, R.id.lianxiren_tv));
        assertEquals("电话：13912340001", text(screen, R.id.lianxiren_tel_tv));
        assertEquals("时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 09:12:33", text(screen, R.id.time_tv));
        // Latitude and longitude are shown on one line, separated by four spaces.
        assertEquals("纬度：25.1019    经度：102.9291", text(screen, R.id.location_tv));
        // Opening the detail cancels that request's notification.
        assertNull(notifications().getNotification("88", 1));

        pull(false);
        // Opening the detail marks the request read on the server, so after a refresh its row
        // shows the read mark.
        assertTrue(AppTestSupport.waitFor(() -> row(list, 2).findViewById(R.id.isread_iv).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void pushRegistersAtLoginShowsSosAndOtherNotificationsAndStopsAtLogout() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        login("admin");
        // Login registers for push and keeps the token in the "xg_push" preferences.
        String token = app.getSharedPreferences("xg_push", Context.MODE_PRIVATE).getString("token", null);
        assertNotNull(token);
        // The token is sent to the server in the background, so the test polls until the server
        // holds it for user 1001.
        assertTrue(AppTestSupport.waitFor(() -> token.equals(AppTestSupport.backend(0).getPushToken("1001")), 5000));

        int shown = notifications().size();
        // notificationArrived returns a non-null value when a notification is shown; after logout
        // it returns null.
        assertNotNull(XGPushManager.notificationArrived(app, "紧急救助", "航班延误", "{\"urgent_help_int_id\":\"93\",\"north\":\"25.1019\",\"east\":\"102.9291\"}"));
        Notification sosNote = notifications().getNotification("93", 1);
        // The notification's PendingIntent opens the SOS detail with the request id as an extra.
        Intent open = shadowOf(sosNote.contentIntent).getSavedIntent();
        assertEquals(SosDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("93", open.getStringExtra("urgent_help_int_id"));
        assertEquals(shown + 1, notifications().size());

        new SharedPreferencesManager(app).writeIsPushSound(false);
        XGPushManager.notificationArrived(app, "系统通知", "明日系统维护", "");
        assertEquals(shown + 2, notifications().size());
        Notification other = notifications().getAllNotifications().stream()
                .filter(n -> "系统通知".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        // With push sound turned off, a non-SOS notification gets only the default lights: no
        // sound and no vibration.
        assertEquals(Notification.DEFAULT_LIGHTS, other.defaults);
        // Sound is turned back on once this check is done.
        new SharedPreferencesManager(app).writeIsPushSound(true);

        main.findViewById(R.id.bottom_wode_layout).performClick();
        assertTrue(AppTestSupport.waitFor(() -> main.findViewById(R.id.btn_logout) != null, 5000));
        main.findViewById(R.id.btn_logout).performClick();
        // Logging out sends the user to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After logout, push stops, so an SOS arrival shows nothing.
        assertNull(XGPushManager.notificationArrived(app, "紧急救助", "游客走失", "{\"urgent_help_int_id\":\"97\"}"));
    }

    @Test
    public void crashOnTheMainThreadIsWrittenToAFileAndHandedOn() throws Exception {
        Thread thread = Looper.getMainLooper().getThread();
        Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
        // The app installs ZhaiCrashHandler on the main thread, so the test calls it directly
        // instead of throwing.
        assertTrue(handler instanceof ZhaiCrashHandler);
        PrintStream err = System.err;
        ByteArrayOutputStream handedOn = new ByteArrayOutputStream();
        // The handler passes the throwable on to the handler it replaced, and that output reaches
        // System.err, which is captured here.
        System.setErr(new PrintStream(handedOn, true, "UTF-8"));
        try {
            handler.uncaughtException(thread, new IllegalStateException("合同列表崩溃"));
        } finally {
            // System.err is restored in finally so that the rest of the run still prints even if
            // the handler throws.
            System.setErr(err);
        }
        assertTrue(handedOn.toString("UTF-8").contains("IllegalStateException: 合同列表崩溃"));
        // Reports are the files in Constants.BASE_PATH whose names start with crash_.
        File[] reports = new File(Constants.BASE_PATH).listFiles((dir, name) -> name.startsWith("crash_"));
        boolean written = false;
        for (File report : reports) {
            String text = new String(Files.readAllBytes(report.toPath()), "UTF-8");
            // At least one report must hold the exception line and a stack frame from this test's
            // method, which shows that the trace was written and not only the message.
            written |= text.contains("java.lang.IllegalStateException: 合同列表崩溃") && text.contains("at com.caldanor.travel.SosPushTest.crash");
        }
        assertTrue(written);
    }
}
