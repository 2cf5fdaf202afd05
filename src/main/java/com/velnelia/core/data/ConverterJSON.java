/*
 * Parses host reply bodies, each a JSON array, into lists: posts with IDX, THUMB_URL, BIG_URL and
 * TAG, or menu entries with Title and Sign. JSON2FMENU returns exactly what JSON2MENU gives for
 * the same body.
 */
package com.velnelia.core.data;

import android.content.Context;

import com.velnelia.core.struct.GalleryMenu;
import com.velnelia.core.struct.Post;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns reply bodies into structs: GET_POST's array of posts, GET_MENU's and GET_FAMILY's arrays
 * of entries with Title and Sign.
 */
public class ConverterJSON {

    public ArrayList<Post> JSON2POST(String body) throws JSONException {
        JSONArray array = new JSONArray(body);
        ArrayList<Post> posts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Post post = new Post();
            // getString throws JSONException when an item lacks any of the four keys, so one
            // incomplete item fails the whole call and no partial list comes back.
            post.IDX = item.getString("IDX");
            post.THUMB_URL = item.getString("THUMB_URL");
            post.BIG_URL = item.getString("BIG_URL");
            post.TAG = item.getString("TAG");
            posts.add(post);
        }
        return posts;
    }

    public ArrayList<GalleryMenu> JSON2MENU(String body) throws JSONException {
        JSONArray array = new JSONArray(body);
        ArrayList<GalleryMenu> menu = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Array order is kept: element i of the array becomes entry i of the list, which
            // DB_Member later stores as M_ORDER.
            menu.add(new GalleryMenu(item.getString("Title"), item.getString("Sign")));
        }
        return menu;
    }

    /**
     * The family apps: Sign is each app's package name.
     */
    public ArrayList<GalleryMenu> JSON2FMENU(Context context, String body) throws JSONException {
        return JSON2MENU(body);
    }
}
