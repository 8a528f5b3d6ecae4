/*
 * Static holder that the service and its binder share; the volatile fields make a stack set or
 * cleared by one thread visible to every other thread.
 */
package intercom.app.service.core;

import android.content.Context;

import com.voipswitch.sip.SipStack;

import intercom.app.service.SipService;

/**
 * Holds the service and its SIP stack.
 */
public final class SipStackHelper {

	private static volatile SipService service;
	private static volatile SipStack stack;

	public static void setService(SipService sipService) {
		service = sipService;
	}

	public static SipService getService() {
		return service;
	}

	public static SipStack getStack() {
		return stack;
	}

	public static boolean isInited() {
		return stack != null;
	}

	/**
	 * Replaces any earlier stack without stopping it.
	 */
	public static void create() throws SipStackException {
		stack = new SipStack();
	}

	public static void start(Context context) throws SipStackException {
		// Calling start before create throws here rather than failing later.
		if (stack == null) {
			throw new SipStackException("SipStackHelper: stack not created");
		}
		stack.start();
	}

	public static void destroy() throws SipStackException {
		// Expects a stack; once it is cleared, isInited turns false.
		stack.stop();
		stack = null;
	}
}
