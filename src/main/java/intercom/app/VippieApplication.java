/*
 * Keeps the Application object in a static field at onCreate, so the static helpers can read the
 * default shared preferences and start SipService from anywhere; they all assume onCreate has run.
 * A saved login means both username and password are present. setAutoRegister arms a one-shot flag
 * that onSipServiceInit uses up on the next service init to register the saved account on the
 * current stack.
 */
package intercom.app;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.voipswitch.sip.SipStack;

import intercom.app.service.SipService;
import intercom.app.service.core.SipStackHelper;

public class VippieApplication extends Application {

	private static VippieApplication instance;
	/**
	 * Volatile, so a value set on one thread is seen by the thread that runs the service init.
	 */
	private static volatile boolean autoRegister;

	public static VippieApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	private static SharedPreferences getSettings() {
		return PreferenceManager.getDefaultSharedPreferences(instance);
	}

	public boolean isAutoLoginEnabled() {
		return getSettings().getBoolean("auto_login", true);
	}

	public static boolean isLoggedIn() {
		SharedPreferences settings = getSettings();
		return settings.getString("username", null) != null && settings.getString("password", null) != null;
	}

	public static boolean isActivated() {
		return getSettings().getBoolean("activated", false);
	}

	/**
	 * The next service init registers the saved account by itself.
	 */
	public static void setAutoRegister(boolean enabled) {
		autoRegister = enabled;
	}

	public static void startRegistration() {
		instance.startService(new Intent(instance, SipService.class));
	}

	/**
	 * Called by SipService once the stack is created.
	 */
	public static void onSipServiceInit() {
		if (autoRegister) {
			// Cleared before registering, so a later init does not register again unless the flag
			// is set anew.
			autoRegister = false;
			SharedPreferences settings = getSettings();
			SipStack stack = SipStackHelper.getStack();
			stack.setServer(settings.getString("server", null));
			stack.registerAccount(settings.getString("username", null), settings.getString("password", null),
					null, 3600, null, null, false, false);
		}
	}
}
