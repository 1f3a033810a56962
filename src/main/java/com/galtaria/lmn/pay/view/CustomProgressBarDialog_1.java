/*
 * Builds a waiting dialog. Builder keeps a title and a message, and create inflates
 * progresslayout, fills its two text views and sets the result as the content of a dialog themed
 * with R.style.Dialog.
 */
package com.galtaria.lmn.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galtaria.lmn.pay.R;

/**
 * Waiting dialog: a spinning progress bar beside a message, under a title.
 */
public class CustomProgressBarDialog_1 extends Dialog {

	public CustomProgressBarDialog_1(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Each call makes a new dialog. A title or message that was never set shows as empty text.
		 */
		public CustomProgressBarDialog_1 create() {
			CustomProgressBarDialog_1 dialog = new CustomProgressBarDialog_1(context, R.style.Dialog);
			// No parent is passed, so the root's layout parameters are not applied.
			View layout = LayoutInflater.from(context).inflate(R.layout.progresslayout, null);
			((TextView) layout.findViewById(R.id.progress_title)).setText(title);
			((TextView) layout.findViewById(R.id.progress_message)).setText(message);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
