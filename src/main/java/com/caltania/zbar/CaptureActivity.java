/*
 * Decodes a code from the live camera preview and returns its text to the activity that started
 * this one. onResume opens the camera and surfaceCreated delivers the preview surface, in either
 * order, so whichever comes second calls startPreview. Each frame goes through ZXing, and the
 * first frame that decodes ends the activity. onPause releases the camera, so the next onResume
 * opens it again.
 */
package com.caltania.zbar;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galtaria.lmn.pay.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Scans a code from the camera preview, under the ViewfinderView overlay, and returns its text
 * as BarcodeResult with result code 130731. ZBar is not served for the JVM, so each preview
 * frame is decoded with ZXing.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/**
	 * The result is reported with this code, not RESULT_OK, so callers must compare against this
	 * constant.
	 */
	public static final int RESULT_BARCODE = 130731;

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * True from surfaceCreated until surfaceDestroyed. onResume starts the preview itself only
	 * when this is already set.
	 */
	private boolean hasSurface;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_main);
		holder = ((SurfaceView) findViewById(R.id.cameraPreview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		// On the first start the preview waits for surfaceCreated.
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is cleared before release, so no further frame arrives for a camera that is
		// gone.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read on every frame so the luminance source matches the buffer. The crop
		// covers the whole frame, and false means the image is not mirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			setResult(RESULT_BARCODE, new Intent().putExtra("BarcodeResult", text));
			finish();
		} catch (NotFoundException e) {
			// No code in this frame: the next one is tried.
		} finally {
			// The reader is reset after every attempt, hit or miss, so each frame is decoded on
			// its own.
			reader.reset();
		}
	}
}
