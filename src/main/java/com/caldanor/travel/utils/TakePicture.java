/*
 * Starts camera capture, gallery pick and crop activities, and turns the resulting image Uri into
 * a file path. One lazily created instance holds the shared state. requestFlag records whether the
 * last request was camera or album, and mPicUri holds the Uri of the last capture or crop. In
 * their result handling, callers read getType, getImageUri or getImagePathFromCamera, which all
 * read that state, so a later call replaces what an earlier one left. Every entry point first
 * makes sure the picture and thumbnail directories exist.
 */
package com.caldanor.travel.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.bitmapfun.UriFileUtils;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.config.Constants;

import java.io.File;

/**
 * 拍照、选择图片的帮助类
 */
public class TakePicture {

	public static final int REQUEST_ALBUM = 1;
	public static final int REQUEST_CAMARE = 2;

	/**
	 * Created under the lock in getInstance; the lock covers only the null check and the
	 * construction.
	 */
	static TakePicture instance = null;



	private static Object lock = new Object();

	/** 请求标识 */
	private int requestFlag = REQUEST_ALBUM;
	/** 上下文对象 */
	private Context context;
	/** 默认文件生成路径 */
	private String defaultFilePath = null;
	/** 图片URI */
	private Uri mPicUri;

	/**
	 * 隐藏构造函数
	 */
	private TakePicture() {
		context = TravelApplication.getInstance();
		// Computed once per instance, so every capture that falls back to it reuses the same file
		// name.
		defaultFilePath = Constants.ICON_PIC_DIR + "/"
				+ FileUtil.getUniqueName(".jpg", "pic");
	}

	/**
	 * 获取TakePicture实例
	 * 
	 * @return
	 */
	public static TakePicture getInstance() {
		synchronized (lock) {
			if (null == instance) {
				instance = new TakePicture();
			}
		}
		return instance;
	}

	/**
	 * 拍照上传
	 */
	public Uri takePictureFromCamare(Activity activity, int requestCode) {
		// Makes a fresh unique name on each call, so this overload does not fall back to the
		// default path.
		String filePath = Constants.ICON_PIC_DIR + "/"
				+ FileUtil.getUniqueName(".jpg", "pic");
		return takePictureFromCamare(activity, filePath, requestCode);
	}

	/**
	 * 拍照上传
	 */
	public Uri takePictureFromCamare(Activity activity, String filePath,
			int requestCode) {
		Uri uri;
		if (!checkDir()) {
			uri = null;
		} else {
			if (TextUtils.isEmpty(filePath))
				filePath = defaultFilePath;
			requestFlag = REQUEST_CAMARE;
			try {
				Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File file = new File(filePath);
				// The camera writes to this file Uri; keeping it in mPicUri lets the result
				// handler find the photo.
				mPicUri = Uri.fromFile(file);
				it.putExtra(MediaStore.EXTRA_OUTPUT, mPicUri);
				activity.startActivityForResult(it, requestCode);
			} catch (ActivityNotFoundException e) {
				// With no camera app to handle the intent, mPicUri is cleared and null is
				// returned.
				mPicUri = null;
			}
			uri = mPicUri;
		}
		return uri;
	}

	/**
	 * 选择照片
	 */
	public void takePictureFromAlbum(Activity activity, int requestCode) {
		if (checkDir()) {
			requestFlag = REQUEST_ALBUM;
			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				// Leaves mPicUri unchanged; the picked image's Uri comes back in the activity
				// result and can be passed to getImagePath.
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				activity.startActivityForResult(intent, requestCode);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	/**
	 * 创建缩略图
	 * 
	 * @param imagePath
	 * @param width
	 * @param height
	 * @return 缩略图的路径
	 */
	public String createThumbnail(String imagePath, int width, int height) {
		// Returns null for an empty path, otherwise whatever BitmapUtil.imageCompress returns.
		return !checkDir() || TextUtils.isEmpty(imagePath) ? null
				: BitmapUtil.imageCompress(imagePath, width, height);
	}

	/**
	 * 裁剪图片
	 */
	public void cropImage(Activity activity, int outputWidth, int outputHeight, int requestCode) {
		cropImage(activity, mPicUri, outputWidth, outputHeight, requestCode);
	}

	/**
	 * 裁剪图片
	 * 
	 * @param imageUri
	 *            //照片uri
	 * @param outputWidth
	 *            //输出宽
	 * @param outputHeight
	 *            //输出高
	 * @param requestCode
	 */
	public void cropImage(Activity activity, Uri imageUri, int outputWidth, int outputHeight,
			int requestCode) {
		if (imageUri != null) {
			// The source Uri becomes the shared Uri, so a later getImageUri returns it; a null Uri
			// starts nothing. The crop is fixed at a 1:1 ratio scaled to outputWidth by
			// outputHeight, with the image also returned in the result data.
			mPicUri = imageUri;
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(mPicUri, "image/*");
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", outputWidth);
			intent.putExtra("outputY", outputHeight);
			intent.putExtra("return-data", true);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 获取拍照后图片路径
	 */
	public String getImagePathFromCamera() {
		return getImagePath(mPicUri);
	}

	/**
	 * 获取图片路径
	 * 
	 * @param imageUri
	 * @return
	 */
	public String getImagePath(Uri imageUri) {
		String path = "";
		// A null Uri gives an empty string, not null.
		if (imageUri == null) {
			path = "";
		} else {
			String uriString = imageUri.toString();
			if (uriString.contains(Environment.getExternalStorageDirectory()
					.getAbsolutePath())) {
				path = uriString.substring(uriString
						.indexOf(Environment.getExternalStorageDirectory()
								.getAbsolutePath()));
			} else if (uriString.contains(Environment.getDataDirectory()
					.getAbsolutePath())) {
				path = uriString.substring(uriString
						.indexOf(Environment.getDataDirectory()
								.getAbsolutePath()));
			} else {
				Cursor cursor = null;
				try {
					path = UriFileUtils.getPath(context, imageUri);
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		}
		return path;
	}

	/**
	 * 判断请求标识
	 * 
	 * @return
	 */
	public int getType() {
		return requestFlag;
	}

	/**
	 * 获取图片的uri
	 * 
	 * @return
	 */
	public Uri getImageUri() {
		return mPicUri;
	}

	/**
	 * Ensures both the picture and thumbnail directories through FileUtil.ensureAppPath, then
	 * returns true.
	 */
	private boolean checkDir() {
		//判断缓存目录是否存在，不存在则创建
		FileUtil.ensureAppPath(Constants.ICON_PIC_DIR);
		FileUtil.ensureAppPath(Constants.ICON_THUMB_DIR);
		return true;
	}
}
