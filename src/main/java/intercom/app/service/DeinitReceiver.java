/*
 * Passes the broadcast's "delay" extra to SipService.scheduleDeinit, using 0 when the extra is
 * missing; the context is not used.
 */
package intercom.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules SipService's deinit on SERVICE_DEINIT broadcasts.
 */
class DeinitReceiver extends BroadcastReceiver {

	private final SipService service;

	DeinitReceiver(SipService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.scheduleDeinit(intent.getIntExtra("delay", 0));
	}
}
