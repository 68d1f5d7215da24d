/*
 * Builds a VideoDraft by hand, passes it through toJson and fromJson, and compares it field by
 * field. The second test edits the JSON of a default draft to drop a single key and expects
 * fromJson to throw. Nothing touches the disk: both directions work on strings.
 */
package com.draletro.beauty.draft;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A draft is kept as JSON: what toJson writes, fromJson reads back, and a draft missing a key is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoDraftTest {

    @Test
    public void draftSurvivesItsJsonForm() throws JSONException {
        VideoDraft draft = new VideoDraft();
        draft.state = VideoDraft.STATE_DECORATED;
        draft.decoratePicPath = "/sdcard/draft/decorate.png";
        draft.originVideoPath = "/sdcard/draft/origin.mp4";
        draft.mixAudioPath = "/sdcard/draft/song.aac";
        draft.silent = true;
        draft.longitude = 116.5;
        draft.latitude = 39.9;
        draft.burnTime = 5;
        draft.introStatus = 2;

        // One round trip, from object to string and back.
        VideoDraft back = VideoDraft.fromJson(draft.toJson());

        assertEquals(VideoDraft.STATE_DECORATED, back.state);
        assertEquals(draft.decoratePicPath, back.decoratePicPath);
        assertEquals(draft.originVideoPath, back.originVideoPath);
        assertEquals(draft.mixAudioPath, back.mixAudioPath);
        assertTrue(back.silent);
        // A delta of 0 demands the exact double back, so the JSON form must not round the
        // coordinates.
        assertEquals(116.5, back.longitude, 0);
        assertEquals(39.9, back.latitude, 0);
        assertEquals(5, back.burnTime);
        assertEquals(2, back.introStatus);
        // Unset paths come back empty rather than null.
        assertEquals("", back.composerVideoPath);
        assertEquals("", back.introVideoUrl);
    }

    @Test
    public void draftMissingAKeyIsRefused() throws JSONException {
        // Starting from a default draft's own output means every other key is present, so only the
        // removed one can cause the failure.
        JSONObject json = new JSONObject(new VideoDraft().toJson());
        json.remove("isSilent");
        try {
            VideoDraft.fromJson(json.toString());
            // Reaching this line means fromJson accepted the draft, so the test fails. Any
            // exception other than JSONException also fails it.
            fail("a draft without isSilent must not load");
        } catch (JSONException expected) {
        }
    }
}
