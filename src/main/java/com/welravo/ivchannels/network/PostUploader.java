/*
 * Uploads a post. upload passes straight to uploadPost. On the caller's thread, uploadPost picks
 * the post's files that exist, derives the post kind, builds the command and counts the request as
 * pending. A worker thread then writes the multipart body to a temporary file with writeBody,
 * sends it with send and deletes the file. The outcome string goes back to the main looper, which
 * lowers the pending count and notifies the observers. copy moves the bytes in both writeBody and
 * send.
 */
package com.welravo.ivchannels.network;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.pojo.UserPostRequest;
import com.welravo.ivchannels.request.RequestFactory;
import com.welravo.ivchannels.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Uploads a post as one multipart POST to the server's upload path: a "json" part with the
 * "create_post" command (kind, text, media length) and the post's files as the parts "image",
 * "audio" (the Opus file), "video" and "thumbnail". The body is first written to a file in the
 * working directory, so that its length is known, then sent on a thread of its own while the
 * progress listener hears the bytes sent. While it runs, AppUtils counts it as a pending request
 * under TAG. The observers are told on the main thread: "ok", or else why it failed.
 */
public class PostUploader extends Observable {

    /** Told of the bytes of an upload sent so far, on the uploading thread. */
    public interface ProgressListener {
        /**
         * transferredBytes is cumulative. totalSize is the whole body file's length, multipart
         * headers included, not just the media.
         */
        void onProgress(long transferredBytes, long totalSize);
    }

    private static final String UPLOAD_URL = "https://channels.example/vb/upload";
    /**
     * The same key is raised by one before the thread starts and lowered by one once the outcome
     * reaches the main thread.
     */
    public static final String TAG = "request_tag_create_post";

    public void upload(String workingDirectory, UserPostRequest post, Context context,
                       ProgressListener progressListener) {
        uploadPost(workingDirectory, post, context, progressListener);
    }

    public void uploadPost(final String workingDirectory, UserPostRequest post, Context context,
                           final ProgressListener progressListener) {
        // Insertion order is the part order in the body: image, audio, video, thumbnail.
        final Map<String, String> files = new LinkedHashMap<>();
        addFile(files, "image", post.getImage_local_path());
        addFile(files, "audio", post.getAudio_local_path());
        // A thumbnail is sent only with a video. If the stored thumbnail is missing, one is
        // generated from the video; addFile still drops it if that path doesn't exist.
        if (addFile(files, "video", post.getVideo_local_path())) {
            String thumbnail = post.getVideo_thumnail_image();
            addFile(files, "thumbnail", AppUtils.fileExists(thumbnail) ? thumbnail
                    : AppUtils.createVideoThumbnail(post.getVideo_local_path()));
        }
        // Video outranks image, image outranks audio, and "t" means no file exists. Example: with
        // both an image and an audio file, the kind is "i".
        String type = files.containsKey("video") ? "v" : files.containsKey("image") ? "i"
                : files.containsKey("audio") ? "a" : "t";
        long duration = 0;
        try {
            // An empty or unparsable duration becomes 0. Example: "12500" gives 12500.
            duration = TextUtils.isEmpty(post.getAudio_vidio_duration()) ? 0 : Long.parseLong(post.getAudio_vidio_duration());
        } catch (NumberFormatException e) {
            // no length known
        }
        final JSONObject command = AppUtils.requestBody(RequestFactory.createPostRequest(type, post.getText_annotation(), duration));
        // Bound to the main looper, so observers are always told on the main thread, whatever
        // thread ran the upload.
        final Handler mainThread = new Handler(context.getMainLooper());
        AppUtils.markPending(TAG, 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                File body = null;
                try {
                    File directory = new File(workingDirectory);
                    // The result of mkdirs is ignored. If the directory still can't be used,
                    // createTempFile throws, and that message becomes the outcome.
                    directory.mkdirs();
                    body = File.createTempFile("post_", ".upload", directory);
                    // The same boundary string goes to writeBody and send, so the Content-Type
                    // header matches the body's delimiters.
                    String boundary = "----post" + System.currentTimeMillis();
                    writeBody(body, boundary, command, files);
                    result = send(body, boundary, progressListener);
                } catch (IOException | JSONException e) {
                    // String.valueOf turns an exception with no message into the text "null"
                    // rather than a null outcome.
                    result = String.valueOf(e.getMessage());
                } finally {
                    // Runs whether sending succeeded or failed, so no body file is left in the
                    // working directory.
                    if (body != null) {
                        body.delete();
                    }
                }
                final String outcome = result;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.markPending(TAG, -1);
                        // Without setChanged, notifyObservers would do nothing.
                        setChanged();
                        notifyObservers(outcome);
                    }
                });
            }
        }, "post-upload").start();
    }

    /**
     * The return value tells the caller whether the part was added; uploadPost uses it to decide
     * whether to add a thumbnail.
     */
    private static boolean addFile(Map<String, String> files, String part, String path) {
        if (AppUtils.fileExists(path)) {
            files.put(part, path);
            return true;
        }
        return false;
    }

    private static void writeBody(File body, String boundary, JSONObject command, Map<String, String> files)
            throws IOException {
        try (OutputStream out = new FileOutputStream(body)) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"json\"\r\n"
                    + "Content-Type: application/json; charset=utf-8\r\n\r\n" + command + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, String> file : files.entrySet()) {
                File f = new File(file.getValue());
                // The type is guessed from the file name's extension, falling back to
                // application/octet-stream when unknown.
                String type = URLConnection.guessContentTypeFromName(f.getName());
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: "
                        + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                try (InputStream in = new FileInputStream(f)) {
                    // A null listener means writing the body to disk is not reported as progress;
                    // only the network send is.
                    copy(in, out, null, 0);
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing delimiter, with its trailing "--", ends the multipart body.
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Sends the body; "ok" when the server took the post, else its message or the HTTP status. */
    private static String send(File body, String boundary, ProgressListener progressListener)
            throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.resolveUrl(UPLOAD_URL)).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(60000);
            // Fixed-length mode needs the exact byte count up front, which is why the body is
            // written to a file first.
            connection.setFixedLengthStreamingMode(body.length());
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (InputStream in = new FileInputStream(body); OutputStream out = connection.getOutputStream()) {
                copy(in, out, progressListener, body.length());
            }
            // Any status other than 200 returns, for example, "HTTP 500" without reading the
            // reply.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "HTTP " + connection.getResponseCode();
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                copy(in, reply, null, 0);
            }
            // A reply that isn't JSON throws JSONException, which the worker thread turns into the
            // outcome message.
            JSONObject json = new JSONObject(reply.toString("UTF-8"));
            // On failure this gives "message", else "status", else an empty string.
            return AppUtils.isSuccess(json) ? "ok" : json.optString("message", json.optString("status"));
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out, ProgressListener progressListener, long total)
            throws IOException {
        // Progress comes after each chunk of up to 8192 bytes. Example: a 20000-byte body may
        // report 8192, 16384 and 20000, though shorter reads give more reports.
        byte[] buffer = new byte[8192];
        long sent = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            sent += read;
            if (progressListener != null) {
                progressListener.onProgress(sent, total);
            }
        }
    }
}
