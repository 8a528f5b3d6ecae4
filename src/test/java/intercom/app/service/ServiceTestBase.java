/*
 * Base for the Robolectric service tests: start creates and starts SipService through a
 * ServiceController and blocks until INITED has been broadcast once, and the @After hook destroys
 * it only while a stack is still set, so tests that already stopped the service are not torn down
 * twice.
 */
package intercom.app.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import intercom.app.service.core.SipStackHelper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public abstract class ServiceTestBase {

	static final String INITED = "intercom.app.SERVICE_INITED";
	protected final Application app = RuntimeEnvironment.getApplication();
	protected ServiceController<SipService> controller;

	@After
	public void destroyService() {
		if (controller != null && SipStackHelper.isInited()) {
			controller.destroy();
		}
	}

	/** Runs the main looper until the condition holds, while the service thread runs by itself. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds of 10 ms, about 10 seconds, before the final assert fails.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	protected long broadcasts(String action) {
		// Counts over a copy of all broadcasts recorded since the test began.
		return new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
				.filter(intent -> action.equals(intent.getAction())).count();
	}

	/** Starts SipService as Android does and waits for its init. */
	protected SipService start(Intent intent) throws InterruptedException {
		controller = Robolectric.buildService(SipService.class, intent).create().startCommand(0, 1);
		waitFor(() -> broadcasts(INITED) == 1);
		return controller.get();
	}
}
