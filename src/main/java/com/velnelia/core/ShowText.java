/*
 * Fetches the privacy text from the server and shows it as scrollable HTML. onCreate sends a
 * PRIVACY request whose body maps STR_PRIVACY to itself, and receivePost renders the BODY of a
 * PRIVACY reply into the text view.
 */
package com.velnelia.core;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.velnelia.core.struct.ResString;
import com.velnelia.core.util.GetPost;
import com.velnelia.core.util.LogD;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowText extends Activity {
    GetPost getPost = new GetPost();
    TextView textPrivacy;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textview);

        JSONObject bodyObj = new JSONObject();
        try { bodyObj.put(ResString.STR_PRIVACY, ResString.STR_PRIVACY); } catch (JSONException e) {}
        // The listener and the target view are set before getData, so a reply always has somewhere
        // to go.
        getPost.setOnGetPostData(receivePost);
        textPrivacy = findViewById(R.id.textView);
        getPost.getData(ShowText.this, "PRIVACY", ResString.getResource_String(R.string.Host_URL), bodyObj );
    }

    private GetPost.GetPostListener receivePost = new GetPost.GetPostListener() {
        @Override
        public void onGetPosts(String _resURL, String _resJSON) {
            try {
                JSONObject resJSON = new JSONObject(_resJSON);
                String PROTOCOL = resJSON.getString("PROTOCOL");
                String COMMAND = resJSON.getString("COMMAND");
                String RESULT = resJSON.getString("RESULT");
                String BODY = resJSON.getString("BODY");

                switch (COMMAND) {
                    case "PRIVACY" :
                        new LogD("Like this response", BODY);
                        // Html.fromHtml renders the markup. The image getter returns null, so img
                        // tags draw no picture, and ScrollingMovementMethod lets the TextView
                        // scroll long text. A reply that is not valid JSON is ignored by the
                        // catch.
                        textPrivacy.setText( Html.fromHtml(BODY, new Html.ImageGetter() {
                                    @Override
                                    public Drawable getDrawable(String source) {
                                        return null;
                                    }
                                },
                                null));
                        textPrivacy.setMovementMethod(new ScrollingMovementMethod());
                        break;
                }
            } catch (JSONException e) {}
        }
    };
}
