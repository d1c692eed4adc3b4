/*
 * Fetches one artist biography by id and, when the response holds exactly one banner, writes it
 * together with the artist's genres and discs inside one simple transaction. Two flags choose the
 * target: shouldUpdateBanner alone refreshes the biography banner row, isAdditional writes an
 * additional-bio row with type 3 instead, and with both set the biography banner is skipped.
 * Genres and discs are replaced for that artist whenever a banner is written, whatever the flags.
 * The artist info URI is notified only for requests that are not additional.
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
import com.zenrera.europaplustv.MediaProvider;
import com.zenrera.europaplustv.tool.ResponseParserObject;
import com.zenrera.europaplustv.tool.ResponseParserObject.BannerInfo;
import com.zenrera.europaplustv.tool.ResponseParserObject.Disc;
import com.zenrera.europaplustv.tool.ResponseParserObject.Genre;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObjectType;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseConnection;

import org.json.JSONObject;

public class GetBiographieCommand extends CommandBase {
	private long mBioId;
	private boolean mShouldUpdateBanner = false;
	/**
	 * Stays false when the two-argument constructor is used.
	 */
	private boolean mIsAdditional = false;

	public GetBiographieCommand(long bioId, boolean shouldUpdateBanner) {
		mBioId = bioId;
		mShouldUpdateBanner = shouldUpdateBanner;
	}

	public GetBiographieCommand(long bioId, boolean shouldUpdateBanner, boolean isAdditional) {
		mBioId = bioId;
		mShouldUpdateBanner = shouldUpdateBanner;
		mIsAdditional = isAdditional;
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		try {
			JSONObject response = Connection.getCloudApi().getBiographie(mBioId);
			DatabaseConnection databaseConnection = Connection.getDatabaseManager().getDatabaseConnection();
			ResponseParserObject responseParser = new ResponseParserObject(response);

			databaseConnection.beginSimpleTransaction();

			try {
				int countReceivedObjects = responseParser.getReceivedObjectsCount();

				// Any other count, including 0, commits an empty transaction and still reports
				// success.
				if (countReceivedObjects == 1) {
					// A null result from getObjectAtIndex skips all writes.
					BannerInfo banner = (BannerInfo) responseParser.getObjectAtIndex(0, ResponseObjectType.BANNER);

					if (banner != null) {
						insertBanner(databaseConnection, banner);
					}
				}

				databaseConnection.setTransactionSuccessful();
			} finally {
				databaseConnection.endSimpleTransaction();
				// Additional requests notify no URI at all.
				if (!mIsAdditional) {
					Connection.getContentResolver().notifyChange(MediaProvider.URI_ARTIST_ADDITIONAL_INFO, null);
				}
			}

			commandSucceded();
			return;
		} catch (HttpException e) {
			Log.e(e);
		} catch (AnswerException e) {
			Log.e(e);
		} catch (ResponseErrorException e) {
			Log.e(e);
		} catch (ClientException e) {
			Log.e(e);
		} catch (SQLiteFullException e) {
			Log.e(e);
			// insertBanner has no catch of its own, so SQLite full and disk I/O errors from any of
			// its inserts reach these handlers.
			createError(CloudApi.ERROR.ERROR_CODE_SQLITE_FULL_EXCEPTION, null);
		} catch (SQLiteDiskIOException e) {
			Log.e(e);
			createError(CloudApi.ERROR.ERROR_CODE_SQLITE_DISK_IO_EXCEPTION, null);
		} catch (NetworkException e) {
			Log.e(e);
		} catch (Exception e) {
			Log.e(e);
		}

		commandFailed();
	}

	private long insertBanner(final DatabaseConnection databaseConnection, BannerInfo bannerInfo) {
		long bannerId = 0;

		// With both flags true this branch is skipped and only the additional branch below runs.
		if (mShouldUpdateBanner && !mIsAdditional) {
			bannerId = databaseConnection.getUpdater().insertBiographyBanner(
					bannerInfo.id,
					bannerInfo.title,
					bannerInfo.type,
					bannerInfo.previewId,
					bannerInfo.viewsCount,
					bannerInfo.previewUrl,
					bannerInfo.artistNameFirstLetter,
					bannerInfo.artistProvenience,
					bannerInfo.likes);
		}

		if (mIsAdditional)  {
			bannerInfo.type = 3;
			// Passes -1 as the parent id; its return value is not kept, so the method returns 0 on
			// this path.
			databaseConnection.getUpdater().insertAdditionalBioBanner(
					bannerInfo.id,
					bannerInfo.title,
					bannerInfo.description,
					bannerInfo.type,
					bannerInfo.publishedAt,
					bannerInfo.createdAt,
					bannerInfo.viewsCount,
					bannerInfo.previewUrl,
					bannerInfo.videoPerformer,
					bannerInfo.videoPath,
					bannerInfo.likes,
					bannerInfo.artistProvenience,
					-1
					);
		}

		// Deleting by the banner id before reinserting makes the genre list a full replacement; an
		// empty list leaves the artist with no genres.
		databaseConnection.delete("artist_genre", "artist_id=" + bannerInfo.id, null);
		for (Genre g : bannerInfo.genres) {
			databaseConnection.getUpdater().insertArtistGenre(bannerInfo.id, g.id, g.name);
		}

		// Same replace-all pattern for discs, keyed by the banner id as artist id.
		databaseConnection.delete("artist_disc", "artist_id=" + bannerInfo.id, null);
		for (Disc d : bannerInfo.discs) {
			databaseConnection.getUpdater().insertArtistDisc(d.id, d.name, d.year, bannerInfo.id);
		}

		return bannerId;
	}
}
