/*
 * Holds the release id that CoverArt puts into the release listing URL.
 */
package com.sysatra.lithiumplayer.coverart;

public class ReleaseId {
    public String releaseId;

    public ReleaseId(String id) {
        this.releaseId = id;
    }
}
