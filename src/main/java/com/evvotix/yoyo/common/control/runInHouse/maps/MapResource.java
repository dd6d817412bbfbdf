/*
 * Abstract base for a map: subclasses supply the id, text and bitmap getters plus load and
 * release, and use the protected helpers here to read their data. readAsset and loadBitmap read
 * from the app's assets through a Context, and readFile reads a plain file path. The helpers
 * report failure in different ways: readAsset and loadBitmap return null, readFile returns an
 * empty string or the lines read so far, and all three log the error instead of throwing it.
 */
package com.evvotix.yoyo.common.control.runInHouse.maps;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evvotix.yoyo.common.util.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class MapResource {
    public abstract int getId();
    public abstract void load(Context context);
    public abstract String getInfo();
    public abstract String getPoints();
    public abstract Bitmap getBackground();
    public abstract Bitmap getMask();
    public abstract void release();
    /**
     * Returns the whole asset as one string through readStream, or null when the asset cannot be
     * opened; the stream is closed here as well, because readStream closes it only on success.
     */
    protected String readAsset(Context context, String assetPath) {
        String str = null;
        InputStream input = null;
        try {
            AssetManager assets = context.getAssets();
            input = assets.open(assetPath);
            str = readStream(input);
        } catch (IOException e) {
            Logger.logException(e);
        } catch (OutOfMemoryError e){
            // too large to read: the result stays null
        }finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException closeException) {
                    Logger.logException(closeException);
                }
            }
        }
        return str;
    }

    /**
     * Asks the decoder for ALPHA_8, which keeps one alpha byte per pixel; BitmapFactory returns
     * null for data it cannot decode, and an IOException on open also gives null.
     */
    protected Bitmap loadBitmap(Context context, String assetPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
        try (InputStream input = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(input, null, opts);
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
    }
    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes with the
     * platform default charset; after a read error the bytes gathered so far are returned, so the
     * text can be partial.
     */
    private String readStream(InputStream input) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        try {
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            output.close();
            input.close();
        } catch (IOException e) {
            Logger.logException(e);
        }
        return output.toString();
    }
    /**
     * Reads line by line and appends "\n" after each line, so a file holding "a\r\nb" comes back
     * as "a\nb\n". A directory or a missing file leaves the result as "", and a read error keeps
     * the lines read before it.
     */
    protected static String readFile(String path) {
        String result = "";
        InputStream fis = null;
        File file = new File(path);
        if(file.isDirectory()) {
            Logger.info("TestFile", "The File doesn't not exist.");
        } else {
            try {
                fis = new FileInputStream(file);
                if (fis != null) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(fis));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        result += line + "\n";// 分行读取
                    }
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                Logger.info("TestFile", "The File doesn't not exist.");
            } catch (IOException e) {
                Logger.info("TestFile", e.getMessage());
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException closeException) {
                        Logger.info("TestFile", closeException.getMessage());
                    }
                }
            }
        }
        return result;
    }
}
