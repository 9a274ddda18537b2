// Stand-in for the AIBeacon beacon ad SDK (not served, and its service cannot be reached from
// here): it keeps the settings it is given, and device registration reports failure.
package jp.co.adinte.AIBeaconSDK;

import android.content.Context;
import android.util.Log;

public class AIBeaconManager {
    private static final String TAG = "AIBeacon(stand-in)";
    private AIBeaconListener listener;

    private AIBeaconManager() {
    }

    public static AIBeaconManager init(Context context, String appId, String mode, String apiKey) {
        return new AIBeaconManager();
    }

    public void setListener(AIBeaconListener listener) {
        this.listener = listener;
    }

    public void setGCMSenderId(String senderId) {
    }

    public void setNotificationSmallIconId(int iconId) {
    }

    public void registerDevice() {
        if (listener != null) {
            listener.registerDeviceFailed("no beacon service in this build");
        }
    }

    public void startAiBeaconMonitoring() {
        Log.d(TAG, "startAiBeaconMonitoring: no beacons in this build");
    }
}
