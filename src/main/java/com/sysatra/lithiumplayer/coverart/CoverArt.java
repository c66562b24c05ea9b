/*
 * Finds a front cover image URL for a track with two web lookups: a MusicBrainz recording search
 * built from artist and title, whose response ReleaseParser turns into a release id, then the
 * Cover Art Archive listing for that release, read by CoverImageList. Any null or empty result
 * along the way stops the chain and gives null.
 */
package com.sysatra.lithiumplayer.coverart;

import android.text.TextUtils;

import com.sysatra.lithiumplayer.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CoverArt {
    /**
     * Returns null unless both parts are non-empty. Each part is trimmed and reduced to ASCII
     * letters, spaces and Ä Ö Ü in either case. Spaces then become '+', the text is lowercased and
     * the umlauts are folded, so " Über Alles 2 " becomes "uber+alles+".
     */
    public static String buildSearchUrl(String artist, String title) {
        String url = null;
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(artist)) {
            title = title.trim().replaceAll("[^a-z A-ZÖöÜüÄä]", "");
            title = title.replace(" ", "+");
            title = title.toLowerCase();
            title = title.replace("ö","o").replace("ü","u").replace("ä","a");
            artist = artist.trim().replaceAll("[^a-z A-ZÖöÜüÄä]", "");
            artist = artist.replace(" ", "+");
            artist = artist.toLowerCase();
            artist = artist.replace("ö","o").replace("ü","u").replace("ä","a");
            url = String.format("http://www.musicbrainz.org/ws/2/recording/?query=artist:%s+recording:%s", artist, title);
        }
        return url;
    }

    public static String buildReleaseUrl(String releaseId) {
        String url = null;
        if (!TextUtils.isEmpty(releaseId)) {
            url = String.format("http://coverartarchive.org/release/%s/", releaseId);
            try {
                URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException ignore) {
            }
        }
        return url;
    }

    public static String findCoverUrl(String artist, String title) {
        String url = buildSearchUrl(artist, title);
        String searchResult = null;
        if (url != null) {
            searchResult = NetworkUtil.downloadString(url);
        }
        ReleaseId id = null;
        if (!TextUtils.isEmpty(searchResult)) {
            id = ReleaseParser.parse(searchResult);
        }
        String releaseUrl;
        JSONObject data;
        CoverImage image = null;
        // The conditions run left to right and stop at the first null, so the release listing is
        // fetched only after an id was parsed.
        if (id != null && (releaseUrl = buildReleaseUrl(id.releaseId)) != null && (data = NetworkUtil.downloadJson(releaseUrl)) != null)  {
            image = new CoverImageList(data).getFrontImage();
        }
        return image != null ? image.getImage() : null;
    }
}
