/*
 * Drives the admin home's analysis tab and the screens it opens under Robolectric, against the
 * shared local backend that AppTestSupport reaches through the JVM proxy. analysisTab logs in and
 * waits for the three summaries. groupsAbroad and groupsTo build on it to reach the outbound group
 * screen and then one destination's group list, so each later test starts from a live chain of
 * activities held in main and the screens opened from it. Each wait drives the paused main looper
 * through AppTestSupport.waitFor while the app's worker threads answer. charts, numbers, sum,
 * open, login and pickDate are borrowed from ManagerStatisticsTest.
 */
package com.caldanor.travel;

import static com.caldanor.travel.ManagerStatisticsTest.charts;
import static com.caldanor.travel.ManagerStatisticsTest.numbers;
import static com.caldanor.travel.ManagerStatisticsTest.open;
import static com.caldanor.travel.ManagerStatisticsTest.sum;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.travel.activity.hetong.XinxiMemberListActivity;
import com.caldanor.travel.activity.main.MainFragmentActivity;
import com.caldanor.travel.activity.not.BaseHtmlActivity;
import com.caldanor.travel.activity.scenic.GroupListActivity;
import com.caldanor.travel.activity.scenic.ScenicDataManager;
import com.caldanor.travel.activity.scenic.ScenicTeamActivity;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.views.MyGridView;
import com.caldanor.travel.views.ScenicAnalyItemView;
import com.caldanor.travel.views.pulltorefresh.PullToRefreshBase;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The city analysis tab, web reports, outgoing groups, their groups and members. */
@RunWith(RobolectricTestRunner.class)
public class CityAnalysisTest {

    /**
     * The four chart WebViews, in the order charts() is asked for them. The first test reads index
     * 0 as the hotel bar chart, 1 and 2 as the outbound and domestic bars whose numbers add up to
     * the summaries, and 3 as the scenic list script.
     */
    private static final int[] CHARTS = {R.id.chartshow_wb0, R.id.chartshow_wb1, R.id.chartshow_wb2, R.id.chartshow_wb3};

    /**
     * Set by analysisTab to the logged-in home; later helpers and tests click on it and open
     * further screens from it.
     */
    private MainFragmentActivity main;

    /**
     * backend(0) starts the server only on its first call in the JVM, asking for any free port,
     * and later calls reuse it. The login flags and ScenicDataManager are static, so without this
     * reset a login or cached spot list from an earlier test would carry into the next.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.backend(0);
        TravelApplication.isLogin = false;
        TravelApplication.isManager = false;
        ScenicDataManager.clear();
    }

    /** The admin's analysis tab with its three summaries loaded. */
    private void analysisTab() throws Exception {
        main = ManagerStatisticsTest.login("admin");
        main.findViewById(R.id.bottom_gouwuche_layout).performClick();
        // The tab's views exist only after the bottom tab is clicked, so the null check must come
        // first. The product of the three text lengths is above zero only when none of the three
        // summaries is empty.
        assertTrue(AppTestSupport.waitFor(() -> main.findViewById(R.id.jinrikeliu_v) != null
                && value(R.id.chujingyou_v).length() * value(R.id.guoneiyou_v).length() * value(R.id.jinrikeliu_v).length() > 0, 5000));
    }

