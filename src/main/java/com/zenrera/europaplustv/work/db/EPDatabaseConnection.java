/*
 * Defines the SQLite schema of a local media cache and the write operations on it, on top of a
 * DatabaseConnection base class. The nested Tables interfaces pair each column name with its SQL
 * type, and those fragments are concatenated into patch arrays that create the tables, views and
 * indexes, rebuild the notification table, or attach an in-memory scratch schema. Once the
 * connection is ready, init() compiles one reusable SQLiteStatement per insert into a Statements
 * holder. The DatabaseUpdater returned by getUpdater() either binds arguments to those statements
 * or builds ContentValues for the connection's insert, update and delete helpers. Updater methods
 * that use compiled statements need init() to have run first, because mStatements stays null until
 * then. clearTempData() runs the updater's four cleanup deletes inside one transaction.
 */
package com.zenrera.europaplustv.work.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.MediaProvider;
import com.zenrera.europaplustv.work.Connection;

/**
 * Extends the base connection with this particular schema. The patch arrays and SQL strings are
 * static and are built from compile-time constants only, so their text is fixed when the class
 * loads. Their column order is what the positional VALUES lists and the SELECT * copies below
 * depend on. The instance holds the compiled statements and a single updater.
 */
public class EPDatabaseConnection extends DatabaseConnection {

	/**
	 * Alias under which PATCH_ATTACH_TEMP attaches an in-memory database. Tables.BANNER_TEMP and
	 * the other *_TEMP names prefix a table name with it, so those names resolve only on a
	 * connection where that ATTACH has already run.
	 */
	private static final String TEMP_DB = "tempdb";

