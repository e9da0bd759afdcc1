package com.welravo.ivchannels.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.kirusa.components.menu.MenuEntry;
import com.android.kirusa.components.options.OptionItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.ApiKeys;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.controller.SearchBar;
import com.welravo.ivchannels.data.BlogRepository;
import com.welravo.ivchannels.network.MyApplication;
import com.welravo.ivchannels.pojo.BloggerItemData;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.pojo.DiscoverUser;
import com.welravo.ivchannels.pojo.FeedsResponse;
import com.welravo.lib.network.ApiRequest;
import com.welravo.lib.ui.MessageUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * The app's shared helpers: network and requests, JSON replies, follow status, text and number
 * formatting, keyboard and views, input filters, images, media files and system screens.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";

    private AppUtils() {
    }

    // ------------------------------------------------------------------ start

    private static RequestQueue requestQueue;
    private static LruCache imageCache;

    /** Prepares the request queue and the image loader; called once the settings store is ready. */
    public static synchronized void init() {
        Context context = MyApplication.getAppContext();
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        if (imageCache == null) {
            imageCache = new LruCache(context);
            try {
                Picasso.setSingletonInstance(new Picasso.Builder(context).memoryCache(imageCache).build());
            } catch (IllegalStateException e) {
                // Picasso was already started with its own cache
            }
        }
    }

    private static RequestQueue queue() {
        if (requestQueue == null) {
            init();
        }
        return requestQueue;
    }

    /** Frees cached images after a screen ran out of memory; finishes the screen when asked. */
    public static void handleOutOfMemory(Activity activity, boolean finish) {
        releaseMemory(activity);
        System.gc();
        if (activity != null) {
            MessageUtils.showToast(activity, activity.getString(R.string.application_error));
            if (finish) {
                activity.finish();
            }
        }
    }

    /** Called when a screen failed to start: logs it and frees what the app holds in memory. */
    public static void onApplicationError() {
        Log.e(TAG, "a screen failed to start");
        releaseMemory(null);
    }

    /** Empties the image memory cache. */
    public static void releaseMemory(Context context) {
        if (imageCache != null) {
            imageCache.clear();
        }
    }

    /** Whether the app's theme draws the screens under a translucent status bar. */
    public static boolean hasTranslucentStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        TypedArray a = MyApplication.getAppContext().getTheme()
                .obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    // ------------------------------------------------------------------ network

    public static boolean isNetworkAvailable(Context context) {
        Context appContext = context != null ? context : MyApplication.getAppContext();
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(null);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnline() {
        return isNetworkAvailable(null);
    }

    // ------------------------------------------------------------------ requests

    /**
     * Sends the request's command to the server that url names: the body is the request's JSON
     * plus the signed-in user's "session_id" and "user_id", POSTed to AppConstants.resolveUrl(url).
     * A reply with "status":"ok" goes to the listener; a reply with "status":"error" goes to the
     * error listener as a VolleyError whose message is the reply's "message".
     */
    public static void sendRequest(String url, Request.Priority priority, Object tag, ApiRequest request,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        queue().add(new ApiJsonRequest(url, priority, tag, request, listener, errorListener));
    }

    public static void sendRequest(String url, ApiRequest request, Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
        sendRequest(url, null, null, request, listener, errorListener);
    }

    public static void addRequest(String url, Request.Priority priority, Object tag, ApiRequest request,
                                  Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        sendRequest(url, priority, tag, request, listener, errorListener);
    }

    public static void addRequestToQueue(String url, Request.Priority priority, Object tag, ApiRequest request,
                                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        sendRequest(url, priority, tag, request, listener, errorListener);
    }

    public static void sendJsonRequest(String url, Request.Priority priority, Object tag, ApiRequest request,
                                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        sendRequest(url, priority, tag, request, listener, errorListener);
    }

    /**
     * Fetches url (a file the server serves, such as an audio post) with the given method; the
     * listener receives the raw reply. Params, when given, are sent as a form; paramNames, when
     * given, pick which of them.
     */
    public static void sendRequest(int method, String url, Request.Priority priority, Object tag,
                                   Map<String, String> params, Response.Listener<NetworkResponse> listener,
                                   Response.ErrorListener errorListener, String... paramNames) {
        Map<String, String> sent = params;
        if (params != null && paramNames != null && paramNames.length > 0) {
            sent = new HashMap<>();
            for (String name : paramNames) {
                if (params.containsKey(name)) sent.put(name, params.get(name));
            }
        }
        queue().add(new RawRequest(method, url, priority, tag, sent, listener, errorListener));
    }

    public static void addRequest(int method, String url, Request.Priority priority, Object tag,
                                  Map<String, String> params, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        sendRequest(method, url, priority, tag, params, listener, errorListener);
    }

    /**
     * Uploads a file with the request's command as one multipart POST to the server url names:
     * a "json" part with the command (as sendRequest sends it) and a "file" part with the file.
     * The listener receives the raw reply; a reply with "status":"error" goes to the error
     * listener as sendRequest does.
     */
    public static void sendMultipartRequest(int method, String url, Request.Priority priority, Object tag,
                                            ApiRequest request, final Response.Listener<NetworkResponse> listener,
                                            final Response.ErrorListener errorListener, String filePath) {
        queue().add(new MultipartRequest(method, url, priority, tag, requestBody(request), filePath,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        JSONObject reply = null;
                        try {
                            reply = new JSONObject(new String(response.data, "UTF-8"));
                        } catch (JSONException | IOException e) {
                            // not JSON: handed on as it came
                        }
                        if (reply != null && "error".equalsIgnoreCase(reply.optString("status"))) {
                            if (errorListener != null) {
                                errorListener.onErrorResponse(new VolleyError(reply.optString("message", null)));
                            }
                        } else if (listener != null) {
                            listener.onResponse(response);
                        }
                    }
                }, errorListener));
    }

    /** Cancels every queued or running request under the tag. */
    public static void cancelRequests(Object tag) {
        if (tag != null && requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public static void cancelRequest(Object tag) {
        cancelRequests(tag);
    }

    public static void cancelRequestsByTag(Object tag) {
        cancelRequests(tag);
    }

    public static void cancelPendingRequests(Object tag) {
        cancelRequests(tag);
    }

    public static void cancelPendingRequest(Object tag) {
        cancelRequests(tag);
    }

    /** Whether a request under the tag is queued or running and not cancelled. */
    public static boolean isRequestPending(Object tag) {
        synchronized (PENDING) {
            AtomicInteger count = PENDING.get(tag);
            return count != null && count.get() > 0;
        }
    }

    public static boolean hasPendingRequest(Object tag) {
        return isRequestPending(tag);
    }

    private static final AtomicInteger TAG_SEQUENCE = new AtomicInteger();

    /** A tag no other request carries. */
    public static String generateRequestTag() {
        return "request_tag_" + System.currentTimeMillis() + "_" + TAG_SEQUENCE.incrementAndGet();
    }

    /** The id at the end of a request tag such as "request_tag_like_42" (the whole tag when it has none). */
    public static String getTagId(Object tag) {
        String text = String.valueOf(tag);
        int index = text.lastIndexOf('_');
        return index >= 0 ? text.substring(index + 1) : text;
    }

    private static final Map<Object, AtomicInteger> PENDING = new HashMap<>();

    public static void markPending(Object tag, int delta) {
        if (tag == null) return;
        synchronized (PENDING) {
            AtomicInteger count = PENDING.get(tag);
            if (count == null) {
                count = new AtomicInteger();
                PENDING.put(tag, count);
            }
            if (count.addAndGet(delta) <= 0) {
                PENDING.remove(tag);
            }
        }
    }

    /** Adds the signed-in user's session to a request body. */
    public static JSONObject requestBody(ApiRequest request) {
        JSONObject body;
        try {
            body = new JSONObject(request.getBody().toString());
            if (AppConstants.isReady() && AppConstants.isLoggedIn()) {
                String sessionId = AppConstants.getSessionId();
                if (!TextUtils.isEmpty(sessionId) && !body.has("session_id")) body.put("session_id", sessionId);
                Long userId = AppConstants.getUserId();
                if (userId != null && userId != 0 && !body.has("user_id")) body.put("user_id", userId);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    /** A JSON command POSTed to the API server. */
    private static final class ApiJsonRequest extends JsonObjectRequest {

        private final Request.Priority priority;
        private final Object pendingTag;
        private boolean finished;

        ApiJsonRequest(String url, Request.Priority priority, Object tag, ApiRequest request,
                       final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
            super(Request.Method.POST, AppConstants.resolveUrl(url), requestBody(request),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject reply) {
                            if (reply != null && "error".equalsIgnoreCase(reply.optString("status"))) {
                                if (errorListener != null) {
                                    errorListener.onErrorResponse(new VolleyError(reply.optString("message", null)));
                                }
                            } else if (listener != null) {
                                listener.onResponse(reply);
                            }
                        }
                    }, errorListener);
            this.priority = priority != null ? priority : Request.Priority.NORMAL;
            this.pendingTag = tag;
            if (tag != null) setTag(tag);
            setShouldCache(false);
            // a command is sent once: a retried follow or like would be applied twice
            setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            markPending(tag, 1);
        }

        @Override
        public Request.Priority getPriority() {
            return priority;
        }

        @Override
        public void deliverError(VolleyError error) {
            done();
            super.deliverError(error);
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            done();
            super.deliverResponse(response);
        }

        @Override
        public void cancel() {
            done();
            super.cancel();
        }

        private synchronized void done() {
            if (!finished) {
                finished = true;
                markPending(pendingTag, -1);
            }
        }
    }

    /** A plain request whose reply is handed on as it came. */
    private static final class RawRequest extends Request<NetworkResponse> {

        private final Request.Priority priority;
        private final Map<String, String> params;
        private final Response.Listener<NetworkResponse> listener;

        RawRequest(int method, String url, Request.Priority priority, Object tag, Map<String, String> params,
                   Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
            super(method, AppConstants.resolveUrl(url), errorListener);
            this.priority = priority != null ? priority : Request.Priority.NORMAL;
            this.params = params;
            this.listener = listener;
            if (tag != null) setTag(tag);
            setShouldCache(false);
            setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        }

        @Override
        public Request.Priority getPriority() {
            return priority;
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(NetworkResponse response) {
            if (listener != null) listener.onResponse(response);
        }
    }

    /** A multipart form POST of a JSON command and one file. */
    private static final class MultipartRequest extends Request<NetworkResponse> {

        private final String boundary = "----welravo" + System.currentTimeMillis();
        private final Request.Priority priority;
        private final JSONObject command;
        private final String filePath;
        private final Response.Listener<NetworkResponse> listener;
        private final Object pendingTag;
        private boolean finished;

        MultipartRequest(int method, String url, Request.Priority priority, Object tag, JSONObject command,
                         String filePath, Response.Listener<NetworkResponse> listener,
                         Response.ErrorListener errorListener) {
            super(method, AppConstants.resolveUrl(url), errorListener);
            this.priority = priority != null ? priority : Request.Priority.NORMAL;
            this.command = command;
            this.filePath = filePath;
            this.listener = listener;
            this.pendingTag = tag;
            if (tag != null) setTag(tag);
            setShouldCache(false);
            setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
            markPending(tag, 1);
        }

        @Override
        public Request.Priority getPriority() {
            return priority;
        }

        @Override
        public String getBodyContentType() {
            return "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public byte[] getBody() {
            try {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"json\"\r\n"
                        + "Content-Type: application/json; charset=utf-8\r\n\r\n").getBytes("UTF-8"));
                out.write(command.toString().getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
                if (filePath != null) {
                    File file = new File(filePath);
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: "
                            + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8"));
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, out);
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + filePath, e);
            }
        }

        @Override
        protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(NetworkResponse response) {
            done();
            if (listener != null) listener.onResponse(response);
        }

        @Override
        public void deliverError(VolleyError error) {
            done();
            super.deliverError(error);
        }

        @Override
        public void cancel() {
            done();
            super.cancel();
        }

        private synchronized void done() {
            if (!finished) {
                finished = true;
                markPending(pendingTag, -1);
            }
        }
    }

    // ------------------------------------------------------------------ replies and errors

    /** Whether the reply's "status" is "ok". */
    public static boolean isSuccess(JSONObject reply) {
        return reply != null && "ok".equalsIgnoreCase(reply.optString("status"));
    }

    public static boolean isSuccessResponse(JSONObject reply) {
        return isSuccess(reply);
    }

    /** The text for the user of an error reply: its "message", else a general error text. */
    public static String getErrorMessage(JSONObject reply) {
        String message = reply != null ? optText(reply, "message") : null;
        return !TextUtils.isEmpty(message) ? message : getString(R.string.something_went_wrong);
    }

    public static String getResponseMessage(JSONObject reply) {
        return getErrorMessage(reply);
    }

    /**
     * The text for the user of a failed request: the server's message, or a text that tells a
     * missing connection, a timeout or another failure apart.
     */
    public static String getVolleyErrorMessage(VolleyError error) {
        if (error == null) {
            return getString(R.string.something_went_wrong);
        }
        if (!TextUtils.isEmpty(error.getMessage()) && !(error instanceof NoConnectionError)
                && !(error instanceof TimeoutError) && error.getCause() == null) {
            return error.getMessage();
        }
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                String message = optText(new JSONObject(new String(error.networkResponse.data, "UTF-8")), "message");
                if (!TextUtils.isEmpty(message)) return message;
            } catch (JSONException | IOException e) {
                // not a JSON reply
            }
        }
        if (error instanceof NoConnectionError) {
            return getString(R.string.string_check_internet_connection);
        }
        return getString(R.string.response_network_error);
    }

    public static String getErrorMessage(VolleyError error) {
        return getVolleyErrorMessage(error);
    }

    public static String getRequestErrorMessage(VolleyError error) {
        return getVolleyErrorMessage(error);
    }

    private static String getString(int resId) {
        return MyApplication.getAppContext().getString(resId);
    }

    // ------------------------------------------------------------------ JSON values

    private static String optText(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    /** The value under key as text; "" when it is missing or null. */
    public static String getString(JSONObject json, String key) {
        String value = optText(json, key);
        return value == null ? "" : value;
    }

    public static String getJsonString(JSONObject json, String key) {
        return getString(json, key);
    }

    public static String getStringValue(JSONObject json, String key) {
        return getString(json, key);
    }

    public static String optString(JSONObject json, String key) {
        return getString(json, key);
    }

    /** The value under key as a URI, or null when it is missing or blank. */
    public static String getUriString(JSONObject json, String key) {
        String value = optText(json, key);
        return isBlank(value) ? null : value.trim();
    }

    /** The value under key as a whole number (from a number or its text); 0 when missing. */
    public static Long getLong(JSONObject json, String key) {
        String value = optText(json, key);
        if (value == null) return 0L;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return 0L;
            }
        }
    }

    public static Long getLongValue(JSONObject json, String key) {
        return getLong(json, key);
    }

    public static int getInt(JSONObject json, String key) {
        return getLong(json, key).intValue();
    }

    public static int getIntValue(JSONObject json, String key) {
        return getInt(json, key);
    }

    public static int getInteger(JSONObject json, String key) {
        return getInt(json, key);
    }

    public static int getJsonInt(JSONObject json, String key) {
        return getInt(json, key);
    }

    public static int optInt(JSONObject json, String key) {
        return getInt(json, key);
    }

    /** The value under key as a truth value: true, "true", "yes", "y" or a number other than 0. */
    public static Boolean getBoolean(JSONObject json, String key) {
        String value = optText(json, key);
        if (value == null) return Boolean.FALSE;
        value = value.trim().toLowerCase(Locale.US);
        if (value.equals("true") || value.equals("yes") || value.equals("y")) return Boolean.TRUE;
        try {
            return Double.parseDouble(value) != 0;
        } catch (NumberFormatException e) {
            return Boolean.FALSE;
        }
    }

    public static boolean getBooleanValue(JSONObject json, String key) {
        return getBoolean(json, key);
    }

    // ------------------------------------------------------------------ text

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    /** Empty or only white space. */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /** Equal texts, a null text being equal to an empty one. */
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a == null ? "" : a, b == null ? "" : b);
    }

    /** The text without white space at its ends, and with runs of blank lines cut to one. */
    public static String trimText(String text) {
        return text == null ? null : text.trim().replaceAll("\\n\\s*\\n(\\s*\\n)+", "\n\n");
    }

    // ------------------------------------------------------------------ follow status

    /**
     * The status a follow button moves to when tapped: "F" (not following) becomes "G"
     * (following); following ("G", "A", "BF") and pending ("P") become "F".
     */
    public static String getToggledFollowStatus(String status) {
        return "F".equalsIgnoreCase(status) || TextUtils.isEmpty(status) ? "G" : "F";
    }

    public static String toggledFollowStatus(String status) {
        return getToggledFollowStatus(status);
    }

    public static String getNextFollowStatus(String status) {
        return getToggledFollowStatus(status);
    }

    public static String nextFollowStatus(String status) {
        return getToggledFollowStatus(status);
    }

    /** The follower count shown right after the status became newStatus, before the server answers. */
    public static int getFakeFollowerCount(String newStatus, int followerCount) {
        if ("G".equalsIgnoreCase(newStatus)) {
            return followerCount + 1;
        }
        if ("F".equalsIgnoreCase(newStatus)) {
            return Math.max(0, followerCount - 1);
        }
        return followerCount;
    }

    // ------------------------------------------------------------------ saved posts and bloggers

    /** A post of a list with its position in the list. */
    public static final class IndexedBlog {

        private final int index;
        private final BlogsItemData item;

        IndexedBlog(int index, BlogsItemData item) {
            this.index = index;
            this.item = item;
        }

        public int getIndex() {
            return index;
        }

        public BlogsItemData getItem() {
            return item;
        }
    }

    /** The post with the id in the list, with its position, or null. */
    public static IndexedBlog findBlog(List<BlogsItemData> blogs, long blogId) {
        if (blogs != null) {
            for (int i = 0; i < blogs.size(); i++) {
                BlogsItemData blog = blogs.get(i);
                if (blog != null && blog.getBlogId() != null && blog.getBlogId() == blogId) {
                    return new IndexedBlog(i, blog);
                }
            }
        }
        return null;
    }

    /** Removes the post whose id ends the request tag from the list, its adapter and the saved posts. */
    public static void removeBlog(List<BlogsItemData> blogs, RecyclerView.Adapter<?> adapter, Object tag) {
        long blogId;
        try {
            blogId = Long.parseLong(getTagId(tag));
        } catch (NumberFormatException e) {
            return;
        }
        IndexedBlog found = findBlog(blogs, blogId);
        if (found != null) {
            blogs.remove(found.getIndex());
            // the last post takes the list's footer row (DefaultImages) with it
            if (adapter != null && blogs.isEmpty()) adapter.notifyDataSetChanged();
            else if (adapter != null) adapter.notifyItemRemoved(found.getIndex());
        }
        BlogRepository.deleteBlogs(blogId);
    }

    /** Copies the counts and the user's own like, comment and share from a reply into the post. */
    public static BlogsItemData parseBlog(BlogsItemData blog, JSONObject reply) {
        if (blog == null || reply == null) {
            return null;
        }
        if (reply.has(AppConstants.KEY_LIKE_COUNT)) blog.setLikeCnt(getInt(reply, AppConstants.KEY_LIKE_COUNT));
        if (reply.has(AppConstants.KEY_SHARE_COUNT)) blog.setShareCnt(getInt(reply, AppConstants.KEY_SHARE_COUNT));
        if (reply.has(AppConstants.KEY_COMMENT_COUNT)) blog.setCommentCnt(getLong(reply, AppConstants.KEY_COMMENT_COUNT));
        if (reply.has(AppConstants.tagIsSelfLike)) blog.setIsSelfLiked(getBoolean(reply, AppConstants.tagIsSelfLike));
        if (reply.has(AppConstants.tagIsSelfComment)) blog.setIsSelfCommented(getBoolean(reply, AppConstants.tagIsSelfComment));
        if (reply.has(AppConstants.tagIsSelfShare)) blog.setIsSelfShared(getBoolean(reply, AppConstants.tagIsSelfShare));
        return blog;
    }

    /**
     * A page of posts from a feed or blogger posts reply ("blogs", newest first, and
     * "no_more_record"); an error reply gives an error response with the server's message.
     */
    public static FeedsResponse parseFeeds(JSONObject reply) {
        if (!isSuccess(reply)) {
            return new FeedsResponse(getErrorMessage(reply), new ArrayList<BlogsItemData>());
        }
        ArrayList<BlogsItemData> blogs = new ArrayList<>();
        JSONArray list = reply.optJSONArray("blogs");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            if (json != null && json.has("blog_id")) {
                blogs.add(parseBlogItem(json));
            }
        }
        return new FeedsResponse(blogs, isLastPage(reply));
    }

    /** One post of a page; a repost carries the quoted post's content with its sharer. */
    private static BlogsItemData parseBlogItem(JSONObject json) {
        BlogsItemData blog = new BlogsItemData(getLong(json, "blog_id"), getLong(json, "blogger_id"),
                optText(json, "blog_type"), null);
        blog.setBlogDate(optText(json, "creation_date"));
        blog.setBloggerName(optText(json, ApiKeys.KEY_NAME));
        blog.setPicServerUrl(getUriString(json, "profile_pic_uri"));
        blog.setTextBlog(optText(json, "text_blog"));
        blog.setTextAnnotation(optText(json, "text_annotation"));
        blog.setImageServerUrl(getUriString(json, "image_uri"));
        blog.setImageServerThumbUrl(getUriString(json, "image_uri"));
        blog.setAudioServerUrl(getUriString(json, "audio_uri"));
        if (blog.getAudioServerUrl() != null) {
            // where the players decode the downloaded clip to
            blog.setAudioLocalUrl(AudioFileHelper.getWavPath(
                    getAudioFile(blog.getBloggerId(), blog.getBlogId(), ".iv").getAbsolutePath()));
        }
        blog.setVideoServerUrl(getUriString(json, "video_uri"));
        blog.setDuration(getInt(json, "duration"));
        parseBlog(blog, json);
        blog.setShared(getBoolean(json, "is_shared"));
        if (blog.isShared()) {
            blog.setSharerBloggerId(getLong(json, "sharer_blogger_id"));
            blog.setSharerBloggerName(optText(json, "sharer_" + ApiKeys.KEY_NAME));
            blog.setSharerPicServerUri(getUriString(json, "sharer_profile_pic_uri"));
            blog.setSharedComment(optText(json, "shared_comment"));
            blog.setSharedDateLong(getLong(json, "shared_date_long"));
            blog.setSharedLinkedBlogId(getLong(json, "shared_blog_id"));
            blog.setOrigBloggerFollowStatus(optText(json, "orig_blogger_follow_status"));
        }
        blog.setTagged(getBoolean(json, "is_tagged"));
        blog.setTaggedBlogger(optText(json, "tagged_blogger"));
        return blog;
    }

    /** The blogger of a profile reply, kept as the blogger's latest copy; null for an error reply. */
    public static BloggerItemData parseBlogger(long bloggerId, JSONObject reply) {
        if (!isSuccess(reply)) {
            return null;
        }
        String pic = getUriString(reply, "profile_pic_uri");
        String thumb = getUriString(reply, "profile_picture_thumbnail_URI");
        BloggerItemData blogger = new BloggerItemData(bloggerId, optText(reply, "display_name"), pic,
                thumb != null ? thumb : pic, getInt(reply, "follower_cnt"), getInt(reply, "following_cnt"),
                getInt(reply, "blog_post_cnt"), optText(reply, "follow_status"), optText(reply, "about_me"),
                optText(reply, "handle"), optText(reply, "email"), optText(reply, "screen_name"),
                optText(reply, "gender"), getLong(reply, "date_of_birth_long"), optText(reply, "city"),
                optText(reply, "state"), optText(reply, "category_desc"));
        blogger.setBloggerType(optText(reply, "blogger_type"));
        blogger.setActiveSubscriberCount(reply.has("active_subscriber_cnt") ? getLong(reply, "active_subscriber_cnt") : -1);
        BlogRepository.saveBlogger(blogger);
        return blogger;
    }

    /** A blogger of a list reply (discover, search, followers, push topics), or null without an id. */
    public static DiscoverUser parseDiscoverUser(JSONObject json) {
        if (json == null || !json.has("blogger_id")) {
            return null;
        }
        String name = optText(json, "screen_name");
        String pic = getUriString(json, "profile_pic_uri");
        String thumb = getUriString(json, "profile_picture_thumbnail_URI");
        DiscoverUser user = new DiscoverUser(isBlank(name) ? optText(json, "handle") : name, pic,
                thumb != null ? thumb : pic, getLong(json, "blogger_id"), optText(json, "category_desc"),
                getInt(json, "follower_cnt"), optText(json, "follow_status"), optText(json, "handle"));
        user.setPushNotificationEnabled(getBoolean(json, AppConstants.IS_PUSH_ENABLED_KEY));
        return user;
    }

    /** Whether a discover reply carries its list of bloggers. */
    public static boolean hasCategoryList(JSONObject reply) {
        return isSuccess(reply) && reply.has("more_category_list");
    }

    /** Whether a page reply says no more records follow. */
    public static boolean isLastPage(JSONObject reply) {
        return getBoolean(reply, "no_more_record");
    }

    /** Keeps a post of a followed blogger as last seen. */
    public static void saveBlog(BlogsItemData blog) {
        BlogRepository.saveBlog(blog);
    }

    public static void updateBlogInDb(BlogsItemData blog) {
        saveBlog(blog);
    }

    public static void updateFollowedBlog(BlogsItemData blog) {
        saveBlog(blog);
    }

    public static void deleteBlogs(Long[] blogIds) {
        BlogRepository.deleteBlogs(blogIds);
        BlogsItemData cached = cachedBlog;
        if (cached != null && blogIds != null) {
            for (Long id : blogIds) {
                if (id != null && id.equals(cached.getBlogId())) cachedBlog = null;
            }
        }
    }

    public static void removeBlogs(Long[] blogIds) {
        deleteBlogs(blogIds);
    }

    private static BlogsItemData cachedBlog;

    /**
     * Keeps the latest copy of the post a screen shows for a blogger the user does not follow;
     * the profile screen reads it back when that screen closes.
     */
    public static void setCachedBlog(BlogsItemData blog) {
        cachedBlog = blog;
    }

    public static void setSelectedBlog(BlogsItemData blog) {
        cachedBlog = blog;
    }

    public static void updateOtherBlog(BlogsItemData blog) {
        cachedBlog = blog;
    }

    public static void updateUnfollowedBlog(BlogsItemData blog) {
        cachedBlog = blog;
    }

    public static BlogsItemData getCachedBlog() {
        return cachedBlog;
    }

    public static BlogsItemData getUpdatedBlog() {
        return cachedBlog;
    }

    public static BlogsItemData getLatestBlogData() {
        return cachedBlog;
    }

    /**
     * Records the answer to a follow request: the blogger's status and follower count, and the
     * user's own following count ("following_cnt" of the reply). Posts of a blogger no longer
     * followed are no longer kept.
     */
    public static void saveFollowInfo(long bloggerId, String status, int followerCount, int followingCount) {
        String upper = status == null ? null : status.toUpperCase(Locale.US);
        BloggerItemData blogger = BlogRepository.getBlogger(bloggerId);
        if (blogger != null) {
            blogger.setFollowStatus(upper);
            blogger.setFollowerCount(followerCount);
        }
        if ("F".equals(upper)) {
            BlogRepository.deleteBlogsOf(bloggerId);
        }
        if (AppConstants.isReady()) {
            AppConstants.setFollowingCount(followingCount);
            AppConstants.setHasFollowing(followingCount > 0);
        }
    }

    public static void saveFollowStatus(long bloggerId, String status, int followerCount, int followingCount) {
        saveFollowInfo(bloggerId, status, followerCount, followingCount);
    }

    public static void saveBloggerCounts(long bloggerId, String status, int followerCount, int followingCount) {
        saveFollowInfo(bloggerId, status, followerCount, followingCount);
    }

    public static void updateFollowCounts(long bloggerId, String status, int followerCount, int followingCount) {
        saveFollowInfo(bloggerId, status, followerCount, followingCount);
    }

    /** Records a follow reply as saveFollowInfo does. */
    public static void saveFollowResponse(long bloggerId, JSONObject reply) {
        saveFollowInfo(bloggerId, getString(reply, "status"), getInt(reply, "follower_cnt"),
                getInt(reply, "following_cnt"));
    }

    public static void updateFollowCache(long bloggerId, JSONObject reply) {
        saveFollowResponse(bloggerId, reply);
    }

    /** A new id for a repost, so that the server takes a repeated send as the same repost. */
    public static String newRepostRequestId() {
        return UUID.randomUUID().toString();
    }

    /** Whether the server's message says the post no longer exists. */
    public static boolean isBlogRemovedError(String message) {
        return message != null && BLOG_GONE.matcher(message).find();
    }

    public static boolean isBlogUnavailable(String message) {
        return isBlogRemovedError(message);
    }

    public static boolean isBlogDeletedMessage(String message) {
        return isBlogRemovedError(message);
    }

    private static final Pattern BLOG_GONE = Pattern.compile(
            "(post|blog)\\b.*\\b(removed|deleted|no longer (available|exists)|not (found|available))",
            Pattern.CASE_INSENSITIVE);

    /** Whether a name is missing: blank or the text "null". */
    public static boolean isInvalidName(String name) {
        return isBlank(name) || "null".equalsIgnoreCase(name.trim());
    }

    /** Comments asked for per page; the comments screen raises it after the first page. */
    public static int commentsPageSize = 5;
    /** Likes per page, as the last likes page told. */
    public static int pageSize = 20;
    /** Tag of the comments page request, cancelled when the comments screen closes. */
    public static final String pendingRequestTag = "request_tag_pull_comment";

    /** Recordings shorter than this many milliseconds are not kept. */
    public static final int MIN_RECORD_MS = 1000;
    public static final int MIN_RECORDING_DURATION_MS = MIN_RECORD_MS;
    public static final int minRecordDurationMs = MIN_RECORD_MS;
    public static final int minRecordingDuration = MIN_RECORD_MS;

    // ------------------------------------------------------------------ formatting

    /** A duration in milliseconds as minutes and seconds, e.g. 65000 as "01:05". */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A count as shown on a profile or post: 999, 1.2K, 12K, 3.4M. */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(Math.max(0, count));
        }
        String[] units = {"K", "M", "B"};
        double value = count;
        int unit = -1;
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        String number = value < 10 && Math.floor(value * 10) % 10 != 0
                ? String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10)
                : String.valueOf((long) Math.floor(value));
        return number + units[unit];
    }

    public static String formatShortCount(long count) {
        return formatCount(count);
    }

    public static String formatLargeCount(long count) {
        return formatCount(count);
    }

    public static String formatSubscriberCount(long count) {
        return formatCount(count);
    }

    /**
     * The date of a post, given as milliseconds (or seconds) since 1970 or as "yyyy-MM-dd HH:mm:ss",
     * said relative to now ("5 minutes ago", "Yesterday", "Mar 3"); the text itself when unreadable.
     */
    public static String formatBlogDate(String blogDate) {
        if (isBlank(blogDate)) {
            return "";
        }
        long time = -1;
        String text = blogDate.trim();
        if (text.matches("\\d+")) {
            time = Long.parseLong(text);
            if (time < 100000000000L) time *= 1000;
        } else {
            for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    time = format.parse(text).getTime();
                    break;
                } catch (ParseException e) {
                    // next pattern
                }
            }
        }
        if (time < 0) {
            return text;
        }
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /** The text with its web links made clickable; a click goes to the listener. */
    public static SpannableString linkifyText(Context context, String text, final OnUrlClickListener listener) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) listener.onUrlClick(span.getURL());
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** Told of a click on a link of a linkified text. */
    public interface OnUrlClickListener {
        void onUrlClick(String url);
    }

    // ------------------------------------------------------------------ keyboard

    public static void hideKeyboard(Context context) {
        Activity activity = findActivity(context);
        Context appContext = context != null ? context : MyApplication.getAppContext();
        InputMethodManager manager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null || activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void closeKeyboard(Context context) {
        hideKeyboard(context);
    }

    public static void dismissKeyboard(Context context) {
        hideKeyboard(context);
    }

    public static void hideSoftKeyboard(Context context) {
        hideKeyboard(context);
    }

    public static void showKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Keeps the panel (an emoji keyboard) as tall as the soft keyboard last shown over the root, so
     * that switching between the two keeps the layout still.
     */
    public static void setupKeyboardLayout(final View root, final View panel) {
        if (root == null || panel == null) {
            return;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int keyboardHeight = root.getRootView().getHeight() - visible.bottom;
                if (keyboardHeight > 100) {
                    ViewGroup.LayoutParams params = panel.getLayoutParams();
                    if (params != null && params.height != keyboardHeight) {
                        params.height = keyboardHeight;
                        panel.setLayoutParams(params);
                    }
                }
            }
        });
    }

    public static void attachKeyboardLayout(View root, View panel) {
        setupKeyboardLayout(root, panel);
    }

    /** The height of the screen's window, keyboard included. */
    public static int getScreenHeight(Activity activity) {
        View root = activity.getWindow().getDecorView().getRootView();
        return root.getHeight() > 0 ? root.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
    }

    // ------------------------------------------------------------------ views

    public static void setVisible(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void toggleVisibility(View view, boolean visible) {
        setVisible(view, visible);
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    public static void setButtonVisibility(View button, int visibility) {
        if (button != null) {
            button.setVisibility(visibility);
            button.setEnabled(visibility == View.VISIBLE);
        }
    }

    /** Enables the view, or disables and dims it. */
    public static void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    public static void setViewsEnabled(boolean enabled, float alpha, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setEnabled(enabled);
                view.setAlpha(alpha);
            }
        }
    }

    /** Shows or hides (gone) the view, fading it when animate is set. */
    public static void animateVisibility(final View view, final boolean visible, boolean animate) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (!animate) {
            view.setAlpha(1f);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }
        if (visible) {
            if (view.getVisibility() != View.VISIBLE) view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(200).setListener(null);
        } else if (view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    view.setAlpha(1f);
                }
            });
        }
    }

    public static void toggleView(View view, boolean visible, boolean animate) {
        animateVisibility(view, visible, animate);
    }

    /** Slides the view in from, or out to, the root's edge given by gravity. */
    public static void animateVisibility(ViewGroup root, View view, int gravity, int visibility) {
        if (view == null) {
            return;
        }
        if (root != null) {
            TransitionManager.beginDelayedTransition(root, new Slide(gravity).addTarget(view));
        }
        view.setVisibility(visibility);
    }

    public static void setPanelVisibility(ViewGroup root, View panel, int gravity, int visibility) {
        animateVisibility(root, panel, gravity, visibility);
    }

    public static void setImage(ImageView view, int resId) {
        if (view != null) view.setImageResource(resId);
    }

    public static void setPlaceholder(ImageView view, int resId) {
        setImage(view, resId);
    }

    /** Shows the record button as recording (stop icon) or idle (mic icon). */
    public static void setRecordingState(ImageView button, boolean recording) {
        if (button != null) {
            button.setSelected(recording);
            button.setImageResource(recording ? R.drawable.ic_stop_white_24px : R.drawable.ic_mic_white_24px);
        }
    }

    /** Sets the text; the view is hidden (gone) while the text is empty. */
    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /** Sets a text with spans, its clickable parts answering taps. */
    public static void setSpannedText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text, TextView.BufferType.SPANNABLE);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /** Empties the fields and their errors; other texts (error labels) are emptied and hidden. */
    public static void resetViews(View[] views) {
        for (View view : views) {
            if (view instanceof EditText) {
                ((EditText) view).setText("");
                ((EditText) view).setError(null);
            } else if (view instanceof TextView) {
                ((TextView) view).setText("");
            }
        }
    }

    public static void clearViews(View[] views) {
        resetViews(views);
    }

    /** Gives the texts the app's medium sans-serif face. */
    public static void applyFont(View[] views) {
        Typeface face = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        for (View view : views) {
            if (view instanceof TextView) ((TextView) view).setTypeface(face);
        }
    }

    /** The row view at the position of a list. */
    private static View findRow(LinearLayoutManager layoutManager, RecyclerView recyclerView, int position) {
        View row = layoutManager != null ? layoutManager.findViewByPosition(position) : null;
        if (row == null && recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            row = holder != null ? holder.itemView : null;
        }
        return row;
    }

    /** The like, share and comment bar of the post row at the position, or null. */
    public static View findItemView(LinearLayoutManager layoutManager, RecyclerView recyclerView, int position) {
        View row = findRow(layoutManager, recyclerView, position);
        return row == null ? null : row.findViewById(R.id.lsc_view);
    }

    /** The video player of the post row at the position, or null. */
    public static JCVideoPlayerStandard findVideoView(LinearLayoutManager layoutManager, RecyclerView recyclerView,
                                                      int position, BlogsItemData blog) {
        return findInRow(findRow(layoutManager, recyclerView, position), JCVideoPlayerStandard.class);
    }

    /** The audio player of the post row at the position, or null. */
    public static NewAudioWithHorizontalProgress findAudioView(LinearLayoutManager layoutManager, RecyclerView recyclerView,
                                                               int position, BlogsItemData blog) {
        return findInRow(findRow(layoutManager, recyclerView, position), NewAudioWithHorizontalProgress.class);
    }

    public static NewAudioWithHorizontalProgress getAudioView(LinearLayoutManager layoutManager, RecyclerView recyclerView,
                                                              int position, BlogsItemData blog) {
        return findAudioView(layoutManager, recyclerView, position, blog);
    }

    /** The first view of the type in the row (the row itself included), or null. */
    private static <T extends View> T findInRow(View view, Class<T> type) {
        if (view == null) return null;
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findInRow(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The "view more" text of the footer row at the position, or null. */
    public static TextView getViewMoreText(LinearLayoutManager layoutManager, RecyclerView recyclerView, int position) {
        View row = findRow(layoutManager, recyclerView, position);
        return row == null ? null : (TextView) row.findViewById(R.id.tv_view_more);
    }

    /** The progress of the footer row at the position, or null. */
    public static ProgressBar getViewMoreProgress(LinearLayoutManager layoutManager, RecyclerView recyclerView, int position) {
        View row = findRow(layoutManager, recyclerView, position);
        return row == null ? null : (ProgressBar) row.findViewById(R.id.pb_loading_view_more);
    }

    /** Fits the image view to the screen's width, at most half the screen's height tall. */
    public static void adjustImageViewSize(Activity activity, ImageView imageView) {
        if (activity == null || imageView == null) return;
        imageView.setAdjustViewBounds(true);
        imageView.setMaxHeight(activity.getResources().getDisplayMetrics().heightPixels / 2);
        imageView.setMaxWidth(activity.getResources().getDisplayMetrics().widthPixels);
    }

    /** Prepares an image view to show a whole picture on the full screen. */
    public static void prepareImageView(Activity activity, ImageView imageView) {
        if (activity == null || imageView == null) return;
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setMaxHeight(activity.getResources().getDisplayMetrics().heightPixels);
    }

    public static void setWindowBackgroundColor(Activity activity, int color) {
        if (activity != null) activity.getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static Drawable getDrawableCompat(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /** Colours the drawable with the app's accent colour. */
    public static Drawable tintDrawable(Context context, Drawable drawable) {
        return tintDrawable(context, drawable, R.color.colorAccent);
    }

    /** Colours the drawable with the colour resource. */
    public static Drawable tintDrawable(Context context, Drawable drawable, int colorRes) {
        if (drawable != null && context != null) {
            drawable.mutate().setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /** Colours a progress bar with the app's accent colour. */
    public static void tintProgressBar(Context context, ProgressBar progressBar) {
        if (progressBar != null) {
            tintDrawable(context, progressBar.getIndeterminateDrawable());
            tintDrawable(context, progressBar.getProgressDrawable());
        }
    }

    public static void setupProgressBar(Context context, ProgressBar progressBar) {
        tintProgressBar(context, progressBar);
    }

    public static void styleProgressBar(Context context, ProgressBar progressBar) {
        tintProgressBar(context, progressBar);
    }

    public static void setProgressBarColor(Context context, ProgressBar progressBar) {
        tintProgressBar(context, progressBar);
    }

    public static void applyProgressBarTint(Context context, ProgressBar progressBar) {
        tintProgressBar(context, progressBar);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // ------------------------------------------------------------------ input filters

    /** Kinds of input for applyInputFilters. */
    public static final class InputFilterType {
        /** No limit but the length. */
        public static final int DEFAULT = 0;
        /** Digits and the marks a formatted phone number holds. */
        public static final int PHONE_NUMBER = 1;
        /** Any text, emoji included. */
        public static final int EMOJICONS = 0;
        /** Letters and spaces. */
        public static final int ALPHABETIC = 2;
        /** Digits. */
        public static final int NUMERIC = 4;

        private InputFilterType() {
        }
    }

    /** Kinds of input for restrictInput and its like. */
    public static final class InputRestriction {
        public static final int DEFAULT = 0;
        public static final int LENGTH = 0;
        public static final int COMMON = 0;
        /** Letters, digits, spaces and . ' - of a person's name. */
        public static final int NAME_CHARS = 8;
        public static final int USER_NAME = NAME_CHARS;
        /** Letters, digits, _ and . of a handle. */
        public static final int HANDLE_CHARS = 16;
        /** No white space. */
        public static final int NO_SPACE = 64;

        private InputRestriction() {
        }
    }

    /**
     * Limits the field to maxLength characters, and to the characters the kinds allow: a character
     * passes when no kind excludes it and, if any kind names allowed characters, one of them
     * allows it.
     */
    public static void applyInputFilters(EditText editText, int maxLength, int... kinds) {
        if (editText == null) {
            return;
        }
        int flags = 0;
        if (kinds != null) {
            for (int kind : kinds) flags |= kind;
        }
        final int rules = flags;
        InputFilter characters = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (!allowed(c, rules)) {
                        if (kept == null) kept = new StringBuilder(source.subSequence(start, i));
                    } else if (kept != null) {
                        kept.append(c);
                    }
                }
                return kept;
            }
        };
        editText.setFilters(rules == 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)}
                : new InputFilter[]{new InputFilter.LengthFilter(maxLength), characters});
    }

    static boolean allowed(char c, int rules) {
        if ((rules & InputRestriction.NO_SPACE) != 0 && Character.isWhitespace(c)) {
            return false;
        }
        int sets = rules & ~InputRestriction.NO_SPACE;
        if (sets == 0) {
            return true;
        }
        boolean letter = Character.isLetter(c);
        boolean digit = Character.isDigit(c);
        return ((sets & InputFilterType.PHONE_NUMBER) != 0 && (digit || " -()+".indexOf(c) >= 0))
                || ((sets & InputFilterType.ALPHABETIC) != 0 && (letter || c == ' '))
                || ((sets & InputFilterType.NUMERIC) != 0 && digit)
                || ((sets & InputRestriction.NAME_CHARS) != 0 && (letter || digit || " .'-".indexOf(c) >= 0))
                || ((sets & InputRestriction.HANDLE_CHARS) != 0 && (letter || digit || c == '_' || c == '.'));
    }

    public static void setInputFilters(EditText editText, int maxLength, int... kinds) {
        applyInputFilters(editText, maxLength, kinds);
    }

    public static void restrictInput(EditText editText, int maxLength, int... kinds) {
        applyInputFilters(editText, maxLength, kinds);
    }

    public static void applyInputRestrictions(EditText editText, int maxLength, int... kinds) {
        applyInputFilters(editText, maxLength, kinds);
    }

    public static void setMaxLength(EditText editText, int maxLength, int... kinds) {
        applyInputFilters(editText, maxLength, kinds);
    }

    /** A watcher that groups a number of the country (region code, calling code without '+') as typed. */
    public static PhoneFormatWatcher createPhoneFormatWatcher(String regionCode, String countryCode) {
        return new PhoneFormatWatcher(regionCode, countryCode);
    }

    // ------------------------------------------------------------------ images

    private static Picasso picasso(Context context) {
        if (imageCache == null) init();
        return Picasso.with(context != null ? context : MyApplication.getAppContext());
    }

    /** A local file when localPath names one, else url (a server address, a path or a file URI). */
    private static RequestCreator imageRequest(Context context, String localPath, String url) {
        Picasso picasso = picasso(context);
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            return picasso.load(new File(localPath));
        }
        if (isBlank(url)) {
            return picasso.load((String) null);
        }
        String source = url.trim();
        if (source.startsWith("/")) {
            return picasso.load(new File(source));
        }
        return picasso.load(source.startsWith("http") ? AppConstants.resolveUrl(source) : source);
    }

    private static void show(RequestCreator request, ImageView view, int placeholder, int error, boolean skipCache) {
        if (placeholder != 0) request.placeholder(placeholder);
        if (error != 0) request.error(error);
        if (skipCache) request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        request.into(view);
    }

    /**
     * Shows a picture in the view. The first value is the screen the view belongs to, or a local
     * copy of the picture that is shown when it exists; url is where the picture is else. With
     * skipCache the picture is read again even if it was shown before (a file rewritten under the
     * same name).
     */
    public static void loadImage(Object contextOrLocalPath, String url, ImageView view, int placeholder, int error,
                                 boolean skipCache) {
        if (view == null) return;
        String localPath = contextOrLocalPath instanceof String ? (String) contextOrLocalPath : null;
        show(imageRequest(view.getContext(), localPath, url), view, placeholder, error, skipCache);
    }

    public static void loadImage(String localPath, String url, ImageView view, int placeholder, int error) {
        loadImage(localPath, url, view, placeholder, error, false);
    }

    /** Shows a profile picture from url. */
    public static void loadImage(String url, ImageView view) {
        loadImage(null, url, view, R.drawable.default_profile_pic, R.drawable.default_profile_pic, false);
    }

    /**
     * Shows a picture from url, loaded with the priority, resized to fit inside width x height
     * when both are given.
     */
    public static void loadImage(String url, ImageView view, Picasso.Priority priority, int placeholder, int error,
                                 boolean skipCache, int width, int height) {
        if (view == null) return;
        RequestCreator request = imageRequest(view.getContext(), null, url);
        if (priority != null) request.priority(priority);
        if (width > 0 && height > 0) {
            request.resize(width, height).centerInside();
        }
        show(request, view, placeholder, error, skipCache);
    }

    public static void loadPic(String localPath, String url, ImageView view, int placeholder, int error,
                               boolean skipCache) {
        loadImage(localPath, url, view, placeholder, error, skipCache);
    }

    /** Shows a profile picture: the first source when it is a file or an address, else the second. */
    public static void loadProfileImage(String first, String second, ImageView view) {
        String local = !isBlank(first) && new File(first).exists() ? first : null;
        String url = local != null || isBlank(first) ? second : first;
        loadImage(local, url, view, R.drawable.default_profile_pic, R.drawable.default_profile_pic, false);
    }

    public static void loadProfilePic(String url, ImageView view) {
        loadImage(null, url, view, R.drawable.default_profile_pic, R.drawable.default_profile_pic, false);
    }

    // ------------------------------------------------------------------ files and media

    /** Folders of the media attached to a post being written. */
    public static final String IMAGE_DIR = mediaDir("images");
    public static final String VIDEO_DIR = mediaDir("videos");
    public static final String AUDIO_DIR = mediaDir("audios");

    private static String mediaDir(String name) {
        File base;
        try {
            Context context = MyApplication.getAppContext();
            base = context.getExternalFilesDir(null);
            if (base == null) base = context.getFilesDir();
        } catch (RuntimeException e) {
            base = new File(System.getProperty("java.io.tmpdir"));
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static File cacheDir(String name) {
        File dir = new File(MyApplication.getAppContext().getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }

    private static String typeDir(String mediaType) {
        if ("v".equals(mediaType)) return VIDEO_DIR;
        if ("a".equals(mediaType)) return AUDIO_DIR;
        return IMAGE_DIR;
    }

    private static String extension(String path, String mediaType) {
        String name = path == null ? "" : new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0 && dot < name.length() - 1) return name.substring(dot);
        return "v".equals(mediaType) ? ".mp4" : "a".equals(mediaType) ? ".wav" : ".jpg";
    }

    /** The app's cache folder, where uploads are prepared. */
    public static String getCacheDirPath() {
        return MyApplication.getAppContext().getCacheDir().getAbsolutePath();
    }

    /** The folder of temporary files, emptied by cleanUp. */
    public static String getTempDirectory() {
        return cacheDir("temp").getAbsolutePath();
    }

    /** A new empty file with the extension in the temporary folder. */
    public static File createTempFile(String extension) {
        return newFile(new File(getTempDirectory()), "tmp_", extension);
    }

    /** A new empty file with the extension in the audio folder of the post being written. */
    public static File createFile(String extension) {
        return newFile(new File(AUDIO_DIR), "rec_", extension);
    }

    private static File newFile(File dir, String prefix, String extension) {
        dir.mkdirs();
        File file = new File(dir, prefix + System.currentTimeMillis() + "_" + TAG_SEQUENCE.incrementAndGet() + extension);
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.w(TAG, "cannot create " + file, e);
        }
        return file;
    }

    /**
     * A new path in the folder of the media type ("i" image, "v" video, "a" audio) for a file made
     * from sourcePath (a crop, a copy), with the source's extension.
     */
    public static String createMediaPath(String mediaType, String sourcePath) {
        return new File(typeDir(mediaType), mediaType + "_" + System.currentTimeMillis() + "_"
                + TAG_SEQUENCE.incrementAndGet() + extension(sourcePath, mediaType)).getAbsolutePath();
    }

    public static String createTempFilePath(String mediaType, String sourcePath) {
        return createMediaPath(mediaType, sourcePath);
    }

    public static String getOutputFilePath(String mediaType, String sourcePath) {
        return createMediaPath(mediaType, sourcePath);
    }

    /** Copies the file into the folder of the media type; the copy's path, or null when it fails. */
    public static String importMediaFile(String mediaType, String path) {
        if (!fileExists(path)) {
            return null;
        }
        File target = new File(createMediaPath(mediaType, path));
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "cannot copy " + path, e);
            target.delete();
            return null;
        }
    }

    public static String copyMediaFile(String mediaType, String path) {
        return importMediaFile(mediaType, path);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** The file's name without its extension. */
    public static String getFileName(String path) {
        String name = path == null ? "" : new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Where the thumbnail (of the media type, "i" for a picture) of the media named name is kept:
     * in the cache, apart from the attachments a post clears.
     */
    public static String getThumbnailPath(String mediaType, String name) {
        return new File(cacheDir("thumbnails"), name + "_" + mediaType + ".jpg").getAbsolutePath();
    }

    /** Makes a thumbnail of the video at getThumbnailPath("i", its name); its path, or null. */
    public static String createVideoThumbnail(String videoPath) {
        if (!fileExists(videoPath)) return null;
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) return null;
        String path = getThumbnailPath("i", getFileName(videoPath));
        return writeJpeg(bitmap, new File(path)) ? path : null;
    }

    /** Saves the picture as a JPEG named name in the image folder; its path, or null. */
    public static String saveBitmap(Bitmap bitmap, String name) {
        if (bitmap == null) return null;
        File file = new File(IMAGE_DIR, name);
        return writeJpeg(bitmap, file) ? file.getAbsolutePath() : null;
    }

    private static boolean writeJpeg(Bitmap bitmap, File file) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
            return false;
        }
    }

    /**
     * The length of an audio or video file in milliseconds, 0 when unreadable. A WAV file's
     * length comes from its header.
     */
    public static long getMediaDuration(String path) {
        if (!fileExists(path)) return 0;
        long wav = wavDuration(new File(path));
        if (wav >= 0) return wav;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // released already
            }
        }
    }

    public static long getVideoDuration(String path) {
        return getMediaDuration(path);
    }

    public static long getAudioDuration(String path) {
        return getMediaDuration(path);
    }

    /** The duration of a PCM WAV file from its header, or -1 when the file is not one. */
    private static long wavDuration(File file) {
        byte[] header = new byte[44];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(header) < 44) return -1;
        } catch (IOException e) {
            return -1;
        }
        if (header[0] != 'R' || header[1] != 'I' || header[2] != 'F' || header[3] != 'F'
                || header[8] != 'W' || header[9] != 'A' || header[10] != 'V' || header[11] != 'E') {
            return -1;
        }
        long byteRate = (header[28] & 0xff) | (header[29] & 0xff) << 8 | (header[30] & 0xff) << 16
                | (long) (header[31] & 0xff) << 24;
        return byteRate <= 0 ? -1 : (file.length() - 44) * 1000 / byteRate;
    }

    /** The total size in bytes of the files that exist among the paths. */
    public static long getTotalFileSize(String... paths) {
        long total = 0;
        for (String path : paths) {
            if (fileExists(path)) total += new File(path).length();
        }
        return total;
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean isFileExists(String path) {
        return fileExists(path);
    }

    /** Deletes the file; whether it is gone. */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return true;
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    public static void deleteFiles(String[] paths) {
        for (String path : paths) deleteFile(path);
    }

    /** Deletes everything inside the folder; the folder stays. */
    public static void clearDirectory(String directory) {
        if (directory != null) clear(new File(directory));
    }

    private static void clear(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) clear(file);
            file.delete();
        }
    }

    /** Deletes the temporary files a screen left. */
    public static void cleanUp(Context context) {
        clearDirectory(getTempDirectory());
    }

    /** The downloaded audio of a post or comment, named by its ids. */
    public static File getAudioFile(Long activityId, Long bloggerId, Long blogId, String extension) {
        return new File(cacheDir("audio"), activityId + "_" + bloggerId + "_" + blogId + extension);
    }

    public static File getAudioFile(Long bloggerId, Long blogId, String extension) {
        return new File(cacheDir("audio"), bloggerId + "_" + blogId + extension);
    }

    public static File getCommentAudioFile(Long activityId, Long bloggerId, Long blogId, String extension) {
        return getAudioFile(activityId, bloggerId, blogId, extension);
    }

    /** A new recording's file, named by its start time and the user's and post's ids. */
    public static File getRecordingFile(long startTime, Long userId, Long blogId, String extension) {
        File dir = cacheDir("recordings");
        return new File(dir, startTime + "_" + userId + "_" + blogId + extension);
    }

    /**
     * Downloads the audio at url (on the caller's thread) into the audio file named by the ids.
     * Throws when the download fails.
     */
    public static File downloadAudio(String url, String... ids) throws IOException {
        StringBuilder name = new StringBuilder();
        for (String id : ids) {
            if (name.length() > 0) name.append('_');
            name.append(id);
        }
        File target = new File(cacheDir("audio"), name + ".iv");
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.resolveUrl(url)).openConnection();
        try {
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
            return target;
        } catch (IOException e) {
            target.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }

    // ------------------------------------------------------------------ camera

    /** Opens the camera for a photo, answered as AppConstants.REQUEST_IMAGE_CAPTURE; front camera when asked. */
    public static void openCamera(Activity activity, boolean frontCamera) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (frontCamera) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        }
        start(activity, intent, AppConstants.REQUEST_IMAGE_CAPTURE);
    }

    public static void captureImage(Activity activity, boolean frontCamera) {
        openCamera(activity, frontCamera);
    }

    public static void startImageCapture(Activity activity, boolean frontCamera) {
        openCamera(activity, frontCamera);
    }

    /** Opens the camera for a video, answered as AppConstants.REQUEST_VIDEO_CAPTURE. */
    public static void captureVideo(Activity activity) {
        start(activity, new Intent(MediaStore.ACTION_VIDEO_CAPTURE), AppConstants.REQUEST_VIDEO_CAPTURE);
    }

    public static void startVideoCapture(Activity activity) {
        captureVideo(activity);
    }

    /** Starts the intent for a result; throws ActivityNotFoundException when no app takes it. */
    private static void start(Activity activity, Intent intent, int requestCode) {
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            throw new ActivityNotFoundException(intent.getAction());
        }
        activity.startActivityForResult(intent, requestCode);
    }

    // ------------------------------------------------------------------ screens

    private static Intent screen(Context context, String name) {
        return new Intent().setClassName(context, "com.welravo.ivchannels.viewcontroller." + name);
    }

    /**
     * Opens the comments of the post with the keyboard up. savedPost tells that the post is kept
     * among the saved posts (its blogger is followed), so the comments screen updates that copy.
     */
    public static void openComments(Context context, BlogsItemData blog, boolean savedPost) {
        openComments(context, blog, savedPost, true);
    }

    public static void openComment(Context context, BlogsItemData blog, boolean savedPost) {
        openComments(context, blog, savedPost, true);
    }

    /** Opens the comments of the post to read them. */
    public static void openCommentList(Context context, BlogsItemData blog, boolean savedPost) {
        openComments(context, blog, savedPost, false);
    }

    private static void openComments(Context context, BlogsItemData blog, boolean savedPost, boolean keyboard) {
        context.startActivity(screen(context, "CommentsActivity")
                .putExtra("blog_data", blog)
                .putExtra("IsDBSave", savedPost)
                .putExtra("tag_open_keyboard", keyboard));
    }

    /** Opens the list of people who liked the post. */
    public static void openLikes(Context context, BlogsItemData blog) {
        context.startActivity(screen(context, "LikeListActivity").putExtra("blog_data", blog));
    }

    public static void openLikesList(Context context, BlogsItemData blog) {
        openLikes(context, blog);
    }

    /**
     * Opens the quote screen to share the post. With forResult the screen answers as
     * AppConstants.REQUEST_VIEW_BLOG with the updated post; fromProfile tells the quote screen it
     * was opened from a profile.
     */
    public static void openBlogShare(Activity activity, BlogsItemData blog, boolean following, boolean forResult,
                                     boolean fromProfile) {
        Intent intent = screen(activity, "QuotePostActivity")
                .putExtra("blog_data", blog)
                .putExtra("follow_status", following)
                .putExtra("open_through_view_profile", fromProfile);
        if (forResult) {
            activity.startActivityForResult(intent, AppConstants.REQUEST_VIEW_BLOG);
        } else {
            activity.startActivity(intent);
        }
    }

    /** Shows a profile picture on the full screen, moving from the view when it has a transition name. */
    public static void showFullImage(Activity activity, View view, String title, String url) {
        if (isBlank(url)) {
            MessageUtils.showMessage(activity, activity.getString(R.string.empty_image_url));
            return;
        }
        Intent intent = screen(activity, "FullScreenImageActivity")
                .putExtra("image_title", title)
                .putExtra("image_url", url)
                .putExtra("image_type", true);
        String name = view != null && Build.VERSION.SDK_INT >= 21 ? view.getTransitionName() : null;
        if (name != null) {
            startActivityWithOptions(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, name));
        } else {
            activity.startActivity(intent);
        }
    }

    public static void startActivityWithOptions(Activity activity, Intent intent, ActivityOptionsCompat options) {
        ActivityCompat.startActivity(activity, intent, options != null ? options.toBundle() : null);
    }

    /** Opens the app's page in the store, or on the web when no store app is there. */
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e2) {
                MessageUtils.showToast(context, context.getString(R.string.no_browser_found));
            }
        }
    }

    /** The app's version name, "" when unknown. */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Whether the screen is a tablet's (600 dp wide at least). */
    public static boolean isTablet() {
        return MyApplication.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    // ------------------------------------------------------------------ permissions

    /** Whether the user has turned the app's notifications off, so that they must be allowed first. */
    public static boolean needsNotificationPermission() {
        return !NotificationManagerCompat.from(MyApplication.getAppContext()).areNotificationsEnabled();
    }

    /**
     * Opens the app's page of the system settings, where permanently denied permissions can be
     * granted, telling the user which ones are needed.
     */
    public static void openPermissionSettings(String[] permissions, Activity activity) {
        MessageUtils.showToast(activity, permissionsMessage(activity, permissions));
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /** Asks the user to open the settings for permanently denied permissions. */
    public static void showPermissionSettingsDialog(final String[] permissions, final Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setMessage(permissionsMessage(activity, permissions))
                .setPositiveButton(R.string.utils_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPermissionSettings(permissions, activity);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static String permissionsMessage(Context context, String[] permissions) {
        StringBuilder names = new StringBuilder();
        if (permissions != null) {
            for (String permission : permissions) {
                if (names.length() > 0) names.append(", ");
                names.append(permission.substring(permission.lastIndexOf('.') + 1).replace('_', ' ')
                        .toLowerCase(Locale.US));
            }
        }
        String message = context.getString(R.string.multiple_permissions_open_setting_msg);
        return names.length() == 0 ? message : message + "\n(" + names + ")";
    }

    // ------------------------------------------------------------------ menus

    private static MenuEntry entry(int titleRes) {
        String title;
        try {
            title = MyApplication.getAppContext().getString(titleRes);
        } catch (RuntimeException e) {
            // loaded before the application started: the entry stays untitled
            title = "";
        }
        return new MenuEntry(title, null);
    }

    /** The photo sources offered for a profile picture: camera first, then gallery. */
    public static final MenuEntry PHOTO_OPTION_CAMERA = entry(R.string.utils_option_camera);
    public static final MenuEntry PHOTO_OPTION_GALLERY = entry(R.string.utils_option_gallery);
    /** The kinds of post offered when writing one: text only first, then with an attachment. */
    public static final MenuEntry textOnlyEntry = entry(R.string.utils_option_text_only);
    public static final MenuEntry withAttachEntry = entry(R.string.utils_option_with_attachment);

    public static List<MenuEntry> toEntryList(MenuEntry[] entries) {
        return new ArrayList<>(Arrays.asList(entries));
    }

    public static List<MenuEntry> asList(MenuEntry[] entries) {
        return toEntryList(entries);
    }

    /** The ways to share a post: repost first, then quote. */
    @SuppressWarnings("unchecked")
    public static <T extends OptionItem> List<T> getShareOptions() {
        List<MenuEntry> options = new ArrayList<>();
        options.add(entry(R.string.utils_option_repost));
        options.add(entry(R.string.utils_option_quote));
        // every element is a MenuEntry, which is each option type the callers ask for
        return (List<T>) (List<?>) options;
    }

    // ------------------------------------------------------------------ search

    /** Told of what happens in a search field; each screen overrides what it needs. */
    public abstract static class SearchListener {

        public void onSearchOpened() {
        }

        public void onQueryChanged(String text) {
        }

        public void onSearchSubmitted(String query) {
        }

        public void onClose() {
        }
    }

    /** The extra under which the search screen takes its query. */
    private static final String SEARCH_QUERY_EXTRA = "tag_extra_key_query";

    /** A toolbar search whose submitted query opens the blogger search screen. */
    public static SearchBar setupSearch(final Activity activity, final MenuItem item, Toolbar toolbar) {
        return setupSearchBar(activity, item, toolbar, null, 1, true, false, new SearchListener() {
            @Override
            public void onSearchSubmitted(String query) {
                if (!isBlank(query)) {
                    item.collapseActionView();
                    activity.startActivity(screen(activity, "SearchBloggerActivity")
                            .putExtra(SEARCH_QUERY_EXTRA, query.trim()));
                }
            }
        });
    }

    public static SearchBar setupSearchBar(Activity activity, MenuItem item, Toolbar toolbar) {
        return setupSearch(activity, item, toolbar);
    }

    /**
     * Sets up the search field of the menu item. The field starts with query; with menuSize above
     * one it collapses to an icon among the other items, else it stays in the toolbar. iconified
     * shows it as an icon until tapped; submitButton adds a submit button. Null when the item is
     * missing.
     */
    public static SearchBar setupSearchBar(Activity activity, MenuItem item, Toolbar toolbar, String query,
                                           int menuSize, boolean iconified, boolean submitButton,
                                           final SearchListener listener) {
        if (item == null) {
            return null;
        }
        View actionView = item.getActionView();
        final SearchView searchView;
        if (actionView instanceof SearchView) {
            searchView = (SearchView) actionView;
        } else {
            searchView = new SearchView(toolbar != null ? toolbar.getContext() : activity);
            item.setActionView(searchView);
        }
        item.setShowAsAction((menuSize > 1 ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_ALWAYS)
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView.setIconifiedByDefault(iconified);
        searchView.setSubmitButtonEnabled(submitButton);
        if (!TextUtils.isEmpty(query)) {
            searchView.setQuery(query, false);
        }
        // opening the field empties it: that is no query, and the query comes back once it is open
        final boolean[] opening = {false};
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                if (listener != null) listener.onSearchSubmitted(text);
                hideKeyboard(searchView.getContext());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                if (listener != null && !opening[0]) listener.onQueryChanged(text);
                return true;
            }
        });
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                if (listener != null) listener.onSearchOpened();
                opening[0] = true;
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        opening[0] = false;
                        if (!TextUtils.isEmpty(query)) searchView.setQuery(query, false);
                    }
                });
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                if (listener != null) listener.onClose();
                return true;
            }
        });
        return new SearchBar(searchView);
    }
}
