/*
 * Inflates the floatwindowsize layout into this LinearLayout and copies the width and height
 * declared on big_window_layout into static fields, which each new instance overwrites and any
 * other code can read.
 */
package com.alnora.hbwds.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alnora.hbwds.R;

public class FloatWindowRangeSize extends LinearLayout {

	/**
	 * 记录大悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录大悬浮窗的高度
	 */
	public static int viewHeight;

	public FloatWindowRangeSize(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.floatwindowsize, this);
		View view = findViewById(R.id.big_window_layout);
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
	}

}