	/**
	 * Full schema for a fresh database, run by createDatabase. Order matters: the thirteen tables
	 * come first, then the five views that select from them, then the five indexes, each of which
	 * needs its table to exist already. The tables use plain CREATE TABLE, so running the array
	 * against an existing schema fails at the first statement; only the views use IF NOT EXISTS.
	 * banner carries UNIQUE(identifier, type, is_main_tab), the key that INSERT OR REPLACE in
	 * SQL_BANNER_INSERT collides on. favorites, search and additional_banner repeat banner's
	 * fourteen columns in the same order and then append their own.
	 */
	public static final String[] PATCH_CREATE_ALL = {

			"CREATE TABLE " + Tables.BANNER + "("
					+ Tables.Banner.ID + " " + Tables._Banner.ID + "," +
					Tables.Banner.IDENTIFIER + " " + Tables._Banner.IDENTIFIER + "," +
					Tables.Banner.TITLE + " " + Tables._Banner.TITLE + "," +
					Tables.Banner.TYPE + " " + Tables._Banner.TYPE + "," +
					Tables.Banner.IS_MAIN_TAB + " " + Tables._Banner.IS_MAIN_TAB + "," +
					Tables.Banner.PUBLISHED_AT + " " + Tables._Banner.PUBLISHED_AT + "," +
					Tables.Banner.CREATED_AT + " " + Tables._Banner.CREATED_AT + "," +
					Tables.Banner.VIEWS + " " + Tables._Banner.VIEWS + "," +
					Tables.Banner.PREVIEW_URL + " " + Tables._Banner.PREVIEW_URL + "," +
					Tables.Banner.VIDEO_PERFORMER + " " + Tables._Banner.VIDEO_PERFORMER + "," +
					Tables.Banner.ARTIST_NAME_FIRST_LETTER + " " + Tables._Banner.ARTIST_NAME_FIRST_LETTER + "," +
					Tables.Banner.VIDEO_PATH + " " + Tables._Banner.VIDEO_PATH + "," +
					Tables.Banner.ARTIST_PROVENIENCE + " " + Tables._Banner.ARTIST_PROVENIENCE + "," +
					Tables.Banner.LIKES + " " + Tables._Banner.LIKES +
					", UNIQUE (" +
					Tables.Banner.IDENTIFIER + "," +
					Tables.Banner.TYPE + "," +
					Tables.Banner.IS_MAIN_TAB +
					"))",
			"CREATE TABLE " + Tables.FAVORITES + "("
					+ Tables.Banner.ID + " " + Tables._Banner.ID + "," +
					Tables.Banner.IDENTIFIER + " " + Tables._Banner.IDENTIFIER + "," +
					Tables.Banner.TITLE + " " + Tables._Banner.TITLE + "," +
					Tables.Banner.TYPE + " " + Tables._Banner.TYPE + "," +
					Tables.Banner.IS_MAIN_TAB + " " + Tables._Banner.IS_MAIN_TAB + "," +
					Tables.Banner.PUBLISHED_AT + " " + Tables._Banner.PUBLISHED_AT + "," +
					Tables.Banner.CREATED_AT + " " + Tables._Banner.CREATED_AT + "," +
					Tables.Banner.VIEWS + " " + Tables._Banner.VIEWS + "," +
					Tables.Banner.PREVIEW_URL + " " + Tables._Banner.PREVIEW_URL + "," +
					Tables.Banner.VIDEO_PERFORMER + " " + Tables._Banner.VIDEO_PERFORMER + "," +
					Tables.Banner.ARTIST_NAME_FIRST_LETTER + " " + Tables._Banner.ARTIST_NAME_FIRST_LETTER + "," +
					Tables.Banner.VIDEO_PATH + " " + Tables._Banner.VIDEO_PATH + "," +
					Tables.Banner.ARTIST_PROVENIENCE + " " + Tables._Banner.ARTIST_PROVENIENCE + "," +
					Tables.Banner.LIKES + " " + Tables._Banner.LIKES + "," +
					Tables.Favorites.IS_REMOVED + " " + Tables._Favorites.IS_REMOVED + "," +
					Tables.Favorites.ADDING_DATE + " " + Tables._Favorites.ADDING_DATE +
					")",
			"CREATE TABLE " + Tables.NOTIFICATION + "("
					+ Tables.Notification.ID + " " + Tables._Notification.ID + "," +
					Tables.Notification.TITLE + " " + Tables._Notification.TITLE + "," +
					Tables.Notification.DESCRIPTION + " " + Tables._Notification.DESCRIPTION + "," +
					Tables.Notification.TYPE + " " + Tables._Notification.TYPE + "," +
					Tables.Notification.PREVIEW + " " + Tables._Notification.PREVIEW + "," +
					Tables.Notification.IS_SHOWED + " " + Tables._Notification.IS_SHOWED + "," +
					Tables.Notification.OBJECT_ID + " " + Tables._Notification.OBJECT_ID + "," +
					Tables.Notification.IS_DEFAULT_ICON + " " + Tables._Notification.IS_DEFAULT_ICON + "," +
					Tables.Notification.PUSH_ID + " " + Tables._Notification.PUSH_ID +
					",UNIQUE (" +
					Tables.Notification.PUSH_ID + "," +
					Tables.Notification.OBJECT_ID +
					"))",
			"CREATE TABLE " + Tables.COMMENT + "("
					+ Tables.Comment.ID + " " + Tables._Comment.ID + "," +
					Tables.Comment.TEXT + " " + Tables._Comment.TEXT + "," +
					Tables.Comment.AUTHOR_NAME + " " + Tables._Comment.AUTHOR_NAME + "," +
					Tables.Comment.AUTHOR_PHOTO + " " + Tables._Comment.AUTHOR_PHOTO + "," +
					Tables.Comment.AUTHOR_SEX + " " + Tables._Comment.AUTHOR_SEX + "," +
					Tables.Comment.CREATED_AT + " " + Tables._Comment.CREATED_AT + "," +
					Tables.Comment.OBJECT_ID + " " + Tables._Comment.OBJECT_ID + "," +
					Tables.Comment.AUTHOR_SOCIAL + " " + Tables._Comment.AUTHOR_SOCIAL + "," +
					Tables.Comment.AUTHOR_HOMEPAGE + " " + Tables._Comment.AUTHOR_HOMEPAGE +
					")",
			"CREATE TABLE " + Tables.SEARCH + "("
					+ Tables.Banner.ID + " " + Tables._Banner.ID + "," +
					Tables.Banner.IDENTIFIER + " " + Tables._Banner.IDENTIFIER + "," +
					Tables.Banner.TITLE + " " + Tables._Banner.TITLE + "," +
					Tables.Banner.TYPE + " " + Tables._Banner.TYPE + "," +
					Tables.Banner.IS_MAIN_TAB + " " + Tables._Banner.IS_MAIN_TAB + "," +
					Tables.Banner.PUBLISHED_AT + " " + Tables._Banner.PUBLISHED_AT + "," +
					Tables.Banner.CREATED_AT + " " + Tables._Banner.CREATED_AT + "," +
					Tables.Banner.VIEWS + " " + Tables._Banner.VIEWS + "," +
					Tables.Banner.PREVIEW_URL + " " + Tables._Banner.PREVIEW_URL + "," +
					Tables.Banner.VIDEO_PERFORMER + " " + Tables._Banner.VIDEO_PERFORMER + "," +
					Tables.Banner.ARTIST_NAME_FIRST_LETTER + " " + Tables._Banner.ARTIST_NAME_FIRST_LETTER + "," +
					Tables.Banner.VIDEO_PATH + " " + Tables._Banner.VIDEO_PATH + "," +
					Tables.Banner.ARTIST_PROVENIENCE + " " + Tables._Banner.ARTIST_PROVENIENCE + "," +
					Tables.Banner.LIKES + " " + Tables._Banner.LIKES + "," +
					Tables.Search.SEARCH_QUERY + " " + Tables._Search.SEARCH_QUERY +
					")",
			"CREATE TABLE " + Tables.ADDITIONAL_BANNER + "("
					+ Tables.Banner.ID + " " + Tables._Banner.ID + "," +
					Tables.Banner.IDENTIFIER + " " + Tables._Banner.IDENTIFIER + "," +
					Tables.Banner.TITLE + " " + Tables._Banner.TITLE + "," +
					Tables.Banner.TYPE + " " + Tables._Banner.TYPE + "," +
					Tables.Banner.IS_MAIN_TAB + " " + Tables._Banner.IS_MAIN_TAB + "," +
					Tables.Banner.PUBLISHED_AT + " " + Tables._Banner.PUBLISHED_AT + "," +
					Tables.Banner.CREATED_AT + " " + Tables._Banner.CREATED_AT + "," +
					Tables.Banner.VIEWS + " " + Tables._Banner.VIEWS + "," +
					Tables.Banner.PREVIEW_URL + " " + Tables._Banner.PREVIEW_URL + "," +
					Tables.Banner.VIDEO_PERFORMER + " " + Tables._Banner.VIDEO_PERFORMER + "," +
					Tables.Banner.ARTIST_NAME_FIRST_LETTER + " " + Tables._Banner.ARTIST_NAME_FIRST_LETTER + "," +
					Tables.Banner.VIDEO_PATH + " " + Tables._Banner.VIDEO_PATH + "," +
					Tables.Banner.ARTIST_PROVENIENCE + " " + Tables._Banner.ARTIST_PROVENIENCE + "," +
					Tables.Banner.LIKES + " " + Tables._Banner.LIKES + "," +
					Tables.AdditionalBanner.PARENT_OBJECT_ID + " " + Tables._AdditionalBanner.PARENT_OBJECT_ID +
					")",
			"CREATE TABLE " + Tables.MAIN_TAB_BANNER + "("
					+ Tables.MainTabBanner.ID + " " + Tables._MainTabBanner.ID + "," +
					Tables.MainTabBanner.IDENTIFIER + " " + Tables._MainTabBanner.IDENTIFIER + "," +
					Tables.MainTabBanner.BANNER_ID + " " + Tables._MainTabBanner.BANNER_ID + "," +
					Tables.MainTabBanner.TITLE + " " + Tables._MainTabBanner.TITLE + "," +
					Tables.MainTabBanner.DESCRIPTION + " " + Tables._MainTabBanner.DESCRIPTION + "," +
					Tables.MainTabBanner.SIZE_TYPE + " " + Tables._MainTabBanner.SIZE_TYPE + "," +
					Tables.MainTabBanner.IS_MAIN + " " + Tables._MainTabBanner.IS_MAIN + "," +
					Tables.MainTabBanner.LOGO_TYPE + " " + Tables._MainTabBanner.LOGO_TYPE + "," +
					Tables.MainTabBanner.EXTERNAL_LINK + " " + Tables._MainTabBanner.EXTERNAL_LINK + "," +
					Tables.MainTabBanner.GROUP_BANNERS + " " + Tables._MainTabBanner.GROUP_BANNERS + "," +
					Tables.MainTabBanner.GROUP_IDENTIFIER + " " + Tables._MainTabBanner.GROUP_IDENTIFIER + "," +
					Tables.MainTabBanner.PREVIEW + " " + Tables._MainTabBanner.PREVIEW +
					")",
			"CREATE TABLE " + Tables.BEEP + "("
					+ Tables.Beep.ID + " " + Tables._Beep.ID + "," +
					Tables.Beep.TITLE + " " + Tables._Beep.TITLE + "," +
					Tables.Beep.PHONE + " " + Tables._Beep.PHONE + "," +
					Tables.Beep.CODE + " " + Tables._Beep.CODE +
					")",
			"CREATE TABLE " + Tables.GENRE + "("
					+ Tables.Genre.ID + " " + Tables._Genre.ID + "," +
					Tables.Genre.TITLE + " " + Tables._Genre.TITLE +
					")",
			"CREATE TABLE " + Tables.ARTIST_GENRE + "("
					+ Tables.ArtistGenre.ID + " " + Tables._ArtistGenre.ID + "," +
					Tables.ArtistGenre.ARTIST_ID + " " + Tables._ArtistGenre.ARTIST_ID + "," +
					Tables.ArtistGenre.GENRE_ID + " " + Tables._ArtistGenre.GENRE_ID +
					")",
			"CREATE TABLE " + Tables.ARTIST_DISC + "("
					+ Tables.ArtistDisc.ID + " " + Tables._ArtistDisc.ID + "," +
					Tables.ArtistDisc.IDENTIFIER + " " + Tables._ArtistDisc.IDENTIFIER + "," +
					Tables.ArtistDisc.TITLE + " " + Tables._ArtistDisc.TITLE + "," +
					Tables.ArtistDisc.YEAR + " " + Tables._ArtistDisc.YEAR + "," +
					Tables.ArtistDisc.ARTIST_ID + " " + Tables._ArtistDisc.ARTIST_ID +
					")",
			"CREATE TABLE " + Tables.CHAT_MESSAGE + "("
					+ Tables.ChatMessage.ID + " " + Tables._ChatMessage.ID + "," +
					Tables.ChatMessage.AUTHOR_NAME + " " + Tables._ChatMessage.AUTHOR_NAME + "," +
					Tables.ChatMessage.MESSAGE + " " + Tables._ChatMessage.MESSAGE + "," +
					Tables.ChatMessage.DATE + " " + Tables._ChatMessage.DATE + "," +
					Tables.ChatMessage.AUTHOR_ID + " " + Tables._ChatMessage.AUTHOR_ID + "," +
					Tables.ChatMessage.AUTHOR_PHOTO + " " + Tables._ChatMessage.AUTHOR_PHOTO + "," +
					Tables.ChatMessage.AUTHOR_SOCIAL + " " + Tables._ChatMessage.AUTHOR_SOCIAL + "," +
					Tables.ChatMessage.AUTHOR_HOMEPAGE + " " + Tables._ChatMessage.AUTHOR_HOMEPAGE +
					")",
			"CREATE TABLE " + Tables.PROGRAMM + "("
					+ Tables.Programm.ID + " " + Tables._Programm.ID + "," +
					Tables.Programm.START_TIME + " " + Tables._Programm.START_TIME + "," +
					Tables.Programm.DURATION + " " + Tables._Programm.DURATION + "," +
					Tables.Programm.DATE + " " + Tables._Programm.DATE + "," +
					Tables.Programm.TITLE + " " + Tables._Programm.TITLE + "," +
					Tables.Programm.AD_URL + " " + Tables._Programm.AD_URL + "," +
					Tables.Programm.START_TIMESTAMP + " " + Tables._Programm.START_TIMESTAMP +
					")",

			"CREATE VIEW IF NOT EXISTS " + Tables.MAIN_BANNERS + " AS SELECT" +
					" tb.*, " +
					"b1." + Tables.Banner.IDENTIFIER + " as b1_" + Tables.Banner.IDENTIFIER + ", " +
					"b1." + Tables.Banner.TITLE + " as b1_" + Tables.Banner.TITLE + ", " +
					"b1." + Tables.Banner.TYPE + " as b1_" + Tables.Banner.TYPE + ", " +
					"b1." + Tables.Banner.PREVIEW_URL + " as b1_" + Tables.Banner.PREVIEW_URL + ", " +
					"b1." + Tables.Banner.VIDEO_PERFORMER + " as b1_" + Tables.Banner.VIDEO_PERFORMER +
					" FROM " + Tables.MAIN_TAB_BANNER + " AS tb" +
					" LEFT JOIN " + Tables.BANNER + " as b1 ON (" +
					"b1." + Tables.Banner.IDENTIFIER + "=" + "tb." + Tables.MainTabBanner.BANNER_ID + " AND " +
					"b1." + Tables.Banner.IS_MAIN_TAB + "=1)" +

					" WHERE (" + "tb." + Tables.MainTabBanner.IS_MAIN + "=1)",

			"CREATE VIEW IF NOT EXISTS " + Tables.MAIN_TAB_BANNERS + " AS SELECT" +

					" tb.*," +

					" (SELECT min(" + Tables.MainTabBanner.IDENTIFIER + ") from " + Tables.MAIN_TAB_BANNER +
					" WHERE tb." + Tables.MainTabBanner.IDENTIFIER + "=" + Tables.MAIN_TAB_BANNER + "." + Tables.MainTabBanner.GROUP_IDENTIFIER + ") AS id1,"+
					" (SELECT max(" + Tables.MainTabBanner.IDENTIFIER + ") from " + Tables.MAIN_TAB_BANNER +
					" WHERE tb." + Tables.MainTabBanner.IDENTIFIER + "=" + Tables.MAIN_TAB_BANNER + "." + Tables.MainTabBanner.GROUP_IDENTIFIER + ") AS id2," +
			" " +
					"tb1." + Tables.MainTabBanner.IDENTIFIER + " as tb1_id, " +
					"tb1." + Tables.MainTabBanner.BANNER_ID + " as tb1_" + Tables.MainTabBanner.BANNER_ID + ", " +
					"tb1." + Tables.MainTabBanner.TITLE + " as tb1_" + Tables.MainTabBanner.TITLE + ", " +
					"tb1." + Tables.MainTabBanner.DESCRIPTION + " as tb1_" + Tables.MainTabBanner.DESCRIPTION + ", " +
					"tb1." + Tables.MainTabBanner.SIZE_TYPE + " as tb1_" + Tables.MainTabBanner.SIZE_TYPE + ", " +
					"tb1." + Tables.MainTabBanner.LOGO_TYPE + " as tb1_" + Tables.MainTabBanner.LOGO_TYPE + ", " +
					"tb1." + Tables.MainTabBanner.PREVIEW + " as tb1_" + Tables.MainTabBanner.PREVIEW + ", " +
					"tb1." + Tables.MainTabBanner.EXTERNAL_LINK + " as tb1_" + Tables.MainTabBanner.EXTERNAL_LINK + "," +
			" " +
					"b1." + Tables.Banner.IDENTIFIER + " as b1_" + Tables.Banner.IDENTIFIER + ", " +
					"b1." + Tables.Banner.TITLE + " as b1_" + Tables.Banner.TITLE + ", " +
					"b1." + Tables.Banner.TYPE + " as b1_" + Tables.Banner.TYPE + ", " +
					"b1." + Tables.Banner.PREVIEW_URL + " as b1_" + Tables.Banner.PREVIEW_URL + ", " +
					"b1." + Tables.Banner.VIDEO_PERFORMER + " as b1_" + Tables.Banner.VIDEO_PERFORMER + "," +
			" " +
					"tb2." + Tables.MainTabBanner.IDENTIFIER + " as tb2_id, " +
					"tb2." + Tables.MainTabBanner.BANNER_ID + " as tb2_" + Tables.MainTabBanner.BANNER_ID + ", " +
					"tb2." + Tables.MainTabBanner.TITLE + " as tb2_" + Tables.MainTabBanner.TITLE + ", " +
					"tb2." + Tables.MainTabBanner.DESCRIPTION + " as tb2_" + Tables.MainTabBanner.DESCRIPTION + ", " +
					"tb2." + Tables.MainTabBanner.SIZE_TYPE + " as tb2_" + Tables.MainTabBanner.SIZE_TYPE + ", " +
					"tb2." + Tables.MainTabBanner.LOGO_TYPE + " as tb2_" + Tables.MainTabBanner.LOGO_TYPE + ", " +
					"tb2." + Tables.MainTabBanner.PREVIEW + " as tb2_" + Tables.MainTabBanner.PREVIEW + ", " +
					"tb2." + Tables.MainTabBanner.EXTERNAL_LINK + " as tb2_" + Tables.MainTabBanner.EXTERNAL_LINK + "," +
			" " +
					"b2." + Tables.Banner.IDENTIFIER + " as b2_" + Tables.Banner.IDENTIFIER + ", " +
					"b2." + Tables.Banner.TITLE + " as b2_" + Tables.Banner.TITLE + ", " +
					"b2." + Tables.Banner.TYPE + " as b2_" + Tables.Banner.TYPE + ", " +
					"b2." + Tables.Banner.PREVIEW_URL + " as b2_" + Tables.Banner.PREVIEW_URL + ", " +
					"b2." + Tables.Banner.VIDEO_PERFORMER + " as b2_" + Tables.Banner.VIDEO_PERFORMER +
			" " +
					"FROM " + Tables.MAIN_TAB_BANNER + " AS tb " +
					"LEFT JOIN " + Tables.MAIN_TAB_BANNER + " AS tb1 ON tb1.m_id=id1 " +
					"LEFT JOIN " + Tables.BANNER + " as b1 ON (ifnull(tb1.banner_identifier, tb.banner_identifier)=b1." + Tables.Banner.IDENTIFIER + " AND b1." + Tables.Banner.IS_MAIN_TAB + "=1) " +
					"LEFT JOIN " + Tables.MAIN_TAB_BANNER + " AS tb2 ON (tb2.m_id=id2 AND tb2.m_id > tb1.m_id) " +
					"LEFT JOIN " + Tables.BANNER + " as b2 ON (b2." + Tables.Banner.IDENTIFIER + "=tb2." + Tables.MainTabBanner.BANNER_ID + " AND b2." + Tables.Banner.IS_MAIN_TAB + "=1) " +
					"WHERE (" + "tb." + Tables.MainTabBanner.IS_MAIN + "=0 AND tb." + Tables.MainTabBanner.GROUP_IDENTIFIER + "=-100)",

			"CREATE VIEW IF NOT EXISTS " + Tables.VIDEO_BANNERS +
					" AS SELECT * FROM " + Tables.BANNER +
					" WHERE (" + Tables.Banner.IS_MAIN_TAB + " =0 AND " + Tables.Banner.TYPE + "=" + BannerType.VIDEO + ")",
			"CREATE VIEW IF NOT EXISTS " + Tables.NEWS_BANNERS +
					" AS SELECT * FROM " + Tables.BANNER +
					" WHERE (" + Tables.Banner.IS_MAIN_TAB + " =0 AND " + Tables.Banner.TYPE + "=" + BannerType.NEWS + ")",
			"CREATE VIEW IF NOT EXISTS " + Tables.BIOGRAPHY_BANNERS +
					" AS SELECT * FROM " + Tables.BANNER +
					" WHERE (" + Tables.Banner.IS_MAIN_TAB + " =0 AND " + Tables.Banner.TYPE + "=" + BannerType.BIOGRAPHY + ")",
			"CREATE INDEX idx_banner_identifier ON " + Tables.BANNER + "(" + Tables.Banner.IDENTIFIER + ")",
			"CREATE INDEX idx_banner_is_main_tab ON " + Tables.BANNER + "(" + Tables.Banner.IS_MAIN_TAB + ")",
			"CREATE INDEX idx_banner_type ON " + Tables.BANNER + "(" + Tables.Banner.TYPE + ")",
			"CREATE INDEX idx_comment_object_id ON " + Tables.COMMENT + "(" + Tables.Comment.OBJECT_ID + ")",
			"CREATE INDEX idx_additional_banner_parent_id ON " + Tables.ADDITIONAL_BANNER + "(" + Tables.AdditionalBanner.PARENT_OBJECT_ID + ")",
	};

