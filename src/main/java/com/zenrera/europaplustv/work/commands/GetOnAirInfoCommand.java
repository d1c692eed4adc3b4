/*
 * Fetches the clip currently on air and records the server's clock from the HTTP Date header,
 * exposing both through getters once run() has finished. run() reads the Date header into
 * mServerTime and mDeltaTime before it parses the clip, so the clip's time fields depend on the
 * header parsed earlier in the same run. A non-null getOnAirClip() after run() means success.
 * Every failure ends in commandFailed(), with the clip either null or still holding its earlier
 * value when an exception comes before it is reset.
 */
package com.zenrera.europaplustv.work.commands;

import com.zenrera.common.tools.Log;
import com.zenrera.common.tools.net.AnswerException;
import com.zenrera.common.tools.net.ClientException;
import com.zenrera.common.tools.net.HttpException;
import com.zenrera.common.tools.net.NetworkException;
import com.zenrera.common.tools.net.ResponseErrorException;
import com.zenrera.europaplustv.tool.ResponseParserObject;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.OnAirInformer;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class GetOnAirInfoCommand extends CommandBase {

	// 4 hours offset
	private long MOSCOW_TIMEZONE_OFFSET = 4 * 60 * 60 * 1000L;
	
	private OnAirInformer.OnAirClip mCurrentClip;
	
	/**
	 * Server time in UTC milliseconds, taken from the Date header. It keeps its earlier value, 0
	 * on a new instance, when the header is absent.
	 */
	private long mServerTime;
	/**
	 * Server clock minus device clock in milliseconds. A parsed server time of 1,000,600 against a
	 * device time of 1,000,000 gives 600, so adding it to the device clock gives the server's
	 * time.
	 */
	private long mDeltaTime;
	private long mServerTimeGmt;

	public OnAirInformer.OnAirClip getOnAirClip() {
		return mCurrentClip;
	}
	
	public long getServerTime() {
		return mServerTime;
	}
	
	public long getDeltaTime() {
		return mDeltaTime;
	}
	
	public long getServerTimeGmt() {
		return mServerTimeGmt;
	}
	
	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		try {
			// Passed in empty so getOnAirInfo can report the response headers, which are then
			// searched for the Date entry.
			Map<String, String> responseHeaders = new HashMap<String, String>();
			JSONObject data = Connection.getCloudApi().getOnAirInfo(responseHeaders);
			
			ResponseParserObject parser = new ResponseParserObject(data);
			
			if(responseHeaders != null) {
				if(responseHeaders.containsKey("Date")) {
					String serverTimeHeader = responseHeaders.get("Date");
					// Locale.US lets the English day and month names parse whatever the device
					// language is. A new formatter per run means no SimpleDateFormat is shared,
					// since that class is not thread-safe.
					SimpleDateFormat serverTimeParser = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
					serverTimeParser.setTimeZone( TimeZone.getTimeZone("utc") );
					// A malformed header throws ParseException, which the last catch turns into a
					// failure before any clip is parsed.
					mServerTime = serverTimeParser.parse(serverTimeHeader).getTime();
					mDeltaTime = mServerTime - System.currentTimeMillis();
				}
			}
			
			mCurrentClip = null; // null is used when the parsing failed to indicate on air parsing failure
			
			ResponseParserObject.OnAirClipInfo clipInfo = (ResponseParserObject.OnAirClipInfo) parser.getParsedDataObject(ResponseParserObject.ResponseObjectType.ON_AIR_CLIP);
			if(clipInfo != null) {
				// Built only when the parser returns clip info. It copies the timing fields and
				// adds the server time, plus 14,400,000 ms (4 hours) for the Moscow value.
				mCurrentClip = new OnAirInformer.OnAirClip();
				mCurrentClip.name = clipInfo.name;
				mCurrentClip.startTimestamp = clipInfo.startTimestamp;
				mCurrentClip.endTimestamp = clipInfo.endTimestamp;
				mCurrentClip.dayTimestamp = clipInfo.dayTimestamp;
				mCurrentClip.adUrl = clipInfo.adUrl;
				//setting server time as "now" time in UTC0 timezone
				mCurrentClip.serverTimeGMT = mServerTime;
				// setting server time as "now" time in MSK timezone (GMT+4)
				mCurrentClip.serverTimeMoscow = mServerTime + MOSCOW_TIMEZONE_OFFSET;
				// Milliseconds left in the current clip: an end of 5,000,000 and a server time of
				// 4,820,000 give 180,000. The value is negative if the server time is already past
				// the clip end.
				final long timeToNextClip = mCurrentClip.endTimestamp - mCurrentClip.serverTimeGMT;
				mCurrentClip.timeToNextClip = timeToNextClip;
			}

			// The return below keeps the commandFailed() at the end of run() from being called a
			// second time after either result is reported.
			if(mCurrentClip!=null)
				commandSucceded();
			else
				commandFailed();
			return;
		} catch (HttpException e) {
			Log.e(e);
			final String code = e.getErrorCode();
			final String ecode = e.getErrorcode();
			Log.i("OnAir", "errorCode: " + (code==null?"null":code) + ", errorcode: " + (ecode==null?"null":ecode));
		} catch (AnswerException e) {
			Log.e(e);
			final String ecode = e.getErrorcode();
			Log.i("OnAir", "errorcode: " + (ecode==null?"null":ecode));
		} catch (ResponseErrorException e) {
			Log.e(e);
			// This is the only case also passed to the base class's handler before its two codes
			// are logged.
			handleResponseErrorException(e);
			final String code = e.getErrorCode();
			final String ecode = e.getErrorcode();
			Log.i("OnAir", "errorCode: " + (code==null?"null":code) + ", errorcode: " + (ecode==null?"null":ecode));
		} catch (ClientException e) {
			Log.e(e);
		} catch (NetworkException e) {
			Log.e(e);
		} catch (Exception e) {
			Log.e(e);
		}

		// Every caught exception ends here, since none is rethrown.
		commandFailed();
	}
}
