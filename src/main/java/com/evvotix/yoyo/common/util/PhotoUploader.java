/*
 * Uploads local files to the server's /Upload/UploadFile endpoint as one signed multipart POST and
 * reports the outcome through a callback on the caller's thread. uploadPhotos checks connectivity
 * and starts a worker thread. That thread calls uploadFiles, which builds the entity through
 * buildMultipartEntity: signed request fields plus one part per path, either the raw file or an
 * image that may be cropped, scaled, rotated and re-encoded into a temp copy named by getTempPath.
 * A one-element int array carries the status through these calls: 0 success, 1 empty file or
 * offline, 2 file over 512 KB, 3 I/O or encoding error, 4 connect timeout, 5 server or parse
 * error. The remaining static methods are standalone file, size and text helpers.
 */
package com.evvotix.yoyo.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.util.ImageUtils.BitmapLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploader {
    /**
     * Resolves to the simple name of java.lang.Class, so every log line from here is tagged Class.
     */
    private static final String TAG = Class.class.getSimpleName();
    /**
     * Shared by all instances; supplies the per-request nonce for the signature.
     */
    private static Random random = new Random();
    /**
     * Handler of the call in progress; set by uploadPhotos and cleared once the result is posted.
     */
    private Handler handler;

    /**
     * Writes the bitmap to path str, lowering quality until it fits in 512 KB. A write failure is
     * logged and rethrown to buildImageBody, which records code 3.
     */
    private void saveCompressed(Bitmap.CompressFormat compressFormat, Bitmap bitmap, String str) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(compressFormat, 100, byteArrayOutputStream);
        // Starts at 95 because quality 100 was just tried. Sizes are whole kilobytes, so 524,288
        // bytes (512 KB) ends the loop while 525,312 bytes (513 KB) triggers another pass. After
        // quality 0 the loop stops even if the data is still too large.
        int i = 95;
        // lower the quality step by step until the data fits into 512 KB
        while (i >= 0 && (byteArrayOutputStream.toByteArray().length) / 1024 > 512) {
            byteArrayOutputStream.reset();
            bitmap.compress(compressFormat, i, byteArrayOutputStream);
            i -= 5;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(str);
            byteArrayOutputStream.writeTo(fileOutputStream);
        } catch (IOException e) {
            Logger.logException(e);
            throw e;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
            } catch (IOException e2) {
                Logger.logException(e2);
            }
        }
    }

    public static boolean existsInTempDir(String str) {
        boolean z = false;
        // Looks for file name str directly inside the bitmap factory's root directory. A missing
        // directory, a missing file, a directory with that name or a SecurityException all give
        // false.
        String str2 = com.evvotix.yoyo.common.util.ImageUtils.DefaultBitmapFactory.rootDir + File.separator;
        try {
            File file = new File(str2);
            if (file.exists() && file.isDirectory()) {
                file = new File(str2 + str);
                if (file.exists() && file.isFile()) {
                    z = true;
                }
            }
        } catch (SecurityException e) {
            Logger.error(TAG, e.toString());
        }
        return z;
    }

    public static void deleteFile(String str) {
        try {
            File file = new File(str);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts lines in one pass; a missing file gives 0, and a read error returns the count reached
     * so far.
     */
    private static int countLines(Context context, File file) {
        BufferedReader bufferedReader = null;
        int i2 = 0;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            for (String str = bufferedReader.readLine(); str != null; str = bufferedReader.readLine()) {
                i2++;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return i2;
    }

    /**
     * Runs on the worker thread: sends the entity and returns the server's data string on success,
     * or null with iArr[0] set to the failure code.
     */
    private String uploadFiles(ArrayList<String> arrayList, boolean z, boolean z2, int[] iArr) {
        int i = 0;
        MultipartEntity multipartEntity = null;
        String str = "";
        HttpClient defaultHttpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(AppSettings.baseUrl + "/Upload/UploadFile?r=" + System.currentTimeMillis());
        try {
            multipartEntity = buildMultipartEntity(arrayList, z, z2, iArr);
            if (multipartEntity == null) {
                return null;
            }
            httpPost.setEntity(multipartEntity);
            try {
                HttpResponse execute = defaultHttpClient.execute(httpPost);
                // Any other status leaves str empty, so null is returned with code 5 (server
                // error).
                if (execute.getStatusLine().getStatusCode() == 200) {
                    str = EntityUtils.toString(execute.getEntity());
                }
                try {
                    if (str.length() > 0) {
                        JSONObject jSONObject = new JSONObject(str);
                        // optInt gives 0 for a missing errno, so a 200 JSON body without errno
                        // also counts as success. Setting the code here overwrites any 1, 2 or 3
                        // left by the body builders.
                        if (jSONObject.optInt("errno") == 0) {
                            iArr[0] = 0;
                            return jSONObject.optString("data");
                        }
                    }
                    iArr[0] = 5;
                    return null;
                } catch (JSONException e) {
                    iArr[0] = 5;
                    Logger.logException(e);
                } finally {
                    // remove the temporary copies made for the upload
                    for (; i < arrayList.size(); i++) {
                        deleteFile(getTempPath(arrayList.get(i)));
                    }
                }
                return null;
            } catch (ConnectTimeoutException e2) {
                Logger.logException(e2);
                iArr[0] = 4;
                return null;
            } catch (IOException e3) {
                Logger.logException(e3);
                iArr[0] = 3;
                return null;
            }
        } catch (UnsupportedEncodingException e4) {
            Logger.logException(e4);
            iArr[0] = 3;
        } finally {
            defaultHttpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Returns the part for one image. The original file is sent unless the image was transformed
     * or is over 512 KB, in which case a re-encoded copy at getTempPath is sent. An empty path
     * returns null without setting a code; a zero-length file sets code 1.
     */
    private FileBody buildImageBody(String str, boolean z, int[] iArr) {
        Bitmap.CompressFormat compressFormat;
        File file = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String str2 = "image/jpeg";
        File file2 = new File(str);
        try {
            if (file2.length() == 0) {
                iArr[0] = 1;
                return null;
            }
            long length = file2.length();
            Bitmap bitmap = BitmapLoader.decodeFile(file2);
            // The extension picks the encoder: jpg or jpeg gives JPEG, png gives PNG, and anything
            // else is re-encoded as JPEG and sent as image/jpeg.
            if (getFileExtension(str).equals("jpg") || getFileExtension(str).equals("jpeg")) {
                compressFormat = Bitmap.CompressFormat.JPEG;
                str2 = "image/jpeg";
            } else if (getFileExtension(str).equals("png")) {
                compressFormat = Bitmap.CompressFormat.PNG;
                str2 = "image/png";
            } else {
                compressFormat = Bitmap.CompressFormat.JPEG;
            }
            boolean z2;
            // z2 records whether the bitmap now differs from the file, which decides below whether
            // a copy must be written. Cropping happens only when z is set and the image is not
            // already square.
            if (!z || bitmap.getWidth() == bitmap.getHeight()) {
                z2 = false;
            } else {
                bitmap = BitmapLoader.cropToSquare(bitmap);
                if (bitmap == null) {
                    return null;
                }
                z2 = true;
            }
            if (bitmap.getWidth() > AppSettings.getScreenWidth()) {
                // Scales down to the screen width and keeps the aspect ratio, e.g. 2160x1620 on a
                // 1080-wide screen becomes 1080x810 (1620*1080/2160).
                bitmap = BitmapLoader.scale(bitmap, AppSettings.getScreenWidth(), (bitmap.getHeight() * AppSettings.getScreenWidth()) / bitmap.getWidth());
                z2 = true;
            }
            int rotation = BitmapLoader.getRotationDegree(str);
            if (rotation != 0) {
                bitmap = BitmapLoader.rotate(bitmap, rotation);
            }
            // The size test uses the original file's length, not the transformed bitmap. Over 512
            // KB always goes through saveCompressed; a smaller file is rewritten at quality 100
            // only if it was cropped or scaled.
            if (length / 1024 > 512) {
                String tempPath = getTempPath(str);
                // Creates temp_tmp first, since FileOutputStream does not create missing parent
                // directories.
                File file3 = new File(AppSettings.getAppDataDir() + "temp_tmp/");
                if (!file3.exists()) {
                    file3.mkdirs();
                }
                saveCompressed(compressFormat, bitmap, tempPath);
                file = new File(tempPath);
            } else if (z2) {
                String tempPath2 = getTempPath(str);
                File file4 = new File(AppSettings.getAppDataDir() + "temp_tmp/");
                if (!file4.exists()) {
                    file4.mkdirs();
                }
                file = new File(tempPath2);
                file.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(tempPath2, false);
                bitmap.compress(compressFormat, 100, fileOutputStream);
                fileOutputStream.close();
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (IOException e) {
            // An I/O error sets code 3 but still returns a part. That part uses the original file
            // unless the temp file had already been chosen.
            iArr[0] = 3;
        }
        if (file == null) {
            file = file2;
        }
        return new FileBody(file, str2);
    }

    /**
     * Non-image part. A zero-length file sets code 1 and one over 512 KB sets code 2; both return
     * null, so the file is left out. amr files go as audio/amr and all others as application/zip.
     */
    private FileBody buildFileBody(String str, int[] iArr) {
        if (!TextUtils.isEmpty(str)) {
            File file = new File(str);
            if (file.length() == 0) {
                iArr[0] = 1;
            } else if (file.length() / 1024 > 512) {
                iArr[0] = 2;
            } else {
                str = getFileExtension(str).equals("amr") ? "audio/amr" : "application/zip";
                return new FileBody(file, str);
            }
        }
        return null;
    }

    /**
     * Checks, for at most i characters, that the bytes form sequences valid in the older UTF-8
     * scheme of up to six bytes. Lead bytes 0x80-0xBF and 0xFE-0xFF fail at once. Example: E4 B8
     * AD reads E4 (-28) as a lead needing two continuation bytes; both are below 0xC0, so the
     * three bytes pass as one character.
     */
    private static boolean isValidUtf8(byte[] bArr, int i) {
        int length = bArr.length;
        int i2 = 0;
        int i3 = 0;
        while (i3 < length && i2 < i) {
            int i4;
            int i5 = i3 + 1;
            byte b = bArr[i3];
            if (b < (byte) 0) {
                if (b < (byte) -64 || b > (byte) -3) {
                    return false;
                }
                // number of continuation bytes that must follow the lead byte
                if (b >= (byte) -4) {
                    i4 = 5;
                } else if (b >= (byte) -8) {
                    i4 = 4;
                } else if (b >= (byte) -16) {
                    i4 = 3;
                } else if (b >= (byte) -32) {
                    i4 = 2;
                } else {
                    i4 = 1;
                }
                if (i5 + i4 > length) {
                    return false;
                }
                int i6 = 0;
                while (i6 < i4) {
                    // Continuation bytes must lie in 0x80-0xBF, which is below -64 as signed
                    // bytes.
                    if (bArr[i5] >= (byte) -64) {
                        return false;
                    }
                    i6++;
                    i5++;
                }
            }
            i2++;
            i3 = i5;
        }
        return true;
    }

    /**
     * Builds the request body from fixed fields, the signature and one part per path. Every file
     * writes its code into the shared iArr, so with several files the last code written wins.
     */
    private MultipartEntity buildMultipartEntity(ArrayList<String> arrayList, boolean z, boolean z2, int[] iArr) throws UnsupportedEncodingException {
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        multipartEntity.addPart("os", new StringBody("android"));
        multipartEntity.addPart("token", new StringBody(Session.getToken()));
        // string that gets signed: the request parameters followed by the app secret
        StringBuilder stringBuilder = new StringBuilder();
        // Six-digit nonce from 100000 to 999998; t is in seconds.
        int nextInt = random.nextInt(899999) + 100000;
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        // Keys go in alphabetical order (os, sk, t, token, v) as name followed by value with no
        // separators, e.g. a nonce of 123456 appends sk123456.
        stringBuilder.append("osandroid");
        stringBuilder.append("sk" + nextInt);
        stringBuilder.append("t" + currentTimeMillis);
        stringBuilder.append("token" + Session.getToken());
        stringBuilder.append("v" + AppSettings.getVersionName());
        stringBuilder.append(Session.getAppSecret());
        multipartEntity.addPart("t", new StringBody("" + currentTimeMillis));
        multipartEntity.addPart("sk", new StringBody("" + nextInt));
        multipartEntity.addPart("sign", new StringBody(Md5Utils.md5(stringBuilder.toString())));
        multipartEntity.addPart("chn", new StringBody(AppSettings.getChannel()));
        multipartEntity.addPart("v", new StringBody("" + AppSettings.getVersionName()));
        int size = arrayList.size();
        FileBody buildImageBody;
        // Several paths become file[0], file[1] and so on, each keeping its list index, so a
        // skipped file leaves a gap; a single path goes as file. z selects raw file parts,
        // otherwise images with z2 as the crop flag.
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                if (z) {
                    buildImageBody = buildFileBody(arrayList.get(i), iArr);
                } else {
                    buildImageBody = buildImageBody(arrayList.get(i), z2, iArr);
                }
                if (buildImageBody != null) {
                    multipartEntity.addPart("file[" + i + "]", buildImageBody);
                }
            }
        } else {
            if (z) {
                buildImageBody = buildFileBody(arrayList.get(0), iArr);
            } else {
                buildImageBody = buildImageBody(arrayList.get(0), z2, iArr);
            }
            if (buildImageBody != null) {
                multipartEntity.addPart("file", buildImageBody);
            }
        }
        return multipartEntity;
    }

    /**
     * Formats a byte count with two decimals in steps of 1024, e.g. 1536 gives 1.50K and 1048576
     * gives 1.00M. The decimal separator follows the default locale.
     */
    public static String formatSize(long j) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (j < 1024) {
            return decimalFormat.format((double) j) + "B";
        } else if (j < 1048576L) {
            return decimalFormat.format(((double) j) / 1024.0) + "K";
        } else if (j < 1073741824L) {
            return decimalFormat.format(((double) j) / 1.048576E6d) + "M";
        } else {
            return decimalFormat.format(((double) j) / 1.073741824E9d) + "G";
        }
    }

    public static String readLogContent(Context context, File file, boolean z) {
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        int lineCount = countLines(context, file);
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            String readLine = bufferedReader.readLine();
            int i = 0;
            while (readLine != null) {
                i++;
                if (!z) {
                    stringBuilder.append(readLine + "<br>");
                } else if (i >= lineCount / 2 && i != lineCount) {
                    stringBuilder.append(readLine + "<br>");
                }
                readLine = bufferedReader.readLine();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.verbose(TAG, "上传日志的内容:" + stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Concatenates an asset's lines with no separator, so line breaks are lost. On any failure it
     * returns the lines read so far, or an empty string.
     */
    public static String readAssetFile(Context context, String str) {
        String str2 = "";
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(str)));
            str2 = "";
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    return str2;
                }
                str2 = str2 + readLine;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return str2;
    }

    /**
     * Turns the string back into bytes, one per character, via ISO-8859-1 and tests them as UTF-8.
     * Returns true if that charset is unsupported.
     */
    private static boolean isUtf8Encoded(String str) {
        byte[] bytes;
        try {
            bytes = str.getBytes("iso-8859-1");
        } catch (UnsupportedEncodingException e) {
            return true;
        }
        return isValidUtf8(bytes, bytes.length);
    }

    /**
     * Treats the characters as raw bytes. If those bytes are not valid UTF-8 they are decoded as
     * GBK; otherwise the string comes back unchanged. null becomes the fixed text unknown file.
     */
    public static String decodeFileName(String str) {
        if (str == null) {
            str = "unknown file";
        } else {
            boolean isUtf8Encoded = isUtf8Encoded(str);
            try {
                byte[] bytes = str.getBytes("iso-8859-1");
                if (!isUtf8Encoded) {
                    str = new String(bytes, "GBK");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Returns the lowercased text after the last dot, e.g. a/IMG.JPG gives jpg. With no dot
     * lastIndexOf is -1, so the whole string comes back lowercased; null or empty input is
     * returned as is.
     */
    public static String getFileExtension(String str) {
        return !TextUtils.isEmpty(str) ? str.substring(str.lastIndexOf(".") + 1, str.length()).toLowerCase() : str;
    }

    public static boolean isFileNonEmpty(String str) {
        if (!TextUtils.isEmpty(str)) {
            File file = new File(str);
            // Requires more than one byte, so a one-byte file counts as empty.
            return file.exists() && file.length() > 1;
        } else {
            return false;
        }
    }

    /**
     * A source path always maps to the same temp name: the MD5 of the path plus its lowercased
     * extension. This lets uploadFiles delete the copy that buildImageBody wrote.
     */
    private String getTempPath(String str) {
        return AppSettings.getAppDataDir() + "temp_tmp/" + Md5Utils.md5(str) + "." + getFileExtension(str);
    }

    /**
     * Raw-file mode: each path goes through buildFileBody with no image processing.
     */
    public void uploadPhotos(Context context, ArrayList<String> arrayList, UploadCallback uploadCallback) {
        uploadPhotos(context, arrayList, true, false, uploadCallback);
    }

    /**
     * Image mode; z asks for non-square images to be cropped square.
     */
    public void uploadPhotos(Context context, ArrayList<String> arrayList, boolean z, UploadCallback uploadCallback) {
        uploadPhotos(context, arrayList, false, z, uploadCallback);
    }

    /**
     * Must run on a thread with a Looper, since the Handler created here binds to it and the
     * callback runs there. The callback gets JSON whose errno is the status code. On success its
     * data is an array holding the server's data string, and otherwise an empty array.
     */
    public void uploadPhotos(Context context, final ArrayList<String> arrayList, final boolean z, final boolean z2, final UploadCallback uploadCallback) {
        boolean isConnected = CommonUtils.isNetworkConnected(context);
        // Reads the first path for logging, so an empty list throws here.
        Logger.info(TAG, "uploadPhotos:" + arrayList.get(0));
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Only what 0 is handled. Exceptions from parsing or from the callback itself are
                // caught and logged.
                switch (message.what) {
                    case 0:
                        try {
                            if (uploadCallback != null) {
                                uploadCallback.onResult(new JSONObject(message.obj.toString()));
                                return;
                            } else {
                                return;
                            }
                        } catch (Exception e) {
                            Logger.error(PhotoUploader.TAG, e.toString());
                            return;
                        }
                    default:
                        return;
                }
            }
        };
        if (!isConnected) {
            // Offline sends errno 1 with data as a plain string rather than an array. It is queued
            // on the handler, so the callback runs after this call returns.
            Message obtainMessage = this.handler.obtainMessage(0, "{\"errno\":1,\"data\":\"Http.post:" + context.getString(R.string.http_error_offline) + "\"}");
            this.handler.sendMessage(obtainMessage);
            // Clearing the field does not cancel the queued message, which keeps its own reference
            // to the handler.
            this.handler = null;
            return;
        }
        // Captured locally so the worker posts to this call's handler even if a later uploadPhotos
        // on the same instance replaces the field.
        final Handler resultHandler = this.handler;
        new Thread("YOYO.UploadThread") {
            @Override
            public void run() {
                int[] iArr = new int[] { 0 };
                JSONArray jSONArray;
                try {
                    String uploadFiles = PhotoUploader.this.uploadFiles(arrayList, z, z2, iArr);
                    switch (iArr[0]) {
                        case 0:
                            jSONArray = new JSONArray();
                            if (!TextUtils.isEmpty(uploadFiles)) {
                                jSONArray.put(uploadFiles);
                            }
                            break;
                        default:
                            jSONArray = new JSONArray();
                            break;
                    }
                } catch (Exception e) {
                    // Any other exception on the worker, such as a runtime failure in image
                    // handling, is reported as code 5.
                    iArr[0] = 5;
                    jSONArray = new JSONArray();
                    Logger.logException(e);
                }
                if (resultHandler != null) {
                    Message obtainMessage = resultHandler.obtainMessage(0, "{\"errno\":" + iArr[0] + ",\"data\":" + jSONArray.toString() + "}");
                    resultHandler.sendMessage(obtainMessage);
                    PhotoUploader.this.handler = null;
                }
            }
        }.start();
    }

    public interface UploadCallback {
        void onResult(JSONObject jSONObject);
    }
}
