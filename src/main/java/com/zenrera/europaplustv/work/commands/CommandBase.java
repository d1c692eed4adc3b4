package com.zenrera.europaplustv.work.commands;

import android.os.Handler;

import com.zenrera.common.tools.net.ResponseErrorException;
import com.zenrera.europaplustv.tool.ResponseParserObject;

/**
 * One network or database job. Subclasses do the work in run() and end it with commandSucceded(),
 * commandFailed() or commandCancelled(); the callback is told on the main thread when the command
 * was sent asynchronously through CommandManager, and in place otherwise.
 */
public abstract class CommandBase implements Runnable {

	public interface CommandCallback {
		public void commandSucceeded(CommandBase command);
		public void commandFailed(CommandBase command);
		public void commandCancelled(CommandBase command);
	}

	/**
	 * code is the server code (300, 600, 650, 700 ...) or a local database code (-300 full, -301
	 * disk I/O, -302 other SQLite error); description may be null.
	 */
	public static class CommandError {
		public int code;
		public String description;

		public CommandError(int code, String description) {
			this.code = code;
			this.description = description;
		}
	}

	private static final int RESULT_SUCCEEDED = 1;
	private static final int RESULT_FAILED = 2;
	private static final int RESULT_CANCELLED = 3;

	private CommandCallback mCallback = null;
	private CommandError mError = null;
	private volatile boolean mIsCancelled = false;
	/**
	 * Set by CommandManager for asynchronous sending; null means the callback runs on the calling
	 * thread.
	 */
	private Handler mCallbackHandler = null;

	public void setCallback(CommandCallback callback) {
		mCallback = callback;
	}

	public CommandError getError() {
		return mError;
	}

	public boolean isCancelled() {
		return mIsCancelled;
	}

	void cancel() {
		mIsCancelled = true;
	}

	void setCallbackHandler(Handler handler) {
		mCallbackHandler = handler;
	}

	protected void commandSucceded() {
		notifyCallback(RESULT_SUCCEEDED);
	}

	protected void commandFailed() {
		notifyCallback(RESULT_FAILED);
	}

	protected void commandCancelled() {
		notifyCallback(RESULT_CANCELLED);
	}

	protected void createError(int code, String description) {
		mError = new CommandError(code, description);
	}

	/**
	 * Keeps the server code and the message CloudApi attached to it (300 not authorised, 650 no
	 * programme, 700 already liked ...).
	 */
	protected void handleResponseErrorException(ResponseErrorException e) {
		String code = e.getErrorCode();

		createError(code == null ? 0 : Integer.valueOf(code), e.getErrorMessage());
	}

	/**
	 * True for the success code; any other code is kept as the command's error.
	 */
	protected boolean checkResponseCode(int code) {
		if (code == ResponseParserObject.CONSTANT.RESPONSE_CODE_OK)
			return true;

		createError(code, null);
		return false;
	}

	private void notifyCallback(final int result) {
		final CommandCallback callback = mCallback;

		if (callback == null)
			return;

		Runnable notification = new Runnable() {
			@Override
			public void run() {
				switch (result) {
					case RESULT_SUCCEEDED:
						callback.commandSucceeded(CommandBase.this);
						break;
					case RESULT_FAILED:
						callback.commandFailed(CommandBase.this);
						break;
					case RESULT_CANCELLED:
						callback.commandCancelled(CommandBase.this);
						break;
				}
			}
		};

		if (mCallbackHandler != null)
			mCallbackHandler.post(notification);
		else
			notification.run();
	}
}
