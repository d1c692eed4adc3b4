/*
 * Stands in for the app's backend: the routes of api.php (selected by the "r" parameter), the
 * password reminder, content pages, the terms page and images, working on the data files in
 * standin/server/data.
 * Replies use the envelope both client layers parse: {"code": "<int>", "data": ...}, code "0"
 * meaning success, always with HTTP 200 (the social sign-in pages answer with redirects).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class Backend {

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        /** Where a redirect (3xx) points, else null. */
        final String location;

        Reply(int status, String contentType, byte[] body) {
            this(status, contentType, body, null);
        }

        Reply(int status, String contentType, byte[] body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }
    }

    // error codes the clients know (CloudApi.ERROR); others carry their text in "data"
    static final int OK = 0;
    static final int BAD_LOGIN = 100;
    static final int BAD_REQUEST = 400;
    static final int NOT_FOUND = 404;
    static final int NOT_AUTHORIZED = 300;
    static final int NO_PROGRAMME = 650;
    static final int ALREADY_LIKED = 700;

    private static final String SESSION = "europa_plus";
    private static final String LIMIT_START = "search_data[limit][start]";
    private static final String LIMIT_COUNT = "search_data[limit][count]";
    private static final String ORDER_BY = "search_data[sort][orderby]";
    private static final String DIRECTION = "search_data[sort][direction]";
    private static final String WHERE_EQ = "search_data[where][eq][";
    private static final String WHERE_CONCAT = "search_data[where][concat]";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /**
     * The data files are read only here, at construction. Every later write (comments, chat
     * messages, users, votes, likes, ad counters) changes only these in-memory lists, sets and
     * objects, so a new Backend starts again from the files.
     */
    private final List<JsonObject> news = load("news.json");
    private final List<JsonObject> artists = load("artists.json");
    private final List<JsonObject> clipTypes = load("cliptypes.json");
    private final List<JsonObject> clips = load("clips.json");
    private final List<JsonObject> comments = load("comments.json");
    private final List<JsonObject> chat = load("chat.json");
    private final List<JsonObject> notifications = load("notifications.json");
    private final List<JsonObject> banners = load("banners.json");
    private final List<JsonObject> beeps = load("beeps.json");
    private final List<JsonObject> users = load("users.json");
    private final JsonObject houseAd = (JsonObject) parse("adapp.json");
    private final List<JsonObject> programme = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();

    /**
     * Session tokens map to user ids in memory only, so no token outlives the Backend instance
     * that issued it.
     */
    private final Map<String, Long> sessions = new HashMap<>();
    private final Set<String> votes = new HashSet<>();
    private final Set<Long> onlineLikers = new HashSet<>();
    private int onlineLikes;

    private final SecureRandom random = new SecureRandom();
    /**
     * This one generated PNG answers every image path and every image/getSource request, whatever
     * image or id is asked for.
     */
    private final byte[] png = makePng();

    Backend() {
        JsonObject program = (JsonObject) parse("program.json");
        for (JsonElement item : program.getAsJsonArray("items"))
            programme.add(item.getAsJsonObject());
        onlineLikes = program.get("likes").getAsInt();
    }

    synchronized Reply serve(String path, Map<String, String> params, String client) {
        if (path.endsWith("/auth/reminder"))
            return json(reminder(params));
        int api = path.indexOf("api.php");
        if (api >= 0) {
            String route = params.get("r");
            // the path style ".../api.php/image/getSource?id=N" of debug builds
            if (route == null && path.length() > api + "api.php".length())
                route = path.substring(api + "api.php".length());
            return api(route == null ? "" : route, params, client);
        }
        if (path.startsWith("/meta/"))
            return vast();
        if (path.endsWith("/jw_mobile.js"))
            return adSettings();
        if (path.equals("/pages/androidterms"))
            return new Reply(200, "text/plain; charset=utf-8", ("Terms of use of the app: a placeholder text served by the"
                    + " backend stand-in in place of the real terms page.").getBytes(StandardCharsets.UTF_8));
        if (isImagePath(path))
            return new Reply(200, "image/png", png);
        return new Reply(404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
    }

    private Reply api(String r, Map<String, String> params, String client) {
        // the old client puts "/news/get" or "/program/get&current=1" into r
        String route = r;
        while (route.startsWith("/"))
            route = route.substring(1);
        int rest = indexOfAny(route, '&', '?');
        if (rest >= 0) {
            try {
                StandInServer.addForm(params, route.substring(rest + 1));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            route = route.substring(0, rest);
        }
        switch (route.toLowerCase(Locale.ROOT)) {
            case "news/get": return json(ok(page(select(news, params, "published_at", true), params)));
            case "news/tags": return json(newsTags(params));
            case "artists/get": return json(ok(page(select(artists, params, "id", false), params)));
            case "artists/newsclipsbyid": return json(artistNewsClips(params));
            case "clip/get": return json(ok(page(select(youtubeFilter(clips, params), params, "created_at", true), params)));
            case "clip/findallbytypeid": return json(clipsByType(params));
            case "cliptype/get": return json(ok(array(select(clipTypes, params, "order", false))));
            case "search/get": return json(search(params));
            case "search/artistsnames": return json(artistNames(params));
            case "banners/get": return json(ok(page(attachObjects(select(banners, params, null, false)), params)));
            case "comment/get": return json(ok(page(select(comments, params, "id", true), params)));
            case "comment/add": return json(addComment(params));
            case "vote/vote": return json(vote(params));
            case "push/get": return json(ok(page(select(notifications, params, "push_id", true), params)));
            case "beeps/get": return json(ok(page(select(beeps, params, null, false), params)));
            case "program/get": return json(program(params));
            case "program/likecount": return json(ok(new JsonPrimitive(onlineLikes)));
            case "program/like": return json(likeOnline(params));
            case "program/getip": return json(ok(new JsonPrimitive(client)));
            case "smsonline/get": return json(ok(page(select(chat, params, "id", true), params)));
            case "chat/send": return json(sendChat(params));
            case "adapp/get": return json(houseAd());
            case "adapp/show_ad": return json(showAd(params));
            case "register/register": return json(register(params, client));
            case "register/auth": return json(auth(params));
            case "register/socialauth": return blank(params.get("token")) ? socialSignInPage(params) : json(socialAuth(params));
            case "register/socialauthresult":
            case "register/socialautherror": return html(200, "Social sign-in", "<p>You can close this page.</p>");
            case "register/logout": return json(logout(params));
            case "profile/get": return json(profile(params));
            case "report/send": return json(report(params));
            case "content/get": return content(params);
            case "image/getsource": return new Reply(200, "image/png", png);
            default: return json(error(NOT_FOUND, "Unknown route: " + r));
        }
    }

    // ---- lists

    /** Rows matching search_data[where][eq][field] (joined by search_data[where][concat]), sorted. */
    private List<JsonObject> select(List<JsonObject> rows, Map<String, String> params, String defaultOrder, boolean defaultDesc) {
        Map<String, String> eq = new HashMap<>();
        for (Map.Entry<String, String> p : params.entrySet())
            if (p.getKey().startsWith(WHERE_EQ) && p.getKey().endsWith("]"))
                eq.put(p.getKey().substring(WHERE_EQ.length(), p.getKey().length() - 1), p.getValue());
        boolean any = "or".equalsIgnoreCase(params.get(WHERE_CONCAT));

        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : rows) {
            boolean match = !any || eq.isEmpty();
            for (Map.Entry<String, String> e : eq.entrySet()) {
                boolean m = text(row, e.getKey()) != null && text(row, e.getKey()).equalsIgnoreCase(e.getValue());
                match = any ? match || m : match && m;
            }
            if (match)
                result.add(row);
        }

        String order = params.containsKey(ORDER_BY) ? params.get(ORDER_BY) : defaultOrder;
        boolean desc = params.containsKey(ORDER_BY) ? "1".equals(params.get(DIRECTION)) : defaultDesc;
        if (order != null && !order.isEmpty()) {
            Comparator<JsonObject> comparator = (a, b) -> compare(a.get(order), b.get(order));
            result.sort(desc ? comparator.reversed() : comparator);
        }
        return result;
    }

    /**
     * {"count": all rows, "items": rows from start (+ offset) on, at most count of them, up to the
     * last row}. A start (+ offset) past the total wraps round to the first rows (artists/get: the
     * current UI pages from a random offset; the older UI wraps its start itself).
     */
    private static JsonObject page(List<JsonObject> rows, Map<String, String> params) {
        int start = number(params, LIMIT_START, number(params, "start", 0)) + number(params, "offset", 0);
        int count = number(params, LIMIT_COUNT, number(params, "count", -1));
        if (params.containsKey("offset") && !rows.isEmpty())
            start %= rows.size();
        int from = Math.max(0, Math.min(start, rows.size()));
        int to = count < 0 ? rows.size() : Math.min(rows.size(), from + count);
        JsonObject data = new JsonObject();
        data.addProperty("count", rows.size());
        data.add("items", array(rows.subList(from, to)));
        return data;
    }

    /** Clips with a YouTube video only when allowYoutube=1 is sent. */
    private static List<JsonObject> youtubeFilter(List<JsonObject> rows, Map<String, String> params) {
        if ("1".equals(params.get("allowYoutube")))
            return rows;
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject clip : rows) {
            String code = text(clip, "youtube_code");
            String path = text(clip, "path_video");
            if ((code == null || code.isEmpty()) && (path == null || !path.startsWith("youtube://")))
                result.add(clip);
        }
        return result;
    }

    private static List<JsonObject> published(List<JsonObject> rows) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : rows)
            if (!"0".equals(text(row, "is_published")))
                result.add(row);
        return result;
    }

    private JsonObject newsTags(Map<String, String> params) {
        JsonObject item = find(news, "id", params.get("id"));
        Set<String> tags = item == null ? new HashSet<>() : strings(item.getAsJsonArray("tags"));
        List<JsonObject> related = new ArrayList<>();
        for (JsonObject other : published(news)) {
            if (other == item)
                continue;
            Set<String> otherTags = strings(other.getAsJsonArray("tags"));
            otherTags.retainAll(tags);
            if (!otherTags.isEmpty())
                related.add(other);
        }
        return ok(page(select(related, params, "published_at", true), params));
    }

    private JsonObject artistNewsClips(Map<String, String> params) {
        String id = params.containsKey("id") ? params.get("id") : "";
        Map<String, String> byArtist = new HashMap<>(params);
        byArtist.put(WHERE_EQ + "artist_id]", id);
        JsonObject data = new JsonObject();
        data.add("news", page(select(published(news), byArtist, "published_at", true), params));
        data.add("clips", page(select(youtubeFilter(published(clips), params), byArtist, "created_at", true), params));
        return ok(data);
    }

    private JsonObject clipsByType(Map<String, String> params) {
        Map<String, String> byType = new HashMap<>(params);
        byType.put(WHERE_EQ + "type_id]", params.containsKey("type_id") ? params.get("type_id") : "");
        JsonObject data = new JsonObject();
        data.add("clips", page(select(youtubeFilter(clips, params), byType, "created_at", true), params));
        return ok(data);
    }

    /** msg searched in news, clips and artists (or only the tables named in tbls); items carry "tbl". */
    private JsonObject search(Map<String, String> params) {
        String msg = params.get("msg") == null ? "" : params.get("msg").trim().toLowerCase(Locale.ROOT);
        String tbls = params.get("tbls");
        List<JsonObject> found = new ArrayList<>();
        if (!msg.isEmpty()) {
            if (inTables(tbls, "news"))
                found.addAll(matches(select(published(news), new HashMap<>(), "published_at", true), "news", msg, "title", "content"));
            if (inTables(tbls, "clip"))
                found.addAll(matches(select(youtubeFilter(published(clips), params), new HashMap<>(), "created_at", true), "clip", msg, "title", "performer"));
            if (inTables(tbls, "artists"))
                found.addAll(matches(select(published(artists), new HashMap<>(), "name", false), "artists", msg, "name", "provenience"));
        }
        return ok(page(found, params));
    }

    private static boolean inTables(String tbls, String table) {
        if (tbls == null || tbls.trim().isEmpty())
            return true;
        for (String t : tbls.split(","))
            if (t.trim().equalsIgnoreCase(table))
                return true;
        return false;
    }

    private static List<JsonObject> matches(List<JsonObject> rows, String table, String msg, String... fields) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : rows) {
            for (String field : fields) {
                String value = text(row, field);
                if (value != null && value.toLowerCase(Locale.ROOT).contains(msg)) {
                    JsonObject copy = row.deepCopy();
                    copy.addProperty("tbl", table);
                    result.add(copy);
                    break;
                }
            }
        }
        return result;
    }

    private JsonObject artistNames(Map<String, String> params) {
        String msg = params.get("msg") == null ? "" : params.get("msg").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> names = new ArrayList<>();
        for (JsonObject artist : select(published(artists), new HashMap<>(), "name", false)) {
            String name = text(artist, "name");
            if (!msg.isEmpty() && name.toLowerCase(Locale.ROOT).contains(msg)) {
                JsonObject item = new JsonObject();
                item.addProperty("name", name);
                names.add(item);
            }
        }
        return ok(page(names, params));
    }

    /** Each banner gets "obj", the news, artist or clip its object_type and object_id name (after object_type). */
    private List<JsonObject> attachObjects(List<JsonObject> rows) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject banner : rows) {
            JsonObject copy = banner.deepCopy();
            JsonObject object = find(table(text(banner, "object_type")), "id", text(banner, "object_id"));
            if (object != null)
                copy.add("obj", object.deepCopy());
            result.add(copy);
        }
        return result;
    }

    // ---- writes

    private JsonObject addComment(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null)
            return error(NOT_AUTHORIZED, "Authorization required");
        String type = params.get("object_type");
        long objectId = number(params, "object_id", -1);
        String text = params.get("comment");
        if (table(type) == null || find(table(type), "id", String.valueOf(objectId)) == null)
            return error(BAD_REQUEST, "Unknown object");
        if (text == null || text.trim().isEmpty())
            return error(BAD_REQUEST, "Empty comment");
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextId(comments, "id"));
        comment.addProperty("object_id", objectId);
        comment.addProperty("object_type", type.toLowerCase(Locale.ROOT));
        comment.addProperty("comment", text.trim());
        comment.addProperty("name", text(user, "name"));
        comment.addProperty("src", text(user, "src"));
        String sex = text(user, "sex");
        comment.addProperty("sex", "1".equals(sex) ? "M" : "2".equals(sex) ? "F" : "");
        comment.addProperty("created_at", dateTime(now()));
        comment.addProperty("loginza_provider", text(user, "loginza_provider"));
        comment.addProperty("loginza_identity", text(user, "loginza_identity"));
        comment.addProperty("key", "");
        comments.add(comment);
        return ok(JsonNull.INSTANCE);
    }

    /** One like per user and object: rating_hand goes up by one, a second like is refused (700). */
    private JsonObject vote(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null)
            return error(NOT_AUTHORIZED, "Authorization required");
        String type = params.get("type");
        JsonObject object = table(type) == null ? null : find(table(type), "id", params.get("id"));
        if (object == null)
            return error(BAD_REQUEST, "Unknown object");
        String key = type.toLowerCase(Locale.ROOT) + ":" + text(object, "id") + ":" + text(user, "id");
        if (!votes.add(key))
            return error(ALREADY_LIKED, "You have already liked this");
        int rating = object.has("rating_hand") ? object.get("rating_hand").getAsInt() : 0;
        object.addProperty("rating_hand", rating + 1);
        JsonObject data = new JsonObject();
        data.addProperty("rating_hand", rating + 1);
        return ok(data);
    }

    private JsonObject likeOnline(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null)
            return error(NOT_AUTHORIZED, "Authorization required");
        if (!onlineLikers.add(user.get("id").getAsLong()))
            return error(ALREADY_LIKED, "You have already liked the broadcast");
        onlineLikes++;
        return ok(new JsonPrimitive(onlineLikes));
    }

    private JsonObject sendChat(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null)
            return error(NOT_AUTHORIZED, "Authorization required");
        String text = params.get("msg");
        if (text == null || text.trim().isEmpty())
            return error(BAD_REQUEST, "Empty message");
        String name = params.get("name");
        JsonObject message = new JsonObject();
        message.addProperty("id", nextId(chat, "id"));
        message.addProperty("auth", name == null || name.trim().isEmpty() ? text(user, "name") : name.trim());
        message.addProperty("text", text.trim());
        message.addProperty("date", dateTime(now()));
        message.addProperty("profile_id", user.get("id").getAsLong());
        message.addProperty("src", text(user, "src"));
        message.addProperty("loginza_provider", text(user, "loginza_provider"));
        message.addProperty("loginza_identity", text(user, "loginza_identity"));
        message.addProperty("social", text(user, "loginza_provider"));
        message.addProperty("social_user_id", "");
        message.addProperty("complited", 1);
        message.addProperty("type", params.containsKey("type") ? params.get("type") : "wall");
        chat.add(message);
        return ok(JsonNull.INSTANCE);
    }

    private JsonObject report(Map<String, String> params) {
        String message = params.get("message");
        if (message == null || message.trim().isEmpty())
            return error(BAD_REQUEST, "Empty message");
        JsonObject report = new JsonObject();
        report.addProperty("email", params.get("email"));
        report.addProperty("name", params.get("name"));
        report.addProperty("message", message);
        report.addProperty("created_at", dateTime(now()));
        reports.add(report);
        return ok(JsonNull.INSTANCE);
    }

    // ---- accounts

    private JsonObject register(Map<String, String> params, String client) {
        String email = params.get("email");
        String name = params.get("name");
        String pass = params.get("pass");
        if (blank(email) || blank(name) || blank(pass))
            return error(BAD_REQUEST, "Email, name and password are required");
        if (userByEmail(email) != null)
            return error(BAD_REQUEST, "User with this email already exists!");
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId(users, "id"));
        user.addProperty("email", email.trim());
        user.addProperty("pass", pass);
        user.addProperty("name", name.trim());
        user.addProperty("login", name.trim());
        user.addProperty("sex", 0);
        user.addProperty("age", 0);
        user.addProperty("src", "/upload/avatars/default.png");
        user.addProperty("loginza_provider", "");
        user.addProperty("loginza_identity", "");
        user.addProperty("status_id", 1);
        user.addProperty("bday", "");
        user.addProperty("is_existing_email", 1);
        // A new account is marked verified at once and no mail is sent, so register/auth works
        // with the same email and pass straight after registering.
        user.addProperty("is_verified", 1);
        user.addProperty("created_at", dateTime(now()));
        user.addProperty("file_image_id", 0);
        user.addProperty("reg_ip", ipNumber(client));
        user.addProperty("phone_code", "");
        user.addProperty("phone_number", "");
        users.add(user);
        JsonObject data = new JsonObject();
        data.addProperty("message", "Registration complete. You can sign in now.");
        data.addProperty("display", "Y");
        return ok(data);
    }

    /** email + pass (compared as sent: the clients send it hashed) give a new session token. */
    private JsonObject auth(Map<String, String> params) {
        JsonObject user = blank(params.get("email")) ? null : userByEmail(params.get("email"));
        if (user == null || !text(user, "pass").equals(params.get("pass")))
            return error(BAD_LOGIN, "Email or password is invalid");
        return ok(session(user));
    }

    /** A provider (login) and its token sign in the user of that identity, made on first use. */
    private JsonObject socialAuth(Map<String, String> params) {
        String provider = params.get("login");
        String token = params.get("token");
        if (blank(provider) || blank(token))
            return error(BAD_REQUEST, "Provider and token are required");
        return ok(session(socialUser(provider, token)));
    }

    /**
     * register/SocialAuth without a token stands in for the networks' web sign-in pages: it
     * redirects at once to the result url (register/SocialAuthResult) with the session token of the
     * network's test user (made on first use) as europa_plus, or, when asked to fail (fail=1), to
     * the error url (register/SocialAuthError) with error_description.
     */
    private Reply socialSignInPage(Map<String, String> params) {
        String api = System.getProperty("europaplus.backend", "") + "/api/v1.0/api.php?r=";
        String provider = params.get("login");
        if (blank(provider) || params.containsKey("fail"))
            return redirect(api + "register/SocialAuthError&error=access_denied&error_description="
                    + URLEncoder.encode(blank(provider) ? "No network given" : "Sign-in refused", StandardCharsets.UTF_8).replace("+", "%20"));
        JsonObject session = session(socialUser(provider, "test-user-" + provider.toLowerCase(Locale.ROOT)));
        return redirect(api + "register/SocialAuthResult&" + SESSION + "=" + text(session, SESSION));
    }

    /** The user of a network's identity, made on first use. */
    private JsonObject socialUser(String provider, String token) {
        String network = provider.toLowerCase(Locale.ROOT);
        for (JsonObject user : users)
            if (network.equals(text(user, "loginza_provider")) && token.equals(text(user, "loginza_identity")))
                return user;
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId(users, "id"));
        user.addProperty("email", "");
        user.addProperty("pass", "");
        user.addProperty("name", provider + " user");
        user.addProperty("login", "");
        user.addProperty("sex", 0);
        user.addProperty("age", 0);
        user.addProperty("src", "/upload/avatars/default.png");
        user.addProperty("loginza_provider", network);
        user.addProperty("loginza_identity", token);
        user.addProperty("status_id", 1);
        user.addProperty("is_verified", 1);
        user.addProperty("created_at", dateTime(now()));
        users.add(user);
        return user;
    }

    private JsonObject session(JsonObject user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = hex(bytes);
        sessions.put(token, user.get("id").getAsLong());
        JsonObject data = new JsonObject();
        data.addProperty(SESSION, token);
        return data;
    }

    /** Ends the session of the europa_plus token (a token already unknown is left as ended). */
    private JsonObject logout(Map<String, String> params) {
        sessions.remove(params.get(SESSION));
        return ok(new JsonPrimitive("OK"));
    }

    private JsonObject profile(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null)
            return envelope(NOT_AUTHORIZED, JsonNull.INSTANCE);
        JsonObject data = user.deepCopy();
        data.remove("pass");
        data.addProperty("token", params.get(SESSION));
        return ok(data);
    }

    /**
     * This only answers whether the email belongs to a user ("OK" or "NO_EMAIL"). No reminder is
     * sent to that address.
     */
    private JsonObject reminder(Map<String, String> params) {
        JsonObject reply = new JsonObject();
        String email = params.get("email");
        reply.addProperty("message", !blank(email) && userByEmail(email.trim()) != null ? "OK" : "NO_EMAIL");
        return reply;
    }

    /** The user of the europa_plus token, or null when it is missing, unknown or logged out. */
    private JsonObject user(Map<String, String> params) {
        Long id = params.get(SESSION) == null ? null : sessions.get(params.get(SESSION));
        return id == null ? null : find(users, "id", String.valueOf(id));
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject user : users)
            if (email.trim().equalsIgnoreCase(text(user, "email")))
                return user;
        return null;
    }

    // ---- programme

    /**
     * Today's schedule: the programme items repeated from local midnight on, each with start_time,
     * date, start_timestamp (seconds) and duration (seconds). current=1 gives the item on air now.
     */
    private JsonObject program(Map<String, String> params) {
        // The schedule is built rather than stored. It cycles through program.json's items from
        // local midnight until a fixed 24 hours are covered, so every day gives the same times.
        // The last entry may run past midnight, because an item is added whenever its start is
        // still before the end.
        long now = now();
        if (programme.isEmpty())
            return envelope(NO_PROGRAMME, JsonNull.INSTANCE);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis() / 1000;
        long end = start + 24 * 3600;
        boolean current = "1".equals(params.get("current"));
        JsonArray schedule = new JsonArray();
        for (int i = 0; start < end; i = (i + 1) % programme.size()) {
            JsonObject item = programme.get(i);
            long duration = item.get("duration").getAsLong();
            JsonObject entry = new JsonObject();
            entry.addProperty("title", text(item, "title"));
            entry.addProperty("start_time", format("HH:mm:ss", start * 1000));
            entry.addProperty("duration", duration);
            entry.addProperty("date", format("dd.MM.yyyy", start * 1000));
            entry.addProperty("start_timestamp", start);
            entry.add("ad_url", item.has("ad_url") ? item.get("ad_url") : JsonNull.INSTANCE);
            if (current && start * 1000 <= now && now < (start + duration) * 1000)
                return ok(entry);
            schedule.add(entry);
            start += duration;
        }
        return current ? envelope(NO_PROGRAMME, JsonNull.INSTANCE) : ok(schedule);
    }

    /**
     * The one house ad (adapp.json): its video and the link a click on it opens, their paths on
     * this backend, each with the views or clicks show_ad has recorded.
     */
    private JsonObject houseAd() {
        JsonObject data = houseAd.deepCopy();
        String backend = System.getProperty("europaplus.backend", "");
        for (String part : new String[]{"video", "link"})
            data.getAsJsonObject(part).addProperty("path", backend + text(houseAd.getAsJsonObject(part), "path"));
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("data", data);
        return reply;
    }

    /**
     * Records a view (the ad's video id) or a click (its link id) when the hash is the one the app
     * signs id and timestamp with (CryptUtil.getAdAppHash).
     */
    private JsonObject showAd(Map<String, String> params) {
        String id = params.get("id");
        if (!md5(id + "-placeholder-salt-" + params.get("timestamp")).equals(params.get("hash")))
            return error(BAD_REQUEST, "Wrong hash");
        for (String part : new String[]{"video", "link"}) {
            JsonObject item = houseAd.getAsJsonObject(part);
            if (text(item, "id").equals(id)) {
                String counter = part.equals("video") ? "views" : "clicks";
                item.addProperty(counter, (item.has(counter) ? item.get(counter).getAsInt() : 0) + 1);
                return ok(JsonNull.INSTANCE);
            }
        }
        return error(NOT_FOUND, "No such ad");
    }

    // ---- content pages and images

    /** content/get&model=news|artists|clip&id=N: a small HTML page with the item's title and text. */
    private Reply content(Map<String, String> params) {
        JsonObject item = find(table(params.get("model")), "id", params.get("id"));
        if (item == null)
            return html(404, "Not found", "<p>No such page.</p>");
        String model = params.get("model").toLowerCase(Locale.ROOT);
        StringBuilder body = new StringBuilder();
        String title;
        if (model.equals("artists")) {
            title = text(item, "name");
            body.append("<p>").append(escape(text(item, "provenience"))).append("</p>");
            body.append("<p>").append(escape(String.join(", ", names(item.getAsJsonArray("genre"))))).append("</p>");
            body.append("<ul>");
            for (JsonElement disc : item.getAsJsonArray("disc"))
                body.append("<li>").append(escape(text(disc.getAsJsonObject(), "name")))
                        .append(" (").append(escape(text(disc.getAsJsonObject(), "year"))).append(")</li>");
            body.append("</ul>");
        } else if (model.equals("clip")) {
            title = text(item, "performer") + " - " + text(item, "title");
            body.append("<p>").append(escape(text(item, "synopsis"))).append("</p>");
        } else {
            title = text(item, "title");
            body.append("<p class=\"date\">").append(escape(text(item, "published_at"))).append("</p>");
            body.append("<p>").append(escape(text(item, "content"))).append("</p>");
        }
        return html(200, title, body.toString());
    }

    /** The online view's pre-roll request (an ad network's "/meta/<block>"): one 10 s linear ad. */
    private static Reply vast() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\"><Ad id=\"1\"><InLine>"
                + "<AdSystem>stand-in</AdSystem><AdTitle>Pre-roll</AdTitle><Creatives><Creative><Linear>"
                + "<Duration>00:00:10</Duration><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\""
                + " width=\"640\" height=\"360\">" + System.getProperty("europaplus.backend", "") + "/media/preroll.mp4"
                + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        return new Reply(200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The players' ad settings the current UI loads at start (Settings.STREAM_AD_CONFIG_URL): a
     * skippable linear pre-roll and a mid-roll at ten minutes, both from the VAST route above.
     */
    private static Reply adSettings() {
        String backend = System.getProperty("europaplus.backend", "");
        String json = "{\"advertising\":{\"client\":\"vast\",\"schedule\":{\"preroll\":{\"tag\":\""
                + backend + "/meta/preroll\",\"adbreakid\":\"preroll\","
                + "\"offset\":\"pre\",\"type\":\"linear\",\"skipoffset\":5},\"midroll\":{\"tag\":\""
                + backend + "/meta/midroll\",\"adbreakid\":\"midroll\","
                + "\"offset\":\"00:10:00\",\"type\":\"linear\",\"skipoffset\":5}}}}";
        return new Reply(200, "application/javascript; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply redirect(String location) {
        return new Reply(302, "text/plain; charset=utf-8", new byte[0], location);
    }

    private static Reply html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isImagePath(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.startsWith("/upload/") || p.contains("/images/") || p.endsWith(".png") || p.endsWith(".jpg")
                || p.endsWith(".jpeg") || p.endsWith(".gif");
    }

    /** A 16x16 solid orange PNG served for every image. */
    private static byte[] makePng() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++)
                image.setRGB(x, y, new Color(0xF2, 0x6B, 0x1D).getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- helpers

    private List<JsonObject> table(String type) {
        if (type == null)
            return null;
        switch (type.toLowerCase(Locale.ROOT)) {
            case "news": return news;
            case "artists": return artists;
            case "clip": return clips;
            default: return null;
        }
    }

    private static JsonObject find(List<JsonObject> rows, String field, String value) {
        if (rows == null || value == null)
            return null;
        for (JsonObject row : rows)
            if (value.trim().equals(text(row, field)))
                return row;
        return null;
    }

    private static long nextId(List<JsonObject> rows, String field) {
        long max = 0;
        for (JsonObject row : rows)
            max = Math.max(max, row.get(field).getAsLong());
        return max + 1;
    }

    /** A field as text (numbers without a fraction as integers), or null when absent or null. */
    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        if (value == null || value.isJsonNull())
            return null;
        if (!value.isJsonPrimitive())
            return value.toString();
        JsonPrimitive p = value.getAsJsonPrimitive();
        if (p.isNumber() && p.getAsDouble() == Math.rint(p.getAsDouble()))
            return String.valueOf(p.getAsLong());
        return p.getAsString();
    }

    /** Numbers (or numeric strings) compare as numbers, everything else as text; absent values first. */
    private static int compare(JsonElement a, JsonElement b) {
        boolean na = a == null || a.isJsonNull();
        boolean nb = b == null || b.isJsonNull();
        if (na || nb)
            return na == nb ? 0 : na ? -1 : 1;
        Double da = numeric(a);
        Double db = numeric(b);
        if (da != null && db != null)
            return Double.compare(da, db);
        return a.getAsString().compareToIgnoreCase(b.getAsString());
    }

    private static Double numeric(JsonElement e) {
        if (!e.isJsonPrimitive())
            return null;
        try {
            return Double.valueOf(e.getAsString());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static int number(Map<String, String> params, String name, int fallback) {
        String value = params.get(name);
        if (value == null)
            return fallback;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Set<String> strings(JsonArray array) {
        Set<String> result = new HashSet<>();
        if (array != null)
            for (JsonElement e : array)
                result.add(e.getAsString());
        return result;
    }

    private static List<String> names(JsonArray array) {
        List<String> result = new ArrayList<>();
        if (array != null)
            for (JsonElement e : array)
                result.add(text(e.getAsJsonObject(), "name"));
        return result;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows)
            array.add(row);
        return array;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int indexOfAny(String s, char a, char b) {
        int i = s.indexOf(a);
        int j = s.indexOf(b);
        return i < 0 ? j : j < 0 ? i : Math.min(i, j);
    }

    private static long ipNumber(String ip) {
        long n = 0;
        for (String part : ip.split("\\.")) {
            try {
                n = n * 256 + Integer.parseInt(part);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return n;
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The clock the client code reads too. */
    private static long now() {
        return System.currentTimeMillis();
    }

    private static String dateTime(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    // ---- envelope

    /** {"code": "<code>", "data": data}; code is sent as text, which every client parser reads as a number. */
    private static JsonObject envelope(int code, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", String.valueOf(code));
        reply.add("data", data);
        return reply;
    }

    private static JsonObject ok(JsonElement data) {
        return envelope(OK, data);
    }

    /** An error whose text is in "data", where the old client reads it. */
    private static JsonObject error(int code, String message) {
        return envelope(code, new JsonPrimitive(message));
    }

    private static Reply json(JsonObject reply) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonElement parse(String file) {
        InputStream in = Backend.class.getResourceAsStream("data/" + file);
        if (in == null)
            throw new IllegalStateException("Missing stand-in data file " + file);
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JsonObject> load(String file) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : parse(file).getAsJsonArray())
            rows.add(e.getAsJsonObject());
        return rows;
    }
}
