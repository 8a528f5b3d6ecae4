/*
 * Exercises each ISipService method against a started SipService and checks its effect on the
 * stack or on the AudioManager. bind takes the binder straight from onBind and wraps it with
 * SipServiceStub.asInterface; proxyOverBinder wraps the same binder in SipServiceProxy instead, so
 * registration and a call also pass through Parcel writing and the transaction codes.
 */
package intercom.app.service.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.voipswitch.sip.SipStack;

import intercom.app.service.ISipService;
import intercom.app.service.ServiceTestBase;
import intercom.app.service.SipService;
import intercom.app.service.SipServiceProxy;
import intercom.app.service.SipServiceStub;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SipServiceBinderTest extends ServiceTestBase {

	private static final String DOMAIN = "sip.example.org";
	private IBinder binder;
	private ISipService sip;
	private SipStack stack;

	@Before
	public void bind() throws Exception {
		// Seeds the only credentials the domain accepts, which the wrong-password step in register
		// relies on.
		SipStack.addUser(DOMAIN, "alice", "secret");
		Intent intent = new Intent(app, SipService.class);
		binder = start(intent).onBind(intent);
		sip = SipServiceStub.asInterface(binder);
		stack = SipStackHelper.getStack();
	}

	/**
	 * Shared by the direct test and the proxy test, so every step is checked on both paths.
	 */
	private static void register(ISipService sip) throws RemoteException {
		sip.setServer(DOMAIN);
		int account = sip.addAccount(DOMAIN, false);
		sip.setProxy(account, "proxy.example.org");
		// A wrong password leaves the state failed and gives registration id -1, even though the
		// account exists.
		sip.registerAccount("alice", "wrong", "Alice", 3600, null, "UDP", false, false);
		assertEquals(SipStack.STATE_REGISTRATION_FAILED, sip.getState());
		assertEquals(-1, sip.getRegistrationId(DOMAIN, false));
		sip.registerAccount("alice", "secret", "Alice", 3600, null, "UDP", false, false);
		assertEquals(SipStack.STATE_REGISTERED, sip.getState());
		// Ids are the value addAccount returned; the PSTN lookup gives -1 because the account was
		// added as non-PSTN.
		assertEquals(account, sip.getAccountId(DOMAIN, false));
		assertEquals(-1, sip.getAccountId(DOMAIN, true));
		assertEquals(account, sip.getRegistrationId(DOMAIN, false));
		assertEquals("proxy.example.org", SipStackHelper.getStack().accounts.get(account).proxy);
		assertTrue(sip.verifyCredentials(DOMAIN, null, "alice", "secret", null));
		assertFalse(sip.verifyCredentials(DOMAIN, null, "alice", "wrong", null));
		assertTrue(sip.isRunning());
	}

	@Test
	public void accountsAndRegistration() throws Exception {
		register(sip);
	}

	@Test
	public void calls() throws Exception {
		// An outgoing call is active right away; after hangUp it is gone, so the codec lookup
		// gives -1.
		sip.connectTo("bob", 1, 0);
		assertTrue(sip.isCallActive(1));
		assertEquals("bob", sip.getCallerName(1));
		assertEquals(SipStack.CODEC_PCMU, sip.getCodecIdFor(1, "bob"));
		sip.setMuted(1, true);
		sip.setHold(1, true);
		sip.setRecording(1, true);
		sip.setEncryption(1, true);
		sip.setPriority(1, 5);
		SipStack.Call call = stack.calls.get(1);
		assertTrue(call.muted && call.hold && call.recording && call.encryption);
		assertEquals(5, call.priority);
		sip.hangUp(1);
		assertFalse(sip.isCallActive(1));
		assertEquals(-1, sip.getCodecIdFor(1, "bob"));

		// An incoming call is not active until answered, and a rejected one leaves no caller name.
		stack.incomingCall(3, "dave");
		assertFalse(sip.isCallActive(3));
		sip.answerCall(3);
		assertTrue(sip.isCallActive(3));
		assertEquals("dave", sip.getCallerName(3));
		sip.dropCall(3);
		assertFalse(sip.isCallActive(3));
		stack.incomingCall(4, "eve");
		sip.rejectCall(4);
		assertNull(sip.getCallerName(4));
	}

	@Test
	public void audioAndEngineSettings() throws Exception {
		AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The speakerphone setting goes to the platform AudioManager, not to the stack.
		sip.setSpeakerphone(true);
		assertTrue(audioManager.isSpeakerphoneOn());
		sip.setSpeakerphone(false);
		assertFalse(audioManager.isSpeakerphoneOn());
		sip.setEcho(true);
		sip.setMode(2);
		assertTrue(stack.echo);
		assertEquals(2, stack.mode);
	}

	@Test
	public void sendMessage() throws Exception {
		sip.sendMessage(7, "hello", 5);
		assertEquals(List.of("hello"), stack.messages.get(7));
	}

	@Test
	public void shutdownDeinitsAndStopsService() throws Exception {
		sip.shutdown();
		// isRunning turns false only once the stack is destroyed, so the test first waits for the
		// service to stop itself.
		waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
		assertFalse(sip.isRunning());
	}

	@Test
	public void proxyOverBinder() throws Exception {
		ISipService proxy = new SipServiceProxy(binder);
		register(proxy);
		proxy.connectTo("bob", 1, 0);
		assertEquals("bob", proxy.getCallerName(1));
	}
}
