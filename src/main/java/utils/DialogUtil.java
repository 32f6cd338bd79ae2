/*
 * Builds a centred spinner-and-text panel on a rounded, mostly opaque black background and shows
 * it in a dialog. The dialog is already showing when it is returned and ignores back presses, so
 * the caller must dismiss it.
 */
package utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybenia.R;

/**
 * Loading dialog: a spinner over a text, built in code, shown at once and not cancelable.
 */
public class DialogUtil {
	public static Dialog createLoadingDialog(Context context, String msg) {
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// The sides get twice the 16 dp padding, e.g. 96 px on each side at density 3.
		layout.setPadding(pad * 2, pad, pad * 2, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(pad / 2f);
		layout.setBackground(bg);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		// A null message falls back to a default loading text.
		text.setText(msg != null ? msg : "加载中...");
		layout.addView(text);

		Dialog dialog = new Dialog(context, R.style.TranslucentUnfullwidthWinStyle);
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}
}
