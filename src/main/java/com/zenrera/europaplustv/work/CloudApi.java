/*
 * Builds and sends the app's requests to its API server and turns the answers into JSON. Each
 * public request method fills a query map for one server command and hands it to sendCommand,
 * which calls sendCommandForStream to build a GET URL, optionally add the session parameter and
 * signing headers, and fetch a stream through Network.getStream. sendCommand then parses the text
 * as JSON, and checkResponse turns known error codes into ResponseErrorException. The only shared
 * request state is the session id set through setSessionId, sent only by commands flagged
 * withSession, and the sendCommand paths lock the instance so those requests run one at a time.
 * The YouTube lookup skips this path and reads XML through getXml.
 */
package com.zenrera.europaplustv.work;

import com.zenrera.common.tools.Log;
import com.zenrera.common.tools.net.AnswerException;
import com.zenrera.common.tools.net.ClientException;
import com.zenrera.common.tools.net.HttpException;
import com.zenrera.common.tools.net.LoginException;
import com.zenrera.common.tools.net.Network;
import com.zenrera.common.tools.net.NetworkException;
import com.zenrera.common.tools.net.ResponseErrorException;
import com.zenrera.europaplustv.CommonDefs;
import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.tool.TimeProfiler;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.evropa.utils.CryptUtil;

import android.net.Uri;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Network supplies getStream and getXml, the two fetch calls used here, and is built with an
 * Android context.
 */
public class CloudApi extends Network {
  private static final String TAG = CloudApi.class.getSimpleName();
  /**
   * Gates both _TEST_ log helpers; while it is false they produce no output even though they are
   * still called on every request.
   */
  private static final boolean LOG_API = false;

  /**
   * Lazily created by getInstance; the constructor is public, so other instances can exist, each
   * with its own session id.
   */
  private static CloudApi sInstance = null;

  /**
   * Locks on the class, so two threads calling this first at the same moment still get the same
   * instance.
   */
  public static synchronized CloudApi getInstance() {
    if (sInstance == null)
      sInstance = new CloudApi();

    return sInstance;
  }

  /**
   * Read by sendCommandForStream for every request made with withSession set; it stays null until
   * setSessionId is called.
   */
  private String mSessionId = null;
  private String mLogin = null;
  private String mPassword = null;

  /**
   * Takes its context from Connection at construction time, so Connection has to be able to supply
   * one when the singleton is first created.
   */
  public CloudApi() {
    super(Connection.getContext());
  }

  /**
   * Passing null does not drop the parameter: later session requests send it with an empty value.
   */
  public void setSessionId(String sessionId) {
    mSessionId = sessionId;
  }

  /**
   * Fixed values used to build requests; DESC and ASC are the values sent for the sort direction
   * parameter.
   */
  public interface CONST {
    public static final String WEB_SERVER = "http://api-host.example";
    public static final String API_SERVER = CommonDefs.API_SERVER;
    public static final String API_SCHEME = "http://";
    public static final String REQUEST_A = "o34d";
    /**
     * Used with Locale.US in sendCommandForStream, so the Date header gets English day and month
     * abbreviations whatever the device language, plus a numeric zone offset such as +0300.
     */
    public static final String API_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";
    public static final String DESC = "1";
    public static final String ASC = "0";
    public static final String CHAT_MESSAGE_TYPE_TV = "tv";
    public static final String CHAT_MESSAGE_TYPE_WALL = "wall";
    
    public static final String SHARE_LINK_BASE_URL = "http://www.tv-site.example/";
  }

  public interface HEADER {
    public static final String AUTHORIZATION = "Authorization";
    public static final String DATE = "Date";
  }

