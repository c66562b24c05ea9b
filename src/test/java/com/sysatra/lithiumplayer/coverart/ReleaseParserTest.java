/*
 * Checks that ReleaseParser returns the id of the first release element carrying one, in document
 * order across recordings, from a MusicBrainz-namespaced answer. It returns null when no release
 * exists, when the XML is cut off, or when the input is empty.
 */
package com.sysatra.lithiumplayer.coverart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReleaseParserTest {

    @Test
    public void theFirstReleaseWithAnIdInDocumentOrderIsTaken() {
        // The first release has no id attribute, so the next release in the same recording is
        // expected, ahead of r2's release.
        String xml = "<metadata xmlns=\"http://musicbrainz.org/ns/mmd-2.0#\"><recording-list count=\"2\">"
                + "<recording id=\"r1\"><release-list><release><title>no id</title></release>"
                + "<release id=\"first\"/></release-list></recording>"
                + "<recording id=\"r2\"><release-list><release id=\"second\"/></release-list></recording>"
                + "</recording-list></metadata>";

        assertEquals("first", ReleaseParser.parse(xml).releaseId);
    }

    @Test
    public void noReleaseOrABrokenAnswerGivesNull() {
        assertNull(ReleaseParser.parse("<metadata><recording-list count=\"0\"/></metadata>"));
        assertNull(ReleaseParser.parse("<metadata><recording-list><release id=\"x\""));
        assertNull(ReleaseParser.parse(""));
    }
}
