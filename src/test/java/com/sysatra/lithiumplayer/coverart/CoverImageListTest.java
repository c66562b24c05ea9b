/*
 * Checks how CoverImageList picks the front image from a release's JSON. The first image flagged
 * front in array order wins, and a non-object entry in the array is passed over. Null results when
 * no image is flagged front or the images key is absent.
 */
package com.sysatra.lithiumplayer.coverart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoverImageListTest {

    @Test
    public void frontImageIsTheFirstFlaggedFrontInArrayOrder() throws Exception {
        JSONObject release = new JSONObject("{\"images\":["
                + "{\"front\":false,\"image\":\"http://img/back.jpg\"},"
                + "\"not an object\","
                + "{\"front\":true,\"image\":\"http://img/front.jpg\"},"
                + "{\"front\":true,\"image\":\"http://img/second.jpg\"}]}");

        // second.jpg is flagged front too but comes later, so the earlier one must win.
        assertEquals("http://img/front.jpg", new CoverImageList(release).getFrontImage().getImage());
    }

    @Test
    public void noFrontImageGivesNull() throws Exception {
        JSONObject release = new JSONObject("{\"images\":[{\"front\":false,\"image\":\"http://img/back.jpg\"}]}");

        assertNull(new CoverImageList(release).getFrontImage());
        assertNull(new CoverImageList(new JSONObject("{}")).getFrontImage());
    }
}
