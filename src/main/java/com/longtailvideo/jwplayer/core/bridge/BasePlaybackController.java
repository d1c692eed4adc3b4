/*
 * Abstract base for a playback backend: it holds the current source id, media URL and HTTP headers
 * behind synchronized accessors, and leaves duration, position and media loading to subclasses.
 * load2 normalizes the URL and parses a JSON header string before storing both. Subclasses that
 * override the @CallSuper hooks must call the base version. loadFromJson turns JSON into a
 * MediaSource and passes it to the subclass's loadMedia.
 */
package com.longtailvideo.jwplayer.core.bridge;

import android.support.annotation.CallSuper;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.EventSink;
import com.longtailvideo.jwplayer.media.playlists.MediaSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePlaybackController
{

    /**
     * Remembered URL scheme, including the colon, for protocol-relative URLs; it starts as "http:"
     * until an absolute http or https URL is loaded.
     */
    private String scheme = "http:";
    protected PlayerConfig config;

    private synchronized String getScheme(){return this.scheme;}
    private synchronized void setScheme(String scheme){this.scheme = scheme;}

	private String mediaUrl;
	public final synchronized String getMediaUrl(){return this.mediaUrl;}
    private String sourceId;

    public final synchronized String getSourceId(){
        return this.sourceId;
    }

    public final synchronized void setSourceId(String sourceId)
    {
        this.sourceId = sourceId;
    }
	private synchronized void setMediaUrl(String url){this.mediaUrl = url;}
	
	private Map<String, String> httpHeaders;
	public final synchronized Map<String, String> getHttpHeaders(){return this.httpHeaders;}
	private synchronized void setHttpHeaders(Map<String, String> httpHeaders){this.httpHeaders = httpHeaders;}
	
	public EventSink controller;
	
	public abstract long getDuration();
	
	public abstract long getPosition();
	
	public abstract boolean loadMedia(MediaSource source);
	
	@CallSuper
	public void start()
	{
		
	}
	
	@CallSuper
	public void stop()
	{
		
	}

	@CallSuper
	public void load2(String sourceId, String url, String type, String httpHeaders, boolean isHLS, float position, boolean play)
	{
		StringBuilder msg = new StringBuilder();
		msg.append("load(), url: ").append(url);
		msg.append(", type: ").append(type);
		msg.append(", httpHeaders: ").append(httpHeaders);
		msg.append(", position: ").append(position);
		msg.append(", preload: ").append(play);
		
		if(url.startsWith("//"))
			url = getScheme() + url;
        else if(url.startsWith("http://") || url.startsWith("https://"))
            setScheme(url.substring(0, url.indexOf("://")+1));

        // Source id and URL are stored before header parsing, so they are updated even when the
        // header JSON is malformed.
        setSourceId(sourceId);
		this.setMediaUrl(url);
		
		Map<String, String> convertedHeaders = null;
		// The literal "undefined" is treated like null, which leaves the stored headers null.
		if(httpHeaders != null && !httpHeaders.equals("undefined"))
		{
			// If the string is not a JSON object, convertedHeaders stays null; a failure while
			// reading values leaves whatever entries were copied so far.
			try {
				JSONObject json = new JSONObject(httpHeaders);
				convertedHeaders = new HashMap<String, String>();
				Iterator<String> keys = json.keys();
				while(keys.hasNext())
				{
					String key = keys.next();
					convertedHeaders.put(key, json.getString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Headers are always replaced, so a load without headers clears those of the previous
		// load.
		this.setHttpHeaders(convertedHeaders);
	}

	@CallSuper
	public void release() {
		
	}

	@CallSuper	
	public void seek(float pos) 
	{
		
	}

	@CallSuper
	public boolean setMuted(boolean mute)
	{
        // Base answer is true; overrides can report failure.
        return true;
	}
	
	@CallSuper
	public void setCurrentQuality2(int qualityLevel)
	{
		StringBuilder msg = new StringBuilder();
		msg.append("setCurrentQuality(").append(qualityLevel).append(")");
	}
	
	@CallSuper
	public String getQualityLevels() {
		// Empty JSON array text, meaning no quality levels.
		return "[]";
	}

	@CallSuper
	public int getCurrentQuality()
	{
		return 0;
	}

	@CallSuper
	public void setVolume(int volume)
	{
		
	}

	@CallSuper
	public void setControls(boolean state) 
	{
		
	}

	@CallSuper
	public void setPlaybackRate(int rate)
	{
		
	}

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    public BasePlaybackController(PlayerConfig config)
    {
        this.config = config;
    }

    /*
     * Parses a media source from JSON and loads it.
     */
    public final boolean loadFromJson(String json)
    {
        // Stays false when the JSON cannot be parsed, so loadMedia is never reached with a bad
        // source.
        boolean success = false;
        try
        {
            MediaSource source = MediaSource.parseJson(json);
            success = loadMedia(source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

}
