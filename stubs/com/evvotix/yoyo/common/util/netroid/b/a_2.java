// Stand-in for the Netroid download library: b.a_2 = a file download request (target path, url, headers).
package com.evvotix.yoyo.common.util.netroid.b;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {
    public final String storeFilePath;
    public final String url;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public a_2(String storeFilePath, String url) {
        this.storeFilePath = storeFilePath;
        this.url = url;
    }

    /** Runs before the request is sent: resumes a partial download left in the temp file. */
    public void a() {
        long done = new File(storeFilePath + ".tmp").length();
        if (done > 0) {
            a("Range", "bytes=" + done + "-");
        }
    }

    /** Adds a request header. */
    public void a(String name, String value) {
        headers.put(name, value);
    }
}
