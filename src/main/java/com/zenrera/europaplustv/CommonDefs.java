package com.zenrera.europaplustv;

import android.net.Uri;

import com.zenrera.common.tools.net.Network;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.evropa.constants.Settings;
import com.zenrera.evropa.utils.CryptUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Build settings of the older UI: server addresses, feature flags and a few numbers.
 *
 * The address fields name the production hosts. The setting europaplus.backend (a base url such as
 * http://127.0.0.1:8080, read only by backendServer()) moves every connection the app makes to
 * that backend instead: apiServer() for the API, toBackendUrl() for any other absolute url (the
 * image loader and toCDNString use it). All of them read the setting when called, so it may be set
 * at any time before a request.
 */
public class CommonDefs {

	/**
	 * Appended to IMAGES_BASE_URL or to the backend base url, so it must start with "/".
	 */
	private static final String API_PATH = "/api/v1.0/api.php";

	public static final String IMAGES_BASE_URL = "http://tvchannel.example";
	public static final String API_SERVER = IMAGES_BASE_URL + API_PATH;
	public static final String MAIN_TAB_IMAGES_BASE_URL = IMAGES_BASE_URL + "/api/v1.0/images/";
	/** The id and "&width=...&height=..." are appended by the caller. */
	public static final String NEWS_DESCRIPTION_BASE_URL = API_SERVER + "?r=" + CloudApi.COMMAND.GET_NEWS_DESCRIPTION;
	/**
	 * These are fixed from API_SERVER when the class loads. Of the API addresses, only apiServer()
	 * follows the backend setting.
	 */
	public static final String BIO_DESCRIPTION_BASE_URL = API_SERVER + "?r=" + CloudApi.COMMAND.GET_BIO_DESCRIPTION;
	public static final String GALLERY_ITEM_BASE_URL = API_SERVER + "?r=" + CloudApi.COMMAND.GET_GALLERY_ITEM_URL;

	/** The backend setting, "" when unset. */
	public static String backendServer() {
		String backend = System.getProperty("europaplus.backend");
		// Empty rather than null, so callers only test length().
		return backend == null ? "" : backend;
	}

	/** The API script every CloudApi command goes to: API_SERVER, or the backend's when set. */
	public static String apiServer() {
		String backend = backendServer();
		return backend.length() > 0 ? backend + API_PATH : API_SERVER;
	}

	/** url with its scheme, host and port replaced by the backend's when the setting is set. */
	public static String toBackendUrl(String url) {
		String backend = backendServer();
		if (backend.length() == 0) {
			return url;
		}
		// Only the scheme and authority come from the setting; any path in it is ignored here.
		Uri target = Uri.parse(backend);
		return Uri.parse(url).buildUpon().scheme(target.getScheme()).encodedAuthority(target.getEncodedAuthority()).build().toString();
	}

	/** True for a test server that takes path-style gallery urls. */
	public static final boolean SERVER_DEBUG = false;
	/** The splash has no video listener, so with true it would never move on. */
	public static final boolean SPLASH_SHOW_VIDEO = false;
	public static final boolean CAN_SHOW_SQLITE_FULL_ERROR = true;
	public static final boolean CAN_SHOW_SQLITE_DISC_IO_ERROR = true;
	public static final boolean CAN_SHOW_SQLITE_ERROR = true;
	public static final boolean ENABLE_STATISTIC = true;
	public static final boolean ENABLE_FLURRY_TRACK_PAGE_VIEWS = true;
	public static final boolean DEBUG_MEMORY_USING = false;
	public static final boolean SAVE_FIRST_IN_TAB_FRAGMENT = false;
	public static final boolean SAVE_FIRST_IN_TAB_FRAGMENT_STATIC_VIEW = false;
	/** Admin mode shows a main-tab banner's own text and opens its external link. */
	public static final boolean MAIN_TAB_BANNERS_USE_ADMIN_MODE = false;
	public static final boolean ADMOB_BANNER_ENABLED = true;
	/** The native ad view is never created, so the slots stay off. */
	public static final boolean YANDEX_MOBILE_ADS_NATIVE_ENABLED = false;
	public static final boolean SEARCH_SHOW_SUGGESTIONS_FOR_ALL_TYPES = false;
	public static final boolean SEARCH_SHOW_UPDATED_WITH_DELAY = true;
	public static final boolean SHOW_YOUTUBE_VIDEOS_INTERNAL_ONLY = false;

	public static final int ADMOB_MAXSHOW_FULLSCREEN_BANNER = 4;
	public static final boolean WAPSTART_BANNER_ENABLED = false;
	public static final int WAPSTART_BANNER_ID = 0;
	public static final int WAPSTART_BANNER_REFRESH_DELAY = 30;

	/**
	 * This device's address as the API server sees it (route program/getIp, the address as the
	 * answer's data).
	 */
	public static String getIpAddress() throws Exception {
		Map<String, String> headers = new HashMap<String, String>();
		// Signed the same way as a CloudApi command.
		headers.put(CloudApi.HEADER.AUTHORIZATION, CryptUtil.getSignCommand());
		// The null context is fine because getStream never reads mContext.
		String answer = Utils.toString(new Network(null).getStream(apiServer() + "?r=" + Settings.PROGRAM_GET_IP, headers, null));
		// Throws when the answer is not JSON or has no "data" field.
		return new JSONObject(answer).getString("data");
	}

	/**
	 * A stream url as the player should open it: on the backend when the setting is set, and with
	 * its query opened so callers can append "&name=value". The CDN signature the production build
	 * added is not made here (its key is not in the sources). Applying it twice gives the same url.
	 * A "youtube://code" path is no stream url and stays as it is.
	 */
	public static String toCDNString(String url) {
		// Tested before toBackendUrl, which would otherwise replace the "youtube" scheme with the
		// backend's.
		if (url.startsWith("youtube://")) return url;
		url = toBackendUrl(url);
		return url.contains("?") ? url : url + "?";
	}
}
