/*
 * Helpers for WikiFragment and WikiAdapter: the network probe, where ROMs are kept, starting a
 * game and a toast of a given length.
 */
package com.belberel.street;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

public class Utils {

    /**
     * GETs url on a background thread and hands result.compareTo whether it answered with HTTP
     * 200. The timeouts keep a dead server from holding the probe.
     */
    public static void isNetWorkAvailableOfGet(Context context, final String url,
                                               final Comparable<Boolean> result) {
        new Thread(new Runnable() {
            public void run() {
                boolean available;
                try {
                    HttpURLConnection connection = DownloadUtil.open(url);
                    available = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                    connection.disconnect();
                } catch (IOException e) {
                    available = false;
                }
                result.compareTo(available);
            }
        }).start();
    }

    /**
     * The ROM file called name under the app's external files dir, where DownloadUtil puts it.
     */
    static File getRomFile(Context context, String name) {
        return new File(context.getExternalFilesDir(null), "DS_BLACK/ROMS/" + name);
    }

    public static boolean checkRomExist(Context context, String name) {
        return getRomFile(context, name).exists();
    }

    /**
     * Hands the ROM to the game player, which knows the ROM's type from the intent's "type" extra.
     */
    public static void startGame(Context context, String type, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(getRomFile(context, name)));
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void showMyToast(final Toast toast, int milliseconds) {
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                toast.cancel();
            }
        }, milliseconds);
    }
}
