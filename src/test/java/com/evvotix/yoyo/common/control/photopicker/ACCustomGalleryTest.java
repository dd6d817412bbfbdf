/*
 * Drives the photo picker activity under Robolectric against an in-memory images table, registered
 * under the "media" authority so the test and the picker see only the rows the test inserts. Each
 * test writes small JPEGs with addImage, opens the picker through its implicit action with open,
 * taps grid tiles, and reads the string array the picker returns through photos. open waits until
 * the grid holds one tile per store row plus the camera tile, so images must be added before open
 * is called. setUp must run first, since it starts Backend and swaps in the provider that addImage
 * and count rely on.
 */
package com.evvotix.yoyo.common.control.photopicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ACCustomGalleryTest {

    /**
     * Application context used for the files directory, string resources, package manager and
     * content resolver.
     */
    private Context app;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Every setUp registers a fresh MediaImages, so rows added by one test never appear in
        // another.
        ShadowContentResolver.registerProviderInternal("media", new MediaImages());
    }

    @Test
    public void singlePickReturnsThePathOfTheTappedPhoto() throws Exception {
        String first = addImage("Camera", "a.jpg");
        String second = addImage("Screenshots", "b.jpg");
        ACCustomGallery gallery = open(new Intent(PickActions.ACTION_PICK).putExtra("max_photos", 1));
        GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        assertEquals(View.GONE, gallery.findViewById(R.id.pick_btn_send).getVisibility());
        // "all photos" and one folder per bucket
        assertEquals(3, ((ListView) gallery.findViewById(R.id.folderListView)).getAdapter().getCount());

        // newest first after the camera tile
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.imgQueue).performClick();

        // The tap at position 2 picks first: with tile 0 as the camera, b.jpg sits at 1 and a.jpg
        // at 2. The picker finishes straight away, and the untapped file is still on disk.
        assertTrue(gallery.isFinishing());
        assertArrayEquals(new String[] {first}, photos(gallery));
        assertTrue(new File(second).exists());
    }

    @Test
    public void multiPickStopsAtMaxPhotosAndSendsTheSelection() throws Exception {
        String first = addImage("Camera", "a.jpg");
        String second = addImage("Camera", "b.jpg");
        addImage("Camera", "c.jpg");
        ACCustomGallery gallery = open(new Intent(PickActions.ACTION_MULTIPLE_PICK).putExtra("max_photos", 2));
        GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        // Positions 3, 2 and 1 hold a.jpg, b.jpg and c.jpg, so the clicks select a, then b, then
        // try c. With max_photos 2 the third click must not enter the selection, since only first
        // and second come back.
        for (int position = 3; position >= 1; position--) {
            grid.getAdapter().getView(position, null, grid).findViewById(R.id.imgQueueMultiSelected).performClick();
        }
        Button send = (Button) gallery.findViewById(R.id.pick_btn_send);
        // The send label is the pick_btn_send format string filled with 2 and 2 once the limit is
        // reached.
        assertEquals(String.format(app.getString(R.string.pick_btn_send), 2, 2), send.getText().toString());

        send.performClick();

        // The result keeps the order of the clicks, a.jpg then b.jpg.
        assertArrayEquals(new String[] {first, second}, photos(gallery));
    }

    @Test
    public void cameraShotInCropModeGoesToTheCropperAndReturnsTheCroppedFile() throws Exception {
        // No images are added, so open waits for a grid count of 1, which is the camera tile
        // alone.
        ACCustomGallery gallery = open(new Intent(PickActions.ACTION_MULTIPLE_PICK).putExtra("max_photos", 1)
                .putExtra("crop", true));
        GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        // In crop mode a click on tile 0 starts image capture rather than returning a result.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgQueue).performClick();
        ShadowActivity shadow = shadowOf(gallery);
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // A RESULT_OK with no data intent stands for a finished camera shot, and the picker
        // answers it by starting the crop intent.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadow.receiveResult(crop, Activity.RESULT_OK, null);

        String[] photos = photos(gallery);
        assertEquals(1, photos.length);
        // The returned path is the path of the output URI that the picker placed on the crop
        // intent, and it lies under a photos directory.
        assertEquals(((Uri) crop.getParcelableExtra("output")).getPath(), photos[0]);
        assertTrue(photos[0].contains("/photos/"));
    }

    /** Starts the picker the way its callers do: by the implicit action, resolved from the manifest. */
    private ACCustomGallery open(Intent intent) {
        // With the component cleared, resolveActivity has to match the manifest's intent filters,
        // and the next assert fails if any other activity answers the action.
        intent.setComponent(null);
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(ACCustomGallery.class.getName(), name);
        intent.setClassName(app, name);
        // setup() moves the activity through create, start and resume. The grid fills later, which
        // is why the count is polled.
        ACCustomGallery gallery = Robolectric.buildActivity(ACCustomGallery.class, intent).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        // Store rows plus one for the camera tile: two images give 3, and an empty store gives 1.
        final int expected = count() + 1;
        Backend.await(() -> grid.getAdapter().getCount() == expected);
        return gallery;
    }

    /**
     * Asserts RESULT_OK before reading, so a cancelled or unset result fails here rather than
     * yielding a null array.
     */
    private static String[] photos(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getStringArrayExtra(PhotoItem.EXTRA_PHOTOS);
    }

    private int count() {
        // A null projection and null selection reach MediaImages as "select * from images where
        // (1)", which counts every row.
        Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Writes a small JPEG and records it in the media store, as the camera app would. */
    private String addImage(String bucket, String name) throws Exception {
        // Files go under DCIM/<bucket>/<name> in the app's external files directory. Parent
        // directories are created first so the stream can open.
        File file = new File(app.getExternalFilesDir(null), "DCIM/" + bucket + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 bitmap compressed as JPEG gives a real, decodable image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        // The bucket id is the name's hashCode, so every image added under the same bucket name
        // shares one id. That is how two buckets give two folder rows.
        row.put(MediaStore.Images.Media.BUCKET_ID, bucket.hashCode());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        // The current time is stored as date taken, and the picker's newest-first order rests on
        // it.
        row.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    /** The host's media store: one images table; the selection is wrapped in parentheses as MediaStore does. */
    private static class MediaImages extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database that lasts only as long as this
         * provider instance.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        MediaImages() {
            // The column names match the MediaStore constants the test writes and the picker
            // reads: _data, bucket_id, bucket_display_name and datetaken.
            db.execSQL("create table images (_id integer primary key autoincrement, _data text, bucket_id integer,"
                    + " bucket_display_name text, datetaken integer)");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri is ignored, so every URI under the authority reads the same table. A null
            // projection selects all columns.
            String columns = projection == null ? "*" : TextUtils.join(",", projection);
            // Parentheses keep a caller's selection as one expression, and a null selection
            // becomes 1, which matches every row. The sort order is appended verbatim, and args
            // bind to the selection's placeholders.
            return db.rawQuery("select " + columns + " from images where (" + (selection == null ? "1" : selection) + ")"
                    + (sort == null ? "" : " order by " + sort), args);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given URI. A failed insert would append -1.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same JPEG type.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
