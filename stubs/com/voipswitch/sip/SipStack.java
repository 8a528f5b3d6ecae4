/*
 * Plain stand-in for the app's native SIP and media engine, which can't be had: it keeps all in memory
 * and answers from what it was told. addUser and incomingCall play the network's side.
 */
package com.voipswitch.sip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SipStack {

	public static final int STATE_NOT_REGISTERED = 0;
	public static final int STATE_REGISTERED = 1;
	public static final int STATE_REGISTRATION_FAILED = 2;
	public static final int CODEC_PCMU = 0;

	/** The SIP servers' users, "domain/username" to password, kept across stack instances. */
	private static final Map<String, String> serverUsers = new ConcurrentHashMap<>();

	public static class Account {
		public final String server;
		public final boolean pstnGateway;
		public String proxy;

		Account(String server, boolean pstnGateway) {
			this.server = server;
			this.pstnGateway = pstnGateway;
		}
	}

	public static class Call {
		public final String peer;
		public boolean active, muted, hold, recording, encryption;
		public int priority;

		Call(String peer, boolean active) {
			this.peer = peer;
			this.active = active;
		}
	}

	public final List<Account> accounts = new ArrayList<>();
	public final Map<Integer, Call> calls = new HashMap<>();
	public final Map<Integer, List<String>> messages = new HashMap<>();
	public boolean running, echo;
	public int mode;
	private String server;
	private int state = STATE_NOT_REGISTERED;

	public static void addUser(String domain, String username, String password) {
		serverUsers.put(domain + "/" + username, password);
	}

	private static boolean isUser(String domain, String username, String password) {
		return password != null && password.equals(serverUsers.get(domain + "/" + username));
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void registerAccount(String username, String password, String displayName, int expire,
			String authRealm, String protocol, boolean srtp, boolean rtcp) {
		state = isUser(server, username, password) ? STATE_REGISTERED : STATE_REGISTRATION_FAILED;
	}

	public boolean verifyCredentials(String domain, String realm, String username, String password, String proxy) {
		return isUser(domain, username, password);
	}

	public int getState() {
		return state;
	}

	public int addAccount(String server, boolean pstnGateway) {
		accounts.add(new Account(server, pstnGateway));
		return accounts.size() - 1;
	}

	public int getAccountId(String domain, boolean forPSTN) {
		for (int id = 0; id < accounts.size(); id++) {
			Account account = accounts.get(id);
			if (account.server.equals(domain) && account.pstnGateway == forPSTN) {
				return id;
			}
		}
		return -1;
	}

	public void setProxy(int account, String proxy) {
		accounts.get(account).proxy = proxy;
	}

	public int getRegistrationId(String domain, boolean forPSTN) {
		return state == STATE_REGISTERED && domain.equals(server) ? getAccountId(domain, forPSTN) : -1;
	}

	public void connectTo(String destination, int call, int profile) {
		calls.put(call, new Call(destination, true));
	}

	/** The network's side: a caller rings this stack. */
	public void incomingCall(int call, String callerName) {
		calls.put(call, new Call(callerName, false));
	}

	public void answerCall(int call) {
		calls.get(call).active = true;
	}

	public void rejectCall(int call) {
		calls.remove(call);
	}

	public void hangUp(int call) {
		calls.remove(call);
	}

	public void dropCall(int call) {
		calls.remove(call);
	}

	public boolean isCallActive(int call) {
		Call c = calls.get(call);
		return c != null && c.active;
	}

	public String getCallerName(int call) {
		Call c = calls.get(call);
		return c == null ? null : c.peer;
	}

	public int getCodecIdFor(int call, String calleeName) {
		return calls.containsKey(call) ? CODEC_PCMU : -1;
	}

	public void setMuted(int call, boolean muted) {
		calls.get(call).muted = muted;
	}

	public void setHold(int call, boolean hold) {
		calls.get(call).hold = hold;
	}

	public void setRecording(int call, boolean record) {
		calls.get(call).recording = record;
	}

	public void setEncryption(int call, boolean enable) {
		calls.get(call).encryption = enable;
	}

	public void setPriority(int call, int priority) {
		calls.get(call).priority = priority;
	}

	public void setEcho(boolean enable) {
		echo = enable;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void sendMessage(int buddy, String message, int length) {
		messages.computeIfAbsent(buddy, b -> new ArrayList<>()).add(message);
	}
}
