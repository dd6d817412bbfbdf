/*
 * Holds one map's info text, point text, background bitmap and mask bitmap, loaded from the app's
 * bundled assets under "maps/<id>" or from a copied directory under FileCopier.MAPS_DIR. Both
 * constructors load at once, so the getters return data right after construction, or null or empty
 * values where a piece failed to load. release() recycles both bitmaps and drops the text, after
 * which every getter returns null.
 */
package com.evvotix.yoyo.common.control.runInHouse.maps;

import android.content.Context;
import android.graphics.Bitmap;

import com.evvotix.yoyo.common.util.ImageUtils.BitmapLoader;
import com.evvotix.yoyo.common.util.storage.FileCopier;

public class LocalMap extends MapResource {
    private int id;
    private String info = null;
    private String points = null;
    private Bitmap background = null;
    private Bitmap mask = null;
    @Override
    public int getId() {
        return this.id;
    }

    public LocalMap(Context context, int id) {
        this.id = id;
        load(context);
    }
    public LocalMap(Context context, String path) {
        // The id is the name's text before the first "_", so "3_forest" gives 3; a name without a
        // numeric prefix throws NumberFormatException.
        this.id = Integer.parseInt(path.split("_")[0]);
        loadFromPath(FileCopier.MAPS_DIR+path);
    }

    /**
     * Android forbids drawing a recycled bitmap, so each field is set to null to keep
     * getBackground and getMask from handing it out.
     */
    private void recycleBitmaps() {
        if (background != null) {
            background.recycle();
            background = null;
        }
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
    }
    @Override
    public String getInfo() {
        return this.info;
    }
    @Override
    public void load(Context context){
        String path = "maps/" + this.id;
        this.info = readAsset(context, path + "/info.json");
        this.points = readAsset(context, path + "/point.json");
        this.background = loadBitmap(context, path + "/bg.jpg");
        this.mask = loadBitmap(context, path + "/mask.png");
    }

    @Override
    public String getPoints() {
        return this.points;
    }
    @Override
    public Bitmap getBackground() {
        return this.background;
    }
    public void loadFromPath(String path){
        this.info = readFile(path + "/info.json");
        this.points = readFile(path + "/point.json");
        this.background = BitmapLoader.decodeSampled(path + "/bg.png", 1, Bitmap.Config.ALPHA_8);
        this.mask = BitmapLoader.decodeSampled(path + "/mask.png", 1, Bitmap.Config.ALPHA_8);
    }


    @Override
    public Bitmap getMask() {
        return this.mask;
    }

    @Override
    public void release() {
        recycleBitmaps();
        this.info = null;
        this.points = null;
        System.gc();
    }
}
