/*
 * Tests SipService's lifecycle through its effects: after init two Wi-Fi locks are held, the
 * deinit receiver is registered, the stack runs and audio is in communication mode, and a second
 * start only broadcasts SERVICE_ALREADY_INITED. A delayed deinit waits for the clock, then undoes
 * each of these and stops the service, unless a start came in between. Destroy also ends the
 * service thread, and an uncaught exception lands in crash.log and still reaches the previous
 * default handler.
 */
package intercom.app.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.Looper;

import com.voipswitch.sip.SipStack;

import intercom.app.service.core.SipStackHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SipServiceTest extends ServiceTestBase {

	int wifiLocks() {
		return shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount();
	}

	int audioMode() {
		return ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getMode();
	}

	boolean deinitReceiverRegistered() {
		return shadowOf(app).hasReceiverForIntent(SipService.createDeinitIntent(0));
	}

	/**
	 * Idling the main looper delivers the deinit broadcast, which asks for deinit after 500 ms of
	 * the Robolectric clock.
	 */
	SipService deinitIn500ms() throws Exception {
		SipService service = start(null);
		app.sendBroadcast(SipService.createDeinitIntent(500));
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	@Test
	public void startInitsOnceOnServiceThread() throws Exception {
		start(null);
		SipStack stack = SipStackHelper.getStack();
		assertEquals(2, wifiLocks());
		assertTrue(deinitReceiverRegistered());
		assertTrue(stack.running);
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioMode());

		controller.startCommand(0, 2);
		waitFor(() -> broadcasts("intercom.app.SERVICE_ALREADY_INITED") == 1);
		assertSame(stack, SipStackHelper.getStack());
		assertEquals(1, broadcasts(INITED));
	}

	@Test
	public void deinitAfterDelayThenFinishes() throws Exception {
		SipService service = deinitIn500ms();
		// The clock has not moved, so after this real sleep the stack must still be there.
		Thread.sleep(100);
		assertTrue(SipStackHelper.isInited());

		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertFalse(SipStackHelper.isInited());
		assertEquals(0, wifiLocks());
		assertFalse(deinitReceiverRegistered());
		assertEquals(AudioManager.MODE_NORMAL, audioMode());
	}

	@Test
	public void startDuringPendingDeinitInitsAgainAndStays() throws Exception {
		SipService service = deinitIn500ms();
		// Start id 2 arrives while the deinit is still waiting.
		controller.startCommand(0, 2);

		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		// Two INITED broadcasts in all and the locks held again show the service was set up again
		// and stays.
		waitFor(() -> broadcasts(INITED) == 2);
		assertTrue(SipStackHelper.isInited());
		assertEquals(2, wifiLocks());
		assertFalse(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void destroyDeinitsAndEndsServiceThread() throws Exception {
		// handlerThread is private, so the test reads it by reflection; renaming the field breaks
		// this test.
		Field field = SipService.class.getDeclaredField("handlerThread");
		field.setAccessible(true);
		HandlerThread thread = (HandlerThread) field.get(start(null));
		controller.destroy();
		assertFalse(SipStackHelper.isInited());
		assertEquals(0, wifiLocks());
		// Bounded wait, so a thread that never quits fails the assert instead of hanging the run.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void uncaughtExceptionLandsInCrashLogAndReachesDefaultHandler() throws Exception {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handedOn = new Throwable[1];
		// Set before the service is created, so this recorder is the handler that the service's
		// crash handler hands on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
		try {
			controller = Robolectric.buildService(SipService.class).create();
			Thread thread = new Thread(() -> {
				throw new IllegalStateException("crash test");
			});
			thread.start();
			thread.join();
			File log = new File(controller.get().getFilesDir(), "crash.log");
			assertTrue(new String(Files.readAllBytes(log.toPath())).contains("IllegalStateException: crash test"));
			assertEquals("crash test", handedOn[0].getMessage());
		} finally {
			// Restored so later tests keep the usual handler.
			Thread.setDefaultUncaughtExceptionHandler(previous);
			controller.destroy();
		}
	}
}
