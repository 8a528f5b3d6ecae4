/*
 * Server side of the ISipService binder: onTransact turns transactions numbered 1 to 27 into calls
 * on the subclass's ISipService methods and writes the results back. Each case checks the
 * interface token, reads arguments from the Parcel in parameter order and calls the method. It
 * then writes the no-exception header followed by any return value, so the sending side must write
 * and read exactly that layout. Booleans travel as ints, with nonzero meaning true, and are
 * returned as 1 or 0.
 */
package intercom.app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SipServiceStub extends Binder implements ISipService {
    /**
     * Construct the stub at attach it to the interface.
     */
    public SipServiceStub() {
        // Registering under the descriptor is what lets queryLocalInterface in asInterface find
        // this object when the caller is in the same process.
        this.attachInterface(this, "intercom.app.service.ISipService");
    }

    /**
     * Cast an IBinder object into an ISipService interface, generating a proxy
     * if needed.
     */
    public static ISipService asInterface(IBinder obj) {
        // A null binder gives null rather than a proxy.
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("intercom.app.service.ISipService");
        // In the same process the implementation is returned directly and calls skip parceling;
        // otherwise the binder is wrapped in a SipServiceProxy.
        if (iin instanceof ISipService) {
            return (ISipService) iin;
        }
        return new SipServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// Answers the standard descriptor query with this interface's name, without a token check.
		case INTERFACE_TRANSACTION: {
			reply.writeString("intercom.app.service.ISipService");
			return true;
		}
		case 1: {
			data.enforceInterface("intercom.app.service.ISipService");
			// Java evaluates arguments left to right, so the reads happen in this order: username,
			// password, displayName, expire, authRealm, protocol, then srtp and rtcp as ints.
			this.registerAccount(data.readString(), data.readString(), data.readString(),
					data.readInt(), data.readString(), data.readString(), data.readInt() != 0, data.readInt() != 0);
			reply.writeNoException();
			return true;
		}
		case 2: {
			data.enforceInterface("intercom.app.service.ISipService");
			// shutdown takes no arguments, so only the token is checked before the call.
			this.shutdown();
			reply.writeNoException();
			return true;
		}
        case 3: {
            data.enforceInterface("intercom.app.service.ISipService");

            int state = this.getState();
            // The no-exception header must come before the return value, because the reader
            // expects them in that order.
            reply.writeNoException();
            reply.writeInt(state);
            return true;
        }
        case 4: {
            data.enforceInterface("intercom.app.service.ISipService");
            // Reads the server string, then an int for pstnGateway, and replies with the account
            // id the implementation returns.
            int accountId = this.addAccount(data.readString(),
                    data.readInt() != 0);
            reply.writeNoException();
            reply.writeInt(accountId);
            return true;
        }
		case 5: {
			data.enforceInterface("intercom.app.service.ISipService");
			this.setMode(data.readInt());
			reply.writeNoException();
			return true;
		}
        case 6: {
            data.enforceInterface("intercom.app.service.ISipService");
            this.setMuted(data.readInt(), data.readInt() != 0);
            reply.writeNoException();
            return true;
        }
        case 7: {
            data.enforceInterface("intercom.app.service.ISipService");
            String caller = this.getCallerName(data.readInt());
            reply.writeNoException();
            reply.writeString(caller);
            return true;
        }
        case 8: {
            data.enforceInterface("intercom.app.service.ISipService");
            this.hangUp(data.readInt());
            reply.writeNoException();
            return true;
        }
		case 9: {
			data.enforceInterface("intercom.app.service.ISipService");

			// Five strings, read as domain, realm, username, password and proxy.
			boolean result = this.verifyCredentials(
					data.readString(), 
					data.readString(),
					data.readString(), 
					data.readString(),
					data.readString());
			reply.writeNoException();
			// Example: a true result is written as 1, false as 0.
			reply.writeInt(result ? 1 : 0);

			return true;
		}
		case 10: {
			data.enforceInterface("intercom.app.service.ISipService");
			// Reads buddy, message, then length; the length is passed on as sent, not derived from
			// the string.
			this.sendMessage(data.readInt(), data.readString(), data.readInt());
			reply.writeNoException();
			return true;
		}
		case 11:{
			data.enforceInterface("intercom.app.service.ISipService");
			this.setHold(data.readInt(), data.readInt() != 0);
			reply.writeNoException();
			return true;
		}
		case 12: {
			data.enforceInterface("intercom.app.service.ISipService");
			this.setEncryption(data.readInt(), data.readInt() != 0);
			reply.writeNoException();
			return true;
		}
		case 13: {
			data.enforceInterface("intercom.app.service.ISipService");
			this.answerCall(data.readInt());
			reply.writeNoException();
			return true;
		}
		case 14: {
			data.enforceInterface("intercom.app.service.ISipService");
			this.rejectCall(data.readInt());
			reply.writeNoException();
			return true;
		}
		case 15: {
			data.enforceInterface("intercom.app.service.ISipService");
			this.setProxy(data.readInt(), data.readString());
			reply.writeNoException();
			return true;
		}
		case 16: {
			data.enforceInterface("intercom.app.service.ISipService");
			this.setPriority(data.readInt(), data.readInt());
			reply.writeNoException();
			return true;
		}
		case 17: {
			data.enforceInterface("intercom.app.service.ISipService");
			this.setRecording(data.readInt(), data.readInt() != 0);
			reply.writeNoException();
			return true;
		}
		case 18: {
			data.enforceInterface("intercom.app.service.ISipService");
			boolean result = this.isCallActive(data.readInt());
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;			
		}
		case 19: {
			data.enforceInterface("intercom.app.service.ISipService");
			this.setSpeakerphone(data.readInt() != 0);
			reply.writeNoException();
			return true;
		}
		case 20: {
			data.enforceInterface("intercom.app.service.ISipService");
			boolean result = this.isRunning();
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case 21: {
			data.enforceInterface("intercom.app.service.ISipService");
			this.setEcho(data.readInt() != 0);
			reply.writeNoException();
			return true;
		}
		case 22: {
			data.enforceInterface("intercom.app.service.ISipService");
			this.dropCall(data.readInt());
			reply.writeNoException();
			return true;
		}
		case 23: {
			data.enforceInterface("intercom.app.service.ISipService");
			this.setServer(data.readString());
			reply.writeNoException();
			return true;
		}
		case 24: {
			data.enforceInterface("intercom.app.service.ISipService");
			// Reads proxyHost, then call and profile.
			this.connectTo(data.readString(), data.readInt(), data.readInt());
			reply.writeNoException();
			return true;
		}
		case 25: {
			data.enforceInterface("intercom.app.service.ISipService");
			// Here the int call comes before calleeName, the reverse of getAccountId and
			// getRegistrationId, which read the string first.
			int result = this.getCodecIdFor(data.readInt(), data.readString());
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case 26: {
			data.enforceInterface("intercom.app.service.ISipService");
			int result = this.getAccountId(data.readString(), data.readInt() != 0);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case 27: {
			data.enforceInterface("intercom.app.service.ISipService");
			int result = this.getRegistrationId(data.readString(), data.readInt() != 0);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		}
		// Codes not handled above, such as 0 or anything past 27, go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
