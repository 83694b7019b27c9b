/*
 * Shows a bottom action sheet with one button per map entry above a cancel button, plus an
 * optional title. All work goes through static methods that share one static dialog field.
 * startDialog dismisses any sheet already showing, builds a new dialog through createDialog, adds
 * buttons with addActionSheet, sizes the window from the entry count and then shows it. setTitle
 * and addActionSheet read the static field, so they only work once createDialog has set it.
 */
package com.dalrira.mobile.meipinjie.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.util.IgnitedScreens;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ActionSheetDialog extends Dialog {
	/**
	 * The sheet currently open, or null; createDialog sets it, and stopDialog and the dismiss
	 * listener clear it.
	 */
	private static ActionSheetDialog customDialog = null;

	public ActionSheetDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static ActionSheetDialog createDialog(Context context) {
		customDialog = new ActionSheetDialog(context,
				R.style.ActionSheetDialogTheme);
		// The layout must supply the cancel, title and action_more views that the other methods
		// look up by id.
		customDialog.setContentView(R.layout.custom_action_sheet_dialog);
		customDialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stopDialog();
					}

				});
		// Closed by the back key or an outside touch, the sheet lets go of the static field too.
		customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (customDialog == dialog)
					customDialog = null;
			}
		});
		return customDialog;
	}

	public static void startDialog(Context context,
			Map<String, View.OnClickListener> actionSet, String title) {
		// stopDialog leaves the field null, so each call builds a fresh dialog, and buttons from
		// an earlier sheet never carry over.
		stopDialog();
		if (customDialog == null) {
			customDialog = createDialog(context);
		}

		Set<Map.Entry<String, View.OnClickListener>> mapSet = actionSet.entrySet();
		Iterator<Map.Entry<String, View.OnClickListener>> it = mapSet.iterator();
		// Buttons are added in the map's iteration order, so a LinkedHashMap keeps them in
		// insertion order while a HashMap does not.
		while (it.hasNext()) {
			Map.Entry<String, View.OnClickListener> entry = it.next();
			customDialog.addActionSheet(context, entry.getKey(),
					entry.getValue());
		}

		int heightMorePx = IgnitedScreens.dipToPx(context, 44);
		int marginBottom = IgnitedScreens.dipToPx(context, 16);

		WindowManager.LayoutParams lp = customDialog.getWindow()
				.getAttributes();
		// Height allows one more row than there are actions. For three actions with a title it is
		// 4·44 + 4·16 + 32 = 272 dp, and without a title 4·44 + 16 = 192 dp, each converted to
		// pixels.
		if (!TextUtils.isEmpty(title)) {
			lp.height = (actionSet.size() + 1) * heightMorePx + (actionSet.size() + 1)
					* marginBottom + IgnitedScreens.dipToPx(context, 32);
		} else {
			lp.height = (actionSet.size() + 1) * heightMorePx
					+ marginBottom;
		}
		// The sheet spans the full display width.
		lp.width = customDialog.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth() * 1;
		customDialog.getWindow().setAttributes(lp);
		setTitle(context, title);
		customDialog.show();
		customDialog.getWindow().setWindowAnimations(
				R.style.ActionSheetDialogAnimation);
		customDialog.getWindow().setGravity(Gravity.BOTTOM);
	}

	public static void stopDialog() {
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
	}

	/**
	 * Only a non-empty title changes anything; null or empty leaves the title view as the layout
	 * defines it. A title gets a full-width slot 24 dp high with a 4 dp bottom margin.
	 */
	public static void setTitle(Context context, String title) {
		if (!TextUtils.isEmpty(title)) {
			((TextView) customDialog.findViewById(R.id.title)).setText(title);
			customDialog.findViewById(R.id.title).setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, IgnitedScreens.dipToPx(
							context, 24));
			((TextView) customDialog.findViewById(R.id.title)).setGravity(Gravity.CENTER);
			lp.setMargins(0, 0, 0, IgnitedScreens.dipToPx(context, 4));
			customDialog.findViewById(R.id.title).setLayoutParams(lp);
		}
	}

	/**
	 * Each call inflates a new button row and appends it to action_more. The listener is attached
	 * as given, so the sheet stays open after a tap unless the listener calls stopDialog.
	 */
	public void addActionSheet(Context context, String text,
			View.OnClickListener actionListener) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.custom_action_sheet_button, null);
		Button actionSheetButton = (Button) view
				.findViewById(R.id.action_sheet_button);
		actionSheetButton.setText(text);
		actionSheetButton.setOnClickListener(actionListener);
		((LinearLayout) customDialog.findViewById(R.id.action_more))
				.addView(view);
	}

}
