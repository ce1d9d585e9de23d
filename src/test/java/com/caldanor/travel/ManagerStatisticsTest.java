/*
 * Robolectric tests of the manager side: logging in, the MainFragmentActivity tabs and back key,
 * per-area permissions, and the 鼋头渚 dashboard with its five statistics screens. login() fills in
 * LoginActivity and then uses open() to build whichever screen the previous one started.
 * dashboard() and tile() step down through that chain of screens. The statistics screens draw
 * their charts by loading javascript: URLs into WebViews. charts() drives those page loads,
 * decodes the scripts and checks that they are well formed. numbers(), sum(), rows() and people()
 * then pull out the figures, so a chart total, a list total and a dashboard tile can be compared
 * with one another.
 */
package com.caldanor.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.travel.activity.hetong.HetongFragment;
import com.caldanor.travel.activity.login.LoginActivity;
import com.caldanor.travel.activity.login.SettingFragment;
import com.caldanor.travel.activity.main.MainFragmentActivity;
import com.caldanor.travel.activity.scenic.ScenicAnalyFragment;
import com.caldanor.travel.activity.scenic.ScenicCurCountActivity;
import com.caldanor.travel.activity.scenic.ScenicDataManager;
import com.caldanor.travel.activity.scenic.ScenicDetailUserActivity;
import com.caldanor.travel.activity.scenic.ScenicListFragment;
import com.caldanor.travel.activity.scenic.ScenicNetCountActivity;
import com.caldanor.travel.activity.scenic.ScenicTeamCountActivity;
import com.caldanor.travel.activity.scenic.ScenicTodayCountActivity;
import com.caldanor.travel.activity.scenic.ScenicYestodayCountActivity;
import com.caldanor.travel.activity.sos.SosListFragment;
import com.caldanor.travel.model.ScenicItem;
import com.caldanor.travel.utils.picket.WheelView;
import com.caldanor.travel.views.pulltorefresh.PullToRefreshListView;

