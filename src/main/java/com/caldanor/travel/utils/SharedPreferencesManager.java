/*
 * Keeps the app's login, user, push and reminder settings in the private preference file named
 * "prop", with a read and a write method for each setting. Each writer opens an editor, puts one
 * or more values and calls commit, which writes synchronously before returning. Each reader
 * returns the stored value, or a fixed default when the key is absent. Two keys are built at run
 * time. The first-run flag gets the app version from Utils.getVersion as a suffix, and the work
 * status gets the stored user id as a suffix. So writeUserId or writeUserNameAndUserId must run
 * before the work status is written if it is to be kept per user.
 */
package com.caldanor.travel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldanor.travel.TravelApplication;

/**
 * 保存在sharedPreferences里
 */
public class SharedPreferencesManager {
	private static final String IS_FIRST_OPEN = "isFirstOpen";

	private static final String IS_FIRST_LOGIN = "isLogin";

	private static final String IS_RECEIVE_PUSH = "is_receive_push";

	private static final String IS_PUSH_SOUND = "is_push_sound";

	private static final String IS_FIRST_RUN_APP = "is_first_run_app";

	private static final String HISTORY_P = "historyP";
	private static final String IS_LOCATIONED = "isLocationed";
	private static final String IS_LOGINED = "isLogined";
	private static final String USER_ID = "userId";
	private static final String USER_PASSWORD = "userPassword";
	private static final String USER_NAME = "userName";
	private static final String EMPLOYEE_NAME = "employeeName";
	private static final String IS_REMENBER = "isRemenber";
	private static final String IS_AU_LOGIN = "isAu_login";
	private static final String IS_NOTICE = "is_notice";
	private static final String MEMBER_NAME = "member_name";
	private static final String MEMBER_ID = "member_id";
	private static final String PROP = "prop";
	private static final String PROJECT_POSITION = "project_position";
	private static final String LOGIN_USER_NAME = "login_user_name";
	private static final String WORKSTATUS = "workstatus";
	
	private static final String PARENT_DEPT_ID = "parent_dept_id";
	
	private static final String NICK_NAME = "nick_name";
	private static final String NICK_NAME_FLAG = "nick_name_flag";
	
	
	
	private static final String HOUR = "hour";
	private static final String MIN = "min";

	/**
	 * Opened once in the constructor; every method reads or writes this same file.
	 */
	private SharedPreferences sharedPreferences;

