/*
 * A LinearLayout that inflates three placeholder panels, for loading, load failure and no data,
 * and shows at most one of them according to the current state. Each setState overload records the
 * state, hides all three panels and undoes any custom view. It then reveals the matching panel and
 * sets its image and description from resource ids or a string. setState with a View instead hides
 * that panel's own children and appends the given view. Buttons on the no-data and load-fail
 * panels route clicks to a ButtonClickListener. In the layout editor nothing is inflated.
 */
package com.caldanor.travel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.travel.R;

import java.util.HashMap;
import java.util.Map;

public class EmptyViewLayout extends LinearLayout implements View.OnClickListener {
	// 定义联网加载的三个页面区域
	public static final int state_loading = 0;
	public static final int state_load_fail = 1;
	public static final int state_no_data = 2;
	//这三部分分别是刷新页面的背景
	private LinearLayout loadingLayout;
	private LinearLayout loadFailLayout;
	private LinearLayout noDataLayout;
	/**
	 * Starts as loading, so a freshly inflated view shows the loading panel.
	 */
	private int state = state_loading;
	private View root;
	/**
	 * Set only outside edit mode; read by the int overload of init to resolve string ids.
	 */
	private Context mContext; 
	// 自定义view替换页面内容时隐藏的原有子view及其原来的可见性
	private HashMap<View, Integer> hiddenViews = new HashMap<View, Integer>();
	/**
	 * The view most recently added by setState(int, View); restoreStockViews detaches it before
	 * every state change.
	 */
	private View customView = null;
	/**
	 * Null by default, so button clicks are ignored until a listener is set.
	 */
	ButtonClickListener buttonClickListener = null;

	public EmptyViewLayout(Context context) {
		super(context);
		// isInEditMode is true in the layout editor, where nothing is inflated and the panel
		// fields stay null.
		if (!this.isInEditMode()) {
			initView(context);
			this.mContext = context;
		}
	}

