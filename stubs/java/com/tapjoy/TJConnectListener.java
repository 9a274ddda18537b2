// Stand-in for the Tapjoy ad SDK's connect listener (the SDK is not served); see stubs/java/com/tapjoy/Tapjoy.java.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
