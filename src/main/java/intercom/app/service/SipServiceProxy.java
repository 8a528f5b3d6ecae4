/*
 * Turns each ISipService call into one binder transaction: transact writes the interface token,
 * then the arguments in parameter order, sends them under a fixed code from 1 to 27, rethrows any
 * exception the remote side wrote, and reads back a String, an int or a boolean. The codes and the
 * argument order must match what SipServiceStub.onTransact reads; renumbering or reordering on one
 * side alone sends calls to the wrong method or misreads their values.
 */
package intercom.app.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ISipService over a binder of another process: writes each call as SipServiceStub.onTransact reads it.
 */
public class SipServiceProxy implements ISipService {

	private final IBinder remote;

	public SipServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	/** Transacts the call and reads its result of the given type (null: none). */
	private Object transact(int code, Class<?> result, Object... args) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("intercom.app.service.ISipService");
			// The varargs box every value: an Integer goes as an int, a Boolean as int 1 or 0, and
			// anything else is cast to String, so a null string still goes through writeString
			// while any other type throws ClassCastException. Example: setMuted(4, true) writes 4
			// and then 1.
			for (Object arg : args) {
				if (arg instanceof Integer) {
					data.writeInt((Integer) arg);
				} else if (arg instanceof Boolean) {
					data.writeInt((Boolean) arg ? 1 : 0);
				} else {
					data.writeString((String) arg);
				}
			}
			// Flags 0 make a two-way call that blocks until the other side has filled the reply.
			remote.transact(code, data, reply, 0);
			// Must come before the result is read, because the reply starts with the exception
			// header; an exception the remote side wrote is rethrown here.
			reply.readException();
			if (result == String.class) {
				return reply.readString();
			} else if (result == Integer.class) {
				return reply.readInt();
			} else if (result == Boolean.class) {
				// Booleans come back as an int, and any nonzero value counts as true.
				return reply.readInt() != 0;
			}
			// Void calls read nothing after the exception header.
			return null;
		} finally {
			// Runs also when the transaction or readException throws, so both parcels always go
			// back to the pool.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void registerAccount(String username, String password, String displayName, int expire,
			String authRealm, String protocol, boolean srtp, boolean rtcp) throws RemoteException {
		// Written as three strings, an int, two more strings and two booleans as ints, in that
		// order.
		transact(1, null, username, password, displayName, expire, authRealm, protocol, srtp, rtcp);
	}

	@Override
	public void shutdown() throws RemoteException {
		transact(2, null);
	}

	@Override
	public int getState() throws RemoteException {
		// The cast unboxes the Integer that transact read; the class passed in must match the
		// method's return type.
		return (Integer) transact(3, Integer.class);
	}

	@Override
	public int addAccount(String server, boolean pstnGateway) throws RemoteException {
		return (Integer) transact(4, Integer.class, server, pstnGateway);
	}

	@Override
	public void setMode(int mode) throws RemoteException {
		transact(5, null, mode);
	}

	@Override
	public void setMuted(int call, boolean muted) throws RemoteException {
		transact(6, null, call, muted);
	}

	@Override
	public String getCallerName(int call) throws RemoteException {
		return (String) transact(7, String.class, call);
	}

	@Override
	public void hangUp(int call) throws RemoteException {
		transact(8, null, call);
	}

	@Override
	public boolean verifyCredentials(String domain, String realm, String username, String password, String proxy)
			throws RemoteException {
		return (Boolean) transact(9, Boolean.class, domain, realm, username, password, proxy);
	}

	@Override
	public void sendMessage(int buddy, String message, int length) throws RemoteException {
		// The string is written between the two ints, and length travels as its own value.
		transact(10, null, buddy, message, length);
	}

	@Override
	public void setHold(int call, boolean hold) throws RemoteException {
		transact(11, null, call, hold);
	}

	@Override
	public void setEncryption(int call, boolean enable) throws RemoteException {
		transact(12, null, call, enable);
	}

	@Override
	public void answerCall(int call) throws RemoteException {
		transact(13, null, call);
	}

	@Override
	public void rejectCall(int call) throws RemoteException {
		transact(14, null, call);
	}

	@Override
	public void setProxy(int account, String proxy) throws RemoteException {
		transact(15, null, account, proxy);
	}

	@Override
	public void setPriority(int call, int priority) throws RemoteException {
		transact(16, null, call, priority);
	}

	@Override
	public void setRecording(int call, boolean record) throws RemoteException {
		transact(17, null, call, record);
	}

	@Override
	public boolean isCallActive(int call) throws RemoteException {
		return (Boolean) transact(18, Boolean.class, call);
	}

	@Override
	public void setSpeakerphone(boolean speaker) throws RemoteException {
		transact(19, null, speaker);
	}

	@Override
	public boolean isRunning() throws RemoteException {
		return (Boolean) transact(20, Boolean.class);
	}

	@Override
	public void setEcho(boolean enable) throws RemoteException {
		transact(21, null, enable);
	}

	@Override
	public void dropCall(int call) throws RemoteException {
		transact(22, null, call);
	}

	@Override
	public void setServer(String server) throws RemoteException {
		transact(23, null, server);
	}

	@Override
	public void connectTo(String proxyHost, int call, int profile) throws RemoteException {
		transact(24, null, proxyHost, call, profile);
	}

	@Override
	public int getCodecIdFor(int call, String calleeName) throws RemoteException {
		return (Integer) transact(25, Integer.class, call, calleeName);
	}

	@Override
	public int getAccountId(String domain, boolean forPSTN) throws RemoteException {
		return (Integer) transact(26, Integer.class, domain, forPSTN);
	}

	@Override
	public int getRegistrationId(String domain, boolean forPSTN) throws RemoteException {
		return (Integer) transact(27, Integer.class, domain, forPSTN);
	}
}
