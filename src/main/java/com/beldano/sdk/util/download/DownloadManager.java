/*
 * Downloads a file over HTTP into a local path on a network executor thread. When the stored
 * record for the same file name has the same URL, it resumes from the bytes already on disk with a
 * Range header. Each start or cancel bumps a generation counter. A running download compares its
 * captured generation with that counter before connecting, on every chunk and before posting
 * results, so an older run stops quietly. Progress is written to the database helper at start, at
 * most every 500 ms during transfer, on stop and on failure, and the next resume reads it.
 * Failures below HTTP 400 restart through downloadGet up to MAX_RETRY times, and the final outcome
 * is posted to the main thread.
 */
package com.beldano.sdk.util.download;

import android.content.Context;

import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 下载文件（apk 更新）：进度存入 DownloadDbHelper，已下载部分用 Range 续传，失败自动重试
 */
public class DownloadManager {

    /**
     * Retries allowed after the first attempt: with retry starting at 0, a download that keeps
     * failing runs at most four times (retry 0, 1, 2, 3) before onError.
     */
    public static final int MAX_RETRY = 3;
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * Minimum gap between database writes of progress while bytes stream in; onProgress still
     * fires on every chunk.
     */
    private static final long SAVE_INTERVAL_MS = 500L;

    /**
     * 下载回调：onProgress 在下载线程，onSuccess / onError 在主线程
     */
    public interface HttpDownLoad {
        void onSuccess(ProgressBean progressBean);

        /**
         * @param code HTTP 状态码，网络或文件错误为 -1
         */
        void onError(Throwable e, int code);

        void onProgress(ProgressBean progress);
    }

    private final DownloadDbHelper dbHelper;
    private final HttpDownLoad listener;
    /**
     * Serializes download bodies on the executor so two runs never write the same file at once. A
     * queued run whose generation is already stale skips the work.
     */
    private final Object downloadLock = new Object();
    /**
     * 每次 downloadGet / cancel 加一，旧的下载发现序号变了就停止
     */
    private volatile int generation;
    /**
     * The live connection, published so that stopCurrent on another thread can disconnect it.
     */
    private volatile HttpURLConnection connection;

    public DownloadManager(Context context, HttpDownLoad listener) {
        this.dbHelper = new DownloadDbHelper(context);
        this.listener = listener;
    }

    /**
     * 开始（或重新开始）下载，正在进行的下载先停止
     *
     * @param retry 已重试次数
     */
    public void downloadGet(final String url, final File file, final int retry) {
        // Bumping the generation before queueing makes any run already in progress see a mismatch
        // and stop; the returned value tags this new run.
        final int gen = stopCurrent();
        AppExecutors.getInstance().networkIO().execute(() -> {
            // Rechecked under the lock. If downloadGet or cancel was called again while this task
            // waited (for example gen 3 but generation now 4), the task does nothing.
            synchronized (downloadLock) {
                if (gen == generation) {
                    download(url, file, retry, gen);
                }
            }
        });
    }

    /**
     * 停止下载，不再回调
     */
    public void cancel() {
        // Only the generation bump and the disconnect matter here; the returned value is not
        // needed.
        stopCurrent();
    }

    /**
     * synchronized because volatile alone does not make the increment atomic. Two concurrent calls
     * each get a distinct generation.
     */
    private synchronized int stopCurrent() {
        generation++;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
        return generation;
    }

    /**
     * bean collects url, path, size and progress; it is the object saved to the database and
     * passed to callbacks. code stays -1 unless an HTTP status was read. That lets the catch block
     * tell a status of 400 or above (no retry, reported as is) from network or file errors
     * (retried, reported as -1).
     */
    private void download(String url, File file, int retry, int gen) {
        ProgressBean bean = new ProgressBean();
        bean.setFileName(file.getName());
        bean.setUrl(url);
        bean.setPath(file.getAbsolutePath());
        int code = -1;
        HttpURLConnection conn = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("mkdirs fail: " + dir);
            }
            // 本地已有同一地址的部分文件时续传
            long start = 0;
            ProgressBean local = dbHelper.findProgressByFileName(file.getName());
            // Resumes only when the URL matches, the file exists, the known size is positive and
            // the file is not longer than that size. With a record size of 1000, a 400-byte file
            // gives start 400. A 1200-byte file or a different URL starts from 0.
            if (local != null && url.equals(local.getUrl()) && file.exists()
                    && local.getSize() > 0 && file.length() <= local.getSize()) {
                start = file.length();
                bean.setSize(local.getSize());
            }
            if (start > 0) {
                bean.setProgress(start);
                // isFirstLocal is true only during this single callback reporting the restored
                // offset. It is reset because the same bean is passed to every later onProgress.
                bean.isFirstLocal = true;
                listener.onProgress(bean);
                bean.isFirstLocal = false;
            }

