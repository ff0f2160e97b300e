/*
 * Fetches the ROM list and downloads ROMs over HTTP on background threads, reporting to an
 * OnDownloadListener from those threads.
 */
package com.belberel.street;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {

    /**
     * Used as both the connect and the read timeout in open, in milliseconds; a server that stays
     * silent for 5 s raises an IOException, which download and getJsonList turn into
     * onDownloadFailed and the probe in Utils turns into false.
     */
    private static final int TIMEOUT = 5000;

    /**
     * One instance for the process, so mCancelled is a single flag shared by every download
     * started through it.
     */
    private static DownloadUtil sDownloadUtil;

    /**
     * Set by cancelDownload and read by the download thread after each chunk.
     */
    private volatile boolean mCancelled;

    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    /**
     * Created lazily under the class lock, so two threads calling first at the same time still get
     * the same instance.
     */
    public static synchronized DownloadUtil get() {
        if (sDownloadUtil == null) {
            sDownloadUtil = new DownloadUtil();
        }
        return sDownloadUtil;
    }

    /**
     * Returns the connection without connecting; the request goes out at getInputStream or
     * getResponseCode. Utils' probe shares it so that it gets the same timeouts.
     */
    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    /**
     * Hands the whole body, "" when it is empty, to onDownloadSuccess.
     */
    public void getJsonList(final String url, final OnDownloadListener listener) {
        new Thread(new Runnable() {
            public void run() {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try {
                    // HttpURLConnection throws an IOException here for an error status such as
                    // 404, so a missing file reaches onDownloadFailed rather than
                    // onDownloadSuccess.
                    InputStream in = open(url).getInputStream();
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        body.write(buffer, 0, count);
                    }
                    in.close();
                    // Called on this worker thread, not the UI thread, so a listener that touches
                    // views must post to the main thread itself.
                    listener.onDownloadSuccess(body.toString("UTF-8"));
                } catch (IOException e) {
                    listener.onDownloadFailed();
                }
            }
        }).start();
    }

    /**
     * Writes the ROM to <root><downloadDir>/<name>, root being the app's external files dir, and
     * moves it to <root><romDir>/<name> once it is whole. A failure or a cancel deletes the part.
     */
    public void download(final Context context, final String url, final String downloadDir,
                         final String romDir, final String name, final OnDownloadListener listener) {
        // Reset before the thread starts, so a cancel left over from an earlier download does not
        // stop this one at its first check.
        mCancelled = false;
        new Thread(new Runnable() {
            public void run() {
                String root = context.getExternalFilesDir(null).getPath();
                // root and downloadDir are joined as plain strings, so downloadDir and romDir must
                // begin with "/" (the test passes "/DS_BLACK/downloads").
                File part = new File(root + downloadDir, name);
                File rom = new File(root + romDir, name);
                try {
                    HttpURLConnection connection = open(url);
                    InputStream in = connection.getInputStream();
                    // Both parent directories are made before writing, so the renameTo at the end
                    // has an existing target directory.
                    part.getParentFile().mkdirs();
                    rom.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(part);
                    // getContentLength gives -1 when the server sends no length; progress is then
                    // never reported. Otherwise, for example, 50000 of 200000 bytes gives 50000 *
                    // 100 / 200000 = 25. read is a long, so read * 100 cannot overflow int on
                    // large files.
                    long length = connection.getContentLength();
                    long read = 0;
                    byte[] buffer = new byte[8192];
                    int count;
                    try {
                        // The flag is checked before each read, so a cancel takes effect after at
                        // most one more 8192-byte chunk.
                        while (!mCancelled && (count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            read += count;
                            if (length > 0) {
                                listener.onDownloading((int) (read * 100 / length));
                            }
                        }
                    } finally {
                        // Both streams are closed even when a write throws, before the outer catch
                        // deletes the part file.
                        out.close();
                        in.close();
                    }
                    // A cancelled loop exits exactly like a finished one, so the flag is checked
                    // again here. Throwing sends a cancel and a failed rename down the same path:
                    // delete the part file, then report failure.
                    if (mCancelled || !part.renameTo(rom)) {
                        throw new IOException("not moved to " + rom);
                    }
                } catch (IOException e) {
                    part.delete();
                    listener.onDownloadFailed();
                    return;
                }
                // Reached only after the rename succeeded; the listener gets the ROM's final path,
                // not the part file's path.
                listener.onDownloadSuccess(rom.getPath());
            }
        }).start();
    }

    /**
     * Only sets the flag; the download thread sees it at its next loop check and then deletes its
     * part file.
     */
    public void cancelDownload() {
        mCancelled = true;
    }
}
