/*
 * Shows one statistics row: a title, a total, and two change values that each carry an up or down
 * arrow. The constructors inflate the row layout once and cache its text views in fields.
 * setTitle, setValue and setValueColor then only write into those cached views, so they can be
 * called repeatedly after construction.
 */
package com.caldanor.travel.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.travel.R;

public class ScenicAnalyItemView extends RelativeLayout {
	/**
	 * initview fills these once, and every setter assumes they are non-null, so the layout must
	 * hold all seven ids.
	 */
	private TextView title_tv,total_value_tv,huanbi_tv,huanbi_value_tv,tongbi_tv,tongbi_value_tv,total_value_pre;
	 private Context mContext;
	public ScenicAnalyItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		initview();
	}
	public ScenicAnalyItemView(Context context) {
		super(context);
		this.mContext=context;
		initview();
	}
	private void initview(){
		// The layout is inflated without a parent and then added with MATCH_PARENT params, so the
		// row fills this RelativeLayout.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.scenic_analy_item, null);
		title_tv=(TextView)view.findViewById(R.id.title_tv);
		total_value_tv=(TextView)view.findViewById(R.id.total_value_tv);
		huanbi_tv=(TextView)view.findViewById(R.id.huanbi_tv);
		huanbi_value_tv=(TextView)view.findViewById(R.id.huanbi_value_tv);
		tongbi_tv=(TextView)view.findViewById(R.id.tongbi_tv);
		tongbi_value_tv=(TextView)view.findViewById(R.id.tongbi_value_tv);
		total_value_pre=(TextView)view.findViewById(R.id.total_value_pre);
		addView(view,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}

	public void setTitle(String title){
		title_tv.setText(title);
	}
	public String getTitle(){
		return title_tv.getText().toString();
	}
	/**
	 * None of the three values may be null. totalValue of 5 or more chars loses its last 4 and shows
	 * total_value_pre, so "123456" shows "12万". Shorter values hide total_value_pre.
	 */
	public void setValue(String totalValue,String huanbiValue,String tongbiValue){
		if(totalValue.length()>=5){
			totalValue=(String) totalValue.subSequence(0, totalValue.length()-4);
			total_value_pre.setVisibility(View.VISIBLE);
		}else{
			total_value_pre.setVisibility(View.GONE);
		}
		total_value_tv.setText(totalValue);
		// Bounds are set by hand because setCompoundDrawables draws a drawable at its current
		// bounds, and without them the arrows would not be sized.
		Drawable arrow_down=getResources().getDrawable(R.drawable.arrow_down);
        Drawable arrow_up=getResources().getDrawable(R.drawable.arrow_up);
        arrow_down.setBounds(0, 0, arrow_down.getMinimumWidth(), arrow_down.getMinimumHeight());
        arrow_up.setBounds(0, 0, arrow_up.getMinimumWidth(), arrow_up.getMinimumHeight());
		// Any value without a plus sign gets the down arrow, including "0%" or an empty string;
		// "+3.2%" gets the up arrow.
		if(huanbiValue.contains("+")){
			huanbi_tv.setCompoundDrawables(arrow_up, null, null, null);
		}else{
			huanbi_tv.setCompoundDrawables(arrow_down, null, null, null);
		}
		huanbi_value_tv.setText(huanbiValue);
		
		if(tongbiValue.contains("+")){
			tongbi_tv.setCompoundDrawables(arrow_up, null, null, null);
		}else{
			tongbi_tv.setCompoundDrawables(arrow_down, null, null, null);
		}
		tongbi_value_tv.setText(tongbiValue);
	}
	public void setValueColor(String color){
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, and the
		// total's color is then left unchanged.
		total_value_tv.setTextColor(Color.parseColor(color)); 
	}

}
