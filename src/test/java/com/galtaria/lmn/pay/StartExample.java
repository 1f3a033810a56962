/*
 * Runs on its own as a demonstration and asserts nothing, so it passes whenever the main screen
 * becomes ready and the image can be written.
 */
package com.galtaria.lmn.pay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the gateway stand-in, points the app at it, starts MainActivity as a calling
 * app does, prints what the main screen shows and draws it to target/main-screen.png.
 * Run with: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Rule
	public GatewayRule gateway = new GatewayRule();

	@Test
	public void start() throws Exception {
		// signedStart builds the launch intent from a phone number and a city code.
		MainActivity activity = Robolectric
				.buildActivity(MainActivity.class, GatewayRule.signedStart("13807550000", "440300")).setup().get();
		TextView area = activity.findViewById(R.id.main_change_location);
		// The rows become clickable once the area's businesses are shown.
		GatewayRule.waitFor(() -> area.getText().length() > 0 && (activity.findViewById(R.id.shui_recharge).isClickable()
				|| activity.findViewById(R.id.dian_recharge).isClickable()
				|| activity.findViewById(R.id.meiqi_recharge).isClickable()));
		System.out.println("地区: " + area.getText());
		System.out.println("提示: " + ((TextView) activity.findViewById(R.id.main_msg)).getText());
		System.out.println("缴水费: " + shown(activity, R.id.shui_recharge) + ", 缴电费: " + shown(activity, R.id.dian_recharge)
				+ ", 缴煤气费: " + shown(activity, R.id.meiqi_recharge));
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and NATIVE graphics mode lets draw put
		// real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, the project root under Maven, and the
		// target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("画面: target/main-screen.png");
	}

	private static String shown(MainActivity activity, int id) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE both print as not shown.
		return activity.findViewById(id).getVisibility() == View.VISIBLE ? "显示" : "不显示";
	}
}
