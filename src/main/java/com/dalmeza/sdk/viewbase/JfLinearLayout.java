/*
 * A LinearLayout subclass that adds nothing; it has the code and XML constructors so it can be
 * used in layouts.
 */
package com.dalmeza.sdk.viewbase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class JfLinearLayout extends LinearLayout {

	public JfLinearLayout(Context context) {
		super(context);
	}

	public JfLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
