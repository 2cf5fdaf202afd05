/*
 * Each getData call opens its own connection on a new thread, so replies to several calls can
 * arrive in any order. The url is handed back to the listener so it can tell them apart. The
 * listener is read only when the reply runs on the main looper, so setOnGetPostData may also be
 * called after getData.
 */
package com.velnelia.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velnelia.core.struct.ResString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one command to the host and hands the reply text to the listener on the main thread. The
 * request is a JSON object with PROTOCOL, COMMAND and BODY; a request that fails reaches no
 * listener.
 */
public class GetPost {

    public interface GetPostListener {
        public void onGetPosts(String url, String result);
    }

    private GetPostListener mOnGetPost;

    public void setOnGetPostData(GetPostListener listener) {
        this.mOnGetPost = listener;
    }

    public void getData(Context context, final String command, final String url, final JSONObject body) {
        // Bound to the main looper whichever thread calls getData, so the listener always runs on
        // the UI thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject request = new JSONObject();
                    request.put("PROTOCOL", ResString.PROTOCOL_VERSION);
                    request.put("COMMAND", command);
                    // A null body leaves BODY out of the request.
                    request.put("BODY", body);

                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Enabling output makes HttpURLConnection send a POST.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(request.toString().getBytes("UTF-8"));
                    out.close();

                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which ends the loop. All bytes are
                    // gathered before decoding, so UTF-8 characters split across reads still
                    // decode whole.
                    for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
                    in.close();
                    final String result = reply.toString("UTF-8");

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked at delivery time, so a reply that arrives with no listener
                            // set is dropped.
                            if (mOnGetPost != null) mOnGetPost.onGetPosts(url, result);
                        }
                    });
                } catch (IOException | JSONException e) {
                    // An HTTP error status makes getInputStream throw IOException, so error
                    // replies also end here and are only logged.
                    new LogD("GetPost", command + " failed: " + e);
                }
            }
        }).start();
    }
}
