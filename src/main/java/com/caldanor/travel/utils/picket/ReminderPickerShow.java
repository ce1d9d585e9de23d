/*
 * Builds a reminder-time picker from the reminderpicker layout and shows it in an IOSAlertDialog,
 * writing the chosen value into a TextView. Each timePickerView call inflates a new view and
 * replaces wheelMain, which the getters and dialog buttons then read, so a picker view must be
 * created before any getter is used.
 */
package com.caldanor.travel.utils.picket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.caldanor.travel.R;

@SuppressLint("SimpleDateFormat")
public class ReminderPickerShow {
	/**
	 * Null until a timePickerView overload runs.
	 */
	private WheelMain wheelMain;
	private Context context;

	public ReminderPickerShow(Context context) {
		this.context = context;
	}

	/**
	 * Forwards to the current WheelMain.
	 */
	public String getTxtTime(String strYear, String strMon, String strDay, String strHour, String strMins, String strSecond) {
		return wheelMain.getTime(strYear, strMon, strDay, strHour, strMins, strSecond);

	}

	public String getTxtAlertTime() {
		return wheelMain.getAlertTime();

	}

	public View timePickerView() {
		
		View timepickerview = null;

		timepickerview = View.inflate(context, R.layout.reminderpicker, null);
		wheelMain = new WheelMain(timepickerview);

		wheelMain.initAlertTimePicker();

		return timepickerview;
	}
	/**
	 * Both branches run the same initialisation, so alertStr does not change the starting wheel
	 * position.
	 */
	public View timePickerView(String alertStr) {

		View timepickerview = null;

		timepickerview = View.inflate(context, R.layout.reminderpicker, null);
		wheelMain = new WheelMain(timepickerview);
		
		if (alertStr == null || alertStr.equals("")) {
			wheelMain.initAlertTimePicker();
		}else {
			wheelMain.initAlertTimePicker();
		}
		
		return timepickerview;
	}
	

	//提醒时间 选择
	public void timePickerAlertDialog(final TextView textView) {
		IOSAlertDialog iosDialog = new IOSAlertDialog(context);
		iosDialog.builder();
		iosDialog.setTitle("选择提醒时间");
		iosDialog.setView(timePickerView(textView.getText().toString()));
		iosDialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(textView.getText())) {
					textView.setText("无");
				}
			}
		});
		iosDialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				textView.setText(getTxtAlertTime());

			}
		});
		iosDialog.show();

	}

	//会议 提醒时间 选择
	public void timePickerAlertDialogMeeting(final TextView textView, final MeetingTimePicker meetingTimePickCallBack) {
		IOSAlertDialog iosDialog = new IOSAlertDialog(context);
		iosDialog.builder();
		iosDialog.setTitle("选择提醒时间");
		iosDialog.setView(timePickerView(textView.getText().toString()));
		iosDialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(textView.getText())) {
					textView.setText("无");
				}
			}
		});
		iosDialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				textView.setText("提醒时间（" + getTxtAlertTime() + "）");
				if (meetingTimePickCallBack != null) {
					meetingTimePickCallBack.callBack(wheelMain.getCurNum());
				}
			}
		});
		iosDialog.show();

	}

	public interface MeetingTimePicker {
		public void callBack(int choosednum);
	}
	
}