  /**
   * Query parameter names; the bracketed ones are sent literally and then percent-encoded by
   * Uri.encode, so "[" goes out as %5B.
   */
  public interface PARAM {
    public static final String SESSION_ID = "europa_plus";
    public static final String SEARCH_STRING = "msg";
    public static final String SEARCH_FILTER = "tbls";
    /**
     * LIMIT carries the page size and OFFSET the index of the first row; most list methods below
     * send both.
     */
    public static final String LIMIT = "search_data[limit][count]";
    public static final String OFFSET = "search_data[limit][start]";
    public static final String WHERE_CONCAT = "search_data[where][concat]";
    /**
     * A column name in brackets is appended to form one equality filter, e.g.
     * "search_data[where][eq][is_published]" with value "1"; when two filters are sent,
     * WHERE_CONCAT "and" joins them.
     */
    public static final String WHERE_EQUAL = "search_data[where][eq]";
    public static final String ORDER_BY_ATTRIBUTE = "search_data[sort][orderby]";
    public static final String ORDER_BY_DIRECTION = "search_data[sort][direction]";
    public static final String PARENT_OBJECT_ID = "id";
    public static final String COMMENT_OBJECT_ID = "object_id";
    public static final String COMMENT_OBJECT_TYPE = "object_type";
    public static final String COMMENT_TEXT = "comment";
    public static final String LIKE_OBJECT_TYPE = "type";
    public static final String LIKE_VALUE = "rate";
    /**
     * Sent by getBiographies in addition to the OFFSET page start, so that request carries two
     * separate offsets.
     */
    public static final String BIO_REMOTE_OFFSET = "offset";
    public static final String MAIN_LAST_BANNERS_COUNT = "count";
    public static final String ALLOW_YOUTUBE = "allowYoutube";
    public static final String CHAT_MESSAGE = "msg";
    public static final String CHAT_AUTHOR = "name";
    public static final String CHAT_TYPE = "type";
    public static final String LOGIN_EMAIL = "email";
    public static final String LOGIN_PASSWORD = "pass";
    public static final String REGISTER_LOGIN = "name";

    public static final String WEBVIEW_SCHEME_SHOW_GALLERY = "europaplus://showGallery";
    public static final String WEBVIEW_SCHEME_SHOW_GALLERY_QUERRY_PARAMETER_IDS = "ids";
    public static final String WEBVIEW_SCHEME_SHOW_VIDEO = "europaplus://showVideo";
    public static final String WEBVIEW_SCHEME_SHOW_VIDEO_QUERRY_PARAMETER_ID = "id";
    public static final String WEBVIEW_SCHEME_SHOW_VIDEO_QUERRY_PARAMETER_URL = "video_url";
    public static final String WEBVIEW_SCHEME_EXTERNAL_LINK = "europaplustv.com";

  }

  /**
   * Each value is placed right after "?r=" in the request URL; values that contain "&" therefore
   * also carry extra query parameters, as GET_ON_AIR_INFO does with current=1.
   */
  public interface COMMAND {
    public static final String GET_MAIN_TAB_BANNERS = "/banners/get";
    public static final String GET_BIOGRAPHIES = "/artists/get";
    public static final String GET_NEWS = "/news/get";
    public static final String GET_ADDITIONAL_NEWS = "/news/tags";
    public static final String GET_ADDITIONAL_BIO = "/artists/NewsClipsById";
    public static final String GET_NEWS_DESCRIPTION = "content/get&model=news&id=";
    public static final String GET_BIO_DESCRIPTION = "content/get&model=artists&id=";
    public static final String SEARCH = "/search/get";
    public static final String SEARCH_ARTIST_NAMES = "/search/ArtistsNames";
    public static final String GET_COMMENTS = "/comment/get";
    public static final String COMMENT_SEND = "/comment/add";
    public static final String GET_VIDEOS = "/clip/get";
    /**
     * A complete URL rather than a command: getYoutubeVideoStreamUrl appends the video id and
     * fetches it directly, not through the API server.
     */
    public static final String GET_YOUTUBE_VIDEO_URL = "http://gdata.youtube.com/feeds/mobile/videos/";
    public static final String GET_NOTIFICATION = "/push/get";
    public static final String GET_BEEPS = "/beeps/get";
    public static final String GET_ON_AIR_INFO = "/program/get&current=1";
    public static final String GET_CHAT_MESSAGES = "/smsonline/get";
    public static final String CHAT_SEND = "/chat/send";
    public static final String CHAT_ADV_SEND = "/chat/send";
    public static final String LOGIN = "register/auth";
    public static final String REGISTER = "/register/register";
    public static final String LOGOUT = "/register/logout";
    public static final String LIKE = "/vote/vote";
    public static final String PROFILE = "/profile/get";
    public static final String SOCIAL_LOGIN_VKONTAKTE_URL = "register/SocialAuth&login=Vkontakte&ignore_session=1";
    public static final String SOCIAL_LOGIN_FACEBOOK_URL = "register/SocialAuth&login=Facebook&ignore_session=1";
    public static final String SOCIAL_LOGIN_TWITTER_URL = "register/SocialAuth&login=Twitter&ignore_session=1";
    public static final String SOCIAL_LOGIN_ERROR_URL = "error";
    public static final String PROGRAMM = "/program/get";
    public static final String ONLINE_LIKES_COUNT = "program/likeCount";
    public static final String LIKE_ONLINE = "program/like";
    