            conn = (HttpURLConnection) new URL(url).openConnection();
            // Published before the generation check. A cancel that runs in between either sees
            // this connection and disconnects it, or this check sees the new generation; the
            // finally block disconnects in both cases.
            connection = conn;
            if (gen != generation) {
                return;
            }
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // Identity encoding keeps the received bytes equal to the file bytes, so
            // Content-Length and the Range offset line up with the file.
            conn.setRequestProperty("Accept-Encoding", "identity");
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            code = conn.getResponseCode();
            // A 416 on a resumed request: if the local length already equals the known size, the
            // download is complete. Otherwise the file is deleted and the IOException, with code
            // reset to -1, goes to the retry path, which starts from zero.
            if (code == 416 && start > 0) {
                if (start == bean.getSize()) {
                    // 已下载完整
                    finish(bean, gen);
                    return;
                }
                // 本地文件与服务端不符，删掉后重试从头下载
                file.delete();
                bean.setProgress(0);
                code = -1;
                throw new IOException("HTTP 416");
            }
            // A 200 means the server sent the whole body despite Range, so writing restarts at
            // offset 0. Only 206 keeps the resume offset; any other status fails.
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            long length = conn.getContentLengthLong();
            // Total size is the offset plus the remaining length: start 400 and Content-Length 600
            // give 1000. An unknown length is stored as -1 and settled after the stream ends.
            bean.setSize(length < 0 ? -1 : start + length);
            bean.setProgress(start);
            // Saved before streaming, so the URL and size are on record for a later resume even if
            // the transfer breaks immediately.
            dbHelper.saveProgress(bean);

            long lastSave = System.currentTimeMillis();
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // setLength(start) drops anything past the resume point, or the whole file after a
                // 200, so stale tail bytes never remain.
                out.setLength(start);
                out.seek(start);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // Checked before each write. A superseded run saves what it has and returns
                    // without any callback.
                    if (gen != generation) {
                        dbHelper.saveProgress(bean);
                        return;
                    }
                    out.write(buffer, 0, len);
                    bean.setProgress(bean.getProgress() + len);
                    listener.onProgress(bean);
                    long now = System.currentTimeMillis();
                    if (now - lastSave >= SAVE_INTERVAL_MS) {
                        dbHelper.saveProgress(bean);
                        lastSave = now;
                    }
                }
            }
            // With an unknown length, whatever arrived counts as the full size, so the
            // completeness check below passes.
            if (bean.getSize() < 0) {
                bean.setSize(bean.getProgress());
            }
            // A stream that ended early, for example 800 of 1000 bytes, saves its progress and
            // fails into the retry path, which resumes from 800.
            if (bean.getProgress() != bean.getSize()) {
                dbHelper.saveProgress(bean);
                throw new IOException("incomplete: " + bean.getProgress() + "/" + bean.getSize());
            }
            finish(bean, gen);
        } catch (Exception e) {
            // A superseded run neither retries nor reports.
            if (gen != generation) {
                return;
            }
            // Only nonzero progress is saved, so after a 416 mismatch (progress reset to 0) the
            // record is not rewritten here.
            if (bean.getProgress() > 0) {
                try {
                    dbHelper.saveProgress(bean);
                } catch (RuntimeException ignored) {
                    // 进度未能保存，下次从头下载
                }
            }
            // Statuses of 400 and above are final. Anything else, including -1 and statuses such
            // as 304, retries while retry is below MAX_RETRY. downloadGet bumps the generation
            // again and queues the next attempt behind this lock.
            if (retry < MAX_RETRY && code < 400) {
                LogTool.e("下载失败，重试 " + (retry + 1) + "：" + e.getMessage());
                downloadGet(url, file, retry + 1);
                return;
            }
            final int errorCode = code >= 400 ? code : -1;
            MainLooper.getInstance().post(() -> {
                // Rechecked on the main thread because a cancel may land between posting and
                // running.
                if (gen == generation) {
                    listener.onError(e, errorCode);
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // The shared field is cleared only while it still points to this run's connection.
            if (connection == conn) {
                connection = null;
            }
        }
    }

    /**
     * Saves the final record, with progress equal to size, before posting success. The main-thread
     * check drops the callback if a newer start or cancel came in after posting.
     */
    private void finish(ProgressBean bean, int gen) {
        dbHelper.saveProgress(bean);
        MainLooper.getInstance().post(() -> {
            if (gen == generation) {
                listener.onSuccess(bean);
            }
        });
    }
}
