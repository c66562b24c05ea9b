/*
 * Turns the "images" array of a release listing into CoverImage objects and picks out the front
 * cover.
 */
package com.sysatra.lithiumplayer.coverart;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverImageList {
    private ArrayList images = new ArrayList<>();

    public CoverImageList(JSONObject images) {
        if (images != null) {
            JSONArray imageList = images.optJSONArray("images");
            if (imageList != null) {
                // Entries that are not JSON objects are logged and skipped. A null listing or a
                // missing array leaves the list empty.
                for (int i = 0; i < imageList.length(); i++) {
                    try {
                        this.images.add(new CoverImage(imageList.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the first entry flagged as front, in array order, or null if no entry is flagged.
     */
    public CoverImage getFrontImage() {
        for (Object image : images) {
            CoverImage img = (CoverImage) image;
            if (img.isFront()) {
                return img;
            }
        }
        return null;
    }
}
