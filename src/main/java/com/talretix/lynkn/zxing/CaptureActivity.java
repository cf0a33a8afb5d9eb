/*
 * Scans a QR code with the camera and hands its text on as a device ID. The camera is opened on
 * resume and released on pause, surfaceCreated attaches its preview, and each preview frame goes
 * to the QR reader until one decodes. The first decoded text closes the camera, plays the loaded
 * beep, starts the add-device screen with that text as "mydid", and finishes this screen. The
 * torch flag follows the flash mode last set and changes only while a camera is open.
 */
package com.talretix.lynkn.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;
import com.talretix.lynkn.activity.NewAddDevActivity;
import com.talretix.lynknpro.R;

/**
 * 二维码扫描：摄像头的预览帧用 zxing 解码，扫到设备UID后“嘀”一声，
 * 像搜索界面一样打开添加设备界面（mydid, style=0, shou=false, mychannels=1）。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SoundPool soundPool;
	private int beepId;
	private boolean torch = false;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_camera);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_torch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTorch(!torch);
			}
		});
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		beepId = soundPool.load(this, R.raw.beep, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (RuntimeException e) {
			// 没有摄像头或被占用
			camera = null;
			Toast.makeText(this, R.string.qr_code_scan_failed, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Releasing here frees the camera while the screen is hidden; onResume opens it again.
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared first so that no frame is delivered for a camera being
			// released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	// 闪光灯开关
	private void setTorch(boolean on) {
		if (camera != null) {
			Camera.Parameters p = camera.getParameters();
			p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);
			torch = on;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) {
				// The camera is null when opening failed in onResume; no preview is attached then.
				camera.setPreviewDisplay(holder);
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** 每一帧预览（NV21，亮度在前）交给 zxing 解码，解不出就等下一帧。 */
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The size is read on each frame so the luminance source covers the whole frame: the first
		// width × height bytes, the luma, with the chroma bytes after them ignored.
		Camera.Size size = cam.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			handleDecode(result.getText());
		} catch (ReaderException e) {
			// 这一帧里没有二维码
		} finally {
			// Reset runs after every attempt, success or not, so the next frame is decoded afresh.
			reader.reset();
		}
	}

	private void handleDecode(String uid) {
		// Closing first removes the preview callback, so frames that follow cannot start the add
		// screen a second time.
		closeCamera();
		soundPool.play(beepId, 1, 1, 0, 0, 1);
		Intent intent = new Intent(this, NewAddDevActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("mydid", uid);
		bundle.putInt("style", 0);
		bundle.putBoolean("shou", false);
		bundle.putInt("mychannels", 1);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
}
