/*
 * Robolectric tests that drive the visitor scenic screens against the local backend started in
 * setUp. Each test resets the static login flags and reaches a detail screen through openSpot,
 * which clicks a row of the tourist list. No activity starts by itself here, so each test takes
 * the intent a click recorded, through started, and builds the next activity from it. Network
 * answers arrive asynchronously, so every check on loaded content goes through await, which polls
 * for up to ten seconds before failing.
 */
package com.caldanor.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldanor.travel.activity.login.LoginActivity;
import com.caldanor.travel.activity.scenic.CommentsListActivity;
import com.caldanor.travel.activity.scenic.ScenicCommentActivity;
import com.caldanor.travel.activity.scenic.ScenicDetailActivity;
import com.caldanor.travel.activity.scenic.ScenicListTouristActivity;
import com.caldanor.travel.model.AdItem;
import com.caldanor.travel.views.pulltorefresh.PullToRefreshListView;
import com.caldanor.travel.views.viewflow.ViewFlow;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A visitor reads a scenic spot, its directions, all comments and rates it. */
@RunWith(RobolectricTestRunner.class)
public class ScenicDetailTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.backend(0);
		// These are static flags, so building new activities does not clear them; resetting them
		// makes every test begin as a logged-out visitor.
		TravelApplication.isLogin = false;
		TravelApplication.isManager = false;
	}

	@Test
	public void detailShowsSpotBannerAndNewestTwoComments() throws Exception {
		Activity detail = openSpot("鼋头渚");
		View root = detail.getWindow().getDecorView();
		// The detail text is filled in after the network answer, so the test waits for a known
		// comment before reading the whole screen.
		await(() -> AppTestSupport.screenText(root).contains("景色不错"));
		String text = AppTestSupport.screenText(root);
		// The title bar comes first in the screen text (back, title, the comment action), then the
		// spot's name and the start of its introduction.
		assertTrue(text, text.startsWith("返回\n鼋头渚\n评论\n鼋头渚\n鼋头渚横卧太湖西北岸"));
		assertTrue(text.contains("\n90￥\n3小时-4小时\n08:00-17:00\n无锡市滨湖区鼋渚路1号\n"));
		// Only the newest two comments appear on the detail screen; the third and oldest is left
		// for the full list behind more_comment.
		assertTrue(text.contains("樱花开得正好") && !text.contains("坐船去太湖仙岛"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.more_comment).getVisibility());

		TextView toggle = detail.findViewById(R.id.scenic_des_detail_btn);
		toggle.performClick();
		assertEquals("收起", toggle.getText().toString());
		toggle.performClick();
		assertEquals("更多", toggle.getText().toString());

		ViewGroup banner = detail.findViewById(R.id.viewflow);
		assertTrue(bannerUrl(banner).endsWith("/wxykxxcjfx/pic_name/514_1.png"));
		ImageView picture = (ImageView) ((ViewFlow) banner).getSelectedView();
		// The backend draws every picture 320 pixels wide, so a width of 320 means the downloaded
		// banner picture has been set on the view.
		await(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 320);
		// Advancing 5.5 s of main-looper time lets the banner's timed advance run once, so the
		// selected item moves from picture 1 to picture 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
		assertTrue(bannerUrl(banner).endsWith("/wxykxxcjfx/pic_name/514_2.png"));
	}

	@Test
	public void introductionWithBlankLinesShowsItsFirstThreeParagraphsThenAll() throws Exception {
		Activity detail = openSpot("灵山胜境");
		TextView des = detail.findViewById(R.id.scenic_des_tv);
		// The stored introduction has blank lines between its paragraphs; the collapsed text joins
		// its first three paragraphs with single newlines and ends in "...".
		String three = "灵山胜境位于太湖之滨小灵山。\n灵山大佛高八十八米。\n九龙灌浴每天定时表演。";
		await(() -> des.getText().toString().endsWith("..."));
		assertEquals(three + "...", des.getText().toString());

		TextView toggle = detail.findViewById(R.id.scenic_des_detail_btn);
		toggle.performClick();
		// Expanded, all four paragraphs show and the blank lines are still dropped.
		assertEquals(three + "\n梵宫是佛教艺术的殿堂。", des.getText().toString());
		toggle.performClick();
		assertEquals(three + "...", des.getText().toString());
	}

	@Test
	public void spotWithoutCommentsToastsAndListShowsEmptyState() throws Exception {
		Activity detail = openSpot("东林书院");
		// The toast is the only sign that the empty comment answer has arrived, so the test waits
		// on it before checking the button.
		await(() -> "暂时没有评论".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, detail.findViewById(R.id.more_comment).getVisibility());

		// more_comment is hidden for this spot, so the list is opened directly with the spot's id.
		Intent list = new Intent(detail, CommentsListActivity.class).putExtra("scenic_id", "518");
		Activity comments = Robolectric.buildActivity(CommentsListActivity.class, list).setup().get();
		View noData = comments.findViewById(R.id.layout2);
		// layout2 is the empty-state view; it appears only after the list's first answer comes
		// back empty.
		await(() -> noData.getVisibility() == View.VISIBLE);
	}

	@Test
	public void allCommentsListedNewestFirstAndReloaded() throws Exception {
		Activity detail = openSpot("鼋头渚");
		await(() -> detail.findViewById(R.id.more_comment).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.more_comment).performClick();
		Activity comments = Robolectric.buildActivity(CommentsListActivity.class, started(detail, CommentsListActivity.class)).setup().get();
		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.comments_list)).getRefreshableView();
		// The drag is sent to the pull-to-refresh wrapper, not to its inner ListView, because the
		// wrapper handles the gesture.
		View pullable = comments.findViewById(R.id.comments_list);
		await(() -> list.getAdapter().getCount() == 3);
		// An upward drag of 300 px asks for the next page. The loading label must appear and then
		// go, and the count stays at 3 because there is no further page.
		pull(pullable, -300);
		assertTrue(AppTestSupport.screenText(pullable).contains("正在加载…"));
		await(() -> !AppTestSupport.screenText(pullable).contains("正在加载…"));
		assertEquals(3, list.getAdapter().getCount());
		String text = AppTestSupport.screenText(list);
		assertTrue(text, text.indexOf("樱花开得正好") < text.indexOf("景色不错") && text.indexOf("景色不错") < text.indexOf("坐船去太湖仙岛"));
		// Phone-number user names are masked to their first three and last four digits.
		assertTrue(text.contains("138****0003"));
	}

	@Test
	public void commentNeedsLoginThenIsStoredFirst() throws Exception {
		Activity detail = openSpot("蠡园");
		await(() -> detail.findViewById(R.id.more_comment).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.more_comment).performClick();
		Activity comments = Robolectric.buildActivity(CommentsListActivity.class, started(detail, CommentsListActivity.class)).setup().get();
		ListView rows = ((PullToRefreshListView) comments.findViewById(R.id.comments_list)).getRefreshableView();
		await(() -> rows.getAdapter().getCount() == 1);

		// The title bar's right-hand text is the action that opens the rating screen.
		detail.findViewById(R.id.title_bar_right_text).performClick();
		Activity rate = Robolectric.buildActivity(ScenicCommentActivity.class, started(detail, ScenicCommentActivity.class)).setup().get();
		((RatingBar) rate.findViewById(R.id.app_ratingbar)).setRating(4);
		((TextView) rate.findViewById(R.id.comment_words)).setText("湖边的长廊很美");
		rate.findViewById(R.id.submit).performClick();
		// With isLogin false, the rating screen refuses the comment on the device and starts the
		// login screen.
		assertEquals("用户未登陆，请登录后再添加评论", ShadowToast.getTextOfLatestToast());

		Activity login = Robolectric.buildActivity(LoginActivity.class, started(rate, LoginActivity.class)).setup().get();
		((TextView) login.findViewById(R.id.name_ed)).setText("13900000004");
		((TextView) login.findViewById(R.id.password_ed)).setText("123456");
		login.findViewById(R.id.login_bt).performClick();
		// A successful login finishes the login screen, and the test waits for that before it
		// submits the comment again.
		await(login::isFinishing);

		rate.findViewById(R.id.submit).performClick();
		await(rate::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// A downward drag reloads the list, which still shows its first answer of one comment.
		pull(comments.findViewById(R.id.comments_list), 300);
		await(() -> rows.getAdapter().getCount() == 2);
		String text = AppTestSupport.screenText(rows);
		// The new comment is listed first, and its author shows as the masked phone number.
		assertTrue(text, text.startsWith("139****0004") && text.indexOf("湖边的长廊很美") < text.indexOf("园子精致"));
	}

	@Test
	public void rejectedCommentShowsServerDescriptionAndStays() throws Exception {
		// A user id that is set directly, with no login behind it, reaches the server. The toast's
		// "用户未登录" is the server's description, which differs from the app's own "…未登陆…" text.
		TravelApplication.getInstance().setCurrUserId("9999");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScenicCommentActivity.class).putExtra("scenic_id", "517");
		Activity rate = Robolectric.buildActivity(ScenicCommentActivity.class, intent).setup().get();
		((RatingBar) rate.findViewById(R.id.app_ratingbar)).setRating(3);
		rate.findViewById(R.id.submit).performClick();
		await(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected comment keeps the rating screen open so that the visitor can try again.
		assertFalse(rate.isFinishing());
	}

	@Test
	public void directionsNeedTheMapAppThenCarryOriginAndSpot() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.49);
		here.setLongitude(120.31);
		here.setTime(System.currentTimeMillis());
		// This fix at 31.49, 120.31 is the origin that the route intent must carry.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Activity detail = openSpot("鼋头渚");
		// The detail screen has already recorded other starts; clearing them lets
		// getNextStartedActivity return only the route intent.
		shadowOf(detail).clearNextStartedActivities();
		detail.findViewById(R.id.address_tv).performClick();
		assertEquals("请先安装百度地图", ShadowToast.getTextOfLatestToast());

		PackageInfo map = new PackageInfo();
		map.packageName = "com.baidu.BaiduMap";
		// The check is by package name only: registering a PackageInfo named com.baidu.BaiduMap is
		// enough to enable directions.
		shadowOf(app.getPackageManager()).installPackage(map);
		detail.findViewById(R.id.address_tv).performClick();
		Intent route = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", route.getPackage());
		String uri = route.getData().toString();
		// The origin comes from the last known fix, and the destination joins the spot's stored
		// coordinate and its address after "|".
		assertTrue(uri, uri.contains("origin=latlng:31.49,120.31|") && uri.contains("destination=latlng:31.5225,120.2312|无锡市滨湖区鼋渚路1号"));

		// a spot with no coordinate on file has no route to give
		Activity noCoordinate = openSpot("宜兴竹海");
		shadowOf(noCoordinate).clearNextStartedActivities();
		noCoordinate.findViewById(R.id.address_tv).performClick();
		assertEquals("该景区暂无坐标信息", ShadowToast.getTextOfLatestToast());
		// With no coordinate, the click only toasts and starts nothing.
		assertNull(shadowOf(noCoordinate).getNextStartedActivity());
	}

	/** The launcher list as a visitor sees it, then the spot's row clicked; returns the detail screen. */
	static Activity openSpot(String title) throws Exception {
		// The tourist list is built with no intent, the way the launcher opens it.
		Activity list = Robolectric.buildActivity(ScenicListTouristActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pulltorefreshlistview)).getRefreshableView();
		// The test waits for more than one row, so that it searches a loaded list.
		await(() -> rows.getAdapter().getCount() > 1);
		View row = null;
		// The loop has no upper bound, so the title must be among the rows. Matching title plus
		// newline keeps a title from matching a longer title that begins with it.
		for (int i = 0; row == null; i++) {
			View view = rows.getAdapter().getView(i, null, rows);
			row = AppTestSupport.screenText(view).startsWith(title + "\n") ? view : null;
		}
		row.performClick();
		return Robolectric.buildActivity(ScenicDetailActivity.class, started(list, ScenicDetailActivity.class)).setup().get();
	}

	/** The next activity of the class that the screen (or any, they share one record) started, skipping others. */
	static Intent started(Context from, Class<?> type) {
		Intent intent;
		do {
			// The application's shadow keeps one queue for every screen, so from is not consulted;
			// each intent read is removed from that queue.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull(type.getSimpleName() + " not started", intent);
		} while (!type.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// waitFor returns false when the condition has not held within 10000 ms; the assert turns
		// that into a test failure.
		assertTrue(AppTestSupport.waitFor(condition, 10000));
	}

	private static String bannerUrl(ViewGroup banner) {
		View shown = ((ViewFlow) banner).getSelectedView();
		// Each banner page carries its AdItem as the view's tag, and that is where the URL is read
		// from.
		return ((AdItem) shown.getTag()).getAdPicUrl();
	}

	/** A finger drag over the view by dy pixels (positive pulls down). */
	private static void pull(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		// A downward pull starts near the top (y 10) and an upward one lower down (y 500), so the
		// whole drag stays over the list.
		int y = dy > 0 ? 10 : 500;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Four moves of a quarter each, 20 ms apart. For dy = -300 from 500 the finger passes 425,
		// 350, 275 and 200, then lifts at 200 at t+100.
		for (int step = 1; step <= 4; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, 50, y + dy * step / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}
}