	/**
	 * Drops every table and view that PATCH_CREATE_ALL makes, using IF EXISTS so that a partial
	 * schema can still be dropped without errors. Indexes are not listed because SQLite removes an
	 * index together with its table.
	 */
	private static final String[] PATCH_DROP_ALL = {
			"DROP TABLE IF EXISTS " + Tables.BANNER,
			"DROP TABLE IF EXISTS " + Tables.FAVORITES,
			"DROP TABLE IF EXISTS " + Tables.NOTIFICATION,
			"DROP TABLE IF EXISTS " + Tables.COMMENT,
			"DROP TABLE IF EXISTS " + Tables.SEARCH,
			"DROP TABLE IF EXISTS " + Tables.ADDITIONAL_BANNER,
			"DROP TABLE IF EXISTS " + Tables.MAIN_TAB_BANNER,
			"DROP TABLE IF EXISTS " + Tables.BEEP,
			"DROP TABLE IF EXISTS " + Tables.GENRE,
			"DROP TABLE IF EXISTS " + Tables.ARTIST_GENRE,
			"DROP TABLE IF EXISTS " + Tables.ARTIST_DISC,
			"DROP TABLE IF EXISTS " + Tables.CHAT_MESSAGE,
			"DROP TABLE IF EXISTS " + Tables.PROGRAMM,
			"DROP VIEW IF EXISTS " + Tables.MAIN_TAB_BANNERS,
			"DROP VIEW IF EXISTS " + Tables.MAIN_BANNERS,
			"DROP VIEW IF EXISTS " + Tables.VIDEO_BANNERS,
			"DROP VIEW IF EXISTS " + Tables.NEWS_BANNERS,
			"DROP VIEW IF EXISTS " + Tables.BIOGRAPHY_BANNERS
	};

	/**
	 * Attaches a fresh ':memory:' database as tempdb and creates banner and main_tab_banner there,
	 * with the same columns as the main tables but without banner's UNIQUE constraint. The
	 * attached database lasts only as long as the connection that ran the ATTACH, so its rows
	 * disappear when that connection closes. Running the array twice on one connection fails,
	 * because the alias is then already in use.
	 */
	private static final String[] PATCH_ATTACH_TEMP = {
			"ATTACH DATABASE ':memory:' AS " + TEMP_DB,
			"CREATE TABLE " + Tables.BANNER_TEMP + "(" +
					Tables.Banner.ID + " " + Tables._Banner.ID + "," +
					Tables.Banner.IDENTIFIER + " " + Tables._Banner.IDENTIFIER + "," +
					Tables.Banner.TITLE + " " + Tables._Banner.TITLE + "," +
					Tables.Banner.TYPE + " " + Tables._Banner.TYPE + "," +
					Tables.Banner.IS_MAIN_TAB + " " + Tables._Banner.IS_MAIN_TAB + "," +
					Tables.Banner.PUBLISHED_AT + " " + Tables._Banner.PUBLISHED_AT + "," +
					Tables.Banner.CREATED_AT + " " + Tables._Banner.CREATED_AT + "," +
					Tables.Banner.VIEWS + " " + Tables._Banner.VIEWS + "," +
					Tables.Banner.PREVIEW_URL + " " + Tables._Banner.PREVIEW_URL + "," +
					Tables.Banner.VIDEO_PERFORMER + " " + Tables._Banner.VIDEO_PERFORMER + "," +
					Tables.Banner.ARTIST_NAME_FIRST_LETTER + " " + Tables._Banner.ARTIST_NAME_FIRST_LETTER + "," +
					Tables.Banner.VIDEO_PATH + " " + Tables._Banner.VIDEO_PATH + "," +
					Tables.Banner.ARTIST_PROVENIENCE + " " + Tables._Banner.ARTIST_PROVENIENCE + "," +
					Tables.Banner.LIKES + " " + Tables._Banner.LIKES +
					")",
			"CREATE TABLE " + Tables.MAIN_TAB_BANNER_TEMP + "(" +
					Tables.MainTabBanner.ID + " " + Tables._MainTabBanner.ID + "," +
					Tables.MainTabBanner.IDENTIFIER + " " + Tables._MainTabBanner.IDENTIFIER + "," +
					Tables.MainTabBanner.BANNER_ID + " " + Tables._MainTabBanner.BANNER_ID + "," +
					Tables.MainTabBanner.TITLE + " " + Tables._MainTabBanner.TITLE + "," +
					Tables.MainTabBanner.DESCRIPTION + " " + Tables._MainTabBanner.DESCRIPTION + "," +
					Tables.MainTabBanner.SIZE_TYPE + " " + Tables._MainTabBanner.SIZE_TYPE + "," +
					Tables.MainTabBanner.IS_MAIN + " " + Tables._MainTabBanner.IS_MAIN + "," +
					Tables.MainTabBanner.LOGO_TYPE + " " + Tables._MainTabBanner.LOGO_TYPE + "," +
					Tables.MainTabBanner.EXTERNAL_LINK + " " + Tables._MainTabBanner.EXTERNAL_LINK + "," +
					Tables.MainTabBanner.GROUP_BANNERS + " " + Tables._MainTabBanner.GROUP_BANNERS + "," +
					Tables.MainTabBanner.GROUP_IDENTIFIER + " " + Tables._MainTabBanner.GROUP_IDENTIFIER + "," +
					Tables.MainTabBanner.PREVIEW + " " + Tables._MainTabBanner.PREVIEW +
					")",
	};

	/**
	 * Rebuilds notification so that it carries UNIQUE(push_id, object_id). The new table is
	 * created as notification_temp, the old table is dropped, and the new one is renamed into
	 * place. This order is required because the rename needs the name notification to be free. No
	 * rows are copied across, so this upgrade discards every stored notification.
	 */
	public static final String[] PATCH_UPGRADE_1 = {
		"CREATE TABLE " + Tables.NOTIFICATION_TEMP + "("
				+ Tables.Notification.ID + " " + Tables._Notification.ID + "," +
				Tables.Notification.TITLE + " " + Tables._Notification.TITLE + "," +
				Tables.Notification.DESCRIPTION + " " + Tables._Notification.DESCRIPTION + "," +
				Tables.Notification.TYPE + " " + Tables._Notification.TYPE + "," +
				Tables.Notification.PREVIEW + " " + Tables._Notification.PREVIEW + "," +
				Tables.Notification.IS_SHOWED + " " + Tables._Notification.IS_SHOWED + "," +
				Tables.Notification.OBJECT_ID + " " + Tables._Notification.OBJECT_ID + "," +
				Tables.Notification.IS_DEFAULT_ICON + " " + Tables._Notification.IS_DEFAULT_ICON + "," +
				Tables.Notification.PUSH_ID + " " + Tables._Notification.PUSH_ID +
				",UNIQUE (" +
				Tables.Notification.PUSH_ID + "," +
				Tables.Notification.OBJECT_ID +
				"))",


		"DROP TABLE IF EXISTS " + Tables.NOTIFICATION,
		"ALTER TABLE " + Tables.NOTIFICATION_TEMP + " RENAME TO " + Tables.NOTIFICATION
	};




	/**
	 * Copies one banner row into favorites. SELECT * yields banner's fourteen columns, including
	 * its _id, and the two appended values set isRemoved to 0 and adding_date to the first
	 * parameter. Parameter 1 is therefore the adding time and parameter 2 the identifier, which is
	 * the order updateFavoritesState binds. LIMIT 1 keeps the copy to a single row when several
	 * banner rows share the identifier but differ in type or is_main_tab.
	 */
	private static final String SQL_INSERT_IN_FAVORITES =
			"INSERT OR REPLACE INTO " + Tables.FAVORITES + " SELECT *,0,? FROM " + Tables.BANNER + " WHERE " + Tables.Banner.IDENTIFIER + "=" +
					"? LIMIT 1";

	/**
	 * Copies a search result into favorites by naming banner's columns one by one, because search
	 * has an extra search_query column that SELECT * would also return. The leading NULL lets
	 * favorites assign a new _id, and the trailing 0 and ? set isRemoved and adding_date. There is
	 * no LIMIT, so every search row with the identifier is copied: the same banner found under two
	 * queries produces two favorites rows.
	 */
	private static final String SQL_INSERT_FROM_SEARCH_IN_FAVORITES =
			"INSERT OR REPLACE INTO " + Tables.FAVORITES + " SELECT " +
					"NULL," + Tables.Banner.IDENTIFIER + "," +
					Tables.Banner.TITLE + "," +
					Tables.Banner.TYPE + "," +
					Tables.Banner.IS_MAIN_TAB + "," +
					Tables.Banner.PUBLISHED_AT + "," +
					Tables.Banner.CREATED_AT + "," +
					Tables.Banner.VIEWS + "," +
					Tables.Banner.PREVIEW_URL + "," +
					Tables.Banner.VIDEO_PERFORMER + "," +
					Tables.Banner.ARTIST_NAME_FIRST_LETTER + "," +
					Tables.Banner.VIDEO_PATH + "," +
					Tables.Banner.ARTIST_PROVENIENCE + "," +
					Tables.Banner.LIKES +"," +
					"0,?" +
					" FROM " + Tables.SEARCH + " WHERE " + Tables.Banner.IDENTIFIER + "=?";

	/**
	 * Copies from additional_banner using BANNERS_SELECTION_FIELDS. That list starts with _id, so
	 * the favorites row takes the source row's _id. Because of OR REPLACE, a favorites row that
	 * already holds that _id is replaced rather than raising a conflict. The parameters are again
	 * the adding time followed by the identifier.
	 */
	private static final String SQL_INSERT_FROM_ADDITIONAL_IN_FAVORITES =
			"INSERT OR REPLACE INTO " + Tables.FAVORITES + " SELECT " +
					Tables.BANNERS_SELECTION_FIELDS + ",0,?" +
					" FROM " + Tables.ADDITIONAL_BANNER + " WHERE " + Tables.Banner.IDENTIFIER + "=?";

	/**
	 * Sets isRemoved on every favorites row with the given identifier. Parameter 1 is 0 to restore
	 * and 1 to mark as removed; parameter 2 is the identifier. Rows marked 1 stay in the table
	 * until clearMarkedFavorites deletes them.
	 */
	private static final String SQL_UPDATE_FAVORITE_REMOVED =
			"UPDATE " + Tables.FAVORITES + " SET " + Tables.Favorites.IS_REMOVED + "=?" + " WHERE " + Tables.Banner.IDENTIFIER + "=?";

	/**
	 * Positional insert into comment. The nine parameters fill all nine columns in table order,
	 * starting with an explicit _id, so a repeated comment id replaces the stored row through OR
	 * REPLACE.
	 */
	private static final String SQL_AUTHOR_COMMENT_INSERT =
			"INSERT OR REPLACE INTO " + Tables.COMMENT + " VALUES (?,?,?,? ,?,?,?,?, ?)";

	/**
	 * Same pattern for chat_message: the eight parameters cover every column including _id, so
	 * saving a message under an id that is already stored overwrites it.
	 */
	private static final String SQL_CHAT_MESSAGE_INSERT =
			"INSERT OR REPLACE INTO " + Tables.CHAT_MESSAGE + " VALUES (?,?,?,? ,?,?,?,?)";

