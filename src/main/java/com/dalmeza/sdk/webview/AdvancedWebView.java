/*
 * A WebView subclass whose only addition is clipping to rounded corners through an outline
 * provider.
 */
package com.dalmeza.sdk.webview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

	public AdvancedWebView(Context context) {
		super(context);
	}

	public AdvancedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置圆角，0为直角
	 */
	public void setRadius(final float radius) {
		// The outline reads the view's current size each time it is asked, so it follows resizes.
		// A radius of 0 or less turns clipping off.
		setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
			}
		});
		setClipToOutline(radius > 0);
	}
}
