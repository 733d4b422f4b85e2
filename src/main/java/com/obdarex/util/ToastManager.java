/*
 * Reuses one static Toast, built with the first caller's Context, so each new text replaces the
 * one on screen instead of queueing.
 */
package com.obdarex.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Class: ToastManager
 * 功能：重复Toast使用场景，后者直接覆盖
 */
public class ToastManager {
	private static Toast TOAST;

	public static void makeToast(Context context, String text) {
	
		
		if (TOAST == null){
			TOAST = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		}
	
		TOAST.setText(text);
		TOAST.show();
	}
}
