package com.zenrera.europaplustv;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.Prefs;
import com.zenrera.evropa.helpers.HelperFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The application: on creation it hands itself to Connection (preferences, API, database) and sets
 * up the image loader, both of which the rest of the app uses without starting them.
 */
public class EuropaPlusTVApplication extends Application {

	/**
	 * Set in onCreate; null until the application object has been created.
	 */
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
		// Runs before the rest of the set-up, so anything that reaches Connection during it finds
		// the context.
		Connection.setContext(this);
		HelperFactory.setHelpers(this);
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new BackendImageDownloader(this)).build());
		try {
			// The downloaders below rewrite urls per request, so a backend setting made later
			// still applies to later loads.
			Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new BackendPicassoDownloader(this)).build());
		} catch (IllegalStateException e) {
			// Set by an earlier application of this process (tests create one per test); it
			// loads the same way.
		}
	}

	/**
	 * Loads images from the backend when the backend setting is set (CommonDefs.toBackendUrl).
	 */
	private static class BackendImageDownloader extends BaseImageDownloader {
		BackendImageDownloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
			// Every network image url passes through the backend rewrite; the extra value is
			// passed on unchanged.
			return super.getStreamFromNetwork(CommonDefs.toBackendUrl(imageUri), extra);
		}
	}

	/**
	 * The current UI's image loader (Picasso) likewise loads from the backend when it is set.
	 */
	private static class BackendPicassoDownloader extends UrlConnectionDownloader {
		BackendPicassoDownloader(Context context) {
			super(context);
		}

		@Override
		public Response load(Uri uri, int networkPolicy) throws IOException {
			// Same rewrite as the other loader; the network policy is passed through as given.
			return super.load(Uri.parse(CommonDefs.toBackendUrl(uri.toString())), networkPolicy);
		}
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
				// printStackTrace also prints each "Caused by" section below the top throwable.
				t.printStackTrace(new PrintWriter(writer));
				return writer.toString();
			}
			// First line as printStackTrace would print it: the class name and the message.
			StringBuilder sb = new StringBuilder(t.toString());
			for (StackTraceElement element : t.getStackTrace()) {
				// Each frame on its own line, for example "\n\tat Foo.bar(Foo.java:12)".
				sb.append("\n\tat ").append(element);
			}
			return sb.toString();
		}
	}
}
