/*
 * Wraps the forum servers' HTTP API. Each public call goes through call, which builds the URL from
 * the module's ForumInfo.url, attaches the stored cookie and turns the JSON answer into a
 * ResultWrapper; results are then copied into the cached ForumInfo. ForumInfo objects are created
 * lazily, one per module id, and shared, so screens see each other's updates. One session and one
 * cookie serve all modules, and signIn takes no module, using lastModuleId instead, so
 * getForumInfo must be called for the target module first.
 */
package com.wellaren.manager.forum;

import com.wellaren.manager.ConfigManager;
import com.wellaren.model.forum.ForumInfo;
import com.wellaren.model.forum.ForumStatistics;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to each module's forum server over HTTP (JSON answers), keeps one ForumInfo per module and
 * one session, whose cookies go with each request.
 */
public final class ForumManager {
    public String session;
    public String sessionCookies;
    private final ConfigManager.Config config;
    /**
     * This cache is reached only through the synchronized getForumInfo, since tasks call it off
     * the main thread.
     */
    private final Map<Long, ForumInfo> forums = new HashMap<Long, ForumInfo>();
    /**
     * Every getForumInfo call writes this, including the ones made inside call.
     */
    private long lastModuleId;

    public ForumManager(ConfigManager.Config config) {
        this.config = config;
    }

    /** The module's forum info, made on the first call; the module asked about last is the one signIn uses. */
    public synchronized ForumInfo getForumInfo(long moduleId) {
        lastModuleId = moduleId;
        ForumInfo info = forums.get(moduleId);
        if (info == null) {
            info = new ForumInfo();
            info.moduleId = moduleId;
            // Only the configured module gets a URL. For any other id the URL string starts with
            // "null", new URL throws, and every call for that module fails.
            info.url = moduleId == config.ForumModuleId ? config.ForumUrl : null;
            forums.put(moduleId, info);
        }
        return info;
    }

    public boolean hasSession() {
        return session != null;
    }

    /** Fetches the forum's config into ForumInfo.config; a failure leaves it as it was. */
    public void loadForumConfig(long moduleId) {
        ResultWrapper<JSONObject> result = call(moduleId, "/config", null);
        if (result.success) {
            ForumInfo.Config c = new ForumInfo.Config();
            // Missing keys stay null, which ForumInfo's checks treat as off, the same as any value
            // other than "1".
            c.registrationEnabled = result.data.optString("registrationEnabled", null);
            c.memberListEnabled = result.data.optString("memberListEnabled", null);
            c.memberListHidden = result.data.optString("memberListHidden", null);
            c.guestSearch = result.data.optString("guestSearch", null);
            c.messages = result.data.optString("messages", null);
            c.conversations = result.data.optString("conversations", null);
            // The config is replaced as a whole, so readers never see a mix of old and new
            // settings.
            getForumInfo(moduleId).config = c;
        }
    }

    public ResultWrapper<ForumStatistics> getStatistics(long moduleId) {
        ResultWrapper<JSONObject> result = call(moduleId, "/statistics", null);
        if (!result.success) {
            return new ResultWrapper<ForumStatistics>(false, result.message, null);
        }
        ForumStatistics s = new ForumStatistics();
        s.totalThreads = figure(result.data, "totalThreads");
        s.totalPosts = figure(result.data, "totalPosts");
        s.totalMembers = figure(result.data, "totalMembers");
        s.activeMembers = figure(result.data, "activeMembers");
        s.totalOnline = figure(result.data, "totalOnline");
        s.guestOnline = figure(result.data, "guestOnline");
        getForumInfo(moduleId).statistics = s;
        return new ResultWrapper<ForumStatistics>(true, result.message, s);
    }

    private static Long figure(JSONObject data, String name) {
        // has() tells a missing figure from zero: {"totalPosts":5} gives totalPosts 5 and
        // totalThreads null, where optLong alone would give 0.
        return data.has(name) ? data.optLong(name) : null;
    }

    /** Signs in to the forum asked about last; a refusal leaves no session. */
    public ResultWrapper<JSONObject> signIn(String username, String password) {
        ResultWrapper<JSONObject> result = call(lastModuleId, "/signin", "username=" + encode(username) + "&password=" + encode(password));
        // A refused or failed attempt also drops any earlier session.
        session = result.success ? result.data.optString("session", null) : null;
        return result;
    }

    /** Loads the signed-in user into ForumInfo.user; throws without a valid session. */
    public void loadUser(long moduleId) throws Exception {
        ResultWrapper<JSONObject> result = call(moduleId, "/user", null);
        if (!result.success) {
            throw new Exception(result.message);
        }
        ForumInfo.User user = new ForumInfo.User();
        // getLong and getString throw when userId or userName is absent, so such an answer fails
        // the load and leaves user unchanged.
        user.userId = result.data.getLong("userId");
        user.userName = result.data.getString("userName");
        user.avatarUrl = result.data.optString("avatarUrl", null);
        getForumInfo(moduleId).user = user;
    }

    /** True when the server confirms; never throws. */
    public boolean signOut(long moduleId) {
        // An empty but non-null form makes this a POST with an empty body.
        return call(moduleId, "/signout", "").success;
    }

    private static String encode(String value) {
        try {
            // Form-encodes as UTF-8, so "a b&c" becomes "a+b%26c"; null becomes an empty value.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** GETs path, or POSTs form when it is not null; a failure gives success false with its reason. */
    private ResultWrapper<JSONObject> call(long moduleId, String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getForumInfo(moduleId).url + path).openConnection();
            if (sessionCookies != null) {
                connection.setRequestProperty("Cookie", sessionCookies);
            }
            if (form != null) {
                connection.setDoOutput(true);
                // Asking for the output stream turns the request into a POST.
                connection.getOutputStream().write(form.getBytes("UTF-8"));
            }
            // 3xx codes also count as success; only codes of 400 and up read the error stream.
            boolean ok = connection.getResponseCode() < 400;
            String cookie = connection.getHeaderField("Set-Cookie");
            if (cookie != null) {
                // Keeps only the name=value pair before the first ';' (for example "sid=abc;
                // Path=/" gives "sid=abc") and replaces the stored cookie.
                sessionCookies = cookie.split(";")[0];
            }
            try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
                // The \A delimiter makes next() return the whole body; an empty body throws, which
                // ends as a failure.
                JSONObject data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                return new ResultWrapper<JSONObject>(ok, data.optString("message", null), data);
            }
        } catch (Exception e) {
            // Any exception, from the network or from JSON, gives success false with data null, so
            // callers must check success before reading data.
            return new ResultWrapper<JSONObject>(false, e.toString(), null);
        }
    }
}
