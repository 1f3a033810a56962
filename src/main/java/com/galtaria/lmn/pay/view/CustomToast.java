/*
 * Wraps one Toast whose view is the inflated toast layout holding text. The constructor sets
 * duration, gravity and offset, and show can then be called any number of times.
 */
package com.galtaria.lmn.pay.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galtaria.lmn.pay.R;

/**
 * Toast with the app's own layout, shown in the middle of the screen, yOffset pixels down.
 */
public class CustomToast {
	private Toast toast;

	public CustomToast(Context context, String text, int duration, int yOffset) {
		View layout = LayoutInflater.from(context).inflate(R.layout.toast, null);
		((TextView) layout.findViewById(R.id.toast_text1)).setText(text);
		// Built with the plain constructor instead of makeText, so the custom view must be set
		// before show.
		toast = new Toast(context);
		toast.setDuration(duration);
		toast.setGravity(Gravity.CENTER, 0, yOffset);
		toast.setView(layout);
	}

	public void show() {
		toast.show();
	}
}
