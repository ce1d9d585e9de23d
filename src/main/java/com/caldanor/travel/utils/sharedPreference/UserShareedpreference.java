/*
 * Keeps a login flag and the user's name and password in the private user preferences file, with
 * the name and password encrypted by the DES helper. Each save encrypts with the same key string
 * that the matching getter decrypts with, so each pair must change together. A getter returns an
 * empty string when nothing was saved or when decryption throws.
 */
package com.caldanor.travel.utils.sharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldanor.travel.utils.encryption.DES;

/**
 * 用户信息 共享参数文件操作
 */
public class UserShareedpreference {
	// 定义文件名
	public static String fileName = "user";
	// 是否登录成功的标志
	public static String IS_SUCCESS_LOGIN_IN = "is_sucess_login_in";
		//用户名
	public static String USER_NAME ="username";
	public static String PASSWORD = "password";
	
	 /**
	  * Created once in the constructor and shared by all four encrypt and decrypt calls.
	  */
	 private DES des=null;
	private SharedPreferences sharedPreferences;

	public UserShareedpreference(Context mContext){
		sharedPreferences  = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		des = new DES();
	}
	
	/**
	 * 保存是否登录成功的标志
	 * @param context
	 * @param isSuccess 是否登录成功
	 */
	public void saveSuccessLoginIn(Context context, boolean isSuccess) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_SUCCESS_LOGIN_IN, isSuccess);
        editor.commit();
	}
	
	/**
	 * 读取是否登录成功的标志
	 * @return 是否登录成功
	 */
	public boolean isSuccessLoginIn(Context context) {
		// Defaults to false when the flag was never saved.
		return sharedPreferences.getBoolean(IS_SUCCESS_LOGIN_IN,false);
	}

	
	/**
	 * 获取用户名
	 * 
	 * @return 解密后的用户名，失败时为空串
	 */
	public String getUserName() {
		// A missing name reads as an empty string that still goes through decryptDES; if that
		// throws, the empty default below is returned.
		String encryption = sharedPreferences.getString(USER_NAME, "");
		String userName = "";
		try {
			//密钥为下面八位数字字符串
			userName = des.decryptDES(encryption, "12345678");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userName;
	}

	/**
	 * 保存用户名字 持久化操作
	 * 
	 * @param name
	 */
	public void saveUserName(String name) {
		// If encryptDES throws, nothing is committed and the previously stored name stays.
		try {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			//密钥为下面八位数字字符串
			String encryptedName = des.encryptDES(name, "12345678");
			editor.putString(USER_NAME, encryptedName);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/*
	 * 密码
	 */

	/**
	 * 读取密码
	 * 
	 * @return 解密后的密码，失败时为空串
	 */
	public String getPassword( ) {
		String encryption = sharedPreferences.getString(PASSWORD, "");
		String password = "";
		try {
			//密钥为下面八位数字字符串
			password = des.decryptDES(encryption, "12345678");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return password;
	}

	/**
	 * 保存密码
	 * 
	 * @param psw
	 */
	public void savePassword(String psw) {
		try {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			String encryptedPassword = des.encryptDES(psw, "12345678");
			editor.putString(PASSWORD, encryptedPassword);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
