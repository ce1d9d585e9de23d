package com.caldanor.travel.utils.picket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caldanor.travel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date picker dialog (year, month, day wheels). Confirming writes the date as yyyy-MM-dd into
 * the given TextView; screens react to that text through their TextWatchers.
 */
@SuppressLint("SimpleDateFormat")
public class TimePickerShow {
	private WheelMain wheelMain;
	private Context context;

	public TimePickerShow(Context context) {
		this.context = context;
	}

	/**
	 * The wheels start at the date in the text, or today when it holds none.
	 */
	private View datePickerView(String date) {
		View timepickerview = View.inflate(context, R.layout.timepicker, null);
		wheelMain = new WheelMain(timepickerview);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			// keep today
		}
		wheelMain.initDatePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		return timepickerview;
	}

	//日期 选择
	public void datePickerAlertDialog(final TextView textView) {
		IOSAlertDialog iosDialog = new IOSAlertDialog(context);
		iosDialog.builder();
		iosDialog.setTitle("选择日期");
		iosDialog.setView(datePickerView(textView.getText().toString()));
		iosDialog.setNegativeButton("取消", null);
		iosDialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setText(wheelMain.getDate());
			}
		});
		iosDialog.show();
	}
}
