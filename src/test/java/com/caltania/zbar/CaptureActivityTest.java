/*
 * Drives one scan from the query form to CaptureActivity and back under Robolectric. The test
 * clicks the account field's scan link and builds CaptureActivity from the started intent. It then
 * feeds the shadow camera a blank frame and a frame with a Code 128 code, and returns the result
 * to the form. The camera is taken from the activity's private field, so the preview size set here
 * is the one onPreviewFrame reads.
 */
package com.caltania.zbar;

import static com.galtaria.lmn.pay.GatewayRule.waitForTag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galtaria.lmn.pay.GatewayRule;
import com.galtaria.lmn.pay.QueryMsgActivity;
import com.galtaria.lmn.pay.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	@Rule
	public GatewayRule gateway = new GatewayRule();

	private static final int WIDTH = 320, HEIGHT = 240;

	/** An NV21 preview frame: white, with the code's bars in black when a code is given. */
	private static byte[] frame(String code) {
		// NV21 holds a full Y plane and a half-size interleaved chroma plane: 320×240 gives 76,800
		// + 38,400 = 115,200 bytes. Chroma is set to 128, meaning no colour, and Y to white.
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 255);
		if (code != null) {
			// The bars span the full width and half the height and are drawn from row 60 to row
			// 179, the middle band of the Y plane. Only luminance reaches the decoder.
			BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, WIDTH, HEIGHT / 2);
			for (int y = 0; y < bars.getHeight(); y++) {
				for (int x = 0; x < bars.getWidth(); x++) {
					frame[(y + HEIGHT / 4) * WIDTH + x] = bars.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return frame;
	}

	@Test
	public void scannedAccountNumberFillsTheQueryField() throws Exception {
		QueryMsgActivity query = GatewayRule.queryForm("BJWATER", "001");
		EditText account = waitForTag(query, 101);
		((LinearLayout) account.getParent()).findViewById(R.id.textview_scannig).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(query).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
		CaptureActivity capture = controller.get();
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Parameters parameters = camera.getParameters();
		// This is set before the first frame because onPreviewFrame takes the buffer's dimensions
		// from these parameters.
		parameters.setPreviewSize(WIDTH, HEIGHT);
		camera.setParameters(parameters);
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame("1001001"));
		assertTrue(capture.isFinishing());
		assertEquals(CaptureActivity.RESULT_BARCODE, shadowOf(capture).getResultCode());
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());

		// The result goes back to the form as the system would deliver it, so the account field
		// fills through the form's own result handling.
		shadowOf(query).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("1001001", account.getText().toString());
	}
}
