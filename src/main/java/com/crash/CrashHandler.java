package com.crash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught-exception handler of the app. Each crash is appended to the file "crash.log" in
 * the app's files folder (context.getFilesDir()): a line with the time and the thread, then the
 * stack trace. The crash then goes on to the handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String LOG_FILE_NAME = "crash.log";
	private static final String TAG = "CrashHandler";

	/**
	 * Created with the class, so getInstance never returns null.
	 */
	private static CrashHandler sInstance = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return sInstance;
	}

	/**
	 * Calling it again only updates the context; the handler is installed once.
	 */
	public synchronized void setCustomCrashHanler(Context context) {
		if (context == null)
			return;
		Context appContext = context.getApplicationContext();
		// The application context is kept so the handler does not hold an activity for the life of
		// the process; some contexts return null here.
		mContext = appContext != null ? appContext : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check a second call would store this handler as its own previous one, and
		// uncaughtException would call itself without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure to write is only logged, so the crash still reaches the previous handler.
		try {
			saveCrashInfo(thread, ex);
		} catch (Throwable t) {
			Log.e(TAG, "cannot write crash log", t);
		}
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}

	/**
	 * Synchronized so two threads crashing at once write their entries one after the other, not
	 * interleaved.
	 */
	private synchronized void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
		if (mContext == null)
			return;
		File file = new File(mContext.getFilesDir(), LOG_FILE_NAME);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		// true appends, so earlier crashes stay in the file.
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
		try {
			writer.println(time + " thread \"" + (thread != null ? thread.getName() : "") + "\"");
			if (ex != null)
				ex.printStackTrace(writer);
			writer.println();
		} finally {
			writer.close();
		}
		Log.e(TAG, "crash saved to " + file.getAbsolutePath(), ex);
	}
}
