/*
 * Runs these codes one at a time on the looper it was built with, so init and deinit never
 * overlap; other codes are dropped.
 */
package intercom.app.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs SipService's messages on its thread: 1 = INIT, 2 = DEINIT, 3 = FINISH.
 */
class ServiceHandler extends Handler {

	private final SipService service;

	ServiceHandler(SipService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			service.init();
			break;
		case 2:
			service.deinit();
			// FINISH is scheduled only after deinit has returned.
			service.scheduleFinish();
			break;
		case 3:
			service.stopSelf();
			break;
		}
	}
}
