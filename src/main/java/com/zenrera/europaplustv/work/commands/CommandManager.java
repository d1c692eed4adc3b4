package com.zenrera.europaplustv.work.commands;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs commands. Asynchronous commands run on a small pool of worker threads (each worker keeps
 * its own database connection) and call back on the main thread; synchronous ones run on the
 * calling thread and call back there.
 */
public class CommandManager {
	private static final int MAX_WORKERS = 4;

	private static CommandManager sInstance = null;

	public static synchronized CommandManager sharedManager() {
		if (sInstance == null)
			sInstance = new CommandManager();

		return sInstance;
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(MAX_WORKERS, new ThreadFactory() {
		private int mCount = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "CommandManager-" + (++mCount));
			thread.setDaemon(true);
			return thread;
		}
	});

	private CommandManager() {
	}

	public void sendCommand(final CommandBase command, boolean async) {
		if (async) {
			command.setCallbackHandler(mMainHandler);
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// A command cancelled while still queued is not run at all.
					if (command.isCancelled())
						command.commandCancelled();
					else
						command.run();
				}
			});
		} else {
			command.setCallbackHandler(null);
			command.run();
		}
	}

	/**
	 * Marks the command cancelled: a queued command is dropped, a running one sees isCancelled()
	 * at its next check.
	 */
	public void cancelCommand(CommandBase command) {
		if (command != null)
			command.cancel();
	}
}
