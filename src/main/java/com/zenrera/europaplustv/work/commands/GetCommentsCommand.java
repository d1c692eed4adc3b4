/*
 * Fetches one page of comments for a single object (a clip, a news item or an artist) and caches
 * it in the local comment table inside one transaction. run() maps the numeric object type to the
 * string the API expects and requests the page by offset and limit. On the first page it wipes the
 * whole table, then inserts each parsed comment tagged with the object id and counts rows to set
 * the load-more flag. The comments URI is notified when the transaction ends. Errors are logged,
 * and disk-full or disk-I/O failures also get an error code before commandFailed().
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
import com.zenrera.europaplustv.tool.ResponseParserObject.Comment;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObject;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObjectType;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseConnection;

import org.json.JSONObject;

public class GetCommentsCommand extends CommandBase
{
	private int mCountReceivedObjects;
	private int mTotalObjectsCount = 0;
	private int mLimit = 0;
	private int mOffset;
	private long mObjectId;
	/**
	 * Numeric type code translated in run(): 1, 2 and 3 are the only values mapped to an API
	 * string.
	 */
	private int mObjectType;
	private boolean mCanLoadMore = false;

	public GetCommentsCommand(int offset, int limit, long objectId, int objectType)
	{
		super();
		mOffset = offset;
		mLimit = limit;
		mObjectId = objectId;
		mObjectType = objectType;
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
	 * The object id is passed separately because the parsed comment does not carry it. Insert
	 * failures are logged and give 0 instead of aborting the batch.
	 */
	private long insertComment(DatabaseConnection db, Comment commentObject, long objectId)
	{
		long result = 0;
		try
		{
			result = db.getUpdater().insertComment(commentObject.id, commentObject.comment, commentObject.authorName, commentObject.authorPhotoUrl, commentObject.authorSex, commentObject.createdAt, objectId, commentObject.authorSocial, commentObject.authorHomepage);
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
			String objectType = null;
			// Maps 1 to "clip", 2 to "news" and 3 to "artists"; any other value leaves objectType
			// null, and that null is passed straight to getComments.
			switch (mObjectType)
			{
				case 1:
					objectType = "clip";
					break;
				case 2:
					objectType = "news";
					break;
				case 3:
					objectType = "artists";
					break;
			}

			JSONObject response = Connection.getCloudApi().getComments(mOffset, mLimit, mObjectId, objectType);

			DatabaseConnection database = Connection.getDatabaseManager().getDatabaseConnection();
			ResponseParserObject responseParser = new ResponseParserObject(response);

			database.beginSimpleTransaction();
			try
			{
				mCountReceivedObjects = responseParser.getReceivedObjectsCount();
				mTotalObjectsCount = responseParser.getTotalObjectsCount();

				// Deleting the whole table, not just rows for mObjectId, means that after a first
				// page the cache holds comments of only this object.
				if (mOffset == 0)
				{
					database.delete("comment", null, null);
				}

				ResponseObject commentObject;
				// Loop ends when the parser returns null, meaning it has no further COMMENT
				// objects.
				while ((commentObject = responseParser.next(ResponseObjectType.COMMENT)) != null)
				{
					Comment c = (Comment)commentObject;
					insertComment(database, c, mObjectId);
				}

				database.setTransactionSuccessful();

				int countObjectsInDB = 0;
				// The count has no filter by object, which matches only because the first-page
				// delete cleared other objects' comments.
				Cursor c = database.queryWithoutLock("comment", new String[]{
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

				// Example: total 35, and the table holds 30 after offset 0 and offset 20 with
				// limit 10 (20 + 10 rows), so 30 < 35 and one more page is allowed.
				mCanLoadMore = countObjectsInDB < mTotalObjectsCount;
			}
			catch (Exception e)
			{
				Log.e(e);
				// Rethrown after logging so the outer catch chooses the error code and calls
				// commandFailed().
				throw e;
			}
			finally
			{
				database.endSimpleTransaction();
				// Sent even after a failed batch so that views re-read the comment table.
				Connection.getContentResolver().notifyChange(MediaProvider.URI_COMMENTS, null);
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

		// Reached from every catch branch; success returned above.
		commandFailed();
	}
}
