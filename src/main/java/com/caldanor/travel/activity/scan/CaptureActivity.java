/*
 * Runs a live barcode scan on the legacy Camera API. The camera opens only once the preview
 * surface exists and the activity is resumed, whichever comes last, and it closes on pause or when
 * the surface is lost. On Android M and later it first asks for camera permission and tries again
 * once that is granted. onPreviewFrame hands at most one frame at a time to a new worker thread
 * that runs the static decode. The result comes back on the UI thread, which clears the busy flag
 * and passes any text to onDecoded.
 */
package com.caldanor.travel.activity.scan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.caldanor.travel.R;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.activity.not.BaseHtmlActivity;
import com.caldanor.travel.views.TitleBarLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Locale;

/**
 * Code scanner: camera preview frames are decoded one at a time on a worker thread. A web address
 * opens in BaseHtmlActivity, any other text shows in the hint line. The light button switches
 * the torch.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView preview_view;
	private TextView txt_hint;
	private TextView txt_light_pic;
	private Camera camera;
	/**
	 * Preview frame size, read when the camera opens; decode needs it to know where the luminance
	 * plane ends.
	 */
	private int previewWidth;
	private int previewHeight;
	/**
	 * True between surfaceCreated and surfaceDestroyed; openCamera does nothing while it is false.
	 */
	private boolean hasSurface = false;
	/**
	 * Mirrors the flash mode that switchLight last set; closeCamera resets it.
	 */
	private boolean lightOn = false;
	// a frame is being decoded; frames arriving meanwhile are dropped
	private boolean decoding = false;

	@Override
	public void initViews(Context context, View root) {
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setTitle("扫一扫");
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		txt_hint = (TextView) findViewById(R.id.txt_hint);
		txt_light_pic = (TextView) findViewById(R.id.txt_light_pic);
	}

	@Override
	public void bindListener() {
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
			@Override
			public void onLeftClickListener(View view) {
				onBackPressed();
			}
		});
		txt_light_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchLight();
			}
		});
		preview_view.getHolder().addCallback(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.scan_qrcode;
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			txt_hint.setText("没有相机权限，无法扫描");
		}
	}

	private void openCamera() {
		// Returns early when a camera is already open, so whichever of onResume and surfaceCreated
		// runs second does not open it twice.
		if (camera != null || !hasSurface) {
			return;
		}
		// Without the permission it requests it and stops; onRequestPermissionsResult calls back
		// here once it is granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
			return;
		}
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			// Continuous focus is set only where the camera lists it; otherwise the default focus
			// mode stays.
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// The preview size itself is left at the camera's default and only read here.
			previewWidth = parameters.getPreviewSize().width;
			previewHeight = parameters.getPreviewSize().height;
			// This rotates only what the SurfaceView shows; the frames passed to onPreviewFrame
			// keep the sensor orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(preview_view.getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			txt_hint.setText("无法打开相机");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed before stopping, so no frame reaches onPreviewFrame for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			// The flag and button label are reset so that the next press of the light button asks
			// for torch mode again.
			lightOn = false;
			txt_light_pic.setText("打开闪光灯");
		}
	}

	private void switchLight() {
		// With no open camera, the press is ignored and the label stays.
		if (camera == null) {
			return;
		}
		// The flag flips first and then drives both the flash mode and the label: off becomes
		// torch mode with the turn-off label, and the reverse.
		lightOn = !lightOn;
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(lightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		txt_light_pic.setText(lightOn ? "关闭闪光灯" : "打开闪光灯");
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// While a decode is running, new frames are dropped rather than queued, so only one frame
		// is decoded at a time.
		if (decoding) {
			return;
		}
		decoding = true;
		// The size is copied now, so the worker uses this frame's values even if the camera is
		// reopened meanwhile.
		final int width = previewWidth;
		final int height = previewHeight;
		new Thread() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The flag is cleared before the text is handled, so frames are accepted
						// again when the text is not a web address; the hint is then rewritten for
						// as long as the same code stays in view.
						decoding = false;
						if (text != null) {
							onDecoded(text);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Decodes a QR code or barcode in an NV21 preview frame (its luminance plane is read).
	 *
	 * @return the text, or null when the frame holds no readable code
	 */
	public static String decode(byte[] data, int width, int height) {
		// Only the first width*height bytes are read as luminance, so a shorter buffer is
		// rejected; for example, a 1280x720 frame needs at least 921,600 bytes, while a full NV21
		// frame is 1,382,400.
		if (data == null || data.length < width * height) {
			return null;
		}
		// The crop rectangle is the whole frame, and no mirroring is applied.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			// HybridBinarizer turns the luminance into black and white by local thresholds, and
			// MultiFormatReader then tries each format it supports.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	private void onDecoded(String text) {
		// A result that arrives after finish() is ignored, so a second URL cannot open another
		// page.
		if (isFinishing()) {
			return;
		}
		String lower = text.toLowerCase(Locale.US);
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			Intent intent = new Intent(this, BaseHtmlActivity.class);
			intent.putExtra(BaseHtmlActivity.URL_EXTRA, text);
			startActivity(intent);
			// Finishing closes the scanner, which releases the camera through onPause.
			finish();
		} else {
			txt_hint.setText(text);
		}
	}
}
