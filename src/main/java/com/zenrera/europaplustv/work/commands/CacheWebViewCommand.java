package com.zenrera.europaplustv.work.commands;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.CloudFile;

import java.io.File;

/**
 * Saves the page at mUrl into the local file mLocalPath, for reading the page offline.
 */
public class CacheWebViewCommand extends CommandBase {

	private String mUrl;
	private String mLocalPath;

	public CacheWebViewCommand(String url, String localPath) {
		this.mUrl = url;
		this.mLocalPath = localPath;
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		try {
			CloudFile file = new CloudFile(mUrl, new File(mLocalPath));

			if (file.download()) {
				commandSucceded();
				return;
			}
		} catch (Exception e) {
			Log.e(e);
		}

		commandFailed();
	}
}
