/*
 * Calls ShareIntents.createMultiImageIntent three times with a title, a MIME type, null and a list
 * of paths: one video, two pictures and an empty list. Each non-null result is a chooser whose
 * EXTRA_INTENT is unwrapped to check the action, the type and the stream extras.
 */
package com.draletro.beauty.share;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lemon.faceu.common.core.AppCore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Sharing hands the pictures or videos to the system chooser: one file as a single stream, several
 * as a stream list, each with the given MIME type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareIntentsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void filesGoToTheChooserAsStreams() throws Exception {
        if (!AppCore.isInitialized()) {
            AppCore.initialize(RuntimeEnvironment.getApplication());
        }
        ArrayList<String> video = new ArrayList<>();
        video.add(folder.newFile("v.mp4").getAbsolutePath());
        // The third argument is null in every call.
        Intent chooser = ShareIntents.createMultiImageIntent("Send", "video/*", null, video);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream's last path segment is the file name, v.mp4.
        assertEquals("v.mp4", stream.getLastPathSegment());

        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(folder.newFile("a.jpg").getAbsolutePath());
        pictures.add(folder.newFile("b.jpg").getAbsolutePath());
        send = ShareIntents.createMultiImageIntent("Send", "image/*", null, pictures).getParcelableExtra(Intent.EXTRA_INTENT);
        // Two files switch the action to SEND_MULTIPLE and put a Uri list in EXTRA_STREAM instead
        // of a single Uri.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());

        // With no files the method returns null instead of a chooser.
        assertNull(ShareIntents.createMultiImageIntent("Send", "image/*", null, new ArrayList<String>()));
    }
}