	/**
	 * Inserts into banner with NULL as _id, so a fresh autoincrement key is assigned. The thirteen
	 * parameters follow the column order identifier, title, type, is_main_tab, published_at,
	 * created_at, view, src, video_performer, artist_name_first_letter, video_path,
	 * artist_provenience, likes. When a row matches an existing one on identifier, type and
	 * is_main_tab, OR REPLACE deletes the old row and inserts the new one, which then gets a new
	 * _id.
	 */
	private static final String SQL_BANNER_INSERT =
			"INSERT OR REPLACE INTO " + Tables.BANNER + " VALUES (NULL,?,?,?,? ,?,?,?,? ,?,?,?,? ,?)";

	/**
	 * Plain insert into search, using the same thirteen banner positions with search_query at
	 * position 14. search has no unique constraint, so repeated calls add duplicate rows until
	 * clearSearchBanners empties the table.
	 */
	private static final String SQL_SEARCH_BANNER_INSERT =
			"INSERT INTO " + Tables.SEARCH + " VALUES (NULL,?,?,?,? ,?,?,?,? ,?,?,?,? ,?,?)";

	/**
	 * Plain insert into main_tab_banner: NULL for _id, then eleven parameters for m_id,
	 * banner_identifier, title, description, size_type, is_main, logo_type, external_link,
	 * group_banners, group_identifier and preview, in that order.
	 */
	private static final String SQL_MAIN_TAB_BANNER_INSERT =
			"INSERT INTO " + Tables.MAIN_TAB_BANNER + " VALUES (NULL,?,?,?,? ,?,?,?,? ,?,?,?)";

	/**
	 * Links an artist to a genre. _id is generated, and no constraint stops the same artist and
	 * genre pair from being stored twice.
	 */
	private static final String SQL_ARTIST_GENRE_INSERT = "INSERT INTO " + Tables.ARTIST_GENRE + " VALUES (NULL,?,?)";

	/**
	 * Writes a genre row with an explicit id. OR IGNORE keeps the first stored title when the same
	 * genre id arrives again, so insertArtistGenre can call it for every link without hitting a
	 * key conflict.
	 */
	private static final String SQL_GENRE_INSERT = "INSERT OR IGNORE INTO " + Tables.GENRE + " VALUES (?,?)";

	/**
	 * Disc row with a generated _id and four parameters: identifier, title, year and artist_id.
	 */
	private static final String SQL_ARTIST_DISC_INSERT = "INSERT INTO " + Tables.ARTIST_DISC + " VALUES (NULL,?,?,?,?)";

	/**
	 * Insert into additional_banner: the thirteen banner positions plus parent_id at position 14.
	 * parent_id has its own index in PATCH_CREATE_ALL.
	 */
	private static final String SQL_ADDITIONAL_BANNER_INSERT =
			"INSERT INTO " + Tables.ADDITIONAL_BANNER + " VALUES (NULL,?,?,?,? ,?,?,?,? ,?,?,?,? ,?,?)";

	/**
	 * Programme slot with a generated _id. The parameters are start_time, duration, date, title,
	 * ad_url and start_timestamp; every column except title and ad_url is NOT NULL.
	 */
	private static final String SQL_PROGRAMM_INSERT = "INSERT INTO " + Tables.PROGRAMM + " VALUES (NULL,?,?,? ,?,?,?)";

	/**
	 * Hands the helper and the read-only flag to the base connection. No statements are compiled
	 * here; that happens in init().
	 */
	public EPDatabaseConnection(SQLiteOpenHelper helper, boolean readonly) {
		super(helper, readonly);
	}

	/**
	 * Builds a DELETE with no WHERE clause, so the named table is emptied while its schema stays.
	 * The name is concatenated unquoted, so it must be a valid table name such as a Tables
	 * constant, including schema-qualified ones like tempdb.banner.
	 */
	private String clearTableSql(String dbTableName) {
		return "DELETE FROM " + dbTableName;
	}

	/**
	 * Holds the table names and, for each table, two parallel interfaces: the plain one gives the
	 * column names and the underscore one gives the SQL type and constraints of the same field.
	 * Every column definition here is built as Name.X + " " + _Name.X. Adding a column therefore
	 * means adding it to both interfaces and to every CREATE string and positional insert that
	 * covers that table.
	 */
	static public class Tables {
		/**
		 * Comma-separated banner column names in table order, starting with _id. It is the SELECT
		 * list used when additional banners are copied into favorites, so its order must match the
		 * first fourteen columns of favorites.
		 */
		private static final String BANNERS_SELECTION_FIELDS =
				Tables.Banner.ID + "," +
						Tables.Banner.IDENTIFIER + "," +
						Tables.Banner.TITLE + "," +
						Tables.Banner.TYPE + "," +
						Tables.Banner.IS_MAIN_TAB + "," +
						Tables.Banner.PUBLISHED_AT + "," +
						Tables.Banner.CREATED_AT + "," +
						Tables.Banner.VIEWS + "," +
						Tables.Banner.PREVIEW_URL + "," +
						Tables.Banner.VIDEO_PERFORMER + "," +
						Tables.Banner.ARTIST_NAME_FIRST_LETTER + "," +
						Tables.Banner.VIDEO_PATH + "," +
						Tables.Banner.ARTIST_PROVENIENCE + "," +
						Tables.Banner.LIKES;

		/**
		 * Physical table names used by the CREATE, DROP and DELETE statements and by the updater's
		 * helper calls.
		 */
		public static final String BANNER = "banner";
		public static final String FAVORITES = "favorites";
		public static final String COMMENT = "comment";
		public static final String SEARCH = "search";
		public static final String ADDITIONAL_BANNER = "additional_banner";
		public static final String MAIN_TAB_BANNER = "main_tab_banner";
		public static final String NOTIFICATION = "notification";
		/**
		 * Target of the rebuild in PATCH_UPGRADE_1. It exists only between that patch's CREATE and
		 * its final RENAME.
		 */
		public static final String NOTIFICATION_TEMP = "notification_temp";
		public static final String BEEP = "beep";
		public static final String GENRE = "genre";
		public static final String ARTIST_GENRE = "artist_genre";
		public static final String ARTIST_DISC = "artist_disc";
		public static final String CHAT_MESSAGE = "chat_message";
		public static final String PROGRAMM = "programm";

		/**
		 * Schema-qualified names inside the attached in-memory database, for example
		 * tempdb.banner. They resolve only after PATCH_ATTACH_TEMP has attached tempdb on the same
		 * connection.
		 */
		public static final String BANNER_TEMP = TEMP_DB + "." + BANNER;
		public static final String FAVORITES_TEMP = TEMP_DB + "." + FAVORITES;
		public static final String MAIN_TAB_BANNER_TEMP = TEMP_DB + "." + MAIN_TAB_BANNER;

		/**
		 * View over main-tab rows with is_main=0 and group_identifier -100. For each such row, id1
		 * and id2 are the smallest and largest m_id among rows whose group_identifier equals its
		 * m_id, and tb1 and tb2 are those rows; tb2 is joined only when its m_id is greater than
		 * tb1's. Example: row 10 with rows 11 and 12 pointing at it gives tb1=11 and tb2=12, while
		 * with row 11 alone id1=id2=11 and tb2 is NULL. b1 is the main-tab banner of tb1, or of
		 * the row itself through ifnull, and b2 is the banner of tb2.
		 */
		public static final String MAIN_TAB_BANNERS = "view_main_tab_banners";
		/**
		 * View of main_tab_banner rows flagged is_main=1, joined to the banner row whose
		 * identifier equals their banner_identifier and whose is_main_tab is 1. The banner fields
		 * come back with a b1_ prefix and are NULL when no such banner exists, because the join is
		 * a LEFT JOIN.
		 */
		public static final String MAIN_BANNERS = "view_main_banners";
		/**
		 * These three views select banner rows with is_main_tab 0 and a type of VIDEO, NEWS or
		 * BIOGRAPHY respectively, which are the values 1, 2 and 3 from BannerType.
		 */
		public static final String VIDEO_BANNERS = "view_video_banners";
		public static final String NEWS_BANNERS = "view_news_banners";
		public static final String BIOGRAPHY_BANNERS = "view_biography_banners";

		/**
		 * Banner column definitions in table order: the same name and type pairs that each
		 * banner-shaped CREATE TABLE spells out.
		 */
		private static final String BANNERS_FIELDS = Tables.Banner.ID + " " + Tables._Banner.ID + "," +
				Tables.Banner.IDENTIFIER + " " + Tables._Banner.IDENTIFIER + "," +
				Tables.Banner.TITLE + " " + Tables._Banner.TITLE + "," +
				Tables.Banner.TYPE + " " + Tables._Banner.TYPE + "," +
				Tables.Banner.IS_MAIN_TAB + " " + Tables._Banner.IS_MAIN_TAB + "," +
				Tables.Banner.PUBLISHED_AT + " " + Tables._Banner.PUBLISHED_AT + "," +
				Tables.Banner.CREATED_AT + " " + Tables._Banner.CREATED_AT + "," +
				Tables.Banner.VIEWS + " " + Tables._Banner.VIEWS + "," +
				Tables.Banner.PREVIEW_URL + " " + Tables._Banner.PREVIEW_URL + "," +
				Tables.Banner.VIDEO_PERFORMER + " " + Tables._Banner.VIDEO_PERFORMER + "," +
				Tables.Banner.ARTIST_NAME_FIRST_LETTER + " " + Tables._Banner.ARTIST_NAME_FIRST_LETTER + "," +
				Tables.Banner.VIDEO_PATH + " " + Tables._Banner.VIDEO_PATH + "," +
				Tables.Banner.ARTIST_PROVENIENCE + " " + Tables._Banner.ARTIST_PROVENIENCE + "," +
				Tables.Banner.LIKES + " " + Tables._Banner.LIKES;

		/**
		 * Column definitions for main_tab_banner, in the same order as its CREATE TABLE and its
		 * positional insert.
		 */
		private static final String MAIN_TAB_BANNER_FIELDS = Tables.MainTabBanner.ID + " " + Tables._MainTabBanner.ID + "," +
				Tables.MainTabBanner.IDENTIFIER + " " + Tables._MainTabBanner.IDENTIFIER + "," +
				Tables.MainTabBanner.BANNER_ID + " " + Tables._MainTabBanner.BANNER_ID + "," +
				Tables.MainTabBanner.TITLE + " " + Tables._MainTabBanner.TITLE + "," +
				Tables.MainTabBanner.DESCRIPTION + " " + Tables._MainTabBanner.DESCRIPTION + "," +
				Tables.MainTabBanner.SIZE_TYPE + " " + Tables._MainTabBanner.SIZE_TYPE + "," +
				Tables.MainTabBanner.IS_MAIN + " " + Tables._MainTabBanner.IS_MAIN + "," +
				Tables.MainTabBanner.LOGO_TYPE + " " + Tables._MainTabBanner.LOGO_TYPE + "," +
				Tables.MainTabBanner.EXTERNAL_LINK + " " + Tables._MainTabBanner.EXTERNAL_LINK + "," +
				Tables.MainTabBanner.GROUP_BANNERS + " " + Tables._MainTabBanner.GROUP_BANNERS + "," +
				Tables.MainTabBanner.GROUP_IDENTIFIER + " " + Tables._MainTabBanner.GROUP_IDENTIFIER + "," +
				Tables.MainTabBanner.PREVIEW + " " + Tables._MainTabBanner.PREVIEW;


