package com.zenrera.europaplustv;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.Prefs;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The application: on creation it hands itself to Connection (preferences, API, database) and sets
 * up the image loader, both of which the rest of the app uses without starting them.
 */
public class EuropaPlusTVApplication extends Application {

	private static EuropaPlusTVApplication sApp = null;
	private static final ErrorReporter sErrorReporter = new ErrorReporter();

	public static EuropaPlusTVApplication getApp() {
		return sApp;
	}

	public static Prefs getPreferences() {
		return Connection.getPrefs();
	}

	public static ErrorReporter getErrorReporter() {
		return sErrorReporter;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
		Connection.setContext(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Turns exceptions into text for crash reports.
	 */
	public static class ErrorReporter {
		/**
		 * The throwable and its stack frames; with withCauses, also every "Caused by" below it.
		 */
		public String getExceptionStackTrace(Throwable t, boolean withCauses) {
			if (withCauses) {
				StringWriter writer = new StringWriter();
				t.printStackTrace(new PrintWriter(writer));
				return writer.toString();
			}
			StringBuilder sb = new StringBuilder(t.toString());
			for (StackTraceElement element : t.getStackTrace()) {
				sb.append("\n\tat ").append(element);
			}
			return sb.toString();
		}
	}
}
