/*
 * Turns a server JSON response into BannerInfo objects. The constructor takes the "data" object,
 * and init reads its "items" array and "count" total. Items are parsed only on request. next()
 * walks them with an internal cursor, while getObjectAtIndex reads any position. Each call builds
 * a new BannerInfo through processObject. The main-tab flag adds extra fields and lets a banner of
 * size type 4 carry up to two nested small banners.
 */
package com.zenrera.europaplustv.tool;

import android.util.Pair;

import com.zenrera.common.tools.Log;
import com.zenrera.common.tools.net.AnswerException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannersList
{
	public interface JSON
	{
		final String RESPONSE_CODE				= "code";
		final String RESPONSE_DATA				= "data";
		final String OBJECTS					= "items";
		final String PREVIEW_URL				= "src";
		final String PREVIEW_ID					= "file_image_id";
		final String TABLE_NAME					= "tbl";
		final String ARTIST_NAME				= "name";
		final String ARTIST_NAME_FIRST_LETTER	= "char";
		final String TITLE 						= "title";
		final String PUBLISHED_AT 				= "published_at";
		final String PUBLISED_DATE_FORMAT 		= "yyyy-MM-dd HH:mm:ss";
		final String CREATED_AT 				= "created_at";
		final String CREATED_DATE_FORMAT 		= "yyyy-MM-dd";
		final String TOTAL_COUNT  				= "count";
		final String ID							= "id";
		final String COMMENT_OBJECT_ID			= "object_id";
		final String VIEWS    					= "view";
		final String VIDEO_PERFORMER    		= "performer";
		final String VIDEO_PATH					= "path_video";
		final String IS_PUBLISHED     			= "is_published"; 
		final String IS_MAIN     				= "is_main"; 
		final String DESC                       = "description";
		final String LOGO_TYPE                  = "logo_type";
		final String TYPE                       = "type";
		final String EXT_LINK                   = "external_link";
		final String SIZE_TYPE                  = "size_type";
		final String GROUP_LITTLE_BANNERS       = "group_little_banners";
	}
	
	public interface CONSTANT
	{
		final String VIDEOS_TABLE 		= "clip";
		final String NEWS_TABLE 		= "news";
		final String BIOGRAPHY_TABLE 	= "artists";
	}
	
	/**
	 * Plain result holder. Fields missing from the JSON keep their Java defaults, or the opt
	 * defaults (0 or empty string).
	 */
	public static class BannerInfo
	{
		public long previewId;
		public String previewUrl;
		public long publishedAt;
		public long createdAt;
		public long viewsCount;
		public String title;
		public long id;
		public String description;
		public long type;
		public String externalLink;
		public long logoType;
		public boolean isMain;
		public boolean isMainTab;
		public long sizeType;		
		public Pair<BannerInfo, BannerInfo> groupBanners;
		
		//artist
		public String videoPerformer;
		public String videoPath;
		public String artistNameFirstLetter;
		
		/**
		 * Joins the ids of the grouped banners. For example, ids 12 and 34 give "12,34", only a
		 * first banner gives "12", and no group or no first banner gives null.
		 */
		public String groupBannersIdsString()
		{
			String columnWithValues = null;
			if (groupBanners != null && groupBanners.first != null)
			{
				StringBuilder sb = new StringBuilder (String.valueOf(groupBanners.first.id));
				if (groupBanners.second != null)
					sb.append(",").append(groupBanners.second.id);
				columnWithValues = sb.toString();
			}
			return columnWithValues;
		}
	}
	
	private JSONObject 			mJSONObject;
	private JSONArray 			mObjects;
	
	private int mCountObjects;
	/**
	 * Cursor for next(). It only moves forward and is never reset.
	 */
	private int mIteratorIndex 	= 0;
	private int mTotalObjectsCount;
	private boolean mIsMainTab = false;
	
	public BannersList(JSONObject data)
	{
		this(data, false);
	}
	
	/**
	 * If "data" is missing, the error is logged and the list stays empty: the count is 0 and
	 * next() returns null.
	 */
	public BannersList(JSONObject data, boolean isMainTab)
	{
		try
		{
			mJSONObject = data.getJSONObject(JSON.RESPONSE_DATA);
			mIsMainTab = isMainTab;
			init();
		} catch (JSONException e) { Log.e(e); }
	}

	public int getReceivedObjectsCount()
	{
		return mCountObjects;
	}
	
	public int getTotalObjectsCount()
	{
		return mTotalObjectsCount;
	}
	
	/**
	 * Returns null once the items are used up. The cursor moves before the element is read, so an
	 * element that fails to read is skipped rather than retried.
	 */
	public BannerInfo next()
	{
		BannerInfo banner = null;
		try
		{
			if(mIteratorIndex < mCountObjects)
			{
				JSONObject jsonObject = mObjects.getJSONObject(mIteratorIndex++);
				banner = processObject(jsonObject);
			}
		} catch (JSONException e) { Log.e(e); }
		return banner;
	}
	
	/**
	 * Returns null for an index at or beyond the received count. It does not move the next()
	 * cursor.
	 */
	public BannerInfo getObjectAtIndex(int index)
	{		
		BannerInfo banner = null;
		try
		{
			if(index < mCountObjects)
			{
				JSONObject jsonObject = mObjects.getJSONObject(index);
				banner = processObject(jsonObject);
			}
		} catch (JSONException e) { Log.e(e); }
		return banner;
	}
	
	private void init()
	{
		try
		{
			// "items" is read as a string and parsed again as an array. If this fails,
			// mCountObjects stays 0 and the list reads as empty.
			mObjects = new JSONArray(mJSONObject.getString(JSON.OBJECTS));
			mCountObjects = mObjects.length();
			mTotalObjectsCount = mJSONObject.getInt(JSON.TOTAL_COUNT);
		} catch (JSONException e) { Log.e(e); }
	}
	
	/**
	 * Reads the common fields, then the dates and table type, then the artist and video fields,
	 * and finally the main-tab fields.
	 */
	private BannerInfo processObject(JSONObject jsonObject)
	{
		BannerInfo bannerObject = new BannerInfo();
		bannerObject.id 		= jsonObject.optLong(JSON.ID);
		bannerObject.title		= jsonObject.optString(JSON.TITLE);
		bannerObject.previewId 	= jsonObject.optLong(JSON.PREVIEW_ID);
		bannerObject.previewUrl = jsonObject.optString(JSON.PREVIEW_URL);
		
		// The dates and table type share one try block. If the published date fails to parse, the
		// created date and type are skipped and keep their defaults.
		try
		{
			if(jsonObject.has(JSON.PUBLISHED_AT))
				bannerObject.publishedAt = parseDate(jsonObject.getString(JSON.PUBLISHED_AT), JSON.PUBLISED_DATE_FORMAT);
			if(jsonObject.has(JSON.CREATED_AT))
				bannerObject.createdAt =  parseDate(jsonObject.getString(JSON.CREATED_AT), JSON.CREATED_DATE_FORMAT);
			if(jsonObject.has(JSON.TABLE_NAME))
			{
				// The table name maps to a type code: "news" gives 2, "clip" gives 1, "artists"
				// gives 3, and any other name gives 0.
				String type = jsonObject.getString(JSON.TABLE_NAME);
				bannerObject.type = 0;
				
				if(type.equalsIgnoreCase(CONSTANT.NEWS_TABLE))
					bannerObject.type = 2;
				else if(type.equalsIgnoreCase(CONSTANT.VIDEOS_TABLE))
					bannerObject.type = 1;
				else if(type.equalsIgnoreCase(CONSTANT.BIOGRAPHY_TABLE))
					bannerObject.type = 3;
			}
		} catch (AnswerException e)	{
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonObject.has(JSON.VIDEO_PERFORMER))
			bannerObject.videoPerformer = jsonObject.optString(JSON.VIDEO_PERFORMER);
		if (jsonObject.has(JSON.VIDEO_PATH))
			bannerObject.videoPath = jsonObject.optString(JSON.VIDEO_PATH);
		
		// An artist name replaces the title read above.
		if (jsonObject.has(JSON.ARTIST_NAME))
			bannerObject.title = jsonObject.optString(JSON.ARTIST_NAME);
		
		if (jsonObject.has(JSON.ARTIST_NAME_FIRST_LETTER)) {
			bannerObject.artistNameFirstLetter = jsonObject.optString(JSON.ARTIST_NAME_FIRST_LETTER);
			// Stores the letter "Ё" (either case) as "Е".
			if (bannerObject.artistNameFirstLetter.equalsIgnoreCase("Ё"))
				bannerObject.artistNameFirstLetter = "Е";
		}
		
		// Here "type" from the JSON overwrites the code derived from the table name.
		if (mIsMainTab)
		{
			bannerObject.description = jsonObject.optString(JSON.DESC);
			bannerObject.type = jsonObject.optLong(JSON.TYPE);
			bannerObject.isMain = jsonObject.optBoolean(JSON.IS_MAIN);
			bannerObject.logoType = jsonObject.optLong(JSON.LOGO_TYPE);
			bannerObject.externalLink = jsonObject.optString(JSON.EXT_LINK);
			bannerObject.isMainTab = mIsMainTab;
			bannerObject.sizeType = jsonObject.optLong(JSON.SIZE_TYPE);
			
			// Nested entries are parsed recursively with the same main-tab flag. An empty array
			// leaves groupBanners null. More than two entries, or any JSON error, makes the whole
			// banner null, so callers may get null even for an existing index.
			if (bannerObject.sizeType == 4)
			{
				try
				{
					JSONArray jsonArray = new JSONArray(jsonObject.getString(JSON.GROUP_LITTLE_BANNERS));
					if (jsonArray.length() > 2)
						throw new JSONException("Little banners in group > 2");
					if (jsonArray.length() > 0)
					{
						BannerInfo i1 = processObject(jsonArray.getJSONObject(0));
						BannerInfo i2 = null;
						if (jsonArray.length() > 1)
							i2 = processObject(jsonArray.getJSONObject(1));
						bannerObject.groupBanners = new Pair<BannerInfo, BannerInfo>(i1, i2);
					}
				} catch (JSONException e) { 
					Log.e(e); 
					bannerObject = null;
				}
			}
		}
		
		return bannerObject;
	}
	

	/**
	 * Parses with the device's default locale and returns epoch milliseconds. Unparseable text
	 * becomes an AnswerException that carries the raw value.
	 */
	private Long parseDate(String rawDate, String format) throws AnswerException
	{
		Date date = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
		try
		{
			date = dateFormat.parse(rawDate);
		} catch (ParseException e) { throw new AnswerException("Date format: " + rawDate); }
		return date.getTime();
	}
}