		/**
		 * Column definitions for comment in table order, matching its CREATE statement and the
		 * nine positions of SQL_AUTHOR_COMMENT_INSERT.
		 */
		public static final String COMMENT_FIELDS = Tables.Comment.ID + " " + Tables._Comment.ID + "," +
				Tables.Comment.TEXT + " " + Tables._Comment.TEXT + "," +
				Tables.Comment.AUTHOR_NAME + " " + Tables._Comment.AUTHOR_NAME + "," +
				Tables.Comment.AUTHOR_PHOTO + " " + Tables._Comment.AUTHOR_PHOTO + "," +
				Tables.Comment.AUTHOR_SEX + " " + Tables._Comment.AUTHOR_SEX + "," +
				Tables.Comment.CREATED_AT + " " + Tables._Comment.CREATED_AT + "," +
				Tables.Comment.OBJECT_ID + " " + Tables._Comment.OBJECT_ID + "," +
				Tables.Comment.AUTHOR_SOCIAL + " " + Tables._Comment.AUTHOR_SOCIAL + "," +
				Tables.Comment.AUTHOR_HOMEPAGE + " " + Tables._Comment.AUTHOR_HOMEPAGE;

		/**
		 * Column definitions for chat_message in table order, matching the eight positions of
		 * SQL_CHAT_MESSAGE_INSERT.
		 */
		public static final String CHAT_MESSAGE_FIELDS = Tables.ChatMessage.ID + " " + Tables._ChatMessage.ID + "," +
				Tables.ChatMessage.AUTHOR_NAME + " " + Tables._ChatMessage.AUTHOR_NAME + "," +
				Tables.ChatMessage.MESSAGE + " " + Tables._ChatMessage.MESSAGE + "," +
				Tables.ChatMessage.DATE + " " + Tables._ChatMessage.DATE + "," +
				Tables.ChatMessage.AUTHOR_ID + " " + Tables._ChatMessage.AUTHOR_ID + "," +
				Tables.ChatMessage.AUTHOR_PHOTO + " " + Tables._ChatMessage.AUTHOR_PHOTO + "," +
				Tables.ChatMessage.AUTHOR_SOCIAL + " " + Tables._ChatMessage.AUTHOR_SOCIAL + "," +
				Tables.ChatMessage.AUTHOR_HOMEPAGE + " " + Tables._ChatMessage.AUTHOR_HOMEPAGE;

		/**
		 * Column definitions for programm in table order, whose last six entries line up with the
		 * six parameters of SQL_PROGRAMM_INSERT.
		 */
		public static final String PROGRAMM_FIELDS = Tables.Programm.ID + " " + Tables._Programm.ID + "," +
				Tables.Programm.START_TIME + " " + Tables._Programm.START_TIME + "," +
				Tables.Programm.DURATION + " " + Tables._Programm.DURATION + "," +
				Tables.Programm.DATE + " " + Tables._Programm.DATE + "," +
				Tables.Programm.TITLE + " " + Tables._Programm.TITLE + "," +
				Tables.Programm.AD_URL + " " + Tables._Programm.AD_URL + "," +
				Tables.Programm.START_TIMESTAMP + " " + Tables._Programm.START_TIMESTAMP;

		/**
		 * Column names of banner, which favorites, search and additional_banner reuse. VIEWS maps
		 * to the column "view" and PREVIEW_URL to "src", so queries must go through these
		 * constants rather than the field names.
		 */
		public interface Banner {
			String ID = "_id";
			String IDENTIFIER = "identifier";
			String TITLE = "title";
			String TYPE = "type";
			String IS_MAIN_TAB = "is_main_tab";
			String PUBLISHED_AT = "published_at";
			String CREATED_AT = "created_at";
			String VIEWS = "view";
			String PREVIEW_URL = "src";
			String VIDEO_PERFORMER = "video_performer";
			String ARTIST_NAME_FIRST_LETTER = "artist_name_first_letter";
			String VIDEO_PATH = "video_path";
			String ARTIST_PROVENIENCE = "artist_provenience";
			String LIKES = "likes";
		}

		/**
		 * SQL types paired with Banner. The INTEGER DEFAULT 0 columns take their default only when
		 * an insert leaves them out, not when a statement binds NULL. Positions left unbound after
		 * clearBindings are bound as NULL, so they are stored as NULL.
		 */
		private interface _Banner {
			String ID = "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT";
			String IDENTIFIER = "INTEGER NOT NULL";
			String TITLE = "TEXT NULL";
			String TYPE = "INTEGER DEFAULT 0";
			String IS_MAIN_TAB = "INTEGER DEFAULT 0";
			String PUBLISHED_AT = "INTEGER DEFAULT 0";
			String CREATED_AT = "INTEGER DEFAULT 0";
			String VIEWS = "INTEGER DEFAULT 0";
			String PREVIEW_URL = "TEXT NULL";
			String VIDEO_PERFORMER = "TEXT NULL";
			String ARTIST_NAME_FIRST_LETTER = "TEXT NULL";
			String VIDEO_PATH = "TEXT NULL";
			String ARTIST_PROVENIENCE = "TEXT NULL";
			String LIKES = "INTEGER DEFAULT 0";
		}

		/**
		 * Programme types: every numeric column is NOT NULL, and only title and ad_url accept
		 * NULL.
		 */
		public interface _Programm {
			String ID = "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT";
			String START_TIME = "INTEGER NOT NULL";
			String DURATION = "INTEGER NOT NULL";
			String DATE = "INTEGER NOT NULL";
			String TITLE = "TEXT NULL";
			String AD_URL = "TEXT NULL";
			String START_TIMESTAMP = "INTEGER NOT NULL";
		}

		public interface Programm {
			String ID = "_id";
			String START_TIME = "start_time";
			String DURATION = "duration";
			String DATE = "date";
			String TITLE = "title";
			String AD_URL = "ad_url";
			String START_TIMESTAMP = "start_timestamp";
		}

		/**
		 * chat_message requires author_name, message, date and author_id, while author_social
		 * defaults to 1.
		 */
		public interface _ChatMessage {
			String ID = "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT";
			String AUTHOR_NAME = "TEXT NOT NULL";
			String MESSAGE = "TEXT NOT NULL";
			String DATE = "INTEGER NOT NULL";
			String AUTHOR_ID = "INTEGER NOT NULL";
			String AUTHOR_PHOTO = "TEXT NULL";
			String AUTHOR_SOCIAL = "INTEGER DEFAULT 1";
			String AUTHOR_HOMEPAGE = "TEXT NULL";
		}

		public interface ChatMessage {
			String ID = "_id";
			String AUTHOR_NAME = "author_name";
			String MESSAGE = "message";
			String DATE = "date";
			String AUTHOR_ID = "author_id";
			String AUTHOR_PHOTO = "author_photo";
			String AUTHOR_SOCIAL = "author_social";
			String AUTHOR_HOMEPAGE = "author_homepage";
		}

		/**
		 * Disc types: title and year are required, and identifier is a separate column from the
		 * generated _id.
		 */
		public interface _ArtistDisc {
			String ID = "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT";
			String IDENTIFIER = "INTEGER NOT NULL";
			String TITLE = "TEXT NOT NULL";
			String YEAR = "INTEGER NOT NULL";
			String ARTIST_ID = "INTEGER NOT NULL";
		}

		public interface ArtistDisc {
			String ID = "_id";
			String IDENTIFIER = "identifier";
			String TITLE = "title";
			String YEAR = "year";
			String ARTIST_ID = "artist_id";
		}

		/**
		 * Link rows between artists and genres. Both ids are required integers, and the schema
		 * declares no foreign-key clause for them.
		 */
		public interface _ArtistGenre {
			String ID = "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT";
			String ARTIST_ID = "INTEGER NOT NULL";
			String GENRE_ID = "INTEGER NOT NULL";
		}

		public interface ArtistGenre {
			String ID = "_id";
			String ARTIST_ID = "artist_id";
			String GENRE_ID = "genre_id";
		}

		/**
		 * _id is declared AUTOINCREMENT, but SQL_GENRE_INSERT supplies it explicitly, so genre ids
		 * come from the caller.
		 */
		public interface _Genre {
			String ID = "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT";
			String TITLE = "TEXT NOT NULL";
		}

		public interface Genre {
			String ID = "_id";
			String TITLE = "title";
		}

		/**
		 * beep has no compiled statement; insertBeep writes it through ContentValues with an
		 * explicit _id.
		 */
		public interface _Beep {
			String ID = "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT";
			String TITLE = "TEXT NOT NULL";
			String PHONE = "TEXT NOT NULL";
			String CODE = "INTEGER NOT NULL";
		}

		public interface Beep {
			String ID = "_id";
			String TITLE = "title";
			String PHONE = "phone";
			String CODE = "code";
		}

		/**
		 * search adds one required column, search_query, after the banner columns.
		 */
		private interface _Search {
			String SEARCH_QUERY = "TEXT NOT NULL";
		}

		public interface Search {
			String SEARCH_QUERY = "search_query";
		}

		/**
		 * favorites appends isRemoved and adding_date after the banner columns. Both default to 0,
		 * but every copy statement sets them explicitly.
		 */
		private interface _Favorites {
			String IS_REMOVED = "INTEGER DEFAULT 0";
			String ADDING_DATE = "INTEGER DEFAULT 0";
		}

		public interface Favorites {
			String IS_REMOVED = "isRemoved";
			String ADDING_DATE = "adding_date";
		}

		/**
		 * Notification types. object_id and push_id are required and form the UNIQUE pair in the
		 * CREATE strings, so each pair can be stored only once. is_showed defaults to 0 and is not
		 * written by insertNotification.
		 */
		public interface _Notification {
			String ID = "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT";
			String TITLE = "TEXT NULL";
			String DESCRIPTION = "TEXT NULL";
			String TYPE = "INTEGER DEFAULT 0";
			String PREVIEW = "TEXT NULL";
			String IS_SHOWED = "INTEGER DEFAULT 0";
			String OBJECT_ID = "INTEGER NOT NULL";
			String IS_DEFAULT_ICON = "INTEGER DEFAULT 0";
			String PUSH_ID = "INTEGER NOT NULL";
		}

		public interface Notification {
			String ID = "_id";
			String TITLE = "title";
			String DESCRIPTION = "description";
			String TYPE = "type";
			String PREVIEW = "preview";
			String IS_SHOWED = "is_showed";
			String OBJECT_ID = "object_id";
			String IS_DEFAULT_ICON = "is_default_icon";
			String PUSH_ID = "push_id";
		}

		/**
		 * Comment types: object_id is required and indexed, author_social defaults to 1, and
		 * author_sex defaults to 0, the same value as AUTHOR_SEX_UNDEFINED.
		 */
		public interface _Comment {
			String ID = "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT";
			String TEXT = "TEXT NULL";
			String AUTHOR_NAME = "TEXT NULL";
			String AUTHOR_PHOTO = "TEXT NULL";
			String AUTHOR_SEX = "INTEGER DEFAULT 0";
			String CREATED_AT = "INTEGER DEFAULT 0";
			String OBJECT_ID = "INTEGER NOT NULL";
			String AUTHOR_SOCIAL = "INTEGER DEFAULT 1";
			String AUTHOR_HOMEPAGE = "TEXT NULL";
		}

		public interface Comment {
			String ID = "_id";
			String TEXT = "text";
			String AUTHOR_NAME = "author_name";
			String AUTHOR_PHOTO = "author_photo";
			String AUTHOR_SEX = "author_sex";
			String CREATED_AT = "created_at";
			String OBJECT_ID = "object_id";
			String AUTHOR_SOCIAL = "author_social";
			String AUTHOR_HOMEPAGE = "author_homepage";
		}

		/**
		 * The extra column of additional_banner, filled from the parentBannerIdentifier argument
		 * of the additional-banner inserts.
		 */
		public interface _AdditionalBanner {
			String PARENT_OBJECT_ID = "INTEGER NOT NULL";
		}

		public interface AdditionalBanner {
			String PARENT_OBJECT_ID = "parent_id";
		}

