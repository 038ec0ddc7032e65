/*
 * Asks for a toast by broadcasting the text and a display time under the action
 * "BroadcastReceiverToast"; a receiver registered for that action must read the two extras named
 * here.
 */
package com.dalvoro.util;

import android.content.Context;
import android.content.Intent;

public class UtilBroadcastReceiverToast {

	/**
	 * 发送Toast内容
	 * 
	 * @param context
	 * @param resIdContent
	 * @param showTime
	 */
	public static void sendPublicToast(Context context, int resIdContent, int... showTime) {
		Intent intent = new Intent("BroadcastReceiverToast");
		intent.putExtra("com.dalvoro.receiver.content", context.getString(resIdContent));
		// Only the first showTime value is used; with none given, 0 is sent.
		intent.putExtra("com.dalvoro.receiver.showtime", showTime.length > 0 ? showTime[0] : 0);
		context.sendBroadcast(intent);
	}

	public static void sendPublicToast(Context context, String content, int... showTime) {
		Intent intent = new Intent("BroadcastReceiverToast");
		intent.putExtra("com.dalvoro.receiver.content", content);
		intent.putExtra("com.dalvoro.receiver.showtime", showTime.length > 0 ? showTime[0] : 0);
		context.sendBroadcast(intent);
	}

}