	/*
	 * 选择的项目编码
	 */
	public void writeProject_Position(String position) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PROJECT_POSITION, position);
		editor.commit();
	}

	public String readProject_Position() {
		// Reads as an empty string until a project has been written.
		return sharedPreferences.getString(PROJECT_POSITION, "");
	}

	
	
	
	public void writeHour(String hour) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(HOUR, hour);
		editor.commit();
	}

	public String readHour() {
		// Hour and minute are stored as strings; with nothing stored the pair reads as "0" and
		// "10".
		return sharedPreferences.getString(HOUR, "0");
	}
	
	
	public void writeMin(String min) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(MIN, min);
		editor.commit();
	}

	public String readMin() {
		return sharedPreferences.getString(MIN, "10");
	}

	
	
	
	
	
	public void writeIsNotice(boolean is_notice) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(IS_NOTICE, is_notice);
		editor.commit();
	}

	public boolean readIsNotice() {
		// Notice defaults to off until writeIsNotice stores a value.
		return sharedPreferences.getBoolean(IS_NOTICE, false);
	}

	public SharedPreferencesManager(Context context) {
		// The Context is used only to open the file, and MODE_PRIVATE keeps the file to this app.
		sharedPreferences = context.getSharedPreferences(PROP, Context.MODE_PRIVATE);
	}
	
	
	
	
	/*
	 * 人员登录成功后 PARENT_DEPT_ID
	 */
	public String readParentDeptId() {
		// Reads as an empty string until a department id has been written.
		return sharedPreferences.getString(PARENT_DEPT_ID, "");
	}

	public void writeParentDeptId(String parentDeptId) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PARENT_DEPT_ID, parentDeptId);
		editor.commit();
	}
	
	
	
	
	/**
	 * 保存用户名字
	 * 
	 * @param loginUserName
	 */
	public void writeLoginUserName(String loginUserName) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(LOGIN_USER_NAME, loginUserName);
		editor.commit();
	}

	/**
	 * 读取用户名字
	 */
	public String readLoginUserName() {
		return sharedPreferences.getString(LOGIN_USER_NAME, "");
	}

	/**
	 * This only ever stores false, so the read below returns true until this has been called once.
	 */
	public void writeIsFirstOpen() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(IS_FIRST_OPEN, false);
		editor.commit();
	}

	public boolean readIsFirstOpen() {
		return sharedPreferences.getBoolean(IS_FIRST_OPEN, true);
	}

	/**
	 * Stores true under the "isLogin" key, which is separate from the key used by writeIsLogined;
	 * nothing in this class sets it back to false.
	 */
	public void writeIsLogin() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(IS_FIRST_LOGIN, true);
		editor.commit();
	}

	public boolean readIsLogin() {
		return sharedPreferences.getBoolean(IS_FIRST_LOGIN, false);
	}

	public void writeIsLogined(boolean isLogined) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(IS_LOGINED, isLogined);
		editor.commit();
	}

	public boolean readIsLogined() {
		return sharedPreferences.getBoolean(IS_LOGINED, false);
	}

	/**
	 * 保存用户名、ID
	 * 
	 * @param userName
	 * @param userId
	 * @param memberId
	 */
	public void writeUserNameAndUserId(String userName, String userId,
			String memberId) {
		// All three values go into one editor and one commit, so they are saved together.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(USER_ID, userId);
		editor.putString(USER_NAME, userName);
		editor.putString(MEMBER_ID, memberId);
		editor.commit();
	}

	/**
	 * 读取用户名
	 */
	public String readUserName() {
		return sharedPreferences.getString(USER_NAME, "");
	}

	/**
	 * 读取团队ID
	 */
	public String readMemberId() {
		return sharedPreferences.getString(MEMBER_ID, "");
	}

	/**
	 * 读取用户密码
	 */
	public String readUserPassword() {
		// Reads the "userPassword" key, which is separate from the "password" key used by
		// writePassWord and readPassWord.
		return sharedPreferences.getString(USER_PASSWORD, "");
	}

	/**
	 * 保存用户密码
	 * 
	 * @param userPassword
	 */
	public void writeUserPassword(String userPassword) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(USER_PASSWORD, userPassword);
		editor.commit();
	}

	/**
	 * 保存用户Id
	 * 
	 * @param userid
	 */
	public void writeUserId(String userid) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(USER_ID, userid);
		editor.commit();
	}

	/**
	 * 读取用户Id
	 * 
	 * @return string
	 */
	public String readUserId() {
		return sharedPreferences.getString(USER_ID, "");
	}

	/**
	 * 保存用户所属部门
	 * 
	 * @param employeeName
	 */
	public void writeEmployeeName(String employeeName) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(EMPLOYEE_NAME, employeeName);
		editor.commit();
	}

	/**
	 * 读取用户所属部门
	 * 
	 * @return string
	 */
	public String readEmployeeName() {
		return sharedPreferences.getString(EMPLOYEE_NAME, "");
	}

	/**
	 * 记住用户名密码
	 * 
	 * @param isRemenber
	 */
	public void writeIsRemenber(boolean isRemenber) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(IS_REMENBER, isRemenber);
		editor.commit();
	}

	/**
	 * 读取是否记住密码
	 * 
	 * @return boolean
	 */
	public boolean readIsRemenber() {
		// Remember-password and auto-login both default to false until written.
		return sharedPreferences.getBoolean(IS_REMENBER, false);
	}

	/**
	 * 保存是否自动登录
	 * 
	 * @param isAu_login
	 */
	public void writeIsAu_login(boolean isAu_login) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(IS_AU_LOGIN, isAu_login);
		editor.commit();
	}

	/**
	 * 读取是否自动登录
	 * 
	 * @return boolean
	 */
	public boolean readIsAu_login() {
		return sharedPreferences.getBoolean(IS_AU_LOGIN, false);
	}

	public String readMemberName() {
		return sharedPreferences.getString(MEMBER_NAME, "");
	}

	/**
	 * 是否接受推送
	 */
	public boolean readIsPush() {
		// Push and push sound default to true, so both count as on until turned off.
		return sharedPreferences.getBoolean(IS_RECEIVE_PUSH, true);
	}

	public void writeIsPush(boolean isPush) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(IS_RECEIVE_PUSH, isPush);
		editor.commit();
	}

	public boolean readIsPushSound() {
		return sharedPreferences.getBoolean(IS_PUSH_SOUND, true);
	}

	public void writeIsPushSound(boolean is_push_sound) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(IS_PUSH_SOUND, is_push_sound);
		editor.commit();
	}

	/**
	 * 密码
	 * 
	 * @param password
	 */
	public void writePassWord(String password) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("password", password);
		editor.commit();
	}

	/**
	 * 读取密码
	 * 
	 * @return string
	 */
	public String readPassWord() {
		return sharedPreferences.getString("password", "");
	}

	public void saveFirstRunApp(boolean isFirstRun) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The key is the constant followed by whatever Utils.getVersion returns. When that value
		// changes, the read below finds no key and reports true again.
		editor.putBoolean(IS_FIRST_RUN_APP
				+ Utils.getVersion(TravelApplication.applicationContext),
				isFirstRun);
		editor.commit();
	}

	public boolean isFirstRunApp() {
		return sharedPreferences.getBoolean(IS_FIRST_RUN_APP
				+ Utils.getVersion(TravelApplication.applicationContext), true);
	}
	
	
	public void writeWorkStatus(String workstatus) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The key is "workstatus" followed by readUserId(). For example, a stored user id "42"
		// gives "workstatus42", and with no id stored the key is plain "workstatus".
		editor.putString(WORKSTATUS+readUserId(), workstatus);
		editor.commit();
	}

	public String readWorkStatus() {
		// Reads with the same user-id suffix as the write; a user with nothing stored gets "1".
		return sharedPreferences.getString(WORKSTATUS+readUserId(), "1");
	}
	
}
