/*
 * Wraps a SoftKeyboardCloseDialog around the prompt_dialog layout and offers setters for its
 * title, message, buttons, custom content and window size. The constructor inflates the layout,
 * keeps references to its views, installs a back-key listener and sizes the window to 87.5% of the
 * display width, centred. Button clicks and the back key go to one ClickListener. Button handlers
 * exist only after setClickListener is called. The back-key hook is live from construction but
 * does nothing until a listener is set.
 */
package com.caldanor.travel.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.travel.R;

public class MyPromptDialog {
	/**
	 * 显示模式 ：两个button可用
	 */
	public static final int BOTH_BUTTON_VISIABLE = 3;
	/**
	 * 显示模式 ： 只有确定button可用
	 */
	public static final int ONLY_BUTTONCONFIRM_VISIABLE = 1;// 只显示
	/**
	 * 显示模式 ： 只有取消button可用
	 */
	public static final int ONLY_BUTTONCANCEL_VISIABLE = 2;
	/**
	 * 显示模式 ： 都不可用
	 */
	public static final int BOTH_BUTTON_GONE =4;//都不显示

	private Context mContext = null;

	private LinearLayout ll_main = null;

	/**
	 * Assigned only in the constructor, so every wrapper method acts on the same dialog instance.
	 */
	private SoftKeyboardCloseDialog dialog = null;

	private ClickListener clickListener = null;
	private TextView title = null; // 标题
	private TextView dialog_msg = null; // 显示的信息
	private Button btn_confirm = null;
	private Button btn_cancel = null;
	private ImageView titele_Icon = null;

	public LinearLayout content_area = null;
	
	private View middle_view =null;
	
	private RelativeLayout titleLayout = null;
	/**
	 * Read at click time, not when setClickListener runs, so changing it later still affects
	 * handlers already installed.
	 */
	private boolean needDismissDialog =true;
	
