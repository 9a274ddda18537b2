// Stand-in for the AIBeacon SDK's listener (the SDK is not served); see AIBeaconManager.java beside it.
package jp.co.adinte.AIBeaconSDK;

import java.util.HashMap;

public interface AIBeaconListener {
    void registerDeviceSucceeded();

    void registerDeviceFailed(String reason);

    void enterRegion(HashMap<String, Object> beaconInfo);

    void exitRegion(HashMap<String, Object> beaconInfo);

    void ranging(HashMap<String, Object> beaconInfo);
}
