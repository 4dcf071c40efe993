/*
 * Scans a barcode from the camera preview and shows its text, with copy and open buttons. Each
 * preview frame reaches onPreviewFrame, and the decoding flag lets only one frame at a time go to
 * a background thread, which decodes it with zxing and posts the outcome to the handler. A failed
 * decode clears the flag so the next frame is tried. A success releases the camera, plays a beep
 * and swaps in the result layout. The camera is opened in onResume and released in onPause.
 */
package com.welrerio.life.module.more.sweep;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.welrerio.life.R;
import com.welrerio.life.module.utils.MainToast;

/**
 * 二维码扫描：相机预览的每一帧交给 zxing 识别，识别出后提示音并显示内容
 */
public class SweepCapActivity extends Activity implements View.OnClickListener, Camera.PreviewCallback {

	private Camera camera;
	/**
	 * Remembers the flash state the torch button last set, because the button only toggles.
	 */
	private boolean torchOn;
	/**
	 * Set when a frame is handed off and cleared only by a decode_failed message. After a success
	 * it stays set, so no further frames are decoded.
	 */
	private boolean decoding;
	/**
	 * One reader is reused for every frame and reset after each decode.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	/**
	 * Runs on the thread that created the activity, so results from the decode thread reach the UI
	 * through it.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.decode_succeeded:
				showResult((String) msg.obj);
				break;
			case R.id.decode_failed:
				// 未识别出，继续识别下一帧
				decoding = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sweep);
		findViewById(R.id.btn_torch).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		// After showResult replaces the layout, preview_view no longer exists, so resuming on the
		// result screen opens no camera.
		if (preview == null) {
			// the result is shown: no camera
			return;
		}
		try {
			camera = Camera.open();
			// Any failure while opening or starting the camera ends in the toast, and scanning
			// stays off.
			camera.setPreviewDisplay(preview.getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			MainToast.show(this, "无法打开相机", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before the preview stops, so no frame arrives for a released
			// camera. Nulling the field also makes the torch button do nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// Frames are dropped while another is still being decoded, and null frames are dropped
		// too.
		if (decoding || data == null) {
			return;
		}
		decoding = true;
		// The whole preview frame is read as a luminance plane, with no crop.
		final Camera.Size size = cam.getParameters().getPreviewSize();
		new Thread() {
			@Override
			public void run() {
				// The final false means the image is not mirrored horizontally.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
						size.width, size.height, false);
				try {
					String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
					handler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
				} catch (ReaderException e) {
					handler.sendEmptyMessage(R.id.decode_failed);
				} finally {
					// Resetting in finally clears the reader's state from this frame whether or
					// not it decoded.
					reader.reset();
				}
			}
		}.start();
	}

	private void showResult(final String text) {
		// The camera is released first so no more preview frames arrive.
		releaseCamera();
		MediaPlayer beep = MediaPlayer.create(this, R.raw.code_beep);
		if (beep != null) {
			// The player releases itself once the beep ends. If the sound cannot be created, the
			// result still shows, without a beep.
			beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			beep.start();
		}
		// Replacing the content view discards the scanning layout. The copy and open buttons exist
		// only in the new layout, so they are wired here.
		setContentView(R.layout.activity_sweep_show);
		((TextView) findViewById(R.id.txt_code)).setText(text);
		findViewById(R.id.btn_copy).setOnClickListener(this);
		findViewById(R.id.btn_open).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_torch:
			// The torch toggles only while a camera is open.
			if (camera != null) {
				torchOn = !torchOn;
				Camera.Parameters p = camera.getParameters();
				p.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
			}
			break;
		case R.id.btn_copy:
			((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
					.setPrimaryClip(ClipData.newPlainText("code", ((TextView) findViewById(R.id.txt_code)).getText()));
			MainToast.show(this, "已复制", Toast.LENGTH_SHORT);
			break;
		case R.id.btn_open:
			// The decoded text is parsed as a URI exactly as it was read.
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(((TextView) findViewById(R.id.txt_code)).getText().toString())));
			break;
		default:
			break;
		}
	}
}
