package com.zenrera.europaplustv.tool.vastParser.vast;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.CommonDefs;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Loads a VAST pre-roll: fetches the VAST document at a url, follows Wrapper ads to the InLine ad
 * (at most MAX_WRAPPERS deep), and picks the first media file of its linear creative that Android
 * plays. The listener hears vastReady(media url) or vastError(VAST error code) on the main thread;
 * the caller plays the media itself and reports the ad's end through the static listener
 * (vastComplete). With the backend setting set, http(s) ad urls go to the backend instead.
 */
public class VASTPlayer {

    public interface VASTPlayerListener {
        void vastReady(String pickedUrl);

        void vastError(int error);

        void vastClick();

        void vastComplete();

        void vastDismiss();
    }

    // error codes of the VAST 3.0 specification
    public static final int ERROR_XML_PARSE = 100;
    public static final int ERROR_WRAPPER_URI = 301;
    public static final int ERROR_WRAPPER_LIMIT = 302;
    public static final int ERROR_NO_AD = 303;
    public static final int ERROR_NO_SUPPORTED_MEDIA = 403;

    public static final int MAX_WRAPPERS = 5;
    private static final int TIMEOUT_MILLIS = 10000;
    private static final String[] SUPPORTED_TYPES = {"video/mp4", "video/3gpp", "video/webm"};

    /** The listener of the player made last; the caller reports the ad's end through it. */
    public static VASTPlayerListener listener;

    private final VASTPlayerListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile long mParsedDuration = 0;

    public VASTPlayer(Context context, VASTPlayerListener vastListener) {
        mListener = vastListener;
        listener = vastListener;
    }

    /** The linear ad's duration in milliseconds, once vastReady was called (0 when not given). */
    public long getParsedDuration() {
        return mParsedDuration;
    }

    public void loadVideoWithUrl(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String picked = null;
                int error;
                try {
                    picked = load(url);
                    error = picked == null ? ERROR_NO_SUPPORTED_MEDIA : 0;
                } catch (VastException e) {
                    Log.e("VASTPlayer", "VAST error " + e.code + " for " + url, e);
                    error = e.code;
                }
                report(picked, error);
            }
        }, "VASTPlayer").start();
    }

    private void report(final String picked, final int error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null)
                    return;
                if (error == 0)
                    mListener.vastReady(picked);
                else
                    mListener.vastError(error);
            }
        });
    }

    /** The media url of the InLine ad reached from url, or null when it has none Android plays. */
    private String load(String url) throws VastException {
        for (int depth = 0; depth <= MAX_WRAPPERS; depth++) {
            Element ad = firstAd(fetch(url));
            if (first(ad, "InLine") != null)
                return pickMedia(first(ad, "InLine"));
            url = text(first(first(ad, "Wrapper"), "VASTAdTagURI"));
            if (url == null)
                throw new VastException(ERROR_NO_AD);
        }
        throw new VastException(ERROR_WRAPPER_LIMIT);
    }

    private Document fetch(String url) throws VastException {
        InputStream in;
        try {
            URLConnection connection = new URL(toBackend(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            in = connection.getInputStream();
        } catch (Exception e) {
            throw new VastException(ERROR_WRAPPER_URI);
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new VastException(ERROR_XML_PARSE);
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static Element firstAd(Document document) throws VastException {
        if (!"VAST".equals(document.getDocumentElement().getTagName()))
            throw new VastException(ERROR_XML_PARSE);
        Element ad = first(document.getDocumentElement(), "Ad");
        if (ad == null)
            throw new VastException(ERROR_NO_AD);
        return ad;
    }

    private String pickMedia(Element inLine) {
        NodeList linears = inLine.getElementsByTagName("Linear");
        for (int i = 0; i < linears.getLength(); i++) {
            Element linear = (Element) linears.item(i);
            NodeList files = linear.getElementsByTagName("MediaFile");
            for (int j = 0; j < files.getLength(); j++) {
                Element file = (Element) files.item(j);
                String type = file.getAttribute("type");
                for (String supported : SUPPORTED_TYPES) {
                    if (supported.equalsIgnoreCase(type) && text(file) != null) {
                        mParsedDuration = parseDuration(text(first(linear, "Duration")));
                        return text(file);
                    }
                }
            }
        }
        return null;
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds; 0 when absent or malformed. */
    static long parseDuration(String value) {
        if (value == null)
            return 0;
        String[] parts = value.split(":");
        if (parts.length != 3)
            return 0;
        try {
            return Math.round((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The ad url moved to the backend (scheme, host and port) when the setting is set. */
    private static String toBackend(String url) {
        String backend = CommonDefs.backendServer();
        Uri uri = Uri.parse(url);
        if (backend.length() == 0 || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())))
            return url;
        Uri target = Uri.parse(backend);
        return uri.buildUpon().scheme(target.getScheme()).encodedAuthority(target.getEncodedAuthority()).build().toString();
    }

    private static Element first(Element parent, String tag) {
        if (parent == null)
            return null;
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    private static String text(Element element) {
        if (element == null)
            return null;
        String text = element.getTextContent().trim();
        return text.length() > 0 ? text : null;
    }

    private static class VastException extends Exception {
        final int code;

        VastException(int code) {
            super("VAST error " + code);
            this.code = code;
        }
    }
}
