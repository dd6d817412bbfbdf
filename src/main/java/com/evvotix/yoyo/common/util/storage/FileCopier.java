/*
 * Unpacks zip archives into a folder, refusing entries whose path would land outside it, and keeps
 * the set of map folders under MAPS_DIR in step with a server. startUpdate makes sure MAPS_DIR
 * exists, then syncDirectoryList scans its subfolder names into the static directoryList and posts
 * them as a comma-separated map_info to /RunInfo/getMapInfo through the Volley queue. The response
 * handler deletes every folder listed under remove and hands the add list to addMaps. The static
 * list and the updating and emptyRetried flags persist across calls until reset cancels pending
 * requests and clears them.
 */
package com.evvotix.yoyo.common.util.storage;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新地图Zip包
 */
public class FileCopier {
    private static final String TAG                = "MapsUpdateUtils";
    
    public static final String  MAPS_DIR           = AppSettings.getExternalRootDir() + "maps/";
    
    /**
     * Names of the subfolders of MAPS_DIR, filled by scanDirectories and pruned by removeMaps;
     * null until first used and again after reset.
     */
    private static List<String> directoryList      = null;
    
    /**
     * Lets getDirectories start at most one extra rescan per update cycle when the list is empty;
     * reset clears it.
     */
    private static boolean      emptyRetried       = false;
    
    /**
     * Set by startUpdate and cleared by reset; while false, getDirectories only returns the
     * current list.
     */
    private static boolean      updating           = false;
    
    /**
     * Returns 0 on every path that does not throw; a missing zip is not an error and only logs
     * finish. After every entry is written the zip file itself is deleted.
     */
    public static int upZipFile(String zipPath, String folderPath) throws ZipException, IOException {
        synchronized (FileCopier.class) {
            File file = new File(zipPath);
            if (file != null && file.exists()) {// 是否存在升级包
                // 文件操作
                ZipFile zfile = null;
                zfile = new ZipFile(file);
                try {
                    Enumeration<? extends ZipEntry> zList = zfile.entries();
                    ZipEntry ze = null;
                    // One 1 KB buffer is reused for every entry.
                    byte[] buf = new byte[1024];
                    while (zList.hasMoreElements()) {
                        ze = zList.nextElement();
                        if (ze.isDirectory()) {// 是否目录
                            Logger.debug("upZipFile", "ze.getName() = " + ze.getName());
                            String str = folderPath + ze.getName();
                            // Encodes the joined path to ISO-8859-1 bytes and decodes those bytes
                            // as GB2312 before the folder is created; buildEntryFile applies the
                            // same conversion to each segment of file entries.
                            str = new String(str.getBytes("8859_1"), "GB2312");// 防止乱码
                            Logger.debug("upZipFile", "str = " + str);
                            File f = new File(str);
                            // Both paths are resolved canonically, so an entry such as ../x, or
                            // one that otherwise leaves folderPath, stops the whole extraction
                            // with ZipException; entries already written stay on disk.
                            if (!isInsideDirectory(folderPath, f)) {
                                throw new ZipException("Invalid zip entry: " + ze.getName());
                            }
                            f.mkdirs();
                        } else {
                            Logger.debug("upZipFile", "ze.getName() = " + ze.getName());
                            // Checked twice: once on the raw entry name and once on the converted
                            // file that is actually written, because the charset conversion can
                            // change the path.
                            if (!isInsideDirectory(folderPath, new File(folderPath, ze.getName()))) {
                                throw new ZipException("Invalid zip entry: " + ze.getName());
                            }
                            File entryFile = buildEntryFile(folderPath, ze.getName());
                            if (!isInsideDirectory(folderPath, entryFile)) {
                                throw new ZipException("Invalid zip entry: " + ze.getName());
                            }
                            // FileOutputStream replaces an existing file with the same name.
                            OutputStream os = new BufferedOutputStream(new FileOutputStream(entryFile));
                            InputStream is = null;
                            try {
                                is = new BufferedInputStream(zfile.getInputStream(ze));
                                int readLen = 0;
                                while ((readLen = is.read(buf, 0, 1024)) != -1) {
                                    os.write(buf, 0, readLen);
                                }
                            } finally {
                                if (is != null) {
                                    is.close();
                                }
                                os.close();
                            }
                        }
                    }
                    // Reached only after every entry succeeded; on an exception the zip is kept
                    // and the finally block still closes it.
                    file.delete();
                } finally {
                    zfile.close();
                }
            }
            Logger.debug("upZipFile", "finish");
        }
        return 0;
    }
    
    /**
     * Example: base /a/maps with target /a/maps/x/y.txt gives prefix /a/maps/ and true;
     * /a/mapsold/y.txt starts with the same characters but fails, because the prefix ends with the
     * separator.
     */
    private static boolean isInsideDirectory(String baseDir, File target) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
    