		/**
		 * banner_identifier defaults to -100, the same number as NOT_VALID_LONG_VALUE. The
		 * positional insert does not fall back to that default: when the argument is the sentinel
		 * it leaves the position unbound, which stores NULL.
		 */
		public interface _MainTabBanner {
			String ID = "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT";
			String IDENTIFIER = "INTEGER NOT NULL";
			String BANNER_ID = "INTEGER DEFAULT -100";
			String TITLE = "TEXT NULL";
			String DESCRIPTION = "TEXT NULL";
			String SIZE_TYPE = "INTEGER DEFAULT 0";
			String IS_MAIN = "INTEGER DEFAULT 0";
			String LOGO_TYPE = "INTEGER DEFAULT 0";
			String EXTERNAL_LINK = "TEXT NULL";
			String GROUP_BANNERS = "TEXT NULL";
			String GROUP_IDENTIFIER = "INTEGER DEFAULT 0";
			String PREVIEW = "TEXT NULL";
		}

		/**
		 * Column names for main_tab_banner. IDENTIFIER maps to m_id, which the views compare with
		 * group_identifier, and BANNER_ID maps to banner_identifier, which is joined to
		 * banner.identifier.
		 */
		public interface MainTabBanner {
			String ID = "_id";
			String IDENTIFIER = "m_id";
			String BANNER_ID = "banner_identifier";
			String TITLE = "title";
			String DESCRIPTION = "description";
			String SIZE_TYPE = "size_type";
			String IS_MAIN = "is_main";
			String LOGO_TYPE = "logo_type";
			String EXTERNAL_LINK = "external_link";
			String GROUP_BANNERS = "group_banners";
			String GROUP_IDENTIFIER = "group_identifier";
			String PREVIEW = "preview";
		}
	}

	/**
	 * Shared codes. NOT_VALID_LONG_VALUE (-100) marks a numeric argument as absent: the insert
	 * methods then leave its position unbound, and updateBanner leaves the column out. The
	 * BANNER_SOURCE_TABLE_* codes choose the copy statement in updateFavoritesState.
	 */
	static public interface CONSTANT {
		String REQUEST_S = "fsa";
		long NOT_VALID_LONG_VALUE = -100;
		/**
		 * Author sex codes; 0 matches the default of the author_sex column.
		 */
		int AUTHOR_SEX_UNDEFINED = 0;
		int AUTHOR_SEX_MALE = 1;
		int AUTHOR_SEX_FEMALE = 2;
		int BANNER_SOURCE_TABLE_BANNER = 1;
		int BANNER_SOURCE_TABLE_SEARCH = 2;
		int BANNER_SOURCE_TABLE_ADDITIONAL = 3;
		int BANNER_SOURCE_TABLE_FAVORITES = 4;
	}

	/**
	 * Type codes compared with banner.type; the three banner views filter on VIDEO, NEWS and
	 * BIOGRAPHY.
	 */
	static public interface BannerType {
		int UNDEFINED = 0;
		int VIDEO = 1;
		int NEWS = 2;
		int BIOGRAPHY = 3;
	}

	/**
	 * Size codes; UNDEFINED (0) equals the default of the size_type column.
	 */
	static public interface BannerSizeType {
		int UNDEFINED = 0;
		int BIG_RECT = 1;
		int BIG_QUAD = 2;
		int LITTLE = 3;
		int LITTLE_GROUP = 4;
	}

	/**
	 * Logo codes; UNDEFINED (0) equals the default of the logo_type column.
	 */
	static public interface BannerLogoType {
		int UNDEFINED = 0;
		int HIT = 1;
		int NEWS = 2;
		int PREMIERE = 3;
	}

	/**
	 * Compiled statements. This stays null until init() runs on a ready connection, and the
	 * updater methods that use it dereference it without a check.
	 */
	private Statements mStatements = null;
	/**
	 * One updater for the whole life of the connection. getUpdater returns this same instance, so
	 * its synchronized favourite methods all lock one object.
	 */
	private DatabaseUpdater mDatabaseUpdater = new DatabaseUpdater();

	/**
	 * Holds one compiled statement per SQL string. A statement keeps its bindings between
	 * executions, so methods that bind only some positions call clearBindings first, while methods
	 * that bind every position can skip it.
	 */
	private class Statements {
		SQLiteStatement mBannerInsert = null;
		SQLiteStatement mSearchBannerInsert = null;
		SQLiteStatement mFavoritesBannerInsert = null;
		SQLiteStatement mFavoritesSearchBannerInsert = null;
		SQLiteStatement mFavoritesAdditionalBannerInsert = null;
		SQLiteStatement mFavoritesUpdateRemovedStatus = null;
		SQLiteStatement mCommentInsert = null;
		SQLiteStatement mAdditionalBannerInsert = null;
		SQLiteStatement mMainTabBannerInsert = null;
		SQLiteStatement mGenreInsert = null;
		SQLiteStatement mArtistGenreInsert = null;
		SQLiteStatement mDiscInsert = null;
		SQLiteStatement mChatMessageInsert = null;
		SQLiteStatement mProgrammInsert = null;

		/**
		 * Compiles each statement against mDatabase. Compilation fails if a referenced table such
		 * as favorites or search is missing, so the schema has to exist before this runs.
		 */
		void init() {
			assert mDatabase != null;
			mBannerInsert = mDatabase.compileStatement(SQL_BANNER_INSERT);
			mSearchBannerInsert = mDatabase.compileStatement(SQL_SEARCH_BANNER_INSERT);
			mFavoritesBannerInsert = mDatabase.compileStatement(SQL_INSERT_IN_FAVORITES);
			mFavoritesSearchBannerInsert = mDatabase.compileStatement(SQL_INSERT_FROM_SEARCH_IN_FAVORITES);
			mFavoritesAdditionalBannerInsert = mDatabase.compileStatement(SQL_INSERT_FROM_ADDITIONAL_IN_FAVORITES);
			mFavoritesUpdateRemovedStatus = mDatabase.compileStatement(SQL_UPDATE_FAVORITE_REMOVED);
			mCommentInsert = mDatabase.compileStatement(SQL_AUTHOR_COMMENT_INSERT);
			mAdditionalBannerInsert = mDatabase.compileStatement(SQL_ADDITIONAL_BANNER_INSERT);
			mMainTabBannerInsert = mDatabase.compileStatement(SQL_MAIN_TAB_BANNER_INSERT);
			mGenreInsert = mDatabase.compileStatement(SQL_GENRE_INSERT);
			mArtistGenreInsert = mDatabase.compileStatement(SQL_ARTIST_GENRE_INSERT);
			mDiscInsert = mDatabase.compileStatement(SQL_ARTIST_DISC_INSERT);
			mChatMessageInsert = mDatabase.compileStatement(SQL_CHAT_MESSAGE_INSERT);
			mProgrammInsert = mDatabase.compileStatement(SQL_PROGRAMM_INSERT);
		}
	}

	/**
	 * Static entry point that runs PATCH_CREATE_ALL on a database supplied by the caller; it needs
	 * no instance and no compiled statements.
	 */
	public static void createDatabase(SQLiteDatabase db) {
		DatabaseConnection.execPatch(db, PATCH_CREATE_ALL);
	}

	@Override
	public void tempClear() {
		// Empties only tempdb.banner and leaves the temp copy of main_tab_banner untouched. The
		// call fails if tempdb has not been attached on this connection.
		clearTable(Tables.BANNER_TEMP);
	}

	@Override
	public void clearTable(String dbTableName) {
		// Runs the DELETE directly on mDatabase with execSQL, which reports no row count.
		mDatabase.execSQL(clearTableSql(dbTableName));
	}

	@Override
	public DatabaseUpdater getUpdater() {
		return mDatabaseUpdater;
	}

	@Override
	public void clearTempData() {
		// When the connection is not ready, the cleanup is skipped without any error.
		if (ready()) {
			try {
				// The four deletes share one transaction. setTransactionSuccessful is reached only
				// if all of them return normally, and endSimpleTransaction in the finally block
				// closes the transaction on both paths.
				beginSimpleTransaction();
				getUpdater().clearMarkedFavorites();
				getUpdater().clearAdditionalBanners();
				getUpdater().clearOldNotifications();
				getUpdater().clearSearchBanners();
				setTransactionSuccessful();
			} finally {
				endSimpleTransaction();
			}
		}
	}

	@Override
	public void init() {
		// Statements are built only on a ready connection. Otherwise mStatements stays null, and
		// the statement-based updater methods would throw a NullPointerException.
		if (ready()) {
			mStatements = new Statements();
			mStatements.init();
		}
	}

	/**
	 * Write API for this schema. Each method either binds a compiled statement from mStatements,
	 * which is shared across calls, or builds ContentValues for the connection's insert, update
	 * and delete helpers. Only the two favourite methods are synchronized.
	 */
	public class DatabaseUpdater {

		/**
		 * Writes a biography banner with is_main_tab set to 0. After clearBindings only
		 * identifier, title, type, views, src, first letter, provenience and likes are bound, so
		 * published_at, created_at, video_performer and video_path are stored as NULL. A row with
		 * the same identifier and type and with is_main_tab 0 is replaced.
		 */
		public long insertBiographyBanner(long identifier, String title, long type, long previewId, long views, String previewUrl, String artistNameFirsLetter, String artistProvenience, long likes) {
			mStatements.mBannerInsert.clearBindings();
			mStatements.mBannerInsert.bindLong(1, identifier);
			bindString(mStatements.mBannerInsert, 2, title);
			mStatements.mBannerInsert.bindLong(3, type);
			mStatements.mBannerInsert.bindLong(4, 0);
			mStatements.mBannerInsert.bindLong(7, views);
			bindString(mStatements.mBannerInsert, 8, previewUrl);
			bindString(mStatements.mBannerInsert, 10, artistNameFirsLetter);
			bindString(mStatements.mBannerInsert, 12, artistProvenience);
			mStatements.mBannerInsert.bindLong(13, likes);
			return mStatements.mBannerInsert.executeInsert();
		}

		/**
		 * News variant: it binds both dates and the preview, and leaves the performer,
		 * first-letter, video path and provenience positions NULL. Saving news again under the
		 * same identifier and type overwrites the earlier row through OR REPLACE.
		 */
		public long insertNewsBanner(long identifier, String title, long type, long previewId, long createdAt, long publishedAt, long views, String previewUrl, long likes) {
			mStatements.mBannerInsert.clearBindings();
			mStatements.mBannerInsert.bindLong(1, identifier);
			bindString(mStatements.mBannerInsert, 2, title);
			mStatements.mBannerInsert.bindLong(3, type);
			mStatements.mBannerInsert.bindLong(4, 0);
			mStatements.mBannerInsert.bindLong(5, publishedAt);
			mStatements.mBannerInsert.bindLong(6, createdAt);
			mStatements.mBannerInsert.bindLong(7, views);
			bindString(mStatements.mBannerInsert, 8, previewUrl);
			mStatements.mBannerInsert.bindLong(13, likes);
			return mStatements.mBannerInsert.executeInsert();
		}

		/**
		 * Video variant: it binds created_at, the performer and video_path, and leaves
		 * published_at, first letter and provenience NULL.
		 */
		public long insertVideoBanner(long identifier, String title, long type, long previewId, long createdAt, long views, String previewUrl, String videoPerformer, String videoPath, long likes) {
			mStatements.mBannerInsert.clearBindings();
			mStatements.mBannerInsert.bindLong(1, identifier);
			bindString(mStatements.mBannerInsert, 2, title);
			mStatements.mBannerInsert.bindLong(3, type);
			mStatements.mBannerInsert.bindLong(4, 0);
			mStatements.mBannerInsert.bindLong(6, createdAt);
			mStatements.mBannerInsert.bindLong(7, views);
			bindString(mStatements.mBannerInsert, 8, previewUrl);
			bindString(mStatements.mBannerInsert, 9, videoPerformer);
			bindString(mStatements.mBannerInsert, 11, videoPath);
			mStatements.mBannerInsert.bindLong(13, likes);
			return mStatements.mBannerInsert.executeInsert();
		}

