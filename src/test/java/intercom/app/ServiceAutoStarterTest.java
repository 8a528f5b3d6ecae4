/*
 * Checks the boot path: after BOOT_COMPLETED, a start of SipService is requested only with an
 * activated saved login and auto-login not switched off, and that start registers the saved
 * account; each skipped case logs one skip message.
 */
package intercom.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.voipswitch.sip.SipStack;

import intercom.app.service.ServiceTestBase;
import intercom.app.service.core.SipStackHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServiceAutoStarterTest extends ServiceTestBase {

	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

	private void saveLogin() {
		// commit writes synchronously, so the values are in place before the boot broadcast is
		// delivered.
		settings.edit().putString("server", "sip.example.org").putString("username", "alice")
				.putString("password", "secret").putBoolean("activated", true).commit();
	}

	private Intent boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService removes the intent it returns, so each boot sees only the starts
		// it caused, or null.
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void bootStartsServiceThatRegistersSavedAccount() throws Exception {
		// Makes the stack accept the saved username and password for the saved server.
		SipStack.addUser("sip.example.org", "alice", "secret");
		saveLogin();
		start(boot());
		assertEquals(SipStack.STATE_REGISTERED, SipStackHelper.getStack().getState());
	}

	@Test
	public void bootWithoutActivatedLoginOrAutoLoginSkipsStart() {
		assertNull(boot());
		saveLogin();
		settings.edit().putBoolean("activated", false).commit();
		assertNull(boot());
		settings.edit().putBoolean("activated", true).putBoolean("auto_login", false).commit();
		assertNull(boot());
		// Three boots were skipped above, so exactly three skip messages are expected.
		assertEquals(3, ShadowLog.getLogs().stream()
				.filter(log -> log.msg.equals("ServiceAutoStarter - Service service start skipped")).count());
	}
}
