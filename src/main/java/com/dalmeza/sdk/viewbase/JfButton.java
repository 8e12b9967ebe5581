/*
 * A Button subclass with the two standard constructors, so it works from code and from layout XML.
 */
package com.dalmeza.sdk.viewbase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class JfButton extends Button {

	public JfButton(Context context) {
		super(context);
	}

	public JfButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
