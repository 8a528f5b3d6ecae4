/*
 * Implements the service side of ISipService on the SipServiceStub base. Every method except three
 * forwards its arguments unchanged to the stack that SipStackHelper holds, fetched again on each
 * call through stack(), so calls follow a stack that was recreated after a deinit. isRunning only
 * checks that a stack exists, setSpeakerphone goes to the platform AudioManager, and shutdown
 * leaves the stack alone and asks for a deinit by broadcast instead.
 */
package intercom.app.service.core;

import android.content.Context;
import android.media.AudioManager;

import com.voipswitch.sip.SipStack;
import com.voipswitch.util.LogUtil;

import intercom.app.service.SipService;
import intercom.app.service.SipServiceStub;

/**
 * SipService's binder: hands each call to the SIP stack that SipStackHelper holds.
 */
public class SipServiceBinder extends SipServiceStub {

	/**
	 * Gives null between SipStackHelper.destroy and the next create, so the forwarding calls need
	 * an inited service.
	 */
	private static SipStack stack() {
		return SipStackHelper.getStack();
	}

	@Override
	public boolean isRunning() {
		// True from create on, even before the stack is started, and false once destroy has
		// cleared it.
		return SipStackHelper.isInited();
	}

	@Override
	public int getState() {
		return stack().getState();
	}

	@Override
	public void setServer(String server) {
		stack().setServer(server);
	}

	@Override
	public void registerAccount(String username, String password, String displayName, int expire,
			String authRealm, String protocol, boolean srtp, boolean rtcp) {
		stack().registerAccount(username, password, displayName, expire, authRealm, protocol, srtp, rtcp);
	}

	@Override
	public int addAccount(String server, boolean pstnGateway) {
		return stack().addAccount(server, pstnGateway);
	}

	@Override
	public void connectTo(String proxyHost, int call, int profile) {
		stack().connectTo(proxyHost, call, profile);
	}

	@Override
	public void hangUp(int call) {
		stack().hangUp(call);
	}

	@Override
	public void setSpeakerphone(boolean speaker) {
		// Takes the service stored by SipStackHelper.setService as the Context, so that must have
		// been set; the speaker state belongs to the device, not to the stack.
		AudioManager audioManager = (AudioManager) SipStackHelper.getService().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(speaker);
	}

	@Override
	public void setMuted(int call, boolean muted) {
		stack().setMuted(call, muted);
	}

	@Override
	public void setHold(int call, boolean hold) {
		stack().setHold(call, hold);
	}

	@Override
	public void dropCall(int call) {
		stack().dropCall(call);
	}

	@Override
	public void setRecording(int call, boolean record) {
		stack().setRecording(call, record);
	}

	@Override
	public String getCallerName(int call) {
		return stack().getCallerName(call);
	}

	@Override
	public int getCodecIdFor(int call, String calleeName) {
		return stack().getCodecIdFor(call, calleeName);
	}

	@Override
	public boolean isCallActive(int call) {
		return stack().isCallActive(call);
	}

	@Override
	public void shutdown() {
		LogUtil.info("SipServiceBinder: shutdown");
		// Delay 0 sends it down the same path as any deinit broadcast: DeinitReceiver hands the
		// delay to SipService.scheduleDeinit, and the DEINIT message then also schedules FINISH.
		// The call returns before the stack stops.
		SipStackHelper.getService().sendBroadcast(SipService.createDeinitIntent(0));
	}

	@Override
	public int getRegistrationId(String domain, boolean forPSTN) {
		return stack().getRegistrationId(domain, forPSTN);
	}

	@Override
	public int getAccountId(String domain, boolean forPSTN) {
		return stack().getAccountId(domain, forPSTN);
	}

	@Override
	public void setProxy(int account, String proxy) {
		stack().setProxy(account, proxy);
	}

	@Override
	public boolean verifyCredentials(String domain, String realm, String username, String password, String proxy) {
		return stack().verifyCredentials(domain, realm, username, password, proxy);
	}

	@Override
	public void setEncryption(int call, boolean enable) {
		stack().setEncryption(call, enable);
	}

	@Override
	public void setMode(int mode) {
		stack().setMode(mode);
	}

	@Override
	public void rejectCall(int call) {
		stack().rejectCall(call);
	}

	@Override
	public void setEcho(boolean enable) {
		stack().setEcho(enable);
	}

	@Override
	public void answerCall(int call) {
		stack().answerCall(call);
	}

	@Override
	public void sendMessage(int buddy, String message, int length) {
		stack().sendMessage(buddy, message, length);
	}

	@Override
	public void setPriority(int call, int priority) {
		stack().setPriority(call, priority);
	}
}
