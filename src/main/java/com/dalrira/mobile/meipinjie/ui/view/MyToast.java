/*
 * Shows toasts of text or of a custom view through a lazily created singleton that reuses one
 * Toast. createType records whether that Toast was made for text or for a view. Switching kind
 * cancels and rebuilds it, while repeating the same kind updates the existing Toast, so a new
 * message replaces the previous one instead of queueing behind it. The application context is
 * taken once, on the first getInstance call.
 */
package com.dalrira.mobile.meipinjie.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.mobile.meipinjie.MeiPinJieApplication;
import com.dalrira.mobile.meipinjie.R;

/**
 * MyToast 封装了Toast类 1、{@link #showText()} 方法是显示文字提示信息
 * 2、 {@link #showTextInCenter()} 方法是显示文字提示信息, 同时将位置放于中央
 * 3、 {@link #showIconViewInCenter()} 方法是显示图标以及文字在屏幕的中央
 * 
 */
@SuppressLint("ShowToast") 
public class MyToast {
	/**
	 * The current toast, or null before first use and after cancel.
	 */
	private Toast toast;
	/**
	 * Holds "text" or "view", and stays empty until the first toast is built.
	 */
	private String createType = "";
	private static MyToast mToast;
	private static Context context;

	public static final int TOAST_SUCCESS_VIEW = 0;
	public static final int TOAST_FAILED_VIEW = 1;
	public static final int TOAST_WAITING_VIEW = 2;

	public static MyToast getInstance() {
		if (mToast == null) {
			mToast = new MyToast();
			context = MeiPinJieApplication.getInstance().getContext();
		}
		return mToast;
	}

	/**
	 * showText(显示文字提示信息)
	 * 
	 * @Title: text
	 * @param resId
	 * @param duration
	 */
	public void showText(int resId, int duration) {
		showText(context.getResources().getText(resId), duration);
	}

	/**
	 * showText(显示文字提示信息)
	 * 
	 * @Title: text
	 * @param text
	 * @param duration
	 */
	public void showText(CharSequence text, int duration) {
		initToastWithText(text, duration);
		show();
	}
	
	public void showText(CharSequence text, int duration, int gravity,
			int xOffset, int yOffset) {
		initToastWithText(text, duration);
		// Gravity set here stays on the reused text toast for later plain showText calls until the
		// toast is rebuilt.
		toast.setGravity(gravity, xOffset, yOffset);
		show();
	}

	public void showText(int resId, int duration, int gravity, int xOffset,
			int yOffset) {
		showText(context.getString(resId), duration, gravity, xOffset, yOffset);
	}

	/**
	 * showTextInCenter(自定义文本Toast，显示真么屏幕的中建)
	 * 
	 * @Title: text
	 * @param text
	 * @param duration
	 */
	public void showTextInCenter(CharSequence text, int duration) {
		showText(text, duration, Gravity.CENTER, 0, 0);
	}

	/**
	 * showTextInCenter(自定义文本Toast，显示真么屏幕的中建)
	 * 
	 * @Title: text
	 * @param resId
	 * @param duration
	 */
	public void showTextInCenter(int resId, int duration) {
		showText(resId, duration, Gravity.CENTER, 0, 0);
	}

	/**
	 * showView(自定义View，位置可自行设置)
	 * 
	 * @Title: view
	 * @param view
	 * @param duration
	 */
	public void showView(View view, int duration) {
		initToastWithView("", duration);
		toast.setView(view);
		show();
	}

	/**
	 * showViewInCenter(自定义View，位置放置在屏幕中建)
	 * 
	 * @Title: imgInCenter
	 * @param view
	 * @param duration
	 */
	public void showViewInCenter(View view, int duration) {
		initToastWithView("", duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		show();
	}

	/**
	 * showIconViewInCenter
	 * 
	 * @Title: imgInCenter
	 */
	public void showIconViewInCenter(int showView, String text) {
		initToastWithView("", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(toastShowView(context, showView, text));
		show();
	}

	/**
	 * Description:自定义Toast的View
	 * 
	 * 
	 */
	public View toastShowView(Context mContext, int showView, String text) {
		View view = View.inflate(mContext, R.layout.my_toast_view, null);
		ImageView iv = (ImageView) view.findViewById(R.id.toast_view_img);
		// Only the success and failure values set an image; TOAST_WAITING_VIEW or any other value
		// leaves the layout's default.
		if (showView == TOAST_SUCCESS_VIEW)
			iv.setBackgroundResource(R.drawable.success);
		else if (showView == TOAST_FAILED_VIEW)
			iv.setBackgroundResource(R.drawable.error);
		TextView tv = (TextView) view.findViewById(R.id.toast_view_text);
		tv.setText(text);
		return view;
	}

	private void initToastWithText(CharSequence text, int duration) {
		// The toast is rebuilt when there is none or it was last used for a view; otherwise it is
		// reused with the new text and duration.
		if (toast == null || createType.equals("view")) {
			cancel();
			createType = "text";
			toast = Toast.makeText(context, text, duration);
		} else {
			toast.setText(text);
			toast.setDuration(duration);
		}
	}

	/**
	 * The text passed is used only when building. An existing view toast is kept with its earlier
	 * duration, and the caller then sets the new view on it.
	 */
	private void initToastWithView(CharSequence text, int duration) {
		if (toast == null || createType.equals("text")) {
			cancel();
			createType = "view";
			toast = Toast.makeText(context, text, duration);
		}
	}

	public void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	/**
	 * Expects a toast prepared by one of the show methods; after cancel the field is null.
	 */
	public void show() {
		toast.show();
	}

}
