/*
 * Reads a JSON response with Gson's streaming JsonReader and turns entries of its "data.items"
 * array into ResponseObject values. The constructor reads the top-level "code" and "data.count"
 * into fields through init. For iteration, beginItemsParsing opens a fresh reader and stops just
 * inside a non-empty items array. Each next call then reads one object until it returns null, and
 * endItemsParsing consumes the remaining closing tokens. All of these share mReader, so they must
 * be called in that order on one instance, and most failures are logged and turned into false or
 * null rather than thrown.
 */
package com.zenrera.europaplustv.tool;

import com.zenrera.common.tools.Log;
import com.zenrera.common.tools.net.AnswerException;
import com.zenrera.europaplustv.tool.ResponseParserObject.BannerInfo;
import com.zenrera.europaplustv.tool.ResponseParserObject.Disc;
import com.zenrera.europaplustv.tool.ResponseParserObject.Genre;
import com.zenrera.europaplustv.tool.ResponseParserObject.MainTabBannerInfo;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObject;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObjectType;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ResponseStreamParserObject
{
	/**
	 * The one reader every method reads from; beginItemsParsing replaces the one created by the
	 * constructor.
	 */
	private JsonReader mReader;

	/**
	 * Only ever set to true, once the items array proves to have at least one element; nothing
	 * sets it back to false.
	 */
	private boolean mIteratorOpened = false;

	private int mResponseCode;
	private int mCountObjects;
	private int mTotalObjectsCount;

	/**
	 * Reads only the header values; when the top-level object has entries the reader is closed
	 * afterwards, so items need beginItemsParsing with the data again.
	 */
	public ResponseStreamParserObject(String data)
	{
		Reader reader = new StringReader(data);
		mReader = new JsonReader(reader);
		init();
	}

	/**
	 * Returns true only when the reader sits before the first element of a non-empty data.items
	 * array; keys before "data" or before "items", and null values, are skipped. For
	 * {"code":0,"data":{"count":2,"items":[{...}]}} it stops right at the first item object. An
	 * empty items array leaves the result false.
	 */
	public boolean beginItemsParsing(String data)
	{
		boolean init = false;

		try
		{
			Reader reader = new StringReader(data);
			mReader = new JsonReader(reader);

			mReader.beginObject();
			if (mReader.hasNext())
			{
				while (mReader.hasNext())
				{
					final String name = mReader.nextName();
					if (mReader.peek() == JsonToken.NULL)
					{
						mReader.skipValue();
						continue;
					}
					if ("data".equals(name))
					{
						mReader.beginObject();
						while (mReader.hasNext())
						{
							final String subName = mReader.nextName();
							if (mReader.peek() == JsonToken.NULL)
							{
								mReader.skipValue();
								continue;
							}
							if ("items".equals(subName))
							{
								mReader.beginArray();
								if (mReader.hasNext())
								{
									mIteratorOpened = true;
									break;
								}
							}
							else
							{
								mReader.skipValue();
							}
						}
						// Breaking here leaves the items array, the data object and the top-level
						// object all open; endItemsParsing closes them.
						if (mIteratorOpened)
							break;
						else
							mReader.endObject();
					}
					else
					{
						mReader.skipValue();
					}
					if (mIteratorOpened)
						break;
				}

				if (mIteratorOpened)
					init = true;
				else
					mReader.endObject();
			}
		}
		catch (IOException e)
		{
			Log.e(e);
		}
		catch (Exception e)
		{
			Log.e(e);
		}

		return init;
	}

	/**
	 * Assumes the three levels opened by a successful beginItemsParsing: it closes the items
	 * array, then skips whatever follows in data and at the top level before closing each one.
	 */
	public void endItemsParsing()
	{
		try
		{
			mReader.endArray();
			while (mReader.hasNext())
				mReader.skipValue();
			mReader.endObject();
			while (mReader.hasNext())
				mReader.skipValue();
			mReader.endObject();
			mReader.close();
		}
		catch (IOException e)
		{
			Log.e(e);
		}
		catch (Exception e)
		{
			Log.e(e);
		}
	}

	/**
	 * Returns null when the array has no more elements or on any error, so callers loop until
	 * null; the whole object is consumed between beginObject and endObject.
	 */
	public ResponseObject next(ResponseObjectType type)
	{
		try
		{
			if (mReader.hasNext())
			{
				mReader.beginObject();

				ResponseObject response = processObject(type);

				mReader.endObject();
				return response;
			}
		}
		catch (IOException e)
		{
			Log.e(e);
		}
		catch (Exception e)
		{
			Log.e(e);
		}

		return null;
	}

	public int getResponseCode()
	{
		return mResponseCode;
	}

	public int getTotalObjectsCount()
	{
		return mTotalObjectsCount;
	}

	/**
	 * Keeps "code" and "data.count" and skips every other key; an empty top-level object leaves
	 * both at 0. Only IOException is caught here, so other exceptions from the reader, such as a
	 * wrong token type, reach the constructor's caller.
	 */
	private void init()
	{
		try
		{
			mReader.beginObject();
			if (mReader.hasNext())
			{
				while (mReader.hasNext())
				{
					final String name = mReader.nextName();
					if (mReader.peek() == JsonToken.NULL)
					{
						mReader.skipValue();
						continue;
					}
					if ("code".equals(name))
					{
						mResponseCode = mReader.nextInt();
					}
					else if ("data".equals(name))
					{
						mReader.beginObject();
						while (mReader.hasNext())
						{
							final String subName = mReader.nextName();
							if (mReader.peek() == JsonToken.NULL)
							{
								mReader.skipValue();
								continue;
							}
							if ("count".equals(subName))
							{
								mTotalObjectsCount = mReader.nextInt();
							}
							else
							{
								mReader.skipValue();
							}
						}
						mReader.endObject();
					}
					else
					{
						mReader.skipValue();
					}
				}

				mReader.endObject();
				mReader.close();
			}
		}
		catch (IOException e)
		{
			Log.e(e);
		}
	}

	/**
	 * Only MAIN_TAB_BANNER has a parser; any other type yields null.
	 */
	private ResponseObject processObject(ResponseObjectType objectType)
	{
		ResponseObject result = null;
		switch (objectType)
		{
			case MAIN_TAB_BANNER:
				result = processMainTabBannerObject();
				break;
		}
		return result;
	}

	/**
	 * Reads one banner object's fields; parent_id and object_type are kept in locals and applied
	 * only after every key is read. groupId starts at -100, the same value written for group-size
	 * banners and for a parent_id of 0.
	 */
	private MainTabBannerInfo processMainTabBannerObject()
	{
		try
		{
			MainTabBannerInfo response = new MainTabBannerInfo();

			long groupId = -100L;
			int bannerType = 0;

			while (mReader.hasNext())
			{
				final String name = mReader.nextName();
				if (mReader.peek() == JsonToken.NULL)
				{
					mReader.skipValue();
					continue;
				}

				if ("banner_id".equals(name))
				{
					response.id = mReader.nextLong();
				}
				else if ("object_id".equals(name))
				{
					// object_id arrives as a string and goes through Long.valueOf, so a
					// non-numeric value throws and the whole banner comes back null.
					String bAr = mReader.nextString();
					if (Utils.isNotNullString(bAr))
						response.bannerId = Long.valueOf(bAr);
				}
				else if ("name".equals(name))
				{
					response.title = mReader.nextString();
				}
				else if ("descr".equals(name))
				{
					response.description = mReader.nextString();
				}
				else if ("size".equals(name))
				{
					// 1 = rectangle, 2 = square, 3 = small, 4 = group
					String size = mReader.nextString();
					// Unmatched values leave sizeType as the MainTabBannerInfo default.
					if (size.equalsIgnoreCase("square"))
						response.sizeType = 2L;
					else if (size.equalsIgnoreCase("rectangle"))
						response.sizeType = 1L;
					else if (size.equalsIgnoreCase("small"))
						response.sizeType = 3L;
					else if (size.equalsIgnoreCase("group"))
						response.sizeType = 4L;
				}
				else if ("main".equals(name))
				{
					// Case-sensitive: only exactly "Y" marks the banner as main.
					response.isMain = mReader.nextString().equals("Y");
				}
				else if ("type".equals(name))
				{
					// 0 = none, 1 = hit, 2 = news, 3 = premiere
					String mark = mReader.nextString();
					// Unlike size, an unmatched value falls back to 0.
					if (mark.equalsIgnoreCase("hit"))
						response.logoType = 1L;
					else if (mark.equalsIgnoreCase("news"))
						response.logoType = 2L;
					else if (mark.equalsIgnoreCase("Premire"))
						response.logoType = 3L;
					else
						response.logoType = 0L;
				}
				else if ("url".equals(name))
				{
					response.externalLink = mReader.nextString();
				}
				else if ("image".equals(name))
				{
					response.preview = mReader.nextString();
				}
				else if ("parent_id".equals(name))
				{
					groupId = mReader.nextLong();
				}
				else if ("object_type".equals(name))
				{
					// 1 = clip, 2 = news, 3 = artist
					String type = mReader.nextString();
					// An unmatched value keeps 0, so the nested "tbl" type is not overridden.
					if (type.equalsIgnoreCase("artists"))
						bannerType = 3;
					else if (type.equalsIgnoreCase("news"))
						bannerType = 2;
					else if (type.equalsIgnoreCase("clip"))
						bannerType = 1;
				}
				else if ("obj".equals(name))
				{
					mReader.beginObject();
					// bannerType is applied after the nested object is parsed, so "object_type"
					// has to arrive before "obj". Otherwise any "tbl" value is kept. A failed
					// nested parse returns null and the dereference below throws.
					response.banner = processBannerObject();
					response.banner.isMainTab = true;
					if (bannerType != 0)
						response.banner.type = bannerType;
					mReader.endObject();
				}
				else if ("n_view".equals(name))
				{
					// The count arrives as a string: "3" sets the promo flag, "0" leaves it, and
					// non-numeric text throws, making the banner null.
					String n_views = mReader.nextString();
					if (n_views != null && Integer.parseInt(n_views) > 0)
						response.isPromoBanner = true;
				}
				else
				{
					mReader.skipValue();
				}
			}

			// Group banners get -100 for both ids whatever object_id and parent_id said; size
			// "group" with parent_id 7 still ends with groupIdentifier -100.
			if (response.sizeType == 4L)
			{
				response.bannerId = -100L;
				response.groupIdentifier = -100L;
			}

			// Other banners take parent_id, and both a missing parent_id and 0 end as -100;
			// parent_id 12 gives groupIdentifier 12.
			if (response.sizeType != 4L)
			{
				response.groupIdentifier = groupId;
				if (groupId == 0)
					response.groupIdentifier = -100L;
			}

			return response;
		}
		catch (IOException e)
		{
			// On any failure the reader is left partway through the object and null is returned.
			Log.e(e);
		}
		catch (Exception e)
		{
			Log.e(e);
		}

		return null;
	}

	/**
	 * Fills a BannerInfo from the nested "obj" object; both "title" and "name" write title, so
	 * whichever key comes later wins.
	 */
	private BannerInfo processBannerObject()
	{
		try
		{
			BannerInfo response = new BannerInfo();

			while (mReader.hasNext())
			{
				final String name = mReader.nextName();
				if (mReader.peek() == JsonToken.NULL)
				{
					mReader.skipValue();
					continue;
				}

				if ("id".equals(name))
				{
					response.id = mReader.nextLong();
				}
				else if ("title".equals(name))
				{
					response.title = mReader.nextString();
				}
				else if ("src".equals(name))
				{
					response.previewUrl = mReader.nextString();
				}
				else if ("file_image_id".equals(name))
				{
					response.previewId = mReader.nextLong();
				}
				else if ("published_at".equals(name))
				{
					String published_at = mReader.nextString();
					// published_at carries a full timestamp while created_at is date only; a value
					// that does not parse becomes an AnswerException, caught below, which turns
					// the whole banner into null.
					response.publishedAt = parseDate(published_at, "yyyy-MM-dd HH:mm:ss");
				}
				else if ("created_at".equals(name))
				{
					String created_at = mReader.nextString();
					response.createdAt = parseDate(created_at, "yyyy-MM-dd");
				}
				else if ("tbl".equals(name))
				{
					// Same mapping as object_type: artists 3, news 2, clip 1, anything else 0.
					String tbl = mReader.nextString();
					int type = 0;

					if (tbl.equalsIgnoreCase("artists"))
						type = 3;
					else if (tbl.equalsIgnoreCase("news"))
						type = 2;
					else if (tbl.equalsIgnoreCase("clip"))
						type = 1;

					response.type = type;
				}
				else if ("performer".equals(name))
				{
					response.videoPerformer = mReader.nextString();
				}
				else if ("path_video".equals(name))
				{
					response.setCDNPath(mReader.nextString());
				}
				else if ("name".equals(name))
				{
					response.title = mReader.nextString();
				}
				else if ("char".equals(name))
				{
					response.artistNameFirstLetter = mReader.nextString();
					if (response.artistNameFirstLetter.equalsIgnoreCase("\ufffd"))
						response.artistNameFirstLetter = "\ufffd";
				}
				else if ("provenience".equals(name))
				{
					response.artistProvenience = mReader.nextString();
				}
				else if ("rating_hand".equals(name))
				{
					response.likes = mReader.nextLong();
				}
				else if ("genre".equals(name))
				{
					// Each array element is an object; an element with only unknown or null keys
					// is still added as an empty Genre.
					ArrayList<Genre> genres = new ArrayList<Genre>();

					mReader.beginArray();
					while (mReader.hasNext())
					{
						Genre genre = new Genre();

						mReader.beginObject();
						while (mReader.hasNext())
						{
							final String genreName = mReader.nextName();
							if (mReader.peek() == JsonToken.NULL)
							{
								mReader.skipValue();
								continue;
							}

							if ("id".equals(genreName))
							{
								genre.id = mReader.nextLong();
							}
							else if ("name".equals(genreName))
							{
								genre.name = mReader.nextString();
							}
							else
							{
								mReader.skipValue();
							}
						}
						mReader.endObject();

						genres.add(genre);
					}
					mReader.endArray();
					response.genres = genres;
				}
				else if ("disc".equals(name))
				{
					// Disc elements are read like genres, adding a year field.
					ArrayList<Disc> discs = new ArrayList<Disc>();

					mReader.beginArray();
					while (mReader.hasNext())
					{
						Disc disc = new Disc();

						mReader.beginObject();
						while (mReader.hasNext())
						{
							final String genreName = mReader.nextName();
							if (mReader.peek() == JsonToken.NULL)
							{
								mReader.skipValue();
								continue;
							}

							if ("id".equals(genreName))
							{
								disc.id = mReader.nextLong();
							}
							else if ("name".equals(genreName))
							{
								disc.name = mReader.nextString();
							}
							else if ("year".equals(genreName))
							{
								disc.year = mReader.nextLong();
							}
							else
							{
								mReader.skipValue();
							}
						}
						mReader.endObject();

						discs.add(disc);
					}
					mReader.endArray();
					response.discs = discs;
				}
				else
				{
					mReader.skipValue();
				}
			}

			return response;
		}
		catch (IOException e)
		{
			Log.e(e);
		}
		catch (Exception e)
		{
			Log.e(e);
		}

		return null;
	}

	/**
	 * Parses in the device's default locale and time zone and returns epoch milliseconds; a
	 * ParseException becomes an AnswerException carrying the offending text.
	 */
	private Long parseDate(String date, String format) throws AnswerException
	{
		try
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
			Date d = dateFormat.parse(date);
			return d.getTime();
		}
		catch (final ParseException ex)
		{
			throw new AnswerException("Date format: " + date);
		}
	}

	/**
	 * Same as the two-argument form, but the text is read in the given time zone.
	 */
	private Long parseDate(String date, String format, TimeZone timeZone) throws AnswerException
	{
		try
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
			dateFormat.setTimeZone(timeZone);
			Date d = dateFormat.parse(date);
			return d.getTime();
		}
		catch (final ParseException ex)
		{
			throw new AnswerException("Date format: " + date);
		}
	}
}
