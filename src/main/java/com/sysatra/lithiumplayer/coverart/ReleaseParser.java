package com.sysatra.lithiumplayer.coverart;

import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads the search service's XML answer (metadata / recording-list / recording / release-list /
 * release) and takes the id of the first release in document order.
 */
public class ReleaseParser {

    /**
     * Returns null when the answer holds no release with an id or is not well-formed XML.
     */
    public static ReleaseId parse(String xml) {
        // Null or empty input returns null without creating a parser.
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // The name alone decides, at any depth. The first release element in the document
                // wins, wherever it is nested.
                if (event == XmlPullParser.START_TAG && "release".equals(parser.getName())) {
                    String id = parser.getAttributeValue(null, "id");
                    // A release without an id is passed over, and scanning continues to the next
                    // one.
                    if (!TextUtils.isEmpty(id)) {
                        return new ReleaseId(id);
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Malformed or unreadable XML is only printed and ends in the null return below.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