    private String value(int item) {
        // Each summary item is a compound view with its own total_value_tv, so the lookup is
        // scoped to the item rather than to the whole activity.
        return text(main.findViewById(item), R.id.total_value_tv);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The arrow beside a change label points up exactly when its value has a "+". */
    private static void assertArrow(View screen, int label, int value) {
        // Reads the label's left compound drawable and compares its solid color with the arrow_up
        // drawable's color. For a value such as "+2.1%" the colors must match; for "-0.4%" they
        // must differ.
        GradientDrawable arrow = (GradientDrawable) ((TextView) screen.findViewById(label)).getCompoundDrawables()[0];
        GradientDrawable up = (GradientDrawable) screen.getResources().getDrawable(R.drawable.arrow_up);
        assertEquals(text(screen, value).contains("+"), arrow.getColor().getDefaultColor() == up.getColor().getDefaultColor());
    }

    /**
     * Starts a fresh login and analysis tab, then opens the outbound summary's screen and waits
     * until its total is filled in.
     */
    private ScenicTeamActivity groupsAbroad() throws Exception {
        analysisTab();
        main.findViewById(R.id.chujingyou_v).performClick();
        ScenicTeamActivity team = open(main, ScenicTeamActivity.class);
        assertTrue(AppTestSupport.waitFor(() -> text(team.getWindow().getDecorView(), R.id.people_num_tv).length() > 0, 5000));
        return team;
    }

    /** The groups to the place of yesterday's outbound grid. */
    private GroupListActivity groupsTo(String place) throws Exception {
        ScenicTeamActivity team = groupsAbroad();
        // Remembers the current total so the wait below can tell when the answer for the newly
        // picked day has arrived, instead of reading a grid that still holds the earlier day.
        String today = text(team.getWindow().getDecorView(), R.id.people_num_tv);
        team.findViewById(R.id.title_bar_right_text).performClick();
        ManagerStatisticsTest.pickDate(LocalDate.now().minusDays(1));
        assertTrue(AppTestSupport.waitFor(() -> !today.equals(text(team.getWindow().getDecorView(), R.id.people_num_tv)), 5000));
        MyGridView grid = team.findViewById(R.id.gridview);
        // Each pass builds a new cell through getView with no convertView and clicks it when its
        // title matches. That click fires the listener the adapter attached to the cell.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (place.equals(((ScenicAnalyItemView) cell).getTitle())) {
                cell.performClick();
            }
        }
        // Waits for at least one data row, so callers can read row 0 straight away.
        GroupListActivity groups = open(team, GroupListActivity.class);
        assertTrue(AppTestSupport.waitFor(() -> rows(list(groups)) > 0, 5000));
        return groups;
    }

    private static ListView list(Activity screen) {
        // The pull-to-refresh container wraps the real ListView, whose adapter also counts any
        // header and footer views.
        return ((PullToRefreshBase<ListView>) screen.findViewById(R.id.pulltorefreshlistview)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // Counts data rows only; for example, a count of 5 with one header and one footer leaves
        // 3.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        // Shifts by the header count because the wrapping adapter puts header views before the
        // data, so i is a data-row index starting at 0.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void analysisTabShowsSummariesAndChartsAndRefetchesForADateOrAPull() throws Exception {
        // Checks the loaded summaries against their charts. It then changes the day twice and
        // pulls to refresh, first with the network up and then with every connection dropped.
        analysisTab();
        View tab = main.findViewById(R.id.realtabcontent);
        String[] titles = {"出境游客", "国内出游", "今日客流"};
        int[] items = {R.id.chujingyou_v, R.id.guoneiyou_v, R.id.jinrikeliu_v};
        for (int i = 0; i < 3; i++) {
            View item = tab.findViewById(items[i]);
            assertEquals(titles[i], ((ScenicAnalyItemView) item).getTitle());
            // Both change figures of each summary must carry an arrow pointing the way their sign
            // says.
            assertArrow(item, R.id.huanbi_tv, R.id.huanbi_value_tv);
            assertArrow(item, R.id.tongbi_tv, R.id.tongbi_value_tv);
        }
        List<String> js = charts(main, CHARTS);
        assertTrue(js.get(0), js.get(0).startsWith("javascript:createBarCharto(['五星级',") && js.get(0).endsWith(",'星级酒店住宿人数');"));
        // Each summary total must equal the sum of the numbers in its chart script, so both views
        // come from the same answer.
        assertEquals(value(R.id.chujingyou_v), String.valueOf(sum(numbers(js.get(1)))));
        assertEquals(value(R.id.guoneiyou_v), String.valueOf(sum(numbers(js.get(2)))));
        assertTrue(js.get(3), js.get(3).startsWith("javascript:setContent('[{\"scenicid\":\"514\",\"title\":\"鼋头渚\",\"ordernum\":"));

        // a day with no groups and no visitors: empty charts, and no 万
        for (int id : CHARTS) {
            ((WebView) main.findViewById(id)).loadUrl("about:blank");
        }
        // The charts were blanked just above, so the scripts read next can only come from this
        // day's fetch. Tomorrow has no data, so both bar charts come back with empty arrays and
        // the visitor total drops to 0 with its unit label hidden.
        tab.findViewById(R.id.title_bar_right_text).performClick();
        ManagerStatisticsTest.pickDate(LocalDate.now().plusDays(1));
        js = charts(main, R.id.chartshow_wb1, R.id.chartshow_wb2);
        assertEquals("javascript:createBarCharto([], [],'出境游客人数');", js.get(0));
        assertEquals("javascript:createBarCharto([], [],'国内游客人数');", js.get(1));
        assertTrue(AppTestSupport.waitFor(() -> "0".equals(value(R.id.jinrikeliu_v)), 5000));
        View unit = main.findViewById(R.id.jinrikeliu_v).findViewById(R.id.total_value_pre);
        assertEquals(View.GONE, unit.getVisibility());

        // Yesterday's total must differ from the empty day's; that difference is how the wait
        // below knows the new answer has arrived.
        String outbound = value(R.id.chujingyou_v);
        tab.findViewById(R.id.title_bar_right_text).performClick();
        ManagerStatisticsTest.pickDate(LocalDate.now().minusDays(1));
        // Each pass also advances the paused looper clock by a second so delayed posts run. A pass
        // succeeds only once the total has changed, the outbound chart holds a bracketed list of
        // numbers, and the total equals that list's sum.
        assertTrue(AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            String chart = shadowOf((WebView) main.findViewById(R.id.chartshow_wb1)).getLastLoadedUrl();
            return !value(R.id.chujingyou_v).equals(outbound) && chart.matches(".*\\[[\\d,]+].*")
                    && value(R.id.chujingyou_v).equals(String.valueOf(sum(numbers(chart))));
        }, 8000));
        // With visitors again, the total is short (under five characters) and its unit label is
        // shown again.
        assertTrue(AppTestSupport.waitFor(() -> value(R.id.jinrikeliu_v).length() < 5 && unit.getVisibility() == View.VISIBLE, 5000));

        for (int id : CHARTS) {
            ((WebView) main.findViewById(id)).loadUrl("about:blank");
        }
        // Performs a downward drag of 590 pixels from near the top: down at y 10, moves to 60 and
        // 600, then up, all sharing one timestamp. MotionEvent.obtain takes x before y, so x stays
        // at 10 and e[1] is the y.
        PullToRefreshBase<?> pull = main.findViewById(R.id.pulltorefreshlistview);
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 600},
                {MotionEvent.ACTION_UP, 600}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 10, e[1], 0));
        }
        // A completed refresh reloads all four charts; since they were blanked first, four scripts
        // mean each one was fetched again.
        assertEquals(4, charts(main, CHARTS).size());

        // a pull while the network drops every connection: the four errors end the refresh
        ServerSocket down = new ServerSocket(0);
        // Accepts and at once closes every connection on the spare port. The loop ends when
        // closing the socket in the finally block makes accept throw.
        new Thread(() -> {
            try {
                while (true) {
                    down.accept().close();
                }
            } catch (IOException closed) {
                // the network is back
            }
        }).start();
        // Pointing the proxy port at that socket makes every request fail. The old value is kept
        // so the finally block can restore it; otherwise every later test in this JVM would lose
        // the backend.
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(down.getLocalPort()));
        // Clears earlier toasts so the count below starts at zero.
        ShadowToast.reset();
        try {
            t = SystemClock.uptimeMillis();
            for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 600},
                    {MotionEvent.ACTION_UP, 600}}) {
                pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 10, e[1], 0));
            }
            // The pull's first child shows while the refresh runs. It must disappear only after
            // each of the four failed requests has shown a toast.
            assertEquals(View.VISIBLE, pull.getChildAt(0).getVisibility());
            assertTrue(AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() == 4, 8000));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
            down.close();
        }
        // The last toast is the app's no-network message, and the refresh indicator is gone.
        assertEquals(main.getString(R.string.no_active_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
    }

    @Test
    public void hotelAndVisitorReportsOpenTheServersPages() throws Exception {
        analysisTab();
        main.findViewById(R.id.chartshow_wb0_layout).performClick();
        // peek reads the started intent without taking it off the queue, so open can still start
        // the page from it.
        Intent hotels = shadowOf(main).peekNextStartedActivity();
        BaseHtmlActivity page = open(main, BaseHtmlActivity.class);
        String url = hotels.getStringExtra("url");
        // The address must be the hotel page, followed by a query starting with a.
        assertTrue(url.startsWith(ServerUrl.hoteldata_html_url2 + "?a="));
        // The default of true means a missing flag also fails, so the flag must be present and
        // false.
        assertFalse(hotels.getBooleanExtra("actionbar_isshow", true));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        main.findViewById(R.id.jinrikeliu_v).performClick();
        // The hotel intent was consumed when its page was opened, so this takes the visitor page's
        // intent.
        Intent visitors = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerUrl.yesterdayVisitors_html_url, visitors.getStringExtra("url"));
        // Both defaults are false, so each flag must be present and true.
        assertTrue(visitors.getBooleanExtra("actionbar_isshow", false) && visitors.getBooleanExtra("userAgent", false));
    }

    @Test
    public void outgoingGroupsShowTotalsMapAndDestinations() throws Exception {
        ScenicTeamActivity team = groupsAbroad();
        View screen = team.getWindow().getDecorView();
        assertEquals("出境组团", text(screen, R.id.title_bar_middle));
        // The group screen's total repeats the outbound summary of the tab it was opened from.
        assertEquals(value(R.id.chujingyou_v), text(screen, R.id.people_num_tv));
        assertArrow(screen, R.id.team_huanbi_tv, R.id.team_huanbi_value_tv);
        assertArrow(screen, R.id.team_tongbi_tv, R.id.team_tongbi_value_tv);
        String map = charts(team, R.id.chartshow_wb1).get(0);
        // The map script must hold at least one entry made of a capitalized Latin name and a whole
        // number, followed by the screen's title.
        assertTrue(map, map.matches("javascript:createBarCharto\\(\\[\\{name:\"[A-Z][a-z]+\",value:\\d+}.*],'出境组团'\\)"));

        MyGridView grid = team.findViewById(R.id.gridview);
        // Splitting on "name:" yields one piece more than there are entries, so eight places give
        // nine pieces and places becomes 8.
        int places = map.split("name:").length - 1;
        // Collapsed, the grid shows at most six places; the handle expands it to all of them and
        // toggles its own label.
        assertEquals(Math.min(6, places), grid.getAdapter().getCount());
        team.findViewById(R.id.handle_tv).performClick();
        assertEquals("收起", text(screen, R.id.handle_tv));
        assertEquals(places, grid.getAdapter().getCount());
        team.findViewById(R.id.handle_tv).performClick();
        assertEquals("查看全部", text(screen, R.id.handle_tv));

        // Tomorrow has no groups. The map is blanked so the script checked below must come from
        // the new answer, which holds an empty list once the total reads 0.
        team.findViewById(R.id.title_bar_right_text).performClick();
        ManagerStatisticsTest.pickDate(LocalDate.now().plusDays(1));
        ((WebView) team.findViewById(R.id.chartshow_wb1)).loadUrl("about:blank");
        assertTrue(AppTestSupport.waitFor(() -> "0".equals(text(screen, R.id.people_num_tv)), 5000));
        assertEquals("javascript:createBarCharto([],'出境组团')", charts(team, R.id.chartshow_wb1).get(0));

        // The home activity is still alive behind the group screen, so its domestic summary can be
        // clicked directly. That screen loads the chinamap.html asset and feeds it entries keyed
        // by place name.
        main.findViewById(R.id.guoneiyou_v).performClick();
        ScenicTeamActivity domestic = open(main, ScenicTeamActivity.class);
        assertEquals("国内出游", text(domestic.getWindow().getDecorView(), R.id.title_bar_middle));
        assertEquals("file:///android_asset/chinamap.html", shadowOf((WebView) domestic.findViewById(R.id.chartshow_wb1)).getLastLoadedUrl());
        assertTrue(charts(domestic, R.id.chartshow_wb1).get(0).contains("{name:\"北京\",value:"));
    }

    @Test
    public void destinationListsTheGridsDayAndKindOfGroupsAndOpensAnItinerary() throws Exception {
        // The destination screen is opened with the isBound extra "2". It lists one group to that
        // place, and the group starts on the day picked in groupsTo.
        GroupListActivity groups = groupsTo("泰国");
        assertEquals("2", groups.getIntent().getStringExtra("isBound"));
        assertEquals(1, rows(list(groups)));
        View row = row(list(groups), 0);
        assertEquals("泰国", text(row, R.id.to_tv));
        assertEquals(LocalDate.now().minusDays(1).toString(), text(row, R.id.start_time_tv));
        // Clicking the row starts an itinerary page whose address starts with XINGCHENG_URL and
        // whose title is the group's name.
        row.performClick();
        Intent itinerary = shadowOf(groups).getNextStartedActivity();
        String url = itinerary.getStringExtra("url");
        assertTrue(url.startsWith(ServerUrl.XINGCHENG_URL));
        assertEquals(text(row, R.id.group_name_tv), itinerary.getStringExtra("title"));
    }

    @Test
    public void groupMembersListTheRepresentativeFirstAndLeaveTheSpotCacheAlone() throws Exception {
        GroupListActivity groups = groupsTo("泰国");
        View row = row(list(groups), 0);
        // Only the row's count area opens the member list.
        row.findViewById(R.id.count_layout).performClick();
        XinxiMemberListActivity members = open(groups, XinxiMemberListActivity.class);
        ListView list = list(members);
        // The row's count is the expected number of members; the wait ends once exactly that many
        // data rows are shown.
        int count = Integer.parseInt(text(row, R.id.count_tv));
        assertTrue(AppTestSupport.waitFor(() -> rows(list) == count, 5000));
        // The first member carries the representative marker after the name and the second does
        // not. Every member has a one-character sex and an 11-digit phone number starting with 1.
        assertTrue(text(row(list, 0), R.id.name_tv).endsWith("(游客代表)"));
        for (int i = 0; i < count; i++) {
            assertTrue(text(row(list, i), R.id.sex_tv).matches("[男女]") && text(row(list, i), R.id.tel_tv).matches("1\\d{10}"));
        }
        assertFalse(text(row(list, 1), R.id.name_tv).contains("游客代表"));
        // setUp emptied the scenic cache, so these six entries come from the flow that led here,
        // and the member screen must leave them as they are.
        assertEquals(6, ScenicDataManager.getData().size());
    }

    @Test
    public void unknownGroupShowsTheServersMessageAndNoGroupsTheEmptyView() throws Exception {
        // Built straight from an intent carrying a contract id the server rejects. The server's
        // message shows as a toast and the empty view is made visible.
        XinxiMemberListActivity members = Robolectric.buildActivity(XinxiMemberListActivity.class,
                new Intent().putExtra("teamReportId", "1")).setup().get();
        assertTrue(AppTestSupport.waitFor(() -> "合同不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.VISIBLE, members.findViewById(R.id.emptyView).getVisibility());

        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class,
                new Intent().putExtra("destname", "南极")).setup().get();
        // The condition is never true, so this just runs the looper for 1.5 seconds to let the
        // fetch answer; its result is ignored.
        AppTestSupport.waitFor(() -> false, 1500);
        assertEquals(0, rows(list(groups)));
        assertEquals(View.VISIBLE, groups.findViewById(R.id.emptyView).getVisibility());
    }
}