		/**
		 * General banner write through SQL_BANNER_INSERT. is_main_tab comes from isMainTab, and
		 * the sentinel checks keep -100 out of the date and view columns. Example: views of -100
		 * leaves position 7 unbound, so the stored view is NULL, not -100 and not the default 0.
		 * Position 10, the first letter, is never bound here.
		 */
		public long insertBanner(long identifier,
								 String title,
								 String description,
								 long type,
								 long sizeType,
								 boolean isMainTab,
								 boolean isMain,
								 long logoType,
								 long previewId,
								 String externalLink,
								 String groupBanner,
								 long publishedAt,
								 long createdAt,
								 long views,
								 String previewUrl,
								 String videoPerformer,
								 String videoPath,
								 String artistProvenience,
								 long likes) {
			// clearBindings is needed because positions 5 to 7 may be skipped; without it, values
			// bound for the previous banner would be written again.
			mStatements.mBannerInsert.clearBindings();
			mStatements.mBannerInsert.bindLong(1, identifier);
			bindString(mStatements.mBannerInsert, 2, title);
			mStatements.mBannerInsert.bindLong(3, type);
			mStatements.mBannerInsert.bindLong(4, isMainTab ? 1 : 0);
			if (publishedAt != CONSTANT.NOT_VALID_LONG_VALUE) {
				mStatements.mBannerInsert.bindLong(5, publishedAt);
			}
			if (createdAt != CONSTANT.NOT_VALID_LONG_VALUE) {
				mStatements.mBannerInsert.bindLong(6, createdAt);
			}
			if (views != CONSTANT.NOT_VALID_LONG_VALUE) {
				mStatements.mBannerInsert.bindLong(7, views);
			}
			bindString(mStatements.mBannerInsert, 8, previewUrl);
			bindString(mStatements.mBannerInsert, 9, videoPerformer);
			bindString(mStatements.mBannerInsert, 11, videoPath);
			bindString(mStatements.mBannerInsert, 12, artistProvenience);
			mStatements.mBannerInsert.bindLong(13, likes);
			return mStatements.mBannerInsert.executeInsert();
		}

		/**
		 * Changes existing banner rows in place instead of replacing them, so their _id is kept.
		 * Rows are matched on identifier and is_main_tab, not on type. A null string or a -100
		 * number leaves that column unchanged, while likes and is_main_tab are written on every
		 * call. Example: a null title with views 42 changes only view, likes and the two key
		 * columns.
		 */
		public long updateBanner(long identifier,
								 String title,
								 String description,
								 long type,
								 long sizeType,
								 boolean isMainTab,
								 boolean isMain,
								 long logoType,
								 long previewId,
								 String externalLink,
								 String groupBanner,
								 long publishedAt,
								 long createdAt,
								 long views,
								 String previewUrl,
								 String videoPerformer,
								 String videoPath,
								 String artistProvenience,
								 long likes) {
			ContentValues cv = new ContentValues();
			cv.put(Tables.Banner.IDENTIFIER, identifier);
			if (title != null) {
				cv.put(Tables.Banner.TITLE, title);
			}
			if (type != CONSTANT.NOT_VALID_LONG_VALUE) {
				cv.put(Tables.Banner.TYPE, type);
			}
			cv.put(Tables.Banner.IS_MAIN_TAB, isMainTab ? 1L : 0L);
			if (publishedAt != CONSTANT.NOT_VALID_LONG_VALUE) {
				cv.put(Tables.Banner.PUBLISHED_AT, publishedAt);
			}
			if (createdAt != CONSTANT.NOT_VALID_LONG_VALUE) {
				cv.put(Tables.Banner.CREATED_AT, createdAt);
			}
			if (views != CONSTANT.NOT_VALID_LONG_VALUE) {
				cv.put(Tables.Banner.VIEWS, views);
			}
			if(previewUrl != null) {
				cv.put(Tables.Banner.PREVIEW_URL, previewUrl);
			}
			if(videoPerformer != null) {
				cv.put(Tables.Banner.VIDEO_PERFORMER, videoPerformer);
			}
			if (videoPath != null) {
				cv.put(Tables.Banner.VIDEO_PATH, videoPath);
			}
			if(artistProvenience != null) {
				cv.put(Tables.Banner.ARTIST_PROVENIENCE, artistProvenience);
			}
			cv.put(Tables.Banner.LIKES, likes);
			// identifier is a long and isMainTab becomes 1 or 0, so the WHERE text is built by
			// concatenation with no selection arguments. The return value is whatever the
			// connection's update helper reports.
			return update(Tables.BANNER, cv,
					Tables.Banner.IDENTIFIER + "=" + identifier + " AND " + Tables.Banner.IS_MAIN_TAB + "=" + (isMainTab ? 1 : 0),
					null);
		}

		/**
		 * Adds a search result row, with search_query at position 14 recording the query that
		 * produced it. Positions 5 to 7 follow the same sentinel rule as insertBanner, and unlike
		 * the banner variants this method binds artistNameFirstLetter at position 10.
		 */
		public long insertSearchBanner(long identifier, String title,
									   String description, long type, long sizeType, boolean isMainTab, boolean isMain, long logoType,
									   long previewId, String externalLink, String groupBanner, long publishedAt,
									   long createdAt, long views, String previewUrl, String videoPerformer,
									   String artistNameFirstLetter, String videoPath, String artistProvenience, long likes,
									   String searchQuery) {
			mStatements.mSearchBannerInsert.clearBindings();
			mStatements.mSearchBannerInsert.bindLong(1, identifier);
			bindString(mStatements.mSearchBannerInsert, 2, title);
			mStatements.mSearchBannerInsert.bindLong(3, type);
			mStatements.mSearchBannerInsert.bindLong(4, isMainTab ? 1 : 0);
			if (publishedAt != CONSTANT.NOT_VALID_LONG_VALUE) {
				mStatements.mSearchBannerInsert.bindLong(5, publishedAt);
			}
			if (createdAt != CONSTANT.NOT_VALID_LONG_VALUE) {
				mStatements.mSearchBannerInsert.bindLong(6, createdAt);
			}
			if (views != CONSTANT.NOT_VALID_LONG_VALUE) {
				mStatements.mSearchBannerInsert.bindLong(7, views);
			}
			bindString(mStatements.mSearchBannerInsert, 8, previewUrl);
			bindString(mStatements.mSearchBannerInsert, 9, videoPerformer);
			bindString(mStatements.mSearchBannerInsert, 10, artistNameFirstLetter);
			bindString(mStatements.mSearchBannerInsert, 11, videoPath);
			bindString(mStatements.mSearchBannerInsert, 12, artistProvenience);
			mStatements.mSearchBannerInsert.bindLong(13, likes);
			bindString(mStatements.mSearchBannerInsert, 14, searchQuery);
			return mStatements.mSearchBannerInsert.executeInsert();
		}

		// Uses the banner table as the source for new favorites.
		synchronized public long updateFavoritesState(boolean isInFavorites, long identifier) {
			// The 1 passed here is CONSTANT.BANNER_SOURCE_TABLE_BANNER.
			return updateFavoritesState(isInFavorites, identifier, 1);
		}

		/**
		 * Adds, restores or soft-removes a favourite. When adding, it first counts the favorites
		 * rows for the identifier: if any exist they get isRemoved 0, otherwise a copy is inserted
		 * from the table chosen by bannerSourceTable. Removing never deletes a row; it sets
		 * isRemoved to 1 so that clearMarkedFavorites can purge it later. Being synchronized on
		 * the updater keeps one call's count and insert from interleaving with another favourite
		 * call.
		 */
		synchronized public long updateFavoritesState(boolean isInFavorites, long identifier, int bannerSourceTable) {
			long result = 0;

			if (isInFavorites) {
				// exist in favorites ??
				boolean isExist = false;
				// COUNT(*) returns a single row, holding zero when the identifier has no favorites
				// rows, so isExist is set only for a positive count.
				Cursor cursorCheckExist = queryWithoutLock(
						Tables.FAVORITES, new String[]{"COUNT(*)"},
						Tables.Banner.IDENTIFIER + "=" + identifier,
						null, null, null
				);
				if (cursorCheckExist != null) {
					if (cursorCheckExist.getCount() > 0) {
						if (cursorCheckExist.moveToFirst()) {
							isExist = cursorCheckExist.getInt(0) > 0;
						}
					}
				}
				// The cursor is closed before any statement runs, whatever the count turned out to
				// be.
				if (cursorCheckExist != null && !cursorCheckExist.isClosed()) {
					cursorCheckExist.close();
				}
				// favorite exist in database ??
				if (isExist) { // update
					// In this branch isInFavorites is true, so position 1 gets 0 and every row
					// with the identifier is un-marked.
					mStatements.mFavoritesUpdateRemovedStatus.bindLong(1, isInFavorites ? 0 : 1);
					mStatements.mFavoritesUpdateRemovedStatus.bindLong(2, identifier);
					result = mStatements.mFavoritesUpdateRemovedStatus.executeInsert();
				} else { // insert

					// Starting from the banner copy means that codes outside the switch, including
					// BANNER_SOURCE_TABLE_FAVORITES (4), fall back to copying from banner.
					SQLiteStatement statement = mStatements.mFavoritesBannerInsert;

					// Example: code 2 copies from search, code 3 from additional_banner, and code
					// 1 from banner.
					switch (bannerSourceTable) {
						case CONSTANT.BANNER_SOURCE_TABLE_BANNER: {
							statement = mStatements.mFavoritesBannerInsert;
							break;
						}
						case CONSTANT.BANNER_SOURCE_TABLE_SEARCH: {
							statement = mStatements.mFavoritesSearchBannerInsert;
							break;
						}
						case CONSTANT.BANNER_SOURCE_TABLE_ADDITIONAL: {
							Log.d("Database", SQL_INSERT_FROM_ADDITIONAL_IN_FAVORITES);
							statement = mStatements.mFavoritesAdditionalBannerInsert;
							break;
						}
						default:
							break;
					}

					// All three copy statements expect the adding time at position 1 and the
					// identifier at position 2, so the same bindings work whichever statement was
					// chosen. If the source table has no row with that identifier, the SELECT
					// returns nothing and no favourite is created.
					statement.bindLong(1, System.currentTimeMillis());
					statement.bindLong(2, identifier);
					result = statement.executeInsert();
				}
			} else {
				// update
				mStatements.mFavoritesUpdateRemovedStatus.bindLong(1, isInFavorites ? 0 : 1);
				// In this branch isInFavorites is false, so position 1 received 1 and every
				// favorites row with the identifier is marked removed. An identifier that is not
				// in favorites matches no row.
				mStatements.mFavoritesUpdateRemovedStatus.bindLong(2, identifier);
				result = mStatements.mFavoritesUpdateRemovedStatus.executeInsert();
			}

			// Observers of the favourites URI are notified on every path, even when no row
			// changed.
			Connection.getContentResolver().notifyChange(MediaProvider.URI_FAVORITES, null);
			return result;
		}

		/**
		 * Comment rows carry their own id. All nine positions are bound on every call, so no
		 * clearBindings is needed, and a repeated id replaces the stored comment.
		 */
		public long insertComment(long id,
								  String text,
								  String authorName,
								  String authorPhoto,
								  long authorSex,
								  long createdAt,
								  long objectId,
								  long authorSocial,
								  String authorHomepage) {
			mStatements.mCommentInsert.bindLong(1, id);
			bindString(mStatements.mCommentInsert, 2, text);
			bindString(mStatements.mCommentInsert, 3, authorName);
			bindString(mStatements.mCommentInsert, 4, authorPhoto);
			mStatements.mCommentInsert.bindLong(5, authorSex);
			mStatements.mCommentInsert.bindLong(6, createdAt);
			mStatements.mCommentInsert.bindLong(7, objectId);
			mStatements.mCommentInsert.bindLong(8, authorSocial);
			bindString(mStatements.mCommentInsert, 9, authorHomepage);
			return mStatements.mCommentInsert.executeInsert();
		}

