/*
 * Android service that brings a SIP stack up and down on its own HandlerThread. onStartCommand
 * queues INIT (message 1), scheduleDeinit queues a delayed DEINIT (2) and scheduleFinish queues
 * FINISH (3). The scheduling methods check each other's pending messages, so a start cancels a
 * queued finish and an init requested during a pending deinit waits for it. Whether the stack is
 * up is read from SipStackHelper, not kept here.
 */
package intercom.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.voipswitch.media.audio.AudioController;
import com.voipswitch.util.LogUtil;

import intercom.app.VippieApplication;
import intercom.app.service.core.SipServiceBinder;
import intercom.app.service.core.SipStackException;
import intercom.app.service.core.SipStackHelper;

public class SipService extends Service {

	private final SipServiceBinder binder = new SipServiceBinder();
	/**
	 * Static, so the locks outlive a single service instance; a null field means this code holds
	 * no lock of that kind and the next acquire will create one.
	 */
	private static WifiManager.WifiLock wifiLock;
	private static WifiManager.WifiLock wifiLockHighPerf;
	private HandlerThread handlerThread = null;

	private BroadcastReceiver deinitReceiver;

	// handler messages: 1 = INIT, 2 = DEINIT, 3 = FINISH
	private ServiceHandler handler;
    private AudioController audioController;
    /**
     * Set when an INIT is requested while a DEINIT is queued. deinit consumes it and reschedules
     * INIT, and scheduleDeinit clears it.
     */
    private boolean pendingInit;
	
	public static Intent createDeinitIntent(int delay) {
		Intent i = new Intent("intercom.app.service.SERVICE_DEINIT");
		i.putExtra("delay", delay);
		return i;
	}
	
	/**
	 * Registers the receiver for SERVICE_DEINIT broadcasts.
	 */
	private void registerDeinitReceiver() {
		// Registers at most once; on failure the field stays null, so the next init tries again.
		if (deinitReceiver == null) {
			try {	
				IntentFilter intentFilter=new IntentFilter();
				intentFilter.addAction("intercom.app.service.SERVICE_DEINIT");
				deinitReceiver=new DeinitReceiver(this);
				registerReceiver(deinitReceiver, intentFilter);
			} catch (Exception e) {
				LogUtil.error("SipService error while registering receiver");
				deinitReceiver=null;
			}
		}
	}

	private void unregisterDeinitReceiver() {
		if (deinitReceiver!=null) {
			try {
				unregisterReceiver(deinitReceiver);
			} catch (Exception e) {
				LogUtil.error("SipService error while unregistering receiver");
			}
			deinitReceiver = null;
		}
	}
	
	@Override
	public synchronized void onCreate() {
		LogUtil.info("SipService: onCreate pid: "+Process.myPid());
		super.onCreate();

		installCrashHandler();

		// The thread is kept if it already exists, but a fresh ServiceHandler is bound to its
		// looper on every onCreate.
		if (handlerThread == null) {
			handlerThread = new HandlerThread("SipServiceThread", Process.THREAD_PRIORITY_DEFAULT);
			handlerThread.start();
		}
		handler = new ServiceHandler(this, handlerThread.getLooper());
	}
	
	/**
	 * Example: scheduleDeinit(5000) has queued a DEINIT and then a start command arrives. No INIT
	 * is sent and pendingInit becomes true; INIT is sent from deinit once that DEINIT has run. Any
	 * queued FINISH is dropped first, so a start is not followed by an older FINISH.
	 */
	private synchronized void scheduleInit() {
		if (handler.hasMessages(3)) { //if pending finish exists, remove it
			LogUtil.debug("SipService removed FINISH requests");
			handler.removeMessages(3);
		}

        if (handler.hasMessages(2)) {//postpone init after pending deinit
            pendingInit=true;
            LogUtil.debug("SipService INIT will be scheduled after pending DEINIT will be finished");
        } else {
            handler.sendEmptyMessage(1);
        }
	}
	
	/**
	 * Clearing pendingInit cancels any INIT that was waiting for a deinit. A second call while a
	 * DEINIT is queued is ignored, so the first delay stands.
	 */
	final synchronized void scheduleDeinit(int delay) {
		LogUtil.debug("SipService scheduling DEINIT - delay:"+delay);
        pendingInit =false;
		if (!handler.hasMessages(2)) {
			handler.sendEmptyMessageDelayed(2, delay);
			LogUtil.debug("SipService scheduled DEINIT");
		} else {
			LogUtil.error("SipService DEINIT already scheduled");
		}
	}

	final synchronized void scheduleFinish() {
		LogUtil.debug("SipService scheduling FINISH");
		// A queued INIT blocks FINISH, so the service is not finished right after a start request.
		if (!handler.hasMessages(1)) {
			handler.sendEmptyMessage(3);
			LogUtil.debug("SipService scheduled finish");
		} else {
			LogUtil.debug("SipService FINISH not scheduled because of pending INIT");
		}
	}

	private void installCrashHandler() {
		Thread.UncaughtExceptionHandler defaultUeh = Thread.getDefaultUncaughtExceptionHandler();
		CrashLogHandler exceptionHandler = new CrashLogHandler(this, defaultUeh);
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
	}

	private boolean isInited() {
		return SipStackHelper.isInited();
	}

