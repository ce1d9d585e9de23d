/*
 * Robolectric tests of the tourist launcher screen, run against the test backend that
 * AppTestSupport starts once for the class. Each test calls open() to build
 * ScenicListTouristActivity and wait for live list data, then reads the list through row() and
 * rows(), which skip the header views. The tests cover the welcome picture and its cache, the list
 * contents and weather header, the failure view and its reload button, the three filter dialogs,
 * and the version check that opens UpdateActivity. ScenicDataManager is cleared before each test
 * so that no test sees the list cached by an earlier one.
 */
package com.caldanor.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bitmapfun.ImageCache;
import com.caldanor.travel.activity.UpdateActivity;
import com.caldanor.travel.activity.scenic.ScenicDataManager;
import com.caldanor.travel.activity.scenic.ScenicListTouristActivity;
import com.caldanor.travel.config.Constants;
import com.caldanor.travel.model.ScenicItem;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.utils.AdPictureManager;
import com.caldanor.travel.utils.UpdateManager;
import com.caldanor.travel.utils.ZhaiCrashHandler;
import com.caldanor.travel.views.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher's screens and the version check at start. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private ScenicListTouristActivity activity;
    private ListView list;

    @BeforeClass
    public static void backend() throws Exception {
        AppTestSupport.backend(0);
    }

    @Before
    public void clearCachedList() {
        // Empties the shared list cache so that each test's open() fetches the spots again.
        ScenicDataManager.clear();
    }

    /**
     * Builds the activity and polls until the adapter holds more than one entry and the first data
     * row's comfort is no longer "0". The waitFor result is not asserted here, so a slow load
     * shows up later as a failed count assertion.
     */
    private void open() throws Exception {
        activity = Robolectric.setupActivity(ScenicListTouristActivity.class);
        list = ((PullToRefreshListView) activity.findViewById(R.id.pulltorefreshlistview)).getRefreshableView();
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 1 && !"0".equals(row(0).getComfort()), 10000);
    }

    private ScenicItem row(int i) {
        // Adapter positions include the header views, so data row i sits at i plus the header
        // count.
        return (ScenicItem) list.getAdapter().getItem(i + list.getHeaderViewsCount());
    }

    private int rows() {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void startRunsTheApplicationAndShowsTheWelcomePicture() throws Exception {
        // Application start must already have installed the crash handler on the main thread and
        // created the icon cache directory.
        assertTrue(Looper.getMainLooper().getThread().getUncaughtExceptionHandler() instanceof ZhaiCrashHandler);
        assertTrue(new File(Constants.ICON_CACHE_DIR).isDirectory());
        open();
        View welcome = activity.findViewById(R.id.welcome_img);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertTrue(AppTestSupport.waitFor(() -> !AdPictureManager.getAdPictureUrl(activity).isEmpty(), 5000));
        // Advancing the main looper by 2 s runs the delayed step that hides the welcome picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, welcome.getVisibility());

        // The next start shows the stored picture of the current time window.
        String url = ServerUrl.PIC_URL + AdPictureManager.getAdPictureUrl(activity);
        // Opening a second time should load the stored picture into ImageCache under the server
        // URL plus its stored path.
        open();
        assertTrue(AppTestSupport.waitFor(() -> ImageCache.getInstance(activity, null)
                .getBitmapFromCache(activity.getResources(), url) != null, 5000));
    }

    @Test
    public void listShowsEverySpotWithItsLiveComfortAndWeather() throws Exception {
        open();
        assertEquals(6, rows());
        assertEquals("鼋头渚", row(0).getTitle());
        assertTrue(Integer.parseInt(row(0).getTotalpnum()) > 0);
        assertEquals(6, ScenicDataManager.getData().size());

        // Adapter position 0 is not offset by the header count, so this view is the one that
        // carries the weather fields.
        View header = list.getAdapter().getView(0, null, list);
        String temperature = ((TextView) header.findViewById(R.id.temperature_txt)).getText().toString();
        // Accepts a range such as "-3℃~5℃", where either bound may be negative.
        assertTrue(temperature, temperature.matches("-?\\d+℃~-?\\d+℃"));
        assertTrue(((TextView) header.findViewById(R.id.air_quality_txt)).getText().toString().startsWith("空气"));
        assertNotNull(((ImageView) header.findViewById(R.id.temperature_img)).getDrawable());
    }

    @Test
    public void unreachableServerShowsFailureAndItsButtonReloads() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Port 9 applies only while the screen first loads, so that load fails. The finally block
        // restores the old value so that the reload and later tests reach the backend.
        System.setProperty("http.proxyPort", "9");
        try {
            open();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        View failed = activity.findViewById(R.id.layout3);
        assertEquals(View.VISIBLE, failed.getVisibility());
        // The reload runs with the restored port, so all six spots arrive.
        failed.findViewById(R.id.button3).performClick();
        assertTrue(AppTestSupport.waitFor(() -> rows() == 6, 5000));
    }

    @Test
    public void filtersNarrowTheListAndAnEmptyResultShowsTheEmptyState() throws Exception {
        open();
        activity.findViewById(R.id.bottom_layout_1).performClick();
        clickDialogRow("4A");
        assertEquals(3, rows());
        for (int i = 0; i < rows(); i++) {
            assertEquals("4A", row(i).getLevel());
        }
        activity.findViewById(R.id.bottom_layout_2).performClick();
        clickDialogRow("江南名园");
        assertEquals(2, rows());
        activity.findViewById(R.id.bottom_layout_3).performClick();
        clickDialogRow("江阴市");
        // The three filters are applied together: level 4A, then the category, then the city leave
        // no spot, and the empty-state layout appears.
        assertEquals(0, rows());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout2).getVisibility());
    }

    private void clickDialogRow(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialog rows are found by a tag equal to their label. Idling the main looper afterwards
        // lets the list refilter before the row count is read.
        View row = dialog.getWindow().getDecorView().findViewWithTag(label);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherChecksTheVersionAndANewerOneOpensTheUpdateDialog() throws Exception {
        // Sets UpdateManager's static updateManager field to null, so that no instance left over
        // from an earlier test is present when the launcher runs its version check.
        Field singleton = UpdateManager.class.getDeclaredField("updateManager");
        singleton.setAccessible(true);
        singleton.set(null, null);
        open();
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(UpdateActivity.class, started).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
