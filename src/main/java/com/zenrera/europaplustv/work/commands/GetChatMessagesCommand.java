/*
 * Fetches one page of chat messages from the cloud API and stores it in the local chat_message
 * table inside one transaction, then records paging state for the caller. run() requests the page
 * by offset and limit and parses the JSON. When the offset is zero it empties the table, then
 * inserts each parsed message and counts the rows to decide whether more pages remain. Observers
 * of the chat URI are notified once the transaction ends, whether or not it was marked successful.
 * The getters return values that run() sets, so they mean something only after it returns.
 */
package com.zenrera.europaplustv.work.commands;

import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;

import com.zenrera.common.tools.Log;
import com.zenrera.common.tools.net.AnswerException;
import com.zenrera.common.tools.net.ClientException;
import com.zenrera.common.tools.net.HttpException;
import com.zenrera.common.tools.net.NetworkException;
import com.zenrera.common.tools.net.ResponseErrorException;
import com.zenrera.europaplustv.MediaProvider;
import com.zenrera.europaplustv.tool.ResponseParserObject;
import com.zenrera.europaplustv.tool.ResponseParserObject.ChatMessageInfo;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObject;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObjectType;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseConnection;

import org.json.JSONObject;

public class GetChatMessagesCommand extends CommandBase
{
	/**
	 * Message count the parser reports for this page, as opposed to the server-side total in the
	 * next field.
	 */
	private int mCountReceivedObjects;
	private int mTotalObjectsCount = 0;
	private int mLimit = 0;
	/**
	 * Zero marks the first page, which replaces the cached messages instead of appending to them.
	 */
	private int mOffset;
	private boolean mCanLoadMore = false;

	public GetChatMessagesCommand(int offset, int limit)
	{
		super();
		mOffset = offset;
		mLimit = limit;
	}

	public int getCountReceivedObjects()
	{
		return mCountReceivedObjects;
	}

	public int getTotalObjects()
	{
		return mTotalObjectsCount;
	}

	public boolean isCanLoadMore()
	{
		return mCanLoadMore;
	}

	/**
	 * Exceptions are logged and swallowed and 0 is returned, so one bad message neither stops the
	 * loop nor skips setTransactionSuccessful.
	 */
	private long insertMessage(DatabaseConnection db, ChatMessageInfo messageObject)
	{
		long result = 0;
		try
		{
			result = db.getUpdater().insertChatMessage(messageObject.id, messageObject.author, messageObject.text, messageObject.date, messageObject.authorId, messageObject.authorPhoto, messageObject.authorSocial, messageObject.authorHomepage);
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
			JSONObject response = Connection.getCloudApi().getChatMessages(mOffset, mLimit);

			DatabaseConnection database = Connection.getDatabaseManager().getDatabaseConnection();
			ResponseParserObject responseParser = new ResponseParserObject(response);

			// The delete, the inserts and the commit flag below are grouped in this transaction.
			database.beginSimpleTransaction();
			try
			{
				mCountReceivedObjects = responseParser.getReceivedObjectsCount();
				mTotalObjectsCount = responseParser.getTotalObjectsCount();

				if (mOffset == 0)
				{
					database.delete("chat_message", null, null);
				}

				ResponseObject beepObject;
				ChatMessageInfo o;
				// next() yields parsed chat messages one by one and returns null when none are
				// left, which ends the loop.
				while ((beepObject = responseParser.next(ResponseObjectType.CHAT_MESSAGE)) != null)
				{
					o = (ChatMessageInfo)beepObject;
					insertMessage(database, o);
				}

				database.setTransactionSuccessful();

				int countObjectsInDB = 0;
				// Counts every row in the table, so the result covers all pages loaded since the
				// last first-page reset, not just this one.
				Cursor c = database.queryWithoutLock("chat_message", new String[]{
					"COUNT(*)"
				}, null, null, null, null);
				if (c != null && c.getCount() > 0 && c.moveToFirst())
				{
					countObjectsInDB = c.getInt(0);
				}
				if (c != null && !c.isClosed())
				{
					c.close();
				}

				// Example: the server reports 50 in total and the table now holds 20 rows after
				// offset 0, limit 20, so 20 < 50 and more can be loaded; once the rows reach 50
				// the flag turns false.
				mCanLoadMore = countObjectsInDB < mTotalObjectsCount;
			}
			catch (Exception e)
			{
				Log.e(e);
				// Logged here and rethrown so the outer handlers below still classify the error;
				// the finally block runs first.
				throw e;
			}
			finally
			{
				database.endSimpleTransaction();
				// Runs even when the block above threw, so listeners re-query after both commit
				// and rollback.
				Connection.getContentResolver().notifyChange(MediaProvider.URI_CHAT, null);
			}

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
			// Storage errors get a specific error code before failing; the network and parse
			// branches above only log.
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

		// Every catch branch ends here; the success path has already returned.
		commandFailed();
	}
}
