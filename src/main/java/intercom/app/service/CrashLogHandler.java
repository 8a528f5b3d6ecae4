/*
 * Sits in front of the previous default handler: it logs the exception, appends its stack trace to
 * crash.log in the app's files dir, then passes the same thread and exception on.
 */
package intercom.app.service;

import android.content.Context;

import com.voipswitch.util.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Logs uncaught exceptions, appends them to crash.log and hands them on.
 */
class CrashLogHandler implements Thread.UncaughtExceptionHandler {

	private final Context context;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	CrashLogHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
		this.context = context;
		this.defaultHandler = defaultHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		LogUtil.logException(e);
		try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
			e.printStackTrace(writer);
		} catch (IOException ioe) {
			LogUtil.error("CrashLogHandler: error while writing crash.log: " + ioe);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, e);
		}
	}
}
