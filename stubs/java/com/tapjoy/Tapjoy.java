// Stand-in for the Tapjoy ad SDK (not served, and its ad service cannot be reached from here):
// it only logs and reports that the connection failed.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    private static final String TAG = "Tapjoy(stand-in)";

    public static boolean connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        Log.d(TAG, "connect: no ad service in this build");
        if (listener != null) {
            listener.onConnectFailure();
        }
        return false;
    }

    public static void setGcmSender(String senderId) {
        Log.d(TAG, "setGcmSender " + senderId);
    }
}
