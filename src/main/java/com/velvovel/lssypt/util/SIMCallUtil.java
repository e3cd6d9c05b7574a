/*
 * Builds a dial intent or an SMS compose intent for a number and sends both through one starter
 * that adapts to the kind of Context.
 */
package com.velvovel.lssypt.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨打电话、发送短信
 */
public class SIMCallUtil {

	/** 直接拨打该号码 */
	public static void phoneCall(Context context, String number) {
		// ACTION_CALL places the call straight away, with no dialer screen, and needs the
		// CALL_PHONE permission.
		start(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	/** 打开短信编辑，收件人为该号码 */
	public static void phoneSms(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", "");
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		// Starting an activity from a Context that is not an Activity, such as the application,
		// needs FLAG_ACTIVITY_NEW_TASK because there is no task to join.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
