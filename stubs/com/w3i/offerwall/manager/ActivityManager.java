/*
 * Stand-in for the offer-wall SDK's screen starter: opens the offer-wall screen in a new task.
 */
package com.w3i.offerwall.manager;

import android.content.Context;
import android.content.Intent;

public class ActivityManager {

	public void startOfferwallActivity(Context context) {
		context.startActivity(new Intent(context, OfferwallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
