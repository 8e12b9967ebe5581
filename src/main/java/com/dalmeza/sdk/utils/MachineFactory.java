/*
 * Sets a view's size only when parentType is exactly "LinearLayout"; any other string leaves the
 * view untouched.
 */
package com.dalmeza.sdk.utils;

import android.view.View;
import android.widget.LinearLayout;

public class MachineFactory {

	/**
	 * 按父布局类型给控件设置宽高
	 */
	public void MachineView(View view, int width, int height, String parentType) {
		if ("LinearLayout".equals(parentType)) {
			view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		}
	}
}
