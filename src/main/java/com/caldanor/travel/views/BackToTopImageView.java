/*
 * An ImageView with no behavior of its own, offering the constructors used from code and by XML
 * inflation.
 */
package com.caldanor.travel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BackToTopImageView extends ImageView {

	public BackToTopImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackToTopImageView(Context context) {
		super(context);
	}

}
