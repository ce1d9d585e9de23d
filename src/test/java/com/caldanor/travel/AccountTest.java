/*
 * Drives the account screens under Robolectric against the backend from AppTestSupport: login,
 * registration and password recovery by SMS code, password change, the settings rows, feedback,
 * cache clearing, version update, the manager's settings tab and logout. Each test builds an
 * activity, types into its fields and clicks. It then builds the next screen from the intent the
 * previous one started, read back with started. Server replies arrive asynchronously, so results
 * are polled with await rather than checked at once. Helpers at the end log in, open settings,
 * create accounts and post forms to the server directly.
 */
package com.caldanor.travel;

import static com.caldanor.travel.ScenicDetailTest.await;
import static com.caldanor.travel.ScenicDetailTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caldanor.travel.activity.FeedBackActivity;
import com.caldanor.travel.activity.UpdateActivity;
import com.caldanor.travel.activity.login.FindPwdActivity;
import com.caldanor.travel.activity.login.LoginActivity;
import com.caldanor.travel.activity.login.RegisterActivity;
import com.caldanor.travel.activity.login.SettingActivity;
import com.caldanor.travel.activity.login.SucessActivity;
import com.caldanor.travel.activity.login.UpdatePasswordActivity;
import com.caldanor.travel.activity.main.MainFragmentActivity;
import com.caldanor.travel.activity.scenic.ScenicCommentActivity;
import com.caldanor.travel.activity.scenic.ScenicDataManager;
import com.caldanor.travel.activity.scenic.ScenicListTouristActivity;
import com.caldanor.travel.config.Constants;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.utils.MyUpdateNotification;
import com.caldanor.travel.utils.UpdateManager;
import com.caldanor.travel.utils.Utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Random;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, find password, settings and their rows, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The password of the existing accounts these tests log into, and of every account freshUser
	 * registers; settingsOf always logs in with it.
	 */
	private static final String PWD = "123456";
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Obtains the backend before each test; the same call is used later to read the SMS codes
		// it recorded.
		AppTestSupport.backend(0);
		app = RuntimeEnvironment.getApplication();
		// The login flags are static, so a login left by an earlier test would make LoginActivity
		// act as if someone were already logged in.
		TravelApplication.isLogin = false;
		TravelApplication.isManager = false;
		// these singletons keep the Application of the test that made them, and a check still unanswered
		// when a test ends would block every later one
		setStatic(UpdateManager.class, "updateManager", null);
		setStatic(UpdateManager.class, "isCheckVersion", false);
		setStatic(UpdateManager.class, "isDownloading", false);
		// Once reset, the next check or download builds these objects again from the current
		// test's Application.
		setStatic(MyUpdateNotification.class, "instance", null);
	}

	/**
	 * A visitor who reaches login from the list must return there with a result, must not be sent
	 * to the home screen, and must find the credentials refilled later.
	 */
	@Test
	public void visitorLogsInFromTheListAndIsRemembered() throws Exception {
		Activity list = Robolectric.buildActivity(ScenicListTouristActivity.class).setup().get();
		list.findViewById(R.id.to_login_img).performClick();
		// started gives the intent the list launched toward LoginActivity, so the login screen is
		// built from what the list actually sent.
		Activity login = Robolectric.buildActivity(LoginActivity.class, started(list, LoginActivity.class)).setup().get();
		logIn(login, "13800000003", PWD);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(TravelApplication.isLogin && !TravelApplication.isManager);
		assertEquals("1003", TravelApplication.getInstance().getUserInfo().getInt_id());
		assertEquals("1003", TravelApplication.getInstance().getCurrUserId());
		// Drains every activity launch recorded so far; none of them may be the home screen,
		// because a visitor returns to the list instead.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			assertNotEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		}
		String saved = app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("password", "");
		// The saved password is present but does not contain the typed text, so it is stored in
		// some other form than as typed.
		assertTrue(saved.length() > 0 && !saved.contains(PWD));

		// With the flag cleared, a new login screen opens normally and must refill both fields
		// from what was saved.
		TravelApplication.isLogin = false;
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000003", text(again, R.id.name_ed));
		assertEquals(PWD, text(again, R.id.password_ed));
	}

	@Test
	public void wrongPasswordShowsServerTextAndManagerLandsOnHome() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.name_ed, "admin");
		type(login, R.id.password_ed, "654321");
		login.findViewById(R.id.login_bt).performClick();
		// The wrong password gets a reply from the server, so the test polls for the toast;
		// afterwards the screen stays open and nobody is logged in.
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing() || TravelApplication.isLogin);

		// The same screen then logs in with the manager account, which sets isManager and launches
		// the home screen.
		logIn(login, "admin", PWD);
		assertTrue(TravelApplication.isManager);
		started(login, MainFragmentActivity.class);
	}

	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.go_to_register_bt).performClick();
		Activity register = Robolectric.buildActivity(RegisterActivity.class, started(login, RegisterActivity.class)).setup().get();
		// A seven-digit number fails the phone format check before any request is made, so the
		// toast can be read at once without await.
		type(register, R.id.name_ed, "1380000");
		register.findViewById(R.id.get_security_code_TV).performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

		// A random number keeps repeated runs from trying to register a phone that is already
		// taken.
		String phone = newPhone();
		type(register, R.id.name_ed, phone);
		register.findViewById(R.id.get_security_code_TV).performClick();
		// Once the code is sent, the button shows a countdown; waiting for the next value proves
		// the countdown actually ticks.
		await(() -> "60秒后重新获取".equals(text(register, R.id.get_security_code_TV)));
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		await(() -> "59秒后重新获取".equals(text(register, R.id.get_security_code_TV)));
		// Reads the code the backend recorded for this phone, as a user would read it from the
		// text message.
		type(register, R.id.security_code_ed, AppTestSupport.backend(0).getSmsCode(phone));
		register.findViewById(R.id.login_bt).performClick();
		// A correct code shows the password step at once, with no reply waited for.
		assertEquals(View.VISIBLE, register.findViewById(R.id.step2_layout).getVisibility());
		type(register, R.id.pwd_et1, "abc123");
		type(register, R.id.pwd_et2, "abc124");
		register.findViewById(R.id.login_bt).performClick();
		assertEquals("您输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(register, R.id.pwd_et2, "abc123");
		register.findViewById(R.id.login_bt).performClick();
		await(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// Logging in with the chosen password proves the account reached the server.
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, "abc123");
	}

	@Test
	public void findPasswordWithSmsCodeThenLogInWithTheNewOne() throws Exception {
		String phone = freshUser();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pwd_bt).performClick();
		Activity find = Robolectric.buildActivity(FindPwdActivity.class, started(login, FindPwdActivity.class)).setup().get();
		type(find, R.id.name_ed, phone);
		find.findViewById(R.id.get_security_code_TV).performClick();
		await(() -> "60秒后重新获取".equals(text(find, R.id.get_security_code_TV)));
		// Appending a digit makes the code wrong, so the server rejects the reset and the test
		// waits for its error toast.
		type(find, R.id.security_code_ed, AppTestSupport.backend(0).getSmsCode(phone) + "0");
		type(find, R.id.password_ed, "xyz789");
		find.findViewById(R.id.login_bt).performClick();
		await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		type(find, R.id.security_code_ed, AppTestSupport.backend(0).getSmsCode(phone));
		find.findViewById(R.id.login_bt).performClick();
		// The success screen is launched only after the server answers, so the test waits for a
		// launch before checking which class it was.
		await(() -> shadowOf(find).peekNextStartedActivity() != null);
		started(find, SucessActivity.class);

		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, "xyz789");
	}

	@Test
	public void successScreenCountsDownToTheVisitorHome() throws Exception {
		// The success screen is started from a login activity; its launch is read back through the
		// application.
		SucessActivity.skipToSucessActivityFromFindPwd(Robolectric.buildActivity(LoginActivity.class).setup().get());
		Activity done = Robolectric.buildActivity(SucessActivity.class, started(app, SucessActivity.class)).setup().get();
		String text = AppTestSupport.screenText(done.getWindow().getDecorView());
		assertTrue(text, text.contains("找回密码\n") && text.contains("恭喜您找回密码成功！"));
		// The screen counts down and closes itself; up to 8000 ms is allowed, after which it must
		// have launched the visitor list.
		assertTrue(AppTestSupport.waitFor(done::isFinishing, 8000));
		Robolectric.buildActivity(ScenicListTouristActivity.class, started(done, ScenicListTouristActivity.class)).setup();
	}

	@Test
	public void visitorReachesSettingsFromTheList() throws Exception {
		Activity list = Robolectric.buildActivity(ScenicListTouristActivity.class).setup().get();
		list.findViewById(R.id.to_login_img).performClick();
		logIn(Robolectric.buildActivity(LoginActivity.class, started(list, LoginActivity.class)).setup().get(), "13800000003", PWD);
		// Once logged in, the same icon still opens LoginActivity, but that screen finishes at
		// once and passes on to settings.
		list.findViewById(R.id.to_login_img).performClick();
		Activity relay = Robolectric.buildActivity(LoginActivity.class, started(list, LoginActivity.class)).setup().get();
		assertTrue(relay.isFinishing());
		Activity settings = Robolectric.buildActivity(SettingActivity.class, started(relay, SettingActivity.class)).setup().get();
		// The cache size is computed asynchronously and shown in megabytes with two decimals, such
		// as 0.30M, so the screen text is read only after it appears.
		await(() -> text(settings, R.id.cache_size_tv).matches("\\d+\\.\\d\\dM"));
		String text = AppTestSupport.screenText(settings.getWindow().getDecorView());
		assertTrue(text, text.contains("设置\n修改密码\n清除缓存\n"));
		// screenText joins the visible texts with line breaks, so these pieces check the order of
		// the rows and the app name with version 1.0 above the logout button.
		assertTrue(text.contains("意见反馈\n检查更新\n") && text.contains("分享给好友\n" + app.getString(R.string.app_name) + " 1.0\n退出登录"));
	}

	@Test
	public void changePasswordChecksRulesThenTheNewOneLogsIn() throws Exception {
		String phone = freshUser();
		// A new account keeps the password change from breaking logins that other tests make with
		// the shared accounts.
		Activity settings = settingsOf(phone);
		settings.findViewById(R.id.modify_pwd_layout).performClick();
		Activity change = Robolectric.buildActivity(UpdatePasswordActivity.class, started(settings, UpdatePasswordActivity.class)).setup().get();
		// changePassword reads the toast right after the click, so both rejections appear without
		// waiting for a server reply.
		assertEquals("密码不正确，请确认原密码", changePassword(change, "12345", "abc123"));
		assertEquals("密码中要包含数字", changePassword(change, PWD, "abcdef"));
		// A new password that contains a digit passes the checks; the screen closes once the
		// server accepts it.
		changePassword(change, PWD, "abc123");
		await(change::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

		// The login screen now refills the new password, so the saved one was updated too.
		TravelApplication.isLogin = false;
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("abc123", text(login, R.id.password_ed));
		logIn(login, phone, "abc123");
	}

	@Test
	public void passwordChangeRejectedByServerShowsItsText() throws Exception {
		String phone = freshUser();
		Activity settings = settingsOf(phone);
		// Changes the password on the server directly, so the old password typed in the screen no
		// longer matches and the server refuses the change.
		post(ServerUrl.UPDATEPWD, "username=" + phone + "&old_password=" + Utils.Md5(PWD) + "&password=" + Utils.Md5("elsewhere1"));
		settings.findViewById(R.id.modify_pwd_layout).performClick();
		Activity change = Robolectric.buildActivity(UpdatePasswordActivity.class, started(settings, UpdatePasswordActivity.class)).setup().get();
		changePassword(change, PWD, "abc123");
		await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refusal from the server leaves the screen open for another try.
		assertFalse(change.isFinishing());
	}

	@Test
	public void feedbackCountsAsksBeforeDiscardingAndIsSent() throws Exception {
		Activity settings = settingsOf("13900000004");
		settings.findViewById(R.id.message_back_layout).performClick();
		Activity feedback = Robolectric.buildActivity(FeedBackActivity.class, started(settings, FeedBackActivity.class)).setup().get();
		// An empty submission is refused locally before anything is sent.
		feedback.findViewById(R.id.title_bar_right_text).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_input_et, "希望增加停车场信息");
		// The counter shows typed characters over a limit of 200; the text typed here has 9
		// characters.
		assertEquals("9/200", text(feedback, R.id.feedback_input_surplus_length));
		// Pressing back with unsent text asks before discarding it; dismissing that dialog keeps
		// the screen and its text, so the next submit sends it.
		feedback.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing() && AppTestSupport.screenText(ask.getWindow().getDecorView()).contains("是否放弃反馈？"));
		assertFalse(feedback.isFinishing());
		ask.dismiss();
		feedback.findViewById(R.id.title_bar_right_text).performClick();
		await(feedback::isFinishing);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheEmptiesItAndTheListReloads() throws Exception {
		ScenicDataManager.clear(); // an earlier test's list stays in memory otherwise
		Robolectric.buildActivity(ScenicListTouristActivity.class).setup();
		// Waits until the list has stored its downloaded content in ScenicDataManager.
		await(() -> !ScenicDataManager.getContentStr().isEmpty());
		File thumb = new File(Constants.ICON_THUMB_DIR, "t.png");
		thumb.getParentFile().mkdirs();
		// setLength gives the thumbnail its size without writing any content, so the reported
		// cache size rises to a value starting with 0.3.
		new RandomAccessFile(thumb, "rw").setLength(300000);
		Activity settings = settingsOf("13900000004");
		await(() -> text(settings, R.id.cache_size_tv).startsWith("0.3"));
		settings.findViewById(R.id.clear_cache_layout).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Clearing happens only after the confirm button in the dialog is pressed.
		ask.findViewById(R.id.btn_confirm).performClick();
		await(() -> "0.00M".equals(text(settings, R.id.cache_size_tv)));
		// Clearing deletes the thumbnail files and also empties the list content held in memory.
		assertFalse(thumb.exists());
		assertEquals("", ScenicDataManager.getContentStr());

		// The next list has no content held in memory, so it must download again and store the
		// content anew.
		Activity list = Robolectric.buildActivity(ScenicListTouristActivity.class).setup().get();
		await(() -> AppTestSupport.screenText(list.getWindow().getDecorView()).contains("鼋头渚"));
		assertFalse(ScenicDataManager.getContentStr().isEmpty());
	}

	@Test
	public void newVersionIsDownloadedWithProgressAndInstalled() throws Exception {
		// The update flow runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity settings = settingsOf("13900000004");
		settings.findViewById(R.id.check_version_layout).performClick();
		// The version check answers asynchronously and then launches UpdateActivity, which shows
		// the release notes in a dialog.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity update = Robolectric.buildActivity(UpdateActivity.class, started(app, UpdateActivity.class)).setup().get();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(AppTestSupport.screenText(ask.getWindow().getDecorView()).startsWith("最新版本1.1.0\n1. 新增导游查询"));
		ask.findViewById(R.id.update_bt).performClick();
		// Choosing to update closes the activity and shows a notification whose title names the
		// version being downloaded.
		assertTrue(update.isFinishing());
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("正在下载新版本 1.1.0", shadowOf(shadowOf(notes).getAllNotifications().get(0)).getContentTitle());

		// When the download ends, an install intent for the saved APK is launched and the
		// notification is removed; the file must be exactly 65536 bytes long.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		File apk = new File(Constants.BASE_PATH, "qianbao_1.1.0.apk");
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(65536, apk.length());
		assertEquals(0, shadowOf(notes).getAllNotifications().size());
	}

	@Test
	public void noNewerVersionIsToldByToast() throws Exception {
		// With the installed version reported as equal to the newest one, the check only shows a
		// toast and launches nothing.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
		settingsOf("13900000004").findViewById(R.id.check_version_layout).performClick();
		await(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void managerSettingsTabSharesAndSurvivesAnEarlyResult() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "admin", PWD);
		Activity home = Robolectric.buildActivity(MainFragmentActivity.class, started(login, MainFragmentActivity.class)).setup().get();
		// Runs the main-looper tasks due within 300 ms so the home screen settles before the tab
		// is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		home.findViewById(R.id.bottom_wode_layout).performClick();
		await(() -> home.findViewById(R.id.share_erweima_img) != null);
		// On the manager's settings tab the title bar shows no back icon.
		assertEquals(View.GONE, home.findViewById(R.id.title_bar_left_icon).getVisibility());
		// An early cancelled result with no data must not break the tab, and sharing must still
		// work afterwards.
		shadowOf(home).callOnActivityResult(1, Activity.RESULT_CANCELED, null);

		home.findViewById(R.id.share_erweima_img).performClick();
		// Sharing opens a system chooser that wraps a send intent carrying the invitation text.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("邀请您下载"));
	}

	@Test
	public void logoutReturnsToTheListAndCommentsNeedLoginAgain() throws Exception {
		Activity settings = settingsOf("13900000004");
		// Logging out closes settings, clears the login flag and opens the login screen.
		settings.findViewById(R.id.btn_logout).performClick();
		assertTrue(settings.isFinishing() && !TravelApplication.isLogin);
		Intent again = started(settings, LoginActivity.class);
		// The extra tells the login screen it came from settings, so pressing back there goes to
		// the visitor list.
		assertEquals("settingfragment", again.getStringExtra("from"));
		Activity login = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
		login.onBackPressed();
		started(login, ScenicListTouristActivity.class);

		// After logout, submitting a rating must send the user to the login screen instead of
		// sending the rating.
		Intent comment = new Intent(app, ScenicCommentActivity.class).putExtra("scenic_id", "514");
		Activity rate = Robolectric.buildActivity(ScenicCommentActivity.class, comment).setup().get();
		((RatingBar) rate.findViewById(R.id.app_ratingbar)).setRating(5);
		rate.findViewById(R.id.submit).performClick();
		started(rate, LoginActivity.class);
	}

	/** Logs in on the login screen and waits until it closes. */
	private static void logIn(Activity login, String name, String password) throws Exception {
		type(login, R.id.name_ed, name);
		type(login, R.id.password_ed, password);
		login.findViewById(R.id.login_bt).performClick();
		// Success is judged only by the screen finishing; after a refused login the screen stays
		// open, so this wait does not succeed.
		await(login::isFinishing);
	}

	/** The settings screen of a visitor logged in with password 123456. */
	private Activity settingsOf(String name) throws Exception {
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), name, PWD);
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The settings rows may appear only after setup, so the test waits for the logout button
		// before any click.
		await(() -> settings.findViewById(R.id.btn_logout) != null);
		return settings;
	}

	/**
	 * Types the same value into the new and confirm fields, so only the old-password and content
	 * rules are tested; it returns the latest toast right after the click, before any server
	 * reply.
	 */
	private static String changePassword(Activity change, String old, String now) {
		type(change, R.id.old_pwd, old);
		type(change, R.id.new_pwd, now);
		type(change, R.id.confirm_pwd, now);
		change.findViewById(R.id.confirm_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static String newPhone() {
		// Gives 137 followed by an eight-digit number from 10000000 to 99999999; nextInt returning
		// 0 gives 13710000000.
		return "137" + (10000000 + new Random().nextInt(90000000));
	}

	/** A new visitor account with password 123456, registered straight with the stand-in. */
	private static String freshUser() throws Exception {
		String phone = newPhone();
		// Asks the server to send a code, reads that code back from the backend, then registers
		// with the MD5 of the password.
		post(ServerUrl.SENDMESSAGE, "phone=" + phone);
		String code = AppTestSupport.backend(0).getSmsCode(phone);
		// A returnCode of 0 in the JSON reply marks the registration as accepted.
		assertTrue(post(ServerUrl.REGISTER, "phone=" + phone + "&pwd=" + Utils.Md5(PWD) + "&checkcode=" + code).contains("\"returnCode\":0"));
		return phone;
	}

	private static String post(String url, String form) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST with the form written as the UTF-8 body.
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(form.getBytes("UTF-8"));
		// The \A delimiter matches only at the start of input, so Scanner returns the whole reply
		// as one token.
		return new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField together with setAccessible reaches private static fields; set ignores
		// its target for a static field, so null is passed.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