	public EmptyViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode()) {
			initView(context);
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.EmptyViewLayout);
			typedArray.recycle();
			this.mContext = context;
		}
	}

	/**
	 * 初始化view
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		root = LayoutInflater.from(context).inflate(R.layout.empty_view, this,true);
		// layout1 is the loading panel, layout3 the load-fail panel and layout2 the no-data panel;
		// the text, image and button ids inside each carry the same digit.
		loadingLayout = (LinearLayout) root.findViewById(R.id.layout1);
		loadFailLayout = (LinearLayout) root.findViewById(R.id.layout3);
		noDataLayout = (LinearLayout) root.findViewById(R.id.layout2);
		// Only the no-data and load-fail buttons get this listener, so button1 in the loading
		// panel never reaches onClick.
		noDataLayout.findViewById(R.id.button2).setOnClickListener(this);
		loadFailLayout.findViewById(R.id.button3).setOnClickListener(this);
		// 按当前状态显示对应的页面
		initState(state, 0,0);
	}
	
	
	/**
	 * 设置EmptyView可见
	 * @param state
	 */
	public void setState(int state){
		// Passing 0 for both ids keeps whatever image and text the panel already shows.
		this.state = state;
		initState(state, 0,0);
	}
	/**
	 * 设置EmptyView可见
	 * @param state EmptyView显示的状态
	 * @param drawableid 图片资源id
	 * @param keyword desc 描述语 string资源id
	 */
	public void setState(int state,int drawableid, int keyword) {
		this.state = state;
		initState(state,drawableid, keyword);
	}
	public void setState(int state,View v) {
		// Assigned first because initState(View) picks the panel from this field, not from a
		// parameter.
		this.state = state;
		initState(v);
	}
	
	/**
	 * 用自定义view替换当前状态页面的内容
	 */
	private void initState(View v) {
		noDataLayout.setVisibility(View.GONE);
		loadFailLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		// The previous custom view is undone before hiding again; otherwise hideStockViews would
		// record already hidden children as GONE, and their original visibility would be lost.
		restoreStockViews();
		customView = v;
		if (state == state_loading) {
			loadingLayout.setVisibility(View.VISIBLE);
			hideStockViews(loadingLayout);
			loadingLayout.addView(v);
		} else if (state == state_load_fail) {
			loadFailLayout.setVisibility(View.VISIBLE);
			hideStockViews(loadFailLayout);
			loadFailLayout.addView(v);
		} else if (state == state_no_data) {
			noDataLayout.setVisibility(View.VISIBLE);
			hideStockViews(noDataLayout);
			noDataLayout.addView(v);
		}
	}
	
	/**
	 * 隐藏页面原有的子view，不移除，其他方法仍能按id找到它们
	 */
	private void hideStockViews(LinearLayout layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			// The original visibility is kept, so a child that was GONE or INVISIBLE returns to
			// that state, not to VISIBLE.
			hiddenViews.put(child, child.getVisibility());
			child.setVisibility(View.GONE);
		}
	}

	/**
	 * 去掉自定义view，恢复原有子view的可见性
	 */
	private void restoreStockViews() {
		if (customView != null) {
			((ViewGroup) customView.getParent()).removeView(customView);
			customView = null;
		}
		for (Map.Entry<View, Integer> entry : hiddenViews.entrySet()) {
			entry.getKey().setVisibility(entry.getValue());
		}
		hiddenViews.clear();
	}

	/**
	 * 通过设置状态和描述语及图标的资源id 决定EmptyView显示三种页面中的哪一个页面
	 * @param state
	 * @param keyword 文字描述的资源id
	 * @param drawableid 图片Id
	 */
	private void initState(int state, int drawableid, int keyword) {
		noDataLayout.setVisibility(View.GONE);
		loadFailLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		// Every int and String variant starts here, so a custom view set earlier disappears as
		// soon as a regular state is shown.
		restoreStockViews();
		// 给imageView设置指定id的图标背景
		handleImg(state, drawableid);
		if (state == state_loading) {
			loadingLayout.setVisibility(View.VISIBLE);
			// A keyword of -1 hides the description, 0 leaves its text and visibility untouched,
			// and any other value is used as a string resource id; for example,
			// setState(state_no_data, 0, -1) keeps the image and hides des_tv2.
			if (keyword == -1) {
				loadingLayout.findViewById(R.id.des_tv1).setVisibility(View.GONE);
			} else if (keyword == 0) {
			//不做任何操作
			} else {
				//初始化文字描述语
				((TextView) loadingLayout.findViewById(R.id.des_tv1)).setText(keyword);
				loadingLayout.findViewById(R.id.des_tv1).setVisibility(View.VISIBLE);
			}
		} else if (state == state_load_fail) {
			loadFailLayout.setVisibility(View.VISIBLE);
			if (keyword == -1) {
				loadFailLayout.findViewById(R.id.des_tv3).setVisibility(View.GONE);
			} else if (keyword == 0) {
			} else {
				((TextView) loadFailLayout.findViewById(R.id.des_tv3)).setText(keyword);
				loadFailLayout.findViewById(R.id.des_tv3).setVisibility(View.VISIBLE);
			}
		} else if (state == state_no_data) {
			noDataLayout.setVisibility(View.VISIBLE);
			if (keyword == -1) {
				noDataLayout.findViewById(R.id.des_tv2).setVisibility(View.GONE);
			} else if (keyword == 0) {
			} else {
				((TextView) noDataLayout.findViewById(R.id.des_tv2)).setText(keyword);
				noDataLayout.findViewById(R.id.des_tv2).setVisibility(View.VISIBLE);
			}
		}
	}
	public void setState(int state,int drawableid,  String keyword) {
		this.state = state;
		initState(state, drawableid,keyword);
	}
	private void initState(int state, int drawableid, String keyword) {
		noDataLayout.setVisibility(View.GONE);
		loadFailLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		restoreStockViews();
		handleImg(state,drawableid);
		if (state == state_loading) {
			loadingLayout.setVisibility(View.VISIBLE);
			// Here a null or empty string hides the description in place of the -1 and 0 codes.
			if (TextUtils.isEmpty(keyword)) {
				loadingLayout.findViewById(R.id.des_tv1).setVisibility(View.GONE);
			} else {
				((TextView) loadingLayout.findViewById(R.id.des_tv1))
						.setText(keyword);
				loadingLayout.findViewById(R.id.des_tv1).setVisibility(View.VISIBLE);
			}
		} else if (state == state_load_fail) {
			loadFailLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(keyword)) {
				loadFailLayout.findViewById(R.id.des_tv3).setVisibility(View.GONE);
			} else {
				((TextView) loadFailLayout.findViewById(R.id.des_tv3))
						.setText(keyword);
				loadFailLayout.findViewById(R.id.des_tv3).setVisibility(View.VISIBLE);
			}
		} else if (state == state_no_data) {
			noDataLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(keyword)) {
				noDataLayout.findViewById(R.id.des_tv2).setVisibility(View.GONE);
			} else {
				((TextView) noDataLayout.findViewById(R.id.des_tv2))
						.setText(keyword);
				noDataLayout.findViewById(R.id.des_tv2).setVisibility(View.VISIBLE);
			}
		}
	}

	private void handleImg(int state, int drawableid) {
		if (state == state_loading) {
			loadingLayout.setVisibility(View.VISIBLE);
			// The image uses the same codes: -1 hides it, 0 keeps it, and other values become its
			// background resource. The panel is also made visible here.
			if (drawableid == -1) {
				loadingLayout.findViewById(R.id.img1).setVisibility(View.GONE);
			} else if (drawableid == 0) {
			} else {
				loadingLayout.findViewById(R.id.img1).setBackgroundResource(
						drawableid);
				loadingLayout.findViewById(R.id.img1).setVisibility(View.VISIBLE);
			}
		} else if (state == state_load_fail) {
			loadFailLayout.setVisibility(View.VISIBLE);
			if (drawableid == -1) {
				loadFailLayout.findViewById(R.id.img3).setVisibility(View.GONE);
			} else if (drawableid == 0) {
			} else {
				loadFailLayout.findViewById(R.id.img3).setBackgroundResource(
						drawableid);
				loadFailLayout.findViewById(R.id.img3).setVisibility(View.VISIBLE);
			}
		} else if (state == state_no_data) {
			noDataLayout.setVisibility(View.VISIBLE);
			if (drawableid == -1) {
				noDataLayout.findViewById(R.id.img2).setVisibility(View.GONE);
			} else if (drawableid == 0) {
			} else {
				noDataLayout.findViewById(R.id.img2).setBackgroundResource(
						drawableid);
				noDataLayout.findViewById(R.id.img2).setVisibility(View.VISIBLE);
			}
		}
	}
	public void init(int state, int drawableid, String keyword, String btntext) {
		// Builds the panel the way setState with a String does but without assigning the state
		// field; an empty btntext then hides that panel's button, while other text only replaces
		// its label and never makes a hidden button visible again.
		initState(state,drawableid, keyword);
		if (state == state_loading) {
			if (TextUtils.isEmpty(btntext)) {
				loadingLayout.findViewById(R.id.button1).setVisibility(View.GONE);
			} else {
				((TextView) loadingLayout.findViewById(R.id.button1)).setText(btntext);
			}
		} else if (state == state_load_fail) {
			if (TextUtils.isEmpty(btntext)) {
				loadFailLayout.findViewById(R.id.button3).setVisibility(View.GONE);
			} else {
				((TextView) loadFailLayout.findViewById(R.id.button3)).setText(btntext);
			}
		} else if (state == state_no_data) {
			if (TextUtils.isEmpty(btntext)) {
				noDataLayout.findViewById(R.id.button2).setVisibility(View.GONE);
			} else {
				((TextView) noDataLayout.findViewById(R.id.button2)).setText(btntext);
			}
		}
	}
	public void init(int state, int drawableid, int keyword, int btntext) {
		// Both ids go through getString, so each must name an existing string resource; the 0 and
		// -1 codes of setState do not apply here.
		init(state, drawableid, mContext.getString(keyword), mContext.getString(btntext));
	}
	/**
	 * Receives clicks on the no-data panel's button and on the load-fail panel's button
	 * respectively.
	 */
	public interface ButtonClickListener{
		public void noDataClickListener(View v);
		public void loadFailClickListener(View v);
	}
	
	@Override
	public void onClick(View v) {
		if(buttonClickListener!=null){
			// Dispatched by button id; any other id is ignored.
			switch (v.getId()) {
			case R.id.button2:
				buttonClickListener.noDataClickListener(v);
				break;
			case R.id.button3:
				buttonClickListener.loadFailClickListener(v);
				break;
			}
		}
	}

	public void setButtonClickListener(ButtonClickListener buttonClickListener){
		this.buttonClickListener=buttonClickListener;
	}

	/**
	 * Configures both buttons regardless of the current state and replaces any earlier listener,
	 * even with null.
	 */
	public void setButtons(String noDataButtonText, String loadFailButtonText, ButtonClickListener buttonClickListener){// 设置按钮上的文字
		if (TextUtils.isEmpty(noDataButtonText)) {
			noDataLayout.findViewById(R.id.button2).setVisibility(View.GONE);
		} else {
			((TextView) noDataLayout.findViewById(R.id.button2)).setText(noDataButtonText);
		}

		if (TextUtils.isEmpty(loadFailButtonText)) {
			loadFailLayout.findViewById(R.id.button3).setVisibility(View.GONE);
		} else {
			((TextView) loadFailLayout.findViewById(R.id.button3)).setText(loadFailButtonText);
		}
		this.buttonClickListener = buttonClickListener;
	}
	
	public TextView getButton(int state)
	{
		// The loading panel's button is never returned, so state_loading or an unknown value
		// yields null.
		if (state==EmptyViewLayout.state_load_fail)
		{
			return (TextView) loadFailLayout.findViewById(R.id.button3);
		}
		else if (state==EmptyViewLayout.state_no_data)
		{
			return (TextView) noDataLayout.findViewById(R.id.button2);
		}
		return null;
	}

}