import java.security.Permission;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The manager home and the per-spot statistics screens. */
@RunWith(RobolectricTestRunner.class)
public class ManagerStatisticsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.backend(0);
        // The login flags are static, so they are reset here so that every test starts logged out.
        TravelApplication.isLogin = false;
        TravelApplication.isManager = false;
        ScenicDataManager.clear();
    }

    /** Logs the user in through LoginActivity and opens the manager home it starts, on its list tab. */
    static MainFragmentActivity login(String user) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.name_ed)).setText(user);
        ((EditText) login.findViewById(R.id.password_ed)).setText("123456");
        login.findViewById(R.id.login_bt).performClick();
        // A successful login finishes LoginActivity, and the home screen it started is then built
        // from the recorded intent.
        assertTrue(AppTestSupport.waitFor(login::isFinishing, 5000));
        MainFragmentActivity main = open(login, MainFragmentActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView list = spots(main);
        // Waits until the list holds more than six entries (the spots plus the header) and the
        // entry at position 1 shows a comfort other than "0", which means live figures have
        // arrived.
        assertTrue(AppTestSupport.waitFor(() -> list.getCount() > 6 && !"0".equals(spot(list, 1).getComfort()), 8000));
        return main;
    }

    static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Takes the next intent that the from activity started and asserts its target class. The
        // new screen is built with that intent so that its extras, such as the spot id, reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ListView spots(Activity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.pulltorefreshlistview)).getRefreshableView();
    }

    private static ScenicItem spot(ListView list, int position) {
        return (ScenicItem) list.getAdapter().getItem(position);
    }

    private static void tapSpot(Activity main, String title) {
        ListView list = spots(main);
        // Starts past the headers and clicks a freshly built view for each row whose title
        // matches. If no title matches, nothing is clicked.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            if (title.equals(spot(list, i).getTitle())) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Sets the shown date picker's wheels to the day and confirms. */
    static void pickDate(LocalDate day) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(day.getYear() - 1990);
        ((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(day.getMonthValue() - 1);
        ((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(day.getDayOfMonth() - 1);
        dialog.findViewById(R.id.btn_pos).performClick();
    }

    /** Finishes loading the chart pages, lets the screen's handler deliver and returns the scripts each page got last. */
    static List<String> charts(Activity screen, int... webViews) throws Exception {
        for (int id : webViews) {
            WebView view = screen.findViewById(id);
            // The shadow WebView records loads without running them, so onPageFinished is called
            // here by hand on each page that has a client. That lets the screen push its chart
            // script.
            if (shadowOf(view).getWebViewClient() != null) {
                shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
            }
        }
        assertTrue(AppTestSupport.waitFor(() -> {
            // Each poll advances the main looper by 1 s so that delayed handler messages run.
            // Polling stops once every page's last load is a javascript: URL.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return Arrays.stream(webViews).allMatch(id -> shadowOf((WebView) screen.findViewById(id)).getLastLoadedUrl().startsWith("javascript:"));
        }, 8000));
        List<String> scripts = new ArrayList<>();
        for (int id : webViews) {
            String js = shadowOf((WebView) screen.findViewById(id)).getLastLoadedUrl();
            Matcher u = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(js);
            StringBuffer plain = new StringBuffer();
            while (u.find()) {
                u.appendReplacement(plain, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(u.group(1), 16))));
            }
            scripts.add(u.appendTail(plain).toString());
            // The bracket check runs on the undecoded script.
            assertTrue(js, balanced(js));
        }
        return scripts;
    }

    /** No empty array slot and every bracket closed: the script parses. */
    private static boolean balanced(String js) {
        int depth = 0;
        // Quoted literals are removed first, so that brackets inside strings do not count. Openers
        // add one to the depth and closers subtract one.
        for (char c : js.replaceAll("'[^']*'|\"[^\"]*\"", "").toCharArray()) {
            depth += "([{".indexOf(c) >= 0 ? 1 : ")]}".indexOf(c) >= 0 ? -1 : 0;
        }
        // The script is also rejected if a comma is followed by another comma, "]" or ")", as in
        // "[1,,2]" or "[1,]".
        return depth == 0 && !js.matches(".*,\\s*[,\\])].*");
    }

    /** The numbers of the first array of numbers in the script. */
    static int[] numbers(String js) {
        // Only brackets that hold digits and commas alone match. In "['8:00',[3,4,5]]", the quoted
        // entry means the first match is "[3,4,5]", which gives {3, 4, 5}.
        Matcher m = Pattern.compile("\\[([\\d,]+)\\]").matcher(js);
        assertTrue(js, m.find());
        return Arrays.stream(m.group(1).split(",")).mapToInt(Integer::parseInt).toArray();
    }

    static int sum(int[] values) {
        return Arrays.stream(values).sum();
    }

    /** The shown rows of a list: its texts, one row a line. */
    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(AppTestSupport.screenText(list.getAdapter().getView(i, null, list)).trim().replace('\n', ' '));
        }
        return rows;
    }

    private static int people(List<String> rows) {
        // Takes the number in front of "人" in each row, so "江苏 12人 40.00%" gives 12, and adds them
        // up. A row without that pattern makes parseInt throw.
        return rows.stream().mapToInt(r -> Integer.parseInt(r.replaceAll(".* (\\d+)人 .*", "$1"))).sum();
    }

    /** The admin's dashboard of 鼋头渚 with its figures loaded. */
    private static ScenicDetailUserActivity dashboard() throws Exception {
        MainFragmentActivity main = login("admin");
        tapSpot(main, "鼋头渚");
        ScenicDetailUserActivity detail = open(main, ScenicDetailUserActivity.class);
        // The dashboard counts as loaded once the online-ticket tile shows any text.
        assertTrue(AppTestSupport.waitFor(() -> text(detail, R.id.net_user_num).length() > 0, 5000));
        return detail;
    }

    private static <T extends Activity> T tile(Activity detail, int tile, Class<T> screen) throws Exception {
        detail.findViewById(tile).performClick();
        T opened = open(detail, screen);
        // A screen without a list_view counts as ready at once. Otherwise the wait lasts until its
        // adapter has at least one entry.
        assertTrue(AppTestSupport.waitFor(() -> opened.findViewById(R.id.list_view) == null
                || ((ListView) opened.findViewById(R.id.list_view)).getAdapter().getCount() > 0, 5000));
        return opened;
    }

    @Test
    public void managerHomeOpensOnTheSpotListItsTabsSwitchAndBackTwiceLeaves() throws Exception {
        MainFragmentActivity main = login("admin");
        assertEquals(6, spots(main).getCount() - spots(main).getHeaderViewsCount());
        assertTrue(Integer.parseInt(spot(spots(main), 1).getTotalpnum()) > 0);
        int[] tabs = {R.id.bottom_gouwuche_layout, R.id.bottom_hetong_layout, R.id.bottom_sos_layout, R.id.bottom_wode_layout,
                R.id.bottom_shouye_layout};
        Class<?>[] fragments = {ScenicAnalyFragment.class, HetongFragment.class, SosListFragment.class, SettingFragment.class,
                ScenicListFragment.class};
        // Tab i must show fragments[i]. The last tab returns to the spot list.
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass());
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ShadowToast.reset();
        main.dispatchKeyEvent(back);
        assertEquals("再按一次 返回系统桌面", ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s lets the 2 s window expire, so the second press only shows a toast again
        // and the toast count reaches 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.dispatchKeyEvent(back);
        assertEquals(2, ShadowToast.shownToastCount());
        // the second press within 2 s goes home and ends the process, which the test keeps alive
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            main.dispatchKeyEvent(back);
            fail("stayed");
        } catch (SecurityException exited) {
            // left
        } finally {
            // Runs even if the press does not exit, so the security manager never leaks into later
            // tests.
            System.setSecurityManager(null);
        }
        // The home intent and the finish happened before the exit call was stopped.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(main.isFinishing());
    }

    @Test
    public void areaManagerIsRefusedTheAnalysisTabAndOtherAreas() throws Exception {
        // The "scenic" account is refused the analysis tab, gets a toast, and stays on the list
        // fragment.
        MainFragmentActivity main = login("scenic");
        main.findViewById(R.id.bottom_gouwuche_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您没有权限查看", ShadowToast.getTextOfLatestToast());
        assertEquals(ScenicListFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass());
        tapSpot(main, "灵山胜境");
        assertEquals("您没有权限查看此景区的数据", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        tapSpot(main, "惠山古镇");
        assertEquals("惠山古镇", text(open(main, ScenicDetailUserActivity.class), R.id.scenic_name_tv));

        // agency's own spot 5171 is not 蠡园 (517), though its id holds 517
        MainFragmentActivity other = login("agency");
        // Clears what this account's home screen had already started, so that the null check below
        // reflects only the tap on 蠡园.
        shadowOf(other).clearNextStartedActivities();
        tapSpot(other, "蠡园");
        assertEquals("您没有权限查看此景区的数据", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void dashboardShowsFiguresComfortAndChartsAndRefetchesForAPickedDate() throws Exception {
        ScenicDetailUserActivity detail = dashboard();
        int[] tiles = {R.id.all_num, R.id.today_num, R.id.yestoday_num, R.id.today_team_num, R.id.team_user_count_num, R.id.net_user_num};
        for (int id : tiles) {
            assertTrue(text(detail, id).matches("\\d+"));
        }
        // Exactly one of the five comfort faces is visible.
        assertEquals(1, faces(detail));

        List<String> js = charts(detail, R.id.chartshow_wb1, R.id.chartshow_wb2);
        assertTrue(js.get(0), js.get(0).startsWith("javascript:setChart_china('[\"上海\","));
        // The script ends with the total of its first number array. For example, numbers [3,4]
        // must end the script with "','7');".
        assertTrue(js.get(0).endsWith("','" + sum(numbers(js.get(0))) + "');"));
        assertTrue(js.get(1), js.get(1).startsWith("javascript:setProv('[\"无锡\","));
        assertTrue(js.get(1).endsWith("','" + sum(numbers(js.get(1))) + "');"));

        String yesterday = text(detail, R.id.yestoday_num);
        detail.findViewById(R.id.title_bar_right_text).performClick();
        pickDate(LocalDate.now().minusDays(1));
        assertEquals(LocalDate.now().minusDays(1).toString(), text(detail, R.id.title_bar_right_text));
        // Once yesterday is picked, the today tile should show the figure that the yesterday tile
        // showed before.
        assertTrue(AppTestSupport.waitFor(() -> text(detail, R.id.today_num).equals(yesterday), 5000));
        assertEquals(1, faces(detail));
        // a day with no visitors has no comfort: the face shown before goes
        detail.findViewById(R.id.title_bar_right_text).performClick();
        pickDate(LocalDate.now().plusDays(1));
        assertTrue(AppTestSupport.waitFor(() -> "0".equals(text(detail, R.id.today_num)), 5000));
        assertEquals(0, faces(detail));
    }

    private static int faces(Activity detail) {
        int faces = 0;
        for (int id : new int[] {R.id.level_angry, R.id.level_sad, R.id.level_neutral, R.id.level_smiley, R.id.level_happy}) {
            faces += detail.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return faces;
    }

    @Test
    public void liveFlowListsOriginProvincesAndDrawsBothCharts() throws Exception {
        ScenicDetailUserActivity detail = dashboard();
        ScenicCurCountActivity live = tile(detail, R.id.all_num_layout, ScenicCurCountActivity.class);
        assertEquals(text(detail, R.id.all_num), text(live, R.id.cur_num_tv));
        List<String> rows = rows(live);
        // The first row must be 江苏 with a count and a percentage to two decimals, and no row may
        // be for 未知. The list total may not exceed the live count.
        assertTrue(rows.toString(), rows.get(0).matches("江苏 \\d+人 \\d+\\.\\d\\d%") && rows.stream().noneMatch(r -> r.startsWith("未知")));
        assertTrue(people(rows) <= Integer.parseInt(text(live, R.id.cur_num_tv)));
        List<String> js = charts(live, R.id.chartshow_wb1, R.id.chartshow_wb2);
        assertTrue(js.get(0), js.get(0).startsWith("javascript:createBarCharto([[{name:\"江苏\","));
        assertTrue(js.get(1), js.get(1).contains("name:\"江苏\"}") && js.get(1).endsWith(",'实时客流量组成');"));
    }

    @Test
    public void todaysFlowAddsUpToTheDashboardsCount() throws Exception {
        ScenicDetailUserActivity detail = dashboard();
        ScenicTodayCountActivity today = tile(detail, R.id.today_num_layout, ScenicTodayCountActivity.class);
        int count = Integer.parseInt(text(detail, R.id.today_num));
        assertEquals(count, people(rows(today)));
        List<String> js = charts(today, R.id.chartshow_wb1, R.id.chartshow_wb2);
        assertTrue(js.get(0), js.get(0).startsWith("javascript:createBarCharto(['8:00',"));
        assertEquals(count, sum(numbers(js.get(0))));
        assertTrue(js.get(1), js.get(1).contains("{value:") && js.get(1).contains("name:'江苏'") && js.get(1).endsWith("旅游热度',500);"));
    }

    @Test
    public void trendSwitchesBetweenWeekAndMonth() throws Exception {
        ScenicDetailUserActivity detail = dashboard();
        ScenicYestodayCountActivity trend = tile(detail, R.id.yestoday_num_layout, ScenicYestodayCountActivity.class);
        List<String> js = charts(trend, R.id.chartshow_wb1, R.id.chartshow_wb2);
        int[] week = numbers(js.get(0));
        assertEquals(7, week.length);
        // The week series has seven values. The last one must match the dashboard's yesterday
        // tile.
        assertEquals(text(detail, R.id.yestoday_num), String.valueOf(week[6]));
        assertEquals(sum(week), people(rows(trend)));

        trend.findViewById(R.id.title_bar_right_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.month_tv).performClick();
        assertEquals("月", text(trend, R.id.title_bar_right_text));
        // After switching to the month view, the wait lasts until the list total exceeds the
        // week's total, which shows that the new data has arrived.
        assertTrue(AppTestSupport.waitFor(() -> people(rows(trend)) > sum(week), 5000));
        int[] month = numbers(charts(trend, R.id.chartshow_wb1).get(0));
        assertEquals(30, month.length);
        assertEquals(sum(month), people(rows(trend)));
    }

    @Test
    public void groupToursShowTodaysGroupsAndTourists() throws Exception {
        ScenicDetailUserActivity detail = dashboard();
        ScenicTeamCountActivity teams = tile(detail, R.id.today_team_num_layout, ScenicTeamCountActivity.class);
        List<String> js = charts(teams, R.id.chartshow_wb0, R.id.chartshow_wb1, R.id.chartshow_wb2);
        int[] groups = numbers(js.get(0)), tourists = numbers(js.get(1));
        // The last value of each series must match the matching dashboard tile: groups for the
        // team count and tourists for the team tourist count.
        assertEquals(text(detail, R.id.today_team_num), String.valueOf(groups[groups.length - 1]));
        assertEquals(text(detail, R.id.team_user_count_num), String.valueOf(tourists[tourists.length - 1]));
        assertEquals(sum(tourists), people(rows(teams)));
        assertTrue(js.get(2), js.get(2).startsWith("javascript:createMapCharto([{value:"));
    }

    @Test
    public void onlineTicketsShowWebAndMachineSeries() throws Exception {
        ScenicDetailUserActivity detail = dashboard();
        ScenicNetCountActivity net = tile(detail, R.id.net_user_num_layout, ScenicNetCountActivity.class);
        List<String> js = charts(net, R.id.chartshow_wb1, R.id.chartshow_wb2);
        int[] web = numbers(js.get(0)), machine = numbers(js.get(1));
        assertEquals(7, web.length);
        assertEquals(text(detail, R.id.net_user_num), String.valueOf(web[6]));
        for (int i = 0; i < 7; i++) {
            // Day by day, the machine series may never exceed the web series.
            assertTrue(machine[i] <= web[i]);
        }
        assertTrue(js.get(1).endsWith(",'自助售票取票游客');"));
    }

    @Test
    public void statisticsOfAnUnknownSpotToastTheServerError() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(ScenicCurCountActivity.class, ScenicTodayCountActivity.class,
                ScenicYestodayCountActivity.class, ScenicTeamCountActivity.class, ScenicNetCountActivity.class)) {
            ShadowToast.reset();
            // Each screen is built directly with spot id "999". The server's error must arrive as
            // a toast, and no list rows may be shown.
            Intent intent = new Intent().putExtra("scenicId", "999").putExtra("scenicName", "?");
            Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
            assertTrue(screen.getSimpleName(), AppTestSupport.waitFor(() -> "服务器出错".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertFalse(opened.findViewById(R.id.list_view) != null && ((ListView) opened.findViewById(R.id.list_view)).getCount() > 0);
        }
    }
}
