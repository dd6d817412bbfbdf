// Stand-in for the Netroid download library: d.e = file downloader running at most N downloads at once on the queue;
// each is fetched over HTTP into "<path>.tmp", then moved to the path. e.a_2 = one download's controller.
package com.evvotix.yoyo.common.util.netroid.d;

import android.os.Handler;
import android.os.Looper;

import com.evvotix.yoyo.common.util.netroid.g;
import com.evvotix.yoyo.common.util.netroid.i;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

public class e {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int START = 0, PROGRESS = 1, SUCCESS = 2, ERROR = 3;
    private final Executor queue;
    private final Semaphore slots;
    private final List<a_2> controllers = new ArrayList<>();

    /**
     * No check ties parallelTaskCount to the queue here, whereas Netroid's FileDownloader throws
     * if it is not below the queue's thread pool size.
     */
    public e(Executor queue, int parallelTaskCount) {
        this.queue = queue;
        this.slots = new Semaphore(parallelTaskCount);
    }

    /** Builds the request for one download. */
    public com.evvotix.yoyo.common.util.netroid.b.a_2 a(String storeFilePath, String url) {
        return new com.evvotix.yoyo.common.util.netroid.b.a_2(storeFilePath, url);
    }

    /** Queues a download of url into storeFilePath. */
    public a_2 a(String storeFilePath, String url, g<Void> listener) {
        a_2 controller = new a_2(a(storeFilePath, url), listener);
        controllers.add(controller);
        queue.execute(controller);
        return controller;
    }

    /** Discards every download. */
    public void a() {
        for (a_2 controller : controllers) {
            controller.e();
        }
        controllers.clear();
    }

    public class a_2 implements Runnable {
        private final com.evvotix.yoyo.common.util.netroid.b.a_2 request;
        private final g<Void> listener;
        private volatile boolean discarded = false;
        private boolean finished = false;

        a_2(com.evvotix.yoyo.common.util.netroid.b.a_2 request, g<Void> listener) {
            this.request = request;
            this.listener = listener;
        }

        /** Discards the download (main thread); a waiting or running one reports its cancel at once. */
        public void e() {
            if (!discarded && !finished) {
                discarded = true;
                listener.b();
            }
        }

        @Override
        public void run() {
            try {
                slots.acquire();
            } catch (InterruptedException ex) {
                return;
            }
            try {
                if (!discarded) {
                    download();
                }
            } finally {
                slots.release();
            }
        }

        private void download() {
            deliver(START, 0, 0, null);
            File tmp = new File(request.storeFilePath + ".tmp");
            HttpURLConnection conn = null;
            try {
                request.a();
                conn = (HttpURLConnection) new URL(request.url).openConnection();
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                int code = conn.getResponseCode();
                boolean resume = code == HttpURLConnection.HTTP_PARTIAL;
                if (code != HttpURLConnection.HTTP_OK && !resume) {
                    throw new IOException("HTTP " + code + " for " + request.url);
                }
                long done = resume ? tmp.length() : 0;
                long length = conn.getContentLength();
                long total = length < 0 ? -1 : done + length;
                long posted = -1;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tmp, resume);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (discarded) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        if (total < 0 || done == total || done - posted >= total / 100) {
                            posted = done;
                            deliver(PROGRESS, total, done, null);
                        }
                    }
                } finally {
                    in.close();
                    out.close();
                }
                File target = new File(request.storeFilePath);
                if (!tmp.renameTo(target)) {
                    throw new IOException("Cannot move " + tmp + " to " + target);
                }
                deliver(SUCCESS, total, done, null);
            } catch (IOException ex) {
                deliver(ERROR, 0, 0, new i(ex.toString(), ex));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void deliver(final int kind, final long total, final long current, final i error) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (discarded || finished) {
                        return;
                    }
                    if (kind == START) {
                        listener.a();
                    } else if (kind == PROGRESS) {
                        listener.a(total, current);
                    } else if (kind == SUCCESS) {
                        finished = true;
                        listener.a((Void) null);
                    } else {
                        finished = true;
                        listener.a(error);
                    }
                }
            });
        }
    }
}
