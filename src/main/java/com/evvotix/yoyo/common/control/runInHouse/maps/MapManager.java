/*
 * Chooses and holds the current map, and prefers map directories listed by
 * FileCopier.getDirectories() over bundled asset maps with fixed ids. getCurrentMap() picks at
 * random only when no map is held, getMap(true) picks again on every call, and findMapById and
 * loadMapById set current directly. release() clears the context, the id list and the current map.
 */
package com.evvotix.yoyo.common.control.runInHouse.maps;

import android.content.Context;

import com.evvotix.yoyo.common.util.storage.FileCopier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapManager {
    private Context context = null;
    /**
     * Filled from primaryIds only when a random pick finds it empty; the entries are shuffled in
     * place and never removed.
     */
    protected List<Integer> mapIds = new ArrayList<Integer>();

    private int[] primaryIds = {
    		1,
    		2
    };
    private int[] secondaryIds = {
    		1,
    		3,
    		4,
    		5,
    		6
    		
    };
    private MapResource current = null;

    public MapManager(Context context) {
        this.context = context;
    }

    private void fillIds() {
        for (int i : primaryIds) {
        	mapIds.add(i);
        }
    }

    private void pickRandomMap() {
        synchronized(this) {
            if (FileCopier.getDirectories().size() > 0) {
                // Whenever at least one copied directory is listed, a random one is loaded and the
                // bundled ids are not used.
                Collections.shuffle(FileCopier.getDirectories());
                current = new LocalMap(context, (String) FileCopier.getDirectories().get(0));
            }else{
                if (mapIds.size() < 1) {
                    fillIds();
                }
                Collections.shuffle(mapIds);
                // With primaryIds {1, 2}, the bundled map picked here is map 1 or map 2.
                int id = mapIds.get(0);
                current = new LocalMap(context, id);
            }


        }
    }

    private void releaseCurrent() {
        if (current != null) {
            current.release();
            current = null;
        }
    }

    /**
     * Picks a random map on the first call only; later calls return the same object until another
     * method replaces current.
     */
    public MapResource getCurrentMap() {
        if (current != null) {
            return current;
        }
        pickRandomMap();
        return current;
    }

    public MapResource findMapById(int id){
        if(FileCopier.getDirectories().size()>0){
            for(int i=0;i<FileCopier.getDirectories().size();i++){
                String filename=(String) FileCopier.getDirectories().get(i);
                // A copied map's name starts with its id and "_", as LocalMap reads it: id 1 is
                // "1_x", not "11_x". With no copied map of that id, the bundled one is used.
                if(filename.startsWith(id+"_")){
                    current =new LocalMap(context,filename);
                    return current;
                }
            }
            current = new LocalMap(context, id);
        }else{
            current = new LocalMap(context, id);
        }
        return current;
    }
    /**
     * 获取地图
     * @param isRandom 是否随机获取
     */
    public MapResource getMap(boolean isRandom) {
        if (isRandom) {
            pickRandomMap();
            return current;
        }
        return getCurrentMap();
    }

    /**
     * 加载ID指定的地图
     */
    public MapResource loadMapById(int id) {
        // Synchronized like pickRandomMap, so these two never write current at the same time;
        // findMapById and getCurrentMap take no lock.
        MapResource map;
        synchronized(this) {
        	// ids from 2 on are shifted up by one
        	if (id >= 2) {
        		++id;
        	}
            // So id 1 loads maps/1, id 2 loads maps/3 and id 4 loads maps/5.
            current = new LocalMap(context, id);
            map = current;
        }
        return map;
    }

    public void release() {
    	context = null;
		if (mapIds != null) {
			mapIds.clear();
			mapIds = null;
		}
		releaseCurrent();
    }
}
