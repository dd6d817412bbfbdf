/*
 * Uploads a generated JPEG through PhotoUploader to the Backend and checks both outcomes. With a
 * signed-up user, the reply's data array holds a URL whose content equals the file's bytes. With
 * an empty token, errno is nonzero and data is empty. setUp writes a fresh 20x20 JPEG into the
 * cache directory before each test.
 */
package com.evvotix.yoyo.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.Session;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploaderTest {

    private Context app;
    private File photo;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        photo = new File(app.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void uploadedPhotoComesBackAsTheServersUrl() throws Exception {
        Backend.signUp("13915000001", "uploader");
        JSONObject reply = upload();
        assertEquals(0, reply.getInt("errno"));
        // Fetching the returned URL and comparing bytes shows the server stored the file
        // unchanged.
        try (InputStream in = new URL(reply.getJSONArray("data").getString(0)).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), readAll(in));
        }
    }

    @Test
    public void serverRefusalIsReportedAsAFailure() throws Exception {
        Session.setToken("");
        JSONObject reply = upload();
        assertNotEquals(0, reply.getInt("errno"));
        assertEquals(0, reply.getJSONArray("data").length());
    }

    private JSONObject upload() {
        final JSONObject[] reply = new JSONObject[1];
        // One path goes in a mutable list. The callback stores the reply, and await polls until it
        // arrives.
        new PhotoUploader().uploadPhotos(app, new ArrayList<>(Collections.singletonList(photo.getPath())), false,
                result -> reply[0] = result);
        Backend.await(() -> reply[0] != null);
        return reply[0];
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