    /**
     * The server form depends on CommonDefs.SERVER_DEBUG: the debug value starts its parameter
     * with "?", the other with "&" so it can follow the "?r=" prefix.
     */
    public static final String GET_GALLERY_ITEM_URL = CommonDefs.SERVER_DEBUG ? "/image/getSource?id=" : "image/getSource&id=";
    
  }

  /**
   * OK is compared with the "code" field of each answer; checkResponse maps 100, 110, 300, 650 and
   * 700 to messages, while the other codes listed here are not handled there.
   */
  public interface ERROR {
    public static final String OK = "1";
    public static final int OK_INT = 1;
    public static final String REGISTRATION_EMAIL_ALREADY_EXIST = "already exists!";
    public static final int ERROR_CODE_LOGIN_BAD_EMAIL_OR_PASSWORD = 100;
    public static final int ERROR_CODE_ACCOUNT_NOT_ACTIVATED = 110;
    public static final int ERROR_CODE_ACCOUNT_NOT_AUTHORIZED = 300;
    public static final int ERROR_CODE_PROGRAMM_CSV_NOT_EXIST = 650;
    public static final int ERROR_CODE_CHAT_MESSAGE_LIMIT = 600;
    public static final int ERROR_CODE_LIKE_ONCE_ADDED = 700;
    public static final int ERROR_CODE_SQLITE_FULL_EXCEPTION = -300;
    public static final int ERROR_CODE_SQLITE_DISK_IO_EXCEPTION = -301;
    public static final int ERROR_CODE_SQLITE_EXCEPTION = -302;
    public static final String BAD_LOGIN_OR_PASSWORD = "Email or password is invalid";
  }

