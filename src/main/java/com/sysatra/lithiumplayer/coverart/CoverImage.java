/*
 * Holds one entry of a cover image listing: whether it is the front cover, and its image URL.
 */
package com.sysatra.lithiumplayer.coverart;

import org.json.JSONObject;

public class CoverImage {
    private boolean front;
    private String image;

    public CoverImage(JSONObject img) {
        if (img != null) {
            // A missing "front" key counts as front. A null entry leaves front false and image
            // null.
            front = img.optBoolean("front", true);
            image = img.optString("image");
        }
    }

    public boolean isFront() {
        return front;
    }

    public String getImage() {
        return image;
    }
}
