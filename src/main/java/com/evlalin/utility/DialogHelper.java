/*
 * Builds a full-screen dialog with no title bar from the default_dialog layout, fills its title
 * and message views, shows it and returns it. A tap anywhere on the main layout goes through
 * DismissClickListener, which runs the callback and then dismisses the dialog.
 */
package com.evlalin.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogHelper {
	public static Dialog showDialog(DialogCallback listener, Context context, String title, String message, boolean cancelable) {
		final Dialog d = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
		d.setContentView(LayoutIds.default_dialog);
		d.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Replaces the theme's black window background with a transparent one, so only the
		// layout's own drawing shows.
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView txtMsg = (TextView) d.findViewById(ViewIds.txtMessage);
		TextView txtTitle = (TextView) d.findViewById(ViewIds.txtTitle);
		txtTitle.setText(title);
		txtMsg.setText(message);

		RelativeLayout rl = (RelativeLayout) d
				.findViewById(ViewIds.rlDialogMain);
		rl.setOnClickListener(new DismissClickListener(listener, d));

		// This only controls dismissal with the Back key; a tap on rlDialogMain dismisses the
		// dialog either way.
		d.setCancelable(cancelable);
		d.show();
		return d;
	}

}