  /**
   * Requests one page of published videos, newest created_at first; there is only one equality
   * filter, so no WHERE_CONCAT is sent.
   */
  public JSONObject getVideos(int offset, int limit) throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.OFFSET, String.valueOf(offset));
    query.put(PARAM.LIMIT, String.valueOf(limit));
    query.put(PARAM.ORDER_BY_ATTRIBUTE, "created_at");
    query.put(PARAM.ORDER_BY_DIRECTION, CONST.DESC);
    query.put(PARAM.ALLOW_YOUTUBE, "1");

    // Builds "search_data[where][eq][is_published]".
    String key = PARAM.WHERE_EQUAL + "[" + "is_published" + "]";
    
    query.put(key, String.valueOf("1"));
    
    return sendCommand(COMMAND.GET_VIDEOS, query, true, false);
  }

  /**
   * Pages through news that is both published and active, newest published_at first; both filters
   * are joined by "and".
   */
  public JSONObject getNews(int offset, int limit) throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.OFFSET, String.valueOf(offset));
    query.put(PARAM.LIMIT, String.valueOf(limit));
    query.put(PARAM.ORDER_BY_ATTRIBUTE, "published_at");
    query.put(PARAM.ORDER_BY_DIRECTION, CONST.DESC);

    String key = PARAM.WHERE_EQUAL + "[" + "is_published" + "]";
    query.put(key, String.valueOf("1"));
    key = PARAM.WHERE_EQUAL + "[" + "is_active" + "]";
    query.put(key, String.valueOf("1"));
    query.put(PARAM.WHERE_CONCAT, "and");
    return sendCommand(COMMAND.GET_NEWS, query, true, false);
  }
  /**
   * Pages through artist entries sorted by id ascending; with a null char_filter no char filter is
   * sent and the whole list is paged.
   */
  public JSONObject getBiographies(int offset, int limit, String char_filter, int remoteOffset) throws HttpException, AnswerException, ResponseErrorException,
      ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.OFFSET, String.valueOf(offset));
    query.put(PARAM.LIMIT, String.valueOf(limit));
    query.put(PARAM.ORDER_BY_ATTRIBUTE, "id");
    query.put(PARAM.ORDER_BY_DIRECTION, CONST.ASC);
    query.put(PARAM.BIO_REMOTE_OFFSET, String.valueOf(remoteOffset));

    if (char_filter != null) {
      String key = PARAM.WHERE_EQUAL + "[" + "char" + "]";

      query.put(key, char_filter);
    }

    return sendCommand(COMMAND.GET_BIOGRAPHIES, query, true, false);
  }
  /**
   * Reuses the biographies command with only an id filter and no paging or sort, so the answer
   * holds at most the entries matching that id.
   */
  public JSONObject getBiographie(long id) throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

      String key = PARAM.WHERE_EQUAL + "[" + "id" + "]";
      query.put(key, String.valueOf(id));
    return sendCommand(COMMAND.GET_BIOGRAPHIES, query, true, false);
  }

  /**
   * Asks for a fixed count of 36 banners with YouTube items allowed.
   */
  public JSONObject getMainTabBanners() throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.MAIN_LAST_BANNERS_COUNT, String.valueOf(36));
    query.put(PARAM.ALLOW_YOUTUBE, "1");

    return sendCommand(COMMAND.GET_MAIN_TAB_BANNERS, query, true, false);
  }

  /**
   * ALLOW_YOUTUBE is sent only together with a filter; with a null searchQuery the msg parameter
   * is skipped by the URL builder, because null values are never appended.
   */
  public JSONObject searchObjects(int offset, int limit, String searchQuery, String searchFilter) throws HttpException, AnswerException, ResponseErrorException,
      ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.OFFSET, String.valueOf(offset));
    query.put(PARAM.LIMIT, String.valueOf(limit));
    query.put(PARAM.SEARCH_STRING, searchQuery);

    if (searchFilter != null) {
      query.put(PARAM.SEARCH_FILTER, searchFilter);
      query.put(PARAM.ALLOW_YOUTUBE, "1");
    }

    return sendCommand(COMMAND.SEARCH, query, true, false);
  }

  /**
   * Both the object id and the object type filters are required and joined by "and"; comments come
   * newest id first.
   */
  public JSONObject getComments(int offset, int limit, long parentObjectId, String parentObjectType) throws HttpException, AnswerException, ResponseErrorException,
      ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    String keyCommentObjectId = PARAM.WHERE_EQUAL + "[" + PARAM.COMMENT_OBJECT_ID + "]";
    String keyCommentObjectType = PARAM.WHERE_EQUAL + "[" + PARAM.COMMENT_OBJECT_TYPE + "]";

    query.put(keyCommentObjectId, String.valueOf(parentObjectId));
    query.put(keyCommentObjectType, parentObjectType);
    query.put(PARAM.WHERE_CONCAT, "and");
    query.put(PARAM.OFFSET, String.valueOf(offset));
    query.put(PARAM.LIMIT, String.valueOf(limit));
    query.put(PARAM.ORDER_BY_ATTRIBUTE, "id");
    query.put(PARAM.ORDER_BY_DIRECTION, CONST.DESC);

    return sendCommand(COMMAND.GET_COMMENTS, query, true, false);
  }

  /**
   * Here the parent is passed as the plain "id" parameter, not as a where filter, and results are
   * sorted by published_at descending.
   */
  public JSONObject getAdditionalNews(int offset, int limit, long parentObjectId) throws HttpException, AnswerException, ResponseErrorException, ClientException,
      NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.PARENT_OBJECT_ID, String.valueOf(parentObjectId));
    query.put(PARAM.OFFSET, String.valueOf(offset));
    query.put(PARAM.LIMIT, String.valueOf(limit));
    query.put(PARAM.ORDER_BY_ATTRIBUTE, "published_at");
    query.put(PARAM.ORDER_BY_DIRECTION, CONST.DESC);

    return sendCommand(COMMAND.GET_ADDITIONAL_NEWS, query, true, false);
  }

  /**
   * Same shape as getAdditionalNews on another command, sorted by created_at and with YouTube
   * items allowed.
   */
  public JSONObject getAdditionalBioBanners(int offset, int limit, long parentObjectId) throws HttpException, AnswerException, ResponseErrorException, ClientException,
      NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.PARENT_OBJECT_ID, String.valueOf(parentObjectId));
    query.put(PARAM.OFFSET, String.valueOf(offset));
    query.put(PARAM.LIMIT, String.valueOf(limit));
    query.put(PARAM.ORDER_BY_ATTRIBUTE, "created_at");
    query.put(PARAM.ORDER_BY_DIRECTION, CONST.DESC);
    query.put(PARAM.ALLOW_YOUTUBE, "1");

    return sendCommand(COMMAND.GET_ADDITIONAL_BIO, query, true, false);
  }

  /**
   * Fetches the feed for videoId and returns the url attribute of the first media:content element
   * found inside a media:group element among the children of the node getXml returns; names are
   * matched ignoring case but including the prefix, and null is returned when nothing matches.
   */
  public String getYoutubeVideoStreamUrl(String videoId) throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    String url = COMMAND.GET_YOUTUBE_VIDEO_URL + videoId;
    NodeList list = getXml(url, null).getChildNodes();

    for (int i = 0; i < list.getLength(); i++) {
      Node node = list.item(i);

      if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
        String name = node.getNodeName();
        Log.d("CloudAPI", name);
        if (name.equalsIgnoreCase("media:group")) {
          NodeList transMedia = node.getChildNodes();

          for (int j = 0; j < transMedia.getLength(); j++) {
            Node transNode = transMedia.item(j);

            if (transNode != null && transNode.getNodeType() == Node.ELEMENT_NODE) {
              name = transNode.getNodeName();
              Log.d("CloudAPI", "media: " + name);
              if (name.equalsIgnoreCase("media:content")) {
                NamedNodeMap attr = transNode.getAttributes();

                if (attr != null) {
                  Node nodeUrl = attr.getNamedItem("url");

                  if (nodeUrl != null)
                    return nodeUrl.getNodeValue();
                }
              }
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Newest push_id first, one page at a time.
   */
  public JSONObject getNotifications(int offset, int limit) throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.OFFSET, String.valueOf(offset));
    query.put(PARAM.LIMIT, String.valueOf(limit));
    query.put(PARAM.ORDER_BY_ATTRIBUTE, "push_id");
    query.put(PARAM.ORDER_BY_DIRECTION, CONST.DESC);

    return sendCommand(COMMAND.GET_NOTIFICATION, query, true, false);
  }

  /**
   * Sends only paging parameters, leaving sort order to the server.
   */
  public JSONObject getBeeps(int offset, int limit) throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.OFFSET, String.valueOf(offset));
    query.put(PARAM.LIMIT, String.valueOf(limit));

    return sendCommand(COMMAND.GET_BEEPS, query, true, false);
  }

  /**
   * Uses the six-argument sendCommand so that headers, when not null, receives the answer's
   * headers; the query is empty because current=1 is already in the command string.
   */
  public JSONObject getOnAirInfo(Map<String, String> headers) throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    return sendCommand(COMMAND.GET_ON_AIR_INFO, null, query, true, false, headers);
  }

  /**
   * Newest chat message id first.
   */
  public JSONObject getChatMessages(int offset, int limit) throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.OFFSET, String.valueOf(offset));
    query.put(PARAM.LIMIT, String.valueOf(limit));
    query.put(PARAM.ORDER_BY_ATTRIBUTE, "id");
    query.put(PARAM.ORDER_BY_DIRECTION, CONST.DESC);

    return sendCommand(COMMAND.GET_CHAT_MESSAGES, query, true, false);
  }

  /**
   * Signed but sent without a session, since no session exists before login; the server's answer
   * is returned for the caller to read.
   */
  public JSONObject login(String login, String password) throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.LOGIN_EMAIL, login);
    query.put(PARAM.LOGIN_PASSWORD, password);

    return sendCommand(COMMAND.LOGIN, query, true, false);
  }

  /**
   * The email goes under "email" and the chosen login under "name".
   */
  public JSONObject register(String login, String email, String password) throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();
    query.put(PARAM.LOGIN_EMAIL, email);
    query.put(PARAM.REGISTER_LOGIN, login);
    query.put(PARAM.LOGIN_PASSWORD, password);

    return sendCommand(COMMAND.REGISTER, query, true, false);
  }

  /**
   * Sends only the session parameter; the stored session id is left unchanged here.
   */
  public JSONObject logout() throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    return sendCommand(COMMAND.LOGOUT, query, true, true);
  }

  /**
   * Always sends rate "1"; a repeated like can come back as code 700, which checkResponse turns
   * into a ResponseErrorException.
   */
  public JSONObject like(long id, String type) throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.PARENT_OBJECT_ID, String.valueOf(id));
    query.put(PARAM.LIKE_OBJECT_TYPE, type);
    query.put(PARAM.LIKE_VALUE, "1");

    return sendCommand(COMMAND.LIKE, query, true, true);
  }

  /**
   * Depends on the session alone to identify the user.
   */
  public JSONObject getProfile() throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    return sendCommand(COMMAND.PROFILE, query, true, true);
  }

  /**
   * Same command as GET_ON_AIR_INFO but without current=1, and without the session.
   */
  public JSONObject getOnlineProgramm() throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    return sendCommand(COMMAND.PROGRAMM, query, true, false);
  }

  /**
   * Sends no type parameter, unlike the three-argument form below.
   */
  public JSONObject chatSendMessage(String message, String author) throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.CHAT_MESSAGE, message);
    query.put(PARAM.CHAT_AUTHOR, author);

    return sendCommand(COMMAND.CHAT_SEND, query, true, true);
  }
  
  public JSONObject chatSendMessage(String message, String author, int type) throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.CHAT_MESSAGE, message);
    query.put(PARAM.CHAT_AUTHOR, author);
    // type 2 goes to the TV screen, anything else to the wall
    query.put(PARAM.CHAT_TYPE, type == Prefs.ONLINE_MESSAGE_TARGET.TV ? CONST.CHAT_MESSAGE_TYPE_TV : CONST.CHAT_MESSAGE_TYPE_WALL);    

    return sendCommand(COMMAND.CHAT_SEND, query, true, true);
  }

  /**
   * Comment parameters are sent as plain keys here, while getComments sends them inside where
   * filters.
   */
  public JSONObject sendComment(String parentObjectType, long parentObjectId, String text) throws HttpException, AnswerException, ResponseErrorException, ClientException,
      NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.COMMENT_OBJECT_ID, String.valueOf(parentObjectId));
    query.put(PARAM.COMMENT_OBJECT_TYPE, parentObjectType);
    query.put(PARAM.COMMENT_TEXT, text);

    return sendCommand(COMMAND.COMMENT_SEND, query, true, true);
  }

  /**
   * Only the msg parameter is sent, with no paging.
   */
  public JSONObject searchArtistNames(String searchString) throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.SEARCH_STRING, searchString);

    return sendCommand(COMMAND.SEARCH_ARTIST_NAMES, query, true, false);
  }

  /**
   * Read without a session; likeOnline below sends one.
   */
  public JSONObject getOnlineLikesCount() throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    return sendCommand(COMMAND.ONLINE_LIKES_COUNT, query, true, false);
  }

  public JSONObject likeOnline() throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    return sendCommand(COMMAND.LIKE_ONLINE, query, true, true);
  }

  /**
   * Same command as getNews but filtered by id only, so the published and active filters are not
   * applied.
   */
  public JSONObject getOneNews(long newsId) throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    String key = PARAM.WHERE_EQUAL + "[" + "id" + "]";

    query.put(key, String.valueOf(newsId));
    return sendCommand(COMMAND.GET_NEWS, query, true, false);
  }
  
  /**
   * Same command as getVideos with an id filter; no is_published filter is sent.
   */
  public JSONObject getVideo(long id) throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {

    HashMap<String, String> query = new HashMap<String, String>();
    String key = PARAM.WHERE_EQUAL + "[" + "id" + "]";
    
    query.put(key, String.valueOf(id));
    query.put(PARAM.ALLOW_YOUTUBE, "1");
    
    return sendCommand(COMMAND.GET_VIDEOS, query, true, false);
  }
  
  /**
   * Returns the raw answer text: it is never parsed or passed to checkResponse, so error codes
   * reach the caller unchanged, and no allowYoutube is sent.
   */
  public String getMainTabBanners2() throws HttpException, AnswerException, ResponseErrorException, ClientException, NetworkException {
    HashMap<String, String> query = new HashMap<String, String>();

    query.put(PARAM.MAIN_LAST_BANNERS_COUNT, String.valueOf(36));
    
    return sendCommand2(COMMAND.GET_MAIN_TAB_BANNERS, query, true, false);
  }  
  
  private void _TEST_logQueryStart(final String apiCommand, final Map<String, String> query, final Map<String, String> headersQuery) {
    if (LOG_API) {
      Log.i(TAG, ">>>>>>>>>>>>>>>> API QUERY LOG START <<<<<");
      Log.i(TAG, ">>        API URL: " +apiCommand);
      Log.i(TAG, ">>        API QRY: " +query);
      Log.i(TAG, ">>        API HDR: " +headersQuery);
    }
  }
  
  private void _TEST_logQueryEnd(final JSONObject response, final Map<String, String> headersResponse) {
    if (LOG_API) {
      Log.i(TAG, ">>>>>  RESPONSE :");
      Log.i(TAG, ">>        API RSP: " +Utils.toString(response));
      Log.i(TAG, ">>        API HDR: " +headersResponse);
      Log.i(TAG, ">>>>>>>>>>>>>>>> API QUERY LOG END <<<<<");
    }
  }  
  
  /**
   * The lock is held for the whole network round trip, so requests on one instance wait for each
   * other; a null stream returns null without any code check, and text that is not JSON becomes an
   * AnswerException.
   */
  private synchronized JSONObject sendCommand(String command, String apiCommand, Map<String, String> query, boolean signCommand, boolean withSession,
      Map<String, String> headers) throws ClientException, NetworkException, HttpException, AnswerException, ResponseErrorException {
    JSONObject object = null;

    // The first profiling span covers the fetch, the second covers parsing and the code check; the
    // second is stopped only when both succeed.
    TimeProfiler tp = new TimeProfiler();

    tp.startProfiling(true);

    InputStream stream = sendCommandForStream(command, apiCommand, query, signCommand, withSession, headers);

    tp.stopProfiling();
    tp.startProfiling(true);

    if (stream != null) {
      try {
        object = new JSONObject(Utils.toString(stream));

        _TEST_logQueryEnd(object, null);        

        // Runs after a successful parse, so a ResponseErrorException is thrown only for
        // well-formed answers.
        checkResponse(object);

        tp.stopProfiling();
      } catch (JSONException e) {
        throw new AnswerException("Invalid answer format", e);
      }
    }

    return object;
  }

  private synchronized JSONObject sendCommand(String command, Map<String, String> query, boolean signCommand, boolean withSession) throws ClientException,
      NetworkException, HttpException, AnswerException, ResponseErrorException {
    return sendCommand(command, null, query, signCommand, withSession, null);
  }
  
  /**
   * Delegates with no explicit URL and no answer-header map, like the four-argument sendCommand.
   */
  private synchronized String sendCommand2(String command, Map<String, String> query, boolean signCommand, boolean withSession) throws ClientException,
      NetworkException, HttpException, AnswerException, ResponseErrorException {
    return sendCommand2(command, null, query, signCommand, withSession, null);
  }    

  /**
   * Fetches the same URL as sendCommand but converts the stream straight to a String, skipping
   * JSON parsing and checkResponse.
   */
  private synchronized String sendCommand2(String command, String apiCommand, Map<String, String> query, boolean signCommand, boolean withSession,
      Map<String, String> headers) throws ClientException, NetworkException, HttpException, AnswerException, ResponseErrorException {
    TimeProfiler tp = new TimeProfiler();

    tp.startProfiling(true);
    InputStream stream = sendCommandForStream(command, apiCommand, query, signCommand, withSession, headers);

    tp.stopProfiling();

    return stream == null ? null : Utils.toString(stream);
  }  

  private synchronized InputStream sendCommandForStream(String command, String apiCommand, Map<String, String> query, boolean signCommand, boolean withSession,
      Map<String, String> headers) throws ClientException, NetworkException, HttpException, AnswerException, ResponseErrorException {
    // GET <API server>?r=<command>&<query>, the query url-encoded; the session joins the query when
    // asked for ("" before login). headers, when given, receives the answer's headers.
    if (apiCommand == null) {
      // E.g. command "/beeps/get" gives the API server address followed by "?r=/beeps/get", and
      // each parameter is then added with "&".
      apiCommand = CommonDefs.apiServer() + "?r=" + command;
    }
    // Keeps the query map's iteration order and puts the session parameter after it, unless the
    // query already holds that key, in which case only the value changes.
    Map<String, String> params = new LinkedHashMap<String, String>();
    if (query != null) {
      params.putAll(query);
    }
    if (withSession) {
      params.put(PARAM.SESSION_ID, mSessionId != null ? mSessionId : "");
    }
    StringBuilder url = new StringBuilder(apiCommand);
    for (Map.Entry<String, String> param : params.entrySet()) {
      // Entries with a null value are left out entirely rather than sent empty.
      if (param.getValue() != null) {
        url.append('&').append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
      }
    }

    Map<String, String> requestHeaders = new HashMap<String, String>();
    // Unsigned requests send no extra headers at all; signed ones get both the Authorization value
    // from CryptUtil and the current time.
    if (signCommand) {
      requestHeaders.put(HEADER.AUTHORIZATION, CryptUtil.getSignCommand());
      requestHeaders.put(HEADER.DATE, new SimpleDateFormat(CONST.API_DATE_FORMAT, Locale.US).format(new Date()));
    }
    _TEST_logQueryStart(url.toString(), params, requestHeaders);

    // The freshly built header map is what gets sent; the caller's headers map is the one that
    // collects the answer's headers.
    return getStream(url.toString(), requestHeaders, headers);
  }
  
  /**
   * Reads "code" from Utils.getJsonParam of the answer as a String; "1" passes. Any other code is
   * parsed as an int, and only the five listed cases throw, e.g. "110" throws with the
   * error_account_not_activated text, while "600" returns normally, leaving the answer to the
   * caller.
   */
  private void checkResponse(JSONObject object) throws ResponseErrorException {
    
    String status = (String) Utils.getJsonParam(object).get("code");    
    
    if (!ERROR.OK.equals(status)) {
      
      int errorVal = Integer.valueOf(status);
      String errorMessage = null;

      switch (errorVal) {
      case ERROR.ERROR_CODE_LOGIN_BAD_EMAIL_OR_PASSWORD: {
        // Messages come from the app's string resources through the Connection context, so they
        // follow the device language.
        errorMessage = Connection.getContext().getString(R.string.login_error_bad_email_or_password);
        break;
      }
      case ERROR.ERROR_CODE_ACCOUNT_NOT_ACTIVATED: {
        errorMessage = Connection.getContext().getString(R.string.error_account_not_activated);
        break;
      }
      case ERROR.ERROR_CODE_ACCOUNT_NOT_AUTHORIZED: {
        errorMessage = Connection.getContext().getString(R.string.error_auth_required);
        break;
      }
      case ERROR.ERROR_CODE_PROGRAMM_CSV_NOT_EXIST: {
        errorMessage = Connection.getContext().getString(R.string.error_programm_csv_not_found);
        break;
      }
      case ERROR.ERROR_CODE_LIKE_ONCE_ADDED: {
        errorMessage = Connection.getContext().getString(R.string.error_like_once_added);
        break;
      }
      }

      // A code missing from the switch leaves errorMessage null, so no exception is thrown for it.
      if (errorMessage != null)
        throw new ResponseErrorException(status, errorMessage);
    }
  }
}