	public @Override void onDestroy() {
		LogUtil.verbose("SipService: onDestroy");
		
		// deinit runs on the calling thread here, not through the handler. quit then stops the
		// looper and discards any messages still queued, and clearing the field lets the next
		// onCreate start a new thread.
		deinit();
		handlerThread.quit();
		handlerThread = null;

		super.onDestroy();
		LogUtil.verbose("SipService: onDestroy finished");
	}

	public @Override IBinder onBind(Intent intent) {
		LogUtil.verbose("SipService: onBind: "+intent);
		return binder;
	}

	public @Override boolean onUnbind(Intent intent) {
		LogUtil.verbose("SipService: onUnbind: "+intent);
		return super.onUnbind(intent);
	}

	public @Override int onStartCommand(final Intent intent, int flags, int startId) {
		LogUtil.verbose("SipService: onStartCommand: "+intent);
        scheduleInit();
		// Every start command asks for INIT; init on a stack that is already up only broadcasts
		// SERVICE_ALREADY_INITED.
		return START_STICKY;
	}

	final void deinit(){
		try {
			releaseWifiLocks();
		
			LogUtil.debug("SipService deiniting...");	
			unregisterDeinitReceiver();
			if(isInited()){
				release();
				LogUtil.debug("SipService deinited");
			} else {
				LogUtil.warning("SipService deinit skipped - service not inited");
			}
			
			// scheduleInit checks the queue again, so the INIT is postponed once more if another
			// DEINIT was queued meanwhile.
			if (pendingInit) {
				LogUtil.debug("SipService scheduling waiting INIT");
				pendingInit=false;
				scheduleInit();
			}
		} catch (Exception e) {
			LogUtil.error("SipService: Error while deiniting:"+e);
		}
	}
	
	final void init() {
        SipStackHelper.setService(this);

		try {
			if(!isInited()) {
				LogUtil.verbose("SipService: Initializing...");

				acquireWifiLocks();
				
				registerDeinitReceiver();
				
				// Order: create, then the application callback, then start with the application
				// context, then audio. The INITED broadcast is sent only if all of these succeed;
				// a SipStackException stops the sequence and is only logged.
				SipStackHelper.create();

				VippieApplication.onSipServiceInit();
				
				SipStackHelper.start(getApplicationContext());

				startAudio();
				LogUtil.info("SipService: Initialized");
				
				postAction("intercom.app.SERVICE_INITED");				
			} else {
				LogUtil.warning("SipService: Already inited");
				postAction("intercom.app.SERVICE_ALREADY_INITED");				
			}			
		} catch (SipStackException e){
			LogUtil.logException(e);
		}
		LogUtil.verbose("SipService: Initializing - finished");
	}
	
    private void startAudio() {
        if (audioController == null) {
            audioController = new AudioController(this);
        }
        audioController.start();
    }

	private void postAction(String action) {
		// Posting to the handler queues the broadcast behind any message already running or queued
		// before it.
		handler.post(new ActionBroadcastRunnable(this, action));
	}
	
	private void release(){
		LogUtil.verbose("SipService: Releasing...");

		// Audio is stopped before the stack is destroyed; a SipStackException from destroy is
		// logged, not thrown.
		stopAudio();

		try {
			SipStackHelper.destroy();
		} catch (SipStackException e) {
			LogUtil.logException(e);
		}

		LogUtil.verbose("SipService: Releasing - finished");
	}

    private void stopAudio() {
        if (audioController != null) {
            audioController.stop();
        }
    }

	private synchronized void acquireWifiLocks(){
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);		
		
		if (wifiLock==null){
			try {
				LogUtil.debug("SipService acquiring WIFI_MODE_FULL wifi lock...");
				
				// Each lock is created only when its field is null; if creation or acquire throws,
				// the field is reset so a later call retries.
				wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, VippieApplication.class.getSimpleName());

				if (!wifiLock.isHeld()) {
					wifiLock.acquire();
					LogUtil.debug("SipService WIFI_MODE_FULL wifi lock acquired");
				}
			} catch (Exception e) {
				LogUtil.error("SipService Error acquiring WIFI_MODE_FULL wifi lock: " + e);
				wifiLock=null; //in case that lock wasn't acquired
			}
		}
		
		if (wifiLockHighPerf==null){
			try {
				LogUtil.debug("SipService acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock...");
				wifiLockHighPerf = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, VippieApplication.class.getSimpleName());
				
				if (!wifiLockHighPerf.isHeld()) {
					wifiLockHighPerf.acquire();
					LogUtil.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock acquired");
				}
			} catch (Exception e) {
				LogUtil.error("SipService Error acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
				wifiLockHighPerf=null; //in case that lock wasn't acquired
			}
		}
		
	}


	private synchronized void releaseWifiLocks(){
		// A field is cleared only after its held lock is released; a lock found not held keeps its
		// field set.
		if (wifiLock != null) {
			try {
				if (wifiLock.isHeld()) {
					wifiLock.release();
					wifiLock=null;
					LogUtil.debug("SipService WIFI_MODE_FULL wifi lock released");
				}
			}catch (Exception e) {
				LogUtil.error("SipService Error releasing WIFI_MODE_FULL wifi lock: " + e);
			}
		}
		
		if (wifiLockHighPerf != null) {
			try {
				if (wifiLockHighPerf.isHeld()) {
					wifiLockHighPerf.release();
					wifiLockHighPerf=null;
					LogUtil.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock released");
				}
			} catch (Exception e) {
				LogUtil.error("SipService Error releasing WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
			}
		}
	}

}
