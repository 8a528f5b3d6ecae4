/*
 * Receives a broadcast and starts registration only when auto-login is enabled and the application
 * reports both logged-in and activated; otherwise it only logs.
 */
package intercom.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.voipswitch.util.LogUtil;

import intercom.app.VippieApplication;

/**
 * Auto start service after phone boot
 */
public class ServiceAutoStarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.info("ServiceAutoStarter.onReceive()");

        VippieApplication app = VippieApplication.getInstance();
		// All three conditions must hold; if any fails, nothing is started and the broadcast has
		// no effect.
		if(app.isAutoLoginEnabled() && VippieApplication.isLoggedIn() && VippieApplication.isActivated()) {
			LogUtil.info("Register triggered after phone boot");
			VippieApplication.setAutoRegister(true);
			VippieApplication.startRegistration();
		} else {
			LogUtil.info("ServiceAutoStarter - Service service start skipped");
		}
    }
}