    /**
     * Sets updating before the scan so that getDirectories may rescan once if the list comes back
     * empty; nothing is sent when MAPS_DIR cannot be created.
     */
    public static void startUpdate() {
        Logger.info(TAG, "==========================start====================================================================");
        updating = true;
        boolean isExist = ensureDirectory(MAPS_DIR);
        if (isExist) {
            syncDirectoryList();
        }
        else {
            Logger.error(TAG, "directory is not exit!");
        }

        Logger.info(TAG, "=========================end=====================================================================");
    }
    
    /** 复制文件, 成功返回 0 */
    public static int copy(String src, String dst) throws IOException {
        // The input is opened before the try, so a missing src throws without creating dst; an
        // existing dst is overwritten.
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        return 0;
    }

    /**
     * 清空指定目录下的所有文件和文件夹
     * @param path
     */
    public static void clearDirectory(String path,boolean deleteSelf) {
        // Recursion empties each subfolder before deleting it. Files named .nomedia are kept at
        // every level, so a folder that holds one stays, because File.delete fails on a non-empty
        // directory. With deleteSelf true the top folder is removed the same way.
        synchronized (FileCopier.class) {
            File file = new File(path);
            if (file != null && file.exists()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    int len = files.length;
                    for (int i = 0; i < len; i++) {
                        Logger.info(TAG, "清除文件:" + files[i].getName());
                        if(files[i].getName().trim().equals(".nomedia")){
                            Logger.info(TAG, "不删除文件夹中的隐藏功能文件");
                        }else{
                            if (files[i].isDirectory()) clearDirectory(files[i].getPath(), false);
                            files[i].delete();
                        }
                    }
                }
                if(deleteSelf){
                    file.delete();
                    Logger.info(TAG, "清除文件夹:"+file.getName());
                }
            }
        }
    }
    
    /**
     * Returns true when the path already exists, even as a plain file, or when mkdirs creates it;
     * false when creation fails.
     */
    public static boolean ensureDirectory(String path) {
        File file = new File(path);
        if (file != null) {
            if (!file.exists()) {
                Logger.info(TAG,"mkdirs"+ file.getAbsolutePath());
                boolean isSuccess = file.mkdirs();
                if (!isSuccess){				
                    return false;
                }
            }
            return true;
        }

        return false;
    }
    
    /**
     * 根据原始ZIP名以及目标文件夹名组建一个目标文件对象
     * @param outputDirectory
     * @param entryName
     */
    public static File buildEntryFile(String outputDirectory, String entryName) {
        // Splits the entry name on '/'; for example maps/a/b.png under out gives the folders
        // out/maps/a, created if missing, and returns out/maps/a/b.png. Each segment is converted
        // on its own, and a conversion failure keeps the segment unchanged.
        String substr = "";
        String[] dirs = entryName.split("/");
        // 创建输出文件对象
        File ret = new File(outputDirectory);
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                try {
                    substr = new String(substr.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                    Logger.logException(e);
                }
                ret = new File(ret, substr);
            }
            Logger.debug("upZipFile", "1ret = " + ret);
            if (!ret.exists())
                ret.mkdirs();
        }
        substr = dirs[dirs.length - 1];
        try {
            substr = new String(substr.getBytes("8859_1"), "GB2312");
            Logger.debug("upZipFile", "substr = " + substr);
        } catch (UnsupportedEncodingException e) {
            Logger.logException(e);
        }
        ret = new File(ret, substr);
        Logger.debug("upZipFile", "2ret = " + ret);
        
        return ret;
    }
    /**
     * 获取maps下所有文件夹名称集合
     */
    public static List<String> getDirectories() {
        
        // Returns the shared list itself, not a copy. While an update runs and the list is empty,
        // one rescan fills it before returning; any changes from the server response are applied
        // later, when the request completes.
        directoryList = ensureList();
        if (updating){
            if (directoryList.size() < 1) {          
                if (!emptyRetried){
                    emptyRetried = true;
                    syncDirectoryList();
                }      
            }
        }
        
        return directoryList;
    }
    
    /**
     * The body carries the session token and the map_info list; the request is tagged with TAG so
     * reset can cancel it. Errors are only logged.
     */
    private static void requestMapInfo(String mapInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", Session.getToken());
            jsonObject.put("map_info", mapInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonPostRequest req = new JsonPostRequest(Request.Method.POST, AppSettings.baseUrlString + "/RunInfo/getMapInfo",
                CommonUtils.addCommonParams(jsonObject), new Response.Listener<JSONObject>() {
                    
                    @Override
                    public void onResponse(JSONObject response) {
                        handleMapInfo(response);
                    }
                }, new Response.ErrorListener() {
                    
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errmsg = VolleyErrors.getErrorMessage(error);
                        Logger.error(TAG, errmsg);
                    }
                });
        GlobalApplication.getInstance().addToRequestQueue(req, TAG);
    }
    
    private static void handleMapInfo(JSONObject response) {
        try {
            // optInt yields 0 for a missing errno, so a response without errno but with data is
            // handled as success. remove is applied before add.
            int errno = response.optInt("errno");
            switch (errno) {
            case 0:
                JSONObject data = response.getJSONObject("data");
                if (data.has("remove")) {
                    JSONArray removeArray = data.optJSONArray("remove");
                    removeMaps(removeArray);
                }
                if (data.has("add")) {
                    JSONArray addArray = data.getJSONArray("add");
                    addMaps(addArray);
                }
                break;
            default:
                String errmsg = response.optString("errmsg");
                Logger.error(TAG, errmsg);
                break;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }
    
    public static void reset() {
        // Cancelling first means a pending response is not delivered after the list is cleared.
        GlobalApplication.getInstance().cancelRequests(TAG);
        if (directoryList != null) {
            directoryList.clear();
            directoryList = null;
        }
        updating = emptyRetried = false;
    }
    
    /**
     * Logs every folder and file below path, depth first, without changing anything.
     */
    private static void logFilesRecursive(String path){
        File file=new File(path);
        if (file != null&&file.exists()) {
            File[] files=file.listFiles();
            if (files!=null&&files.length>0) {
                for (File file2 : files) {
                    if (file2.isDirectory()){
                        Logger.info(TAG, "目录为:   "+file2.getAbsolutePath());
                        logFilesRecursive(file2.getAbsolutePath());
                    }else {						
                        Logger.info(TAG, "文件为:   "+file2.getAbsolutePath());
                    }
                }
            }
        }
    }
    
    /**
     * For each entry, logs map_file_path and builds MAPS_DIR plus its last '/'-separated segment;
     * for example x/y/12.zip gives MAPS_DIR + "12.zip".
     */
    private static void addMaps(JSONArray array) throws JSONException {
        synchronized (FileCopier.class) {
            if (array != null && array.length() >= 1) {
                JSONObject jsonObject = null;
                for (int i = 0; i < array.length(); i++) {
                    jsonObject = array.getJSONObject(i);
                    Logger.info(TAG, "map_file_path " + jsonObject.optString("map_file_path"));
                    String[] strArray = jsonObject.optString("map_file_path").split("/");
                    String path = MAPS_DIR + strArray[strArray.length - 1];
                }
            }
        }
    }
    
    private static List<String> ensureList() {
        
        if (directoryList == null) {
            directoryList = new ArrayList<String>();
        }
        
        return directoryList;
    }
    
    /**
     * Names are appended to whatever the list already holds; nothing is cleared first.
     */
    private static void scanDirectories(String path) {
        synchronized (FileCopier.class) {
            File file = new File(path);
            if (file != null && file.exists()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    directoryList = ensureList();
                    for (File file2 : files) {
                        if (file2.isDirectory()) {
                            // For a child of MAPS_DIR, the last '/' segment of its path is the
                            // folder name; paths with no separator are skipped.
                            String[] strArray = file2.getPath().split("/");
                            if (strArray.length > 1) {
                                directoryList.add(strArray[strArray.length - 1]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @param array 路线编号数据集合
     * @throws JSONException
     */
    private static void removeMaps(JSONArray array) throws JSONException {
        // Each element is taken as a folder name under MAPS_DIR. The folder and its contents are
        // deleted, apart from .nomedia files, which keep their folder, and the name is removed
        // from the list. A non-string element makes the cast throw, and handleMapInfo logs it.
        synchronized (FileCopier.class) {
            if (array != null && array.length() >= 1) {
                for (int i = 0; i < array.length(); i++) {
                    String path = MAPS_DIR + (String) array.get(i);
                    clearDirectory(path,true);
                    ensureList().remove(array.get(i));
                }
            }
        }
    }
    
    private static void syncDirectoryList() {
        directoryList = ensureList();
        scanDirectories(MAPS_DIR);
        StringBuilder stringBuilder = new StringBuilder();
        if (directoryList.size() > 0) {
            for (int i = 0; i < directoryList.size(); i++) {
                stringBuilder.append(directoryList.get(i));
                if (i + 1 != directoryList.size()) {
                    stringBuilder.append(",");
                }
            }
        } else {
            // With no folders the literal 0_0 is sent in place of a list; folders 3 and 7 give
            // "3,7".
            stringBuilder.append("0_0");
        }
        requestMapInfo(stringBuilder.toString());
        Logger.info(TAG, "addDirectoryOfList is :" + stringBuilder.toString());
    }
    
}
