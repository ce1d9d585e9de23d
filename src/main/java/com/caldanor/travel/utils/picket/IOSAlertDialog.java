/*
 * Wraps an inflated layout in a Dialog that is 85% of the screen wide. The setters fill the title,
 * the content and the buttons and return this for chaining, and show decides whether the divider
 * between the buttons appears.
 */
package com.caldanor.travel.utils.picket;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.travel.R;

/**
 * A dialog with a title, a custom content view and up to two buttons. builder() must be called
 * first; a button click runs its listener and then closes the dialog.
 */
public class IOSAlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout dialog_Group;
	private Button btn_neg;
	private Button btn_pos;
	private View img_line;

	public IOSAlertDialog(Context context) {
		this.context = context;
	}

	public IOSAlertDialog builder() {
		// Inflated without a parent, because the Dialog becomes its parent through setContentView
		// below.
		View view = LayoutInflater.from(context).inflate(R.layout.ios_alertdialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		dialog_Group = (LinearLayout) view.findViewById(R.id.dialog_Group);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		img_line = view.findViewById(R.id.img_line);

		dialog = new Dialog(context, R.style.BankListDialog);
		// 85% of the screen width in pixels, e.g. 918 px on a screen 1080 px wide; the height
		// wraps the content.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
		dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public IOSAlertDialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	public IOSAlertDialog setView(View view) {
		// Replaces any earlier content, so only the view from the last setView call is shown.
		dialog_Group.removeAllViews();
		dialog_Group.addView(view);
		return this;
	}

	public IOSAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btn_neg, text, listener);
		return this;
	}

	public IOSAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btn_pos, text, listener);
		return this;
	}

	/**
	 * Each call makes its button visible; a button never set keeps the visibility given by the
	 * layout file.
	 */
	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed and only closes the dialog, as the Cancel button of
				// the date picker does.
				if (listener != null) {
					listener.onClick(v);
				}
				// Dismiss runs after the listener, so the listener can still read views inside the
				// dialog, such as the wheels.
				dialog.dismiss();
			}
		});
	}

	public void show() {
		// the divider only between two buttons
		boolean both = btn_neg.getVisibility() == View.VISIBLE && btn_pos.getVisibility() == View.VISIBLE;
		// GONE, so a hidden divider takes no space.
		img_line.setVisibility(both ? View.VISIBLE : View.GONE);
		dialog.show();
	}
}
