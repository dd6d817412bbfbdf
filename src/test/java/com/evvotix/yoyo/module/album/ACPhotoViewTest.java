/*
 * Checks that the photo viewer shows the image named by its intent extras: TYPE 0 with an HTTP URL
 * served by the test backend, TYPE 1 with a local file path. Each test compares the shown bitmap's
 * size with its source. The network case polls because the image arrives asynchronously, while the
 * local file is already decoded when setup returns.
 */
package com.evvotix.yoyo.module.album;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import backend.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class ACPhotoViewTest {

    private YoyoServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @Test
    public void networkPhotoIsFetchedAndShown() throws Exception {
        String url = server.baseUrl() + "/static/avatar.png";
        Bitmap served;
        // Fetching the same image directly gives its real size, so the checks hold whatever
        // dimensions the served asset has.
        try (InputStream in = new URL(url).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        final ImageView view = open(new Intent().putExtra("URL", url).putExtra("TYPE", 0));
        // Until the download completes, the view holds no BitmapDrawable.
        Backend.await(() -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(served.getWidth(), shown.getWidth());
        assertEquals(served.getHeight(), shown.getHeight());
    }

    @Test
    public void localPhotoIsDecodedFromItsFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = open(new Intent().putExtra("URL", file.getPath()).putExtra("TYPE", 1));
        // There is no wait here, because the file has already been decoded by the time setup
        // returns.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(20, shown.getHeight());
    }

    private static ImageView open(Intent intent) {
        // Making the caller's intent target the viewer means the activity starts with exactly
        // these extras.
        intent.setClassName(RuntimeEnvironment.getApplication(), ACPhotoView.class.getName());
        return (ImageView) Robolectric.buildActivity(ACPhotoView.class, intent).setup().get().findViewById(R.id.zoomImageView);
    }
}