		/**
		 * Stores a banner linked to a parent, with is_main_tab fixed at 0 and the parent
		 * identifier at position 14. A -100 sentinel for a date or for views leaves that position
		 * NULL, and the first-letter and provenience positions are not bound, so they stay NULL.
		 */
		public long insertAdditionalBanner(long identifier, String title,
										   String description, long type, long publishedAt, long createdAt,
										   long views, String previewUrl, String videoPerformer, String videoPath, long likes, long parentBannerIdentifier) {
			mStatements.mAdditionalBannerInsert.clearBindings();
			mStatements.mAdditionalBannerInsert.bindLong(1, identifier);
			bindString(mStatements.mAdditionalBannerInsert, 2, title);
			mStatements.mAdditionalBannerInsert.bindLong(3, type);
			mStatements.mAdditionalBannerInsert.bindLong(4, 0);
			if (publishedAt != CONSTANT.NOT_VALID_LONG_VALUE) {
				mStatements.mAdditionalBannerInsert.bindLong(5, publishedAt);
			}
			if (createdAt != CONSTANT.NOT_VALID_LONG_VALUE) {
				mStatements.mAdditionalBannerInsert.bindLong(6, createdAt);
			}
			if (views != CONSTANT.NOT_VALID_LONG_VALUE) {
				mStatements.mAdditionalBannerInsert.bindLong(7, views);
			}
			bindString(mStatements.mAdditionalBannerInsert, 8, previewUrl);
			bindString(mStatements.mAdditionalBannerInsert, 9, videoPerformer);
			bindString(mStatements.mAdditionalBannerInsert, 11, videoPath);
			mStatements.mAdditionalBannerInsert.bindLong(13, likes);
			mStatements.mAdditionalBannerInsert.bindLong(14, parentBannerIdentifier);
			return mStatements.mAdditionalBannerInsert.executeInsert();
		}

		/**
		 * Biography variant of insertAdditionalBanner: the same bindings, plus provenience at
		 * position 12.
		 */
		public long insertAdditionalBioBanner(long identifier, String title,
										   String description, long type, long publishedAt, long createdAt,
										   long views, String previewUrl, String videoPerformer, String videoPath, long likes,
											  String provenience, long parentBannerIdentifier) {
			mStatements.mAdditionalBannerInsert.clearBindings();
			mStatements.mAdditionalBannerInsert.bindLong(1, identifier);
			bindString(mStatements.mAdditionalBannerInsert, 2, title);
			mStatements.mAdditionalBannerInsert.bindLong(3, type);
			mStatements.mAdditionalBannerInsert.bindLong(4, 0);
			if (publishedAt != CONSTANT.NOT_VALID_LONG_VALUE) {
				mStatements.mAdditionalBannerInsert.bindLong(5, publishedAt);
			}
			if (createdAt != CONSTANT.NOT_VALID_LONG_VALUE) {
				mStatements.mAdditionalBannerInsert.bindLong(6, createdAt);
			}
			if (views != CONSTANT.NOT_VALID_LONG_VALUE) {
				mStatements.mAdditionalBannerInsert.bindLong(7, views);
			}
			bindString(mStatements.mAdditionalBannerInsert, 8, previewUrl);
			bindString(mStatements.mAdditionalBannerInsert, 9, videoPerformer);
			bindString(mStatements.mAdditionalBannerInsert, 11, videoPath);
			bindString(mStatements.mAdditionalBannerInsert, 12, provenience);
			mStatements.mAdditionalBannerInsert.bindLong(13, likes);
			mStatements.mAdditionalBannerInsert.bindLong(14, parentBannerIdentifier);
			return mStatements.mAdditionalBannerInsert.executeInsert();
		}

		/**
		 * Stores a main-tab row. A -100 sentinel for banner_identifier or logo_type leaves that
		 * position NULL. group_banner_id is bound into group_identifier on every call:
		 * MAIN_TAB_BANNERS lists only rows where it is -100, and that view treats rows whose
		 * group_identifier equals another row's m_id as its group members.
		 */
		public long insertMainTabBanner(long m_id, long banner_identifier,
										String title, String description, long size_type,
										 boolean is_main, long logo_type,
										String external_link, String group_banner, long group_banner_id, String preview) {
			mStatements.mMainTabBannerInsert.clearBindings();
			mStatements.mMainTabBannerInsert.bindLong(1, m_id);
			// An unbound position 2 stores NULL. When this row is the first member of a group, the
			// MAIN_TAB_BANNERS view then falls back through ifnull to the banner of the row it
			// points at.
			if(banner_identifier != CONSTANT.NOT_VALID_LONG_VALUE) {
				mStatements.mMainTabBannerInsert.bindLong(2, banner_identifier);
			}
			bindString(mStatements.mMainTabBannerInsert, 3, title);
			bindString(mStatements.mMainTabBannerInsert, 4, description);
			mStatements.mMainTabBannerInsert.bindLong(5, size_type);
			mStatements.mMainTabBannerInsert.bindLong(6, is_main ? 1 : 0);
			if(logo_type != CONSTANT.NOT_VALID_LONG_VALUE) {
				mStatements.mMainTabBannerInsert.bindLong(7, logo_type);
			}
			bindString(mStatements.mMainTabBannerInsert, 8, external_link);
			bindString(mStatements.mMainTabBannerInsert, 9, group_banner);
			// The group id goes to position 10, the group_identifier column, which the views
			// compare against m_id.
			mStatements.mMainTabBannerInsert.bindLong(10, group_banner_id);
			bindString(mStatements.mMainTabBannerInsert, 11, preview);

			return mStatements.mMainTabBannerInsert.executeInsert();
		}

		/**
		 * Passes every argument to insertBanner unchanged. The update part comes from OR REPLACE
		 * in SQL_BANNER_INSERT, which swaps out a row with the same identifier, type and
		 * is_main_tab and gives the new row a fresh _id, whereas updateBanner keeps the _id.
		 */
		public long insertOrUpdateBanner(long identifier,
										 String title,
										 String description,
										 long type,
										 long sizeType,
										 boolean isMainTab,
										 boolean isMain,
										 long logoType,
										 long previewId,
										 String externalLink,
										 String groupBanner,
										 long publishedAt,
										 long createdAt,
										 long views,
										 String previewUrl,
										 String videoPerformer,
										 String videoPath,
										 String artistProvenience,
										 long likes) {
			return insertBanner(identifier, title, description, type, sizeType, isMainTab, isMain, logoType, previewId, externalLink, groupBanner, publishedAt, createdAt, views, previewUrl, videoPerformer, videoPath,
					artistProvenience, likes);
		}

		public long updateMainTabBanners() {
			return 0;
		}

		public long insertNotification(long pushId, String title, String description, long objectId, long objectType,
									   String preview, boolean isDefaultIcon) {
			long result = 0;
			boolean isExist = false;
			if (!isExist) {
				// Builds the row for the connection's insert helper. is_showed is not set, so it
				// takes its default 0, and _id is left to autoincrement.
				ContentValues cv = new ContentValues();
				cv.put(Tables.Notification.TITLE, title);
				cv.put(Tables.Notification.DESCRIPTION, description);
				cv.put(Tables.Notification.OBJECT_ID, objectId);
				cv.put(Tables.Notification.TYPE, objectType);
				cv.put(Tables.Notification.IS_DEFAULT_ICON, isDefaultIcon ? 1L : 0L);
				// for protect nullpointer
				if(null != preview) {
					cv.put(Tables.Notification.PREVIEW, preview);
				}
				// push_id together with object_id is the UNIQUE key of notification, so inserting
				// the same pair a second time conflicts.
				cv.put(Tables.Notification.PUSH_ID, pushId);
				result = insert(Tables.NOTIFICATION, cv);
			}
			return result;
		}

		/**
		 * Beep rows are written with an explicit _id, so the caller chooses the key; title, phone
		 * and code are NOT NULL in the schema.
		 */
		public long insertBeep(long id, String title, String phone, long code) {
			ContentValues cv = new ContentValues();
			cv.put(Tables.Beep.ID, id);
			cv.put(Tables.Beep.TITLE, title);
			cv.put(Tables.Beep.PHONE, phone);
			cv.put(Tables.Beep.CODE, code);
			return insert(Tables.BEEP, cv);
		}

		/**
		 * Makes sure the genre row exists first, with OR IGNORE leaving an existing id untouched,
		 * and then stores the artist link. The value returned is the link's insert result, not the
		 * genre's.
		 */
		public long insertArtistGenre(long artistId, long genreId, String genreTitle) {
			mStatements.mGenreInsert.bindLong(1, genreId);
			bindString(mStatements.mGenreInsert, 2, genreTitle);
			mStatements.mGenreInsert.executeInsert();
			mStatements.mArtistGenreInsert.bindLong(1, artistId);
			mStatements.mArtistGenreInsert.bindLong(2, genreId);
			return mStatements.mArtistGenreInsert.executeInsert();
		}

		/**
		 * Every position is bound on each call, so no binding from a previous disc carries over.
		 * The disc gets a generated _id and can be stored more than once.
		 */
		public long insertArtistDisc(long discId, String discTitle, long year, long artistId) {
			mStatements.mDiscInsert.bindLong(1, discId);
			bindString(mStatements.mDiscInsert, 2, discTitle);
			mStatements.mDiscInsert.bindLong(3, year);
			mStatements.mDiscInsert.bindLong(4, artistId);
			return mStatements.mDiscInsert.executeInsert();
		}

		/**
		 * All eight columns, including the message id, are bound on every call, so OR REPLACE
		 * overwrites a message already stored under that id.
		 */
		public long insertChatMessage(
				long id,
				String author_name,
				String message,
				long date,
				long author_id,
				String author_photo,
				long authorSocial,
				String authorHomepage
		) {
			mStatements.mChatMessageInsert.bindLong(1, id);
			bindString(mStatements.mChatMessageInsert, 2, author_name);
			bindString(mStatements.mChatMessageInsert, 3, message);
			mStatements.mChatMessageInsert.bindLong(4, date);
			mStatements.mChatMessageInsert.bindLong(5, author_id);
			bindString(mStatements.mChatMessageInsert, 6, author_photo);
			mStatements.mChatMessageInsert.bindLong(7, authorSocial);
			bindString(mStatements.mChatMessageInsert, 8, authorHomepage);
			return mStatements.mChatMessageInsert.executeInsert();
		}

		/**
		 * Binds all six positions. A programme row has no unique key here, so repeated calls add
		 * duplicate rows.
		 */
		public long insertProgrammItem(long startTime, long duration, long date, String title, String adUrl, long startTimestamp) {
			mStatements.mProgrammInsert.bindLong(1, startTime);
			mStatements.mProgrammInsert.bindLong(2, duration);
			mStatements.mProgrammInsert.bindLong(3, date);
			bindString(mStatements.mProgrammInsert, 4, title);
			bindString(mStatements.mProgrammInsert, 5, adUrl);
			mStatements.mProgrammInsert.bindLong(6, startTimestamp);

			return mStatements.mProgrammInsert.executeInsert();
		}

		/**
		 * Purges the favourites that updateFavoritesState soft-removed, meaning the rows with
		 * isRemoved 1.
		 */
		public void clearMarkedFavorites() {
			String whereClause = Tables.Favorites.IS_REMOVED + "=1";
			delete(Tables.FAVORITES, whereClause, null);
		}

		/**
		 * Passes no condition, so every additional banner is targeted.
		 */
		public void clearAdditionalBanners() {
			String whereClause = null;
			delete(Tables.ADDITIONAL_BANNER, whereClause, null);
		}

		/**
		 * Example: with _id values 1 to 8, the subquery keeps 8, 7, 6, 5 and 4, so rows 1, 2 and 3
		 * are deleted; with five rows or fewer nothing is deleted.
		 */
		public void clearOldNotifications() {
			// keeps only the five newest notifications
			String deleteQueryTemp = Tables.Notification.ID
					+ " NOT IN (SELECT " + Tables.Notification.ID
					+ " FROM " + Tables.NOTIFICATION
					+ " ORDER BY " + Tables.Notification.ID + " DESC LIMIT 5)";
			delete(Tables.NOTIFICATION, deleteQueryTemp, null);
		}

		/**
		 * Passes no condition, so the search results of every query are dropped.
		 */
		public void clearSearchBanners() {
			String whereClause = null;
			delete(Tables.SEARCH, whereClause, null);
		}

	}

}
