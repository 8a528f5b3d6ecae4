/*
 * Declares the SIP service's operations as an Android IInterface, so every call may cross a
 * process boundary and can fail with RemoteException. SipServiceStub receives the calls. Its
 * onTransact maps each method to a fixed transaction number and invokes the implementation. Its
 * asInterface gives callers either the local implementation or a SipServiceProxy wrapped around a
 * remote binder.
 */
package intercom.app.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISipService extends IInterface {

	/**
	 * Dispatched by the stub as transaction 20, and the boolean travels back as 1 or 0.
	 */
	public boolean isRunning() throws RemoteException;

    public int getState() throws RemoteException;

    public void setServer(String server) throws RemoteException;

    /**
     * Transaction 1: the stub reads these eight values in exactly this order, with srtp and rtcp
     * sent as ints where nonzero means true.
     */
    public void registerAccount(String username, String password,
                                String displayName, int expire, String authRealm, String protocol,
                                boolean srtp, boolean rtcp) throws RemoteException;

    public int addAccount(String server, boolean pstnGateway)
            throws RemoteException;

    public void connectTo(String proxyHost, int call, int profile)
            throws RemoteException;

    public void hangUp(int call) throws RemoteException;

    public void setSpeakerphone(boolean speaker) throws RemoteException;

    public void setMuted(int call, boolean muted) throws RemoteException;

    public void setHold(int call, boolean hold) throws RemoteException;

    public void dropCall(int call) throws RemoteException;

    public void setRecording(int call, boolean record) throws RemoteException;

    public String getCallerName(int call) throws RemoteException;

    public int getCodecIdFor(int call, String calleeName) throws RemoteException;

    public boolean isCallActive(int call) throws RemoteException;
    
    public void shutdown() throws RemoteException;

	/**
	 * Transactions 27 and 26 (getAccountId) both read the domain string first, then forPSTN as an
	 * int.
	 */
	public int getRegistrationId(String domain, boolean forPSTN) throws RemoteException;

	public int getAccountId(String domain, boolean forPSTN) throws RemoteException;

	public void setProxy(int account, String proxy) throws RemoteException;

	public boolean verifyCredentials(String domain, String realm, String username, String password, String proxy) throws RemoteException;

	public void setEncryption(int call, boolean enable) throws RemoteException;

	public void setMode(int mode) throws RemoteException;

	public void rejectCall(int call) throws RemoteException;

	public void setEcho(boolean enable) throws RemoteException;

	public void answerCall(int call) throws RemoteException;

	public void sendMessage(int buddy, String message, int length) throws RemoteException;

	public void setPriority(int call, int priority) throws RemoteException;
 
}
