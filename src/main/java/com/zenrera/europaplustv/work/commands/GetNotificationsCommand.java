/*
 * Fetches notifications from the cloud API and inserts each parsed one into the local database in
 * one transaction, without deleting existing rows first. It asks for a single page with the
 * arguments 0 and 1. Unlike the other commands it sends no content notification. It keeps a
 * success flag that run() sets just before it reports its result, so callers can poll the outcome
 * through isCommandSucceded().
 */
package com.zenrera.europaplustv.work.commands;

import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;

import com.zenrera.common.tools.Log;
import com.zenrera.common.tools.net.AnswerException;
import com.zenrera.common.tools.net.ClientException;
import com.zenrera.common.tools.net.HttpException;
import com.zenrera.common.tools.net.NetworkException;
import com.zenrera.common.tools.net.ResponseErrorException;
import com.zenrera.europaplustv.tool.ResponseParserObject;
import com.zenrera.europaplustv.tool.ResponseParserObject.NotificationInfo;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObject;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObjectType;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseConnection;

import org.json.JSONObject;

public class GetNotificationsCommand extends CommandBase
{
	private int mCountReceivedObjects;
	private int mTotalObjectsCount = 0;
	/**
	 * True only after the transaction block completes without throwing; reset to false on every
	 * failure path.
	 */
	private boolean mIsCommandSucceded = false;

	public GetNotificationsCommand()
	{
		super();
	}

	public int getCountReceivedObjects()
	{
		return mCountReceivedObjects;
	}

	public int getTotalObjects()
	{
		return mTotalObjectsCount;
	}

	public boolean isCommandSucceded()
	{
		return mIsCommandSucceded;
	}

	/**
	 * Insert errors are logged and give 0, so one bad notification does not stop the others.
	 */
	private long insertNotification(DatabaseConnection db, NotificationInfo notificationObject)
	{
		long result = 0;
		try
		{
			result = db.getUpdater().insertNotification(notificationObject.id, notificationObject.title, notificationObject.description, notificationObject.objectId, notificationObject.objectType,
					notificationObject.preview, notificationObject.noType);
		}
		catch (Exception e)
		{
			Log.e(e);
		}
		return result;
	}

	public void run()
	{
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		try
		{
			// The arguments are 0 and 1, in the same positions as offset and limit in the other
			// commands' calls.
			JSONObject response = Connection.getCloudApi().getNotifications(0, 1);

			DatabaseConnection database = Connection.getDatabaseManager().getDatabaseConnection();
			ResponseParserObject responseParser = new ResponseParserObject(response);

			database.beginSimpleTransaction();
			try
			{
				mCountReceivedObjects = responseParser.getReceivedObjectsCount();
				mTotalObjectsCount = responseParser.getTotalObjectsCount();

				ResponseObject notificatiionObject;
				NotificationInfo o;
				// The loop ends when the parser returns null, meaning no further NOTIFICATION
				// objects.
				while ((notificatiionObject = responseParser.next(ResponseObjectType.NOTIFICATION)) != null)
				{
					o = (NotificationInfo)notificatiionObject;
					insertNotification(database, o);
				}

				database.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				Log.e(e);
				// Logged here and rethrown so the outer handlers set the error code and the flag.
				throw e;
			}
			finally
			{
				// Ends the transaction on both paths; there is no content notification here.
				database.endSimpleTransaction();
			}

			// The flag is set before commandSucceded() so that code reacting to success reads
			// true.
			mIsCommandSucceded = true;
			commandSucceded();

			return;
		}
		catch (HttpException e)
		{
			Log.e(e);
		}
		catch (AnswerException e)
		{
			Log.e(e);
		}
		catch (ResponseErrorException e)
		{
			Log.e(e);
		}
		catch (ClientException e)
		{
			Log.e(e);
		}
		catch (NetworkException e)
		{
			Log.e(e);
		}
		catch (SQLiteFullException e)
		{
			Log.e(e);
			createError(CloudApi.ERROR.ERROR_CODE_SQLITE_FULL_EXCEPTION, null);
		}
		catch (SQLiteDiskIOException e)
		{
			Log.e(e);
			createError(CloudApi.ERROR.ERROR_CODE_SQLITE_DISK_IO_EXCEPTION, null);
		}
		catch (Exception e)
		{
			Log.e(e);
		}

		// Set before commandFailed() for the same reason; reached from every catch branch.
		mIsCommandSucceded = false;
		commandFailed();
	}
}
