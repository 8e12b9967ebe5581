/*
 * Keeps the first child of the activity's content frame as tall as the visible window, so the soft
 * keyboard does not cover it, and reports keyboard up or down. A global-layout listener on that
 * child resizes it whenever the visible height changes. Only one instance exists at a time.
 * Release removes its listener and restores the child's original height.
 */
package com.dalmeza.sdk.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏时软键盘遮挡输入框的处理：内容高度跟随可见区域，并通知键盘弹出/收起
 */
public class AndroidBug5497Workaround {

	public interface OnKeyboardListener {
		void onKeyboardup(int keyboardHeight);

		void onKeyboarddown();
	}

	// 当前安装的实例
	private static AndroidBug5497Workaround mInstance;

	private final View mChildOfContent;
	private final int mOriginalHeight;
	private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
	/**
	 * Starts at 0, so the first layout always counts as a change and fires one callback.
	 */
	private int usableHeightPrevious;

	/**
	 * Releases first, so a call for a second activity detaches the previous activity's listener
	 * before attaching a new one.
	 */
	public static void assistActivity(Activity activity, OnKeyboardListener listener) {
		// 只保留一个监听
		AndroidBug5497WorkaroundRelease(activity);
		mInstance = new AndroidBug5497Workaround(activity, listener);
	}

	public static void AndroidBug5497WorkaroundRelease(Activity activity) {
		if (mInstance == null) {
			return;
		}
		mInstance.mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(mInstance.mLayoutListener);
		mInstance.mChildOfContent.getLayoutParams().height = mInstance.mOriginalHeight;
		mInstance.mChildOfContent.requestLayout();
		mInstance = null;
	}

	private AndroidBug5497Workaround(Activity activity, final OnKeyboardListener listener) {
		// setContentView must already have run, because the content frame needs a child.
		FrameLayout content = activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		// Saved so release can put back the original layout height.
		mOriginalHeight = mChildOfContent.getLayoutParams().height;
		mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent(listener);
			}
		};
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
	}

	private void possiblyResizeChildOfContent(OnKeyboardListener listener) {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		int usableHeightNow = r.bottom - r.top;
		// Equal heights skip the work, so the requestLayout below does not keep triggering
		// resizes.
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
			params.height = usableHeightNow;
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
			// A gap of more than a quarter of the root view counts as the keyboard. With root 2000
			// and visible 1200 the gap is 800 > 500, giving onKeyboardup(800); visible 1900 gives
			// 100, so onKeyboarddown.
			if (heightDifference > (usableHeightSansKeyboard / 4)) {
				// 键盘弹出
				listener.onKeyboardup(heightDifference);
			} else {
				// 键盘收起
				listener.onKeyboarddown();
			}
		}
	}
}
