/*
 * Each run builds a new Intent that holds only the action, with no extras, package or permission,
 * so every run sends one more broadcast.
 */
package intercom.app.service;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts an intent with the given action.
 */
class ActionBroadcastRunnable implements Runnable {

	private final Context context;
	private final String action;

	ActionBroadcastRunnable(Context context, String action) {
		this.context = context;
		this.action = action;
	}

	@Override
	public void run() {
		context.sendBroadcast(new Intent(action));
	}
}