	/**
	 * The row that holds both buttons. Mode BOTH_BUTTON_GONE and onlyMiddViewVisible hide it.
	 */
	private View ll_dialog_button ;
	
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the back key's ACTION_DOWN is handled, so the listener gets one call per press.
			// Returning false leaves the event unconsumed, so the dialog's own back handling, such
			// as cancelling when cancelable, still runs.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
				dealWithBackKeyClick(dialog);
			}
			return false;
		}
	};
	
	public void setNeedDismissDialog(boolean needDismissDialog){
		this.needDismissDialog = needDismissDialog;
	}
	public MyPromptDialog(Context context, int theme) {
		mContext = context;
		WindowManager.LayoutParams lParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog = new SoftKeyboardCloseDialog(context, theme);
		View view = LayoutInflater.from(context).inflate(R.layout.prompt_dialog, null);
		ll_dialog_button = view.findViewById(R.id.ll_dialog_button);
		titleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
		title = (TextView) view.findViewById(R.id.title);
		dialog_msg = (TextView) view.findViewById(R.id.dialog_msg);
		btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		titele_Icon = (ImageView) view.findViewById(R.id.conform_head_icon);
		content_area = (LinearLayout) view.findViewById(R.id.content_area);
		middle_view = view.findViewById(R.id.textView2);
		
		dialog.addContentView(view, lParams);
		dialog.setOnKeyListener(onKeyListener);
		
		// 点击对话框外取消对话框
		dialog.setCanceledOnTouchOutside(true);
		// For example, on a 1080 px wide display the dialog is 945 px wide.
		setWidthAndGravity(0.875, Gravity.CENTER, false);
	}
	//set the type if button
	public void setButtonVisiableModel(int buttonVisiableModel) {
		// Confirm shows for modes 1 and 3, and cancel shows for modes 2 and 3. Any other value
		// hides both.
		btn_confirm.setVisibility( (buttonVisiableModel == ONLY_BUTTONCONFIRM_VISIABLE||buttonVisiableModel==BOTH_BUTTON_VISIABLE) ? View.VISIBLE : View.GONE);
		btn_cancel.setVisibility( (buttonVisiableModel == ONLY_BUTTONCANCEL_VISIABLE||buttonVisiableModel==BOTH_BUTTON_VISIABLE) ? View.VISIBLE : View.GONE);
		// middle_view is hidden whenever only one button is shown.
		if(buttonVisiableModel==ONLY_BUTTONCONFIRM_VISIABLE || buttonVisiableModel == ONLY_BUTTONCANCEL_VISIABLE){
			middle_view.setVisibility(View.GONE);
		}
		
		// No branch makes middle_view or the button row visible again. A hide from modes 1, 2 or 4
		// stays in place through later calls.
		if(buttonVisiableModel==BOTH_BUTTON_GONE){
			ll_dialog_button.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 主要用于只显示自定义view的情况
	 * 可以从外部{@link #setCustomView(View)}添加自定义的{@link View}
	 */
	public void onlyMiddViewVisible(){
		// Leaves only content_area, which callers fill through setCustomView.
		titleLayout.setVisibility(View.GONE);
		ll_dialog_button.setVisibility(View.GONE);
	}
	

	public MyPromptDialog(Context context) {
		this(context, R.style.BankListDialog);
	}
	
	

	/**
	 * 点击dialog，关闭软键盘
	 */
	public void setNeedCloseInput(){
		dialog.setNeedCloseInput(true);
	}

	public Dialog getDialog() {
		return dialog;
	}

	/** 判断对话框是否正在显示 */
	public boolean isShowing() {
		return (dialog != null && dialog.isShowing());
	}

	public void setTitle(int res_id) {
		if (title != null) {
			title.setText(res_id);
		}
	}

	public void setTitle(String str_title) {
		if (title != null) {
			title.setText(str_title);
		}
	}
	
	/**
	 * 隐藏标题布局
	 * @see {@link #setTitle(String)}
	 * @see {@link #setTitle(int)}
	 */
	public void hideTitleLayout(){
		titleLayout.setVisibility(View.GONE);
	}

	public void SetTitleIcon(int resId) {
		if (titele_Icon != null) {
			titele_Icon.setVisibility(View.VISIBLE);
			titele_Icon.setImageResource(resId);
		}
	}

	public void setCustomView(View view) {
		if (view != null && content_area != null) {
			// The message view is hidden, and each call appends the view at full width after any
			// views added earlier.
			if (dialog_msg != null) {
				dialog_msg.setVisibility(View.GONE);
			}
			content_area.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setConfirmButtonText(int res_id) {
		if (btn_confirm != null) {
			btn_confirm.setText(res_id);
		}
	}

	public void setConfirmButtonText(String str_title) {
		if (btn_confirm != null) {
			btn_confirm.setText(str_title);
		}
	}

	public void setCancelButtonText(int res_id) {
		if (btn_cancel != null) {
			btn_cancel.setText(res_id);
		}
	}

	public void setCancelButtonText(String str_title) {
		if (btn_cancel != null) {
			btn_cancel.setText(str_title);
		}
	}

	public void setMsg(int res_id) {
		if (dialog_msg != null) {
			dialog_msg.setText(res_id);
		}
	}

	public void setMsg(String str_title) {
		if (dialog_msg != null) {
			dialog_msg.setText(str_title);
		}
	}
	public void setWebMsg(String str_title) {
		if (dialog_msg != null) {
			// Html.fromHtml turns the markup into styled text, and LinkMovementMethod makes its
			// links respond to taps.
			dialog_msg.setText(Html.fromHtml(str_title));
			dialog_msg.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	/**
	 * 设置点击返回按钮的监听
	 * @param onCancelListener
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener){
		dialog.setOnCancelListener(onCancelListener);
	}
	
	public void setCancelable(boolean flag) {
		if (dialog != null) {
			dialog.setCancelable(flag);
		}
	}
	
	/**
	 * 关闭对话框
	 */
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/** 显示对话框 */
	public void showDialog() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void setCanceledOnTouchOutside(boolean flag) {
		dialog.setCanceledOnTouchOutside(flag);
	}

	/** 设置按钮的点击事件监听 */
	public void setClickListener(ClickListener clickListener ) {
		// Stored in a field so that the back-key hook, installed in the constructor, also reaches
		// this listener.
		this.clickListener = clickListener;

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so the callback sees it
				// already closed.
				if(needDismissDialog){
					dismissDialog();
				}
				dealWithConfirmButtonClick(v);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(needDismissDialog){
					dismissDialog();
				}
				dealWithCancelButtonClick(v);
			}
		});

	}
	
	/**
	 * 对确定按钮点击事件进行处理
	 * @param v 被点击view的参数
	 */
	private void dealWithConfirmButtonClick(View v){
		if (clickListener != null) {
			clickListener.confirmButtonClick(v);
		}
	}
	
	/**
	 * 对取消按钮点击事件进行处理
	 * @param v 被点击view的参数
	 */
	private void dealWithCancelButtonClick(View v){
		if(clickListener != null){
			clickListener.cancelButtonClick(v);
		}
	}
	
	private void dealWithBackKeyClick(DialogInterface dialog){
		if(clickListener != null){
			clickListener.backKeyClick(dialog);
		}
	}

	/**
	 * 用来对dialog对像设置宽度和位置信息*
	 * @param widthPrcent 宽度的百分比
	 * @param gravity Gravity
	 * @param animation
	 */
	public void setWidthAndGravity(double widthPrcent, int gravity, boolean animation) {
		Window window = dialog.getWindow();
		WindowManager m = (WindowManager) dialog.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		// The animation style is applied only when requested; passing false does not clear one set
		// earlier.
		if (animation) {
			window.setWindowAnimations(R.style.task_filter_style);
		}
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = gravity;
		// Uses the display's full pixel width, so the percentage applies to the screen, not to the
		// parent view.
		lp.width = (int) (d.getWidth() * widthPrcent);
		lp.alpha = 1.0f;
		window.setAttributes(lp);
	}

	/**
	 * All three callbacks must be implemented. Confirm and cancel receive the clicked button, and
	 * back receives the dialog.
	 */
	public interface ClickListener {
		public void confirmButtonClick(View view);
		public void cancelButtonClick(View view);
		public void backKeyClick(DialogInterface dialog);
	}
}
