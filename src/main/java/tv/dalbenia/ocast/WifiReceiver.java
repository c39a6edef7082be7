/*
 * Handles two Wi-Fi broadcasts used in device pairing. After a scan it sends JavaScript the SSIDs
 * of nearby device access points other than the current network. After a connectivity change it
 * checks whether the phone joined the requested device network. On a match it unregisters itself,
 * clears the target and starts an OCast scan with the device-available event suppressed, and on
 * another readable SSID it reports a pairing error to OCast. Registration is left to the caller,
 * and both success paths unregister the receiver, so it must be registered again for each attempt.
 */
package tv.dalbenia.ocast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class WifiReceiver extends BroadcastReceiver {
    /**
     * The platform returns this from WifiInfo.getSSID when the SSID cannot be read; a connection
     * that reports it counts as neither a match nor an error.
     */
    public static final String UNKNOWN_WIFI_ID = "<unknown ssid>";
    public static final String TAG = WifiReceiver.class.getName();

    private WifiManager mWifiManager;
    private ReactApplicationContext mReactAppContext;
    private OCast mOcast;
    private String mWifiId;

    public WifiReceiver(WifiManager wifiManager, OCast ocast, ReactApplicationContext context) {
        this.mWifiManager = wifiManager;
        this.mReactAppContext = context;
        this.mOcast = ocast;
    }

    /**
     * Wraps the name in double quotes because WifiInfo.getSSID returns UTF-8 SSIDs quoted, so
     * MyBox is stored as "MyBox"; null clears the target, and connectivity changes are then
     * ignored.
     */
    public void setWifiId(String wifiId) {
        this.mWifiId = wifiId == null ? null : "\"" + wifiId + "\"";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                findUnpairedDevices();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                checkWifiAndPair(intent);
            }
        }
    }

    private void findUnpairedDevices() {
        // Unregistering first means each registration handles one scan-results broadcast.
        mReactAppContext.unregisterReceiver(this);
        List<ScanResult> results = mWifiManager.getScanResults();
        WifiInfo currentWifi = mWifiManager.getConnectionInfo();

        ArrayList<String> unpairedSSIDs = new ArrayList<>();
        Log.i(TAG, "Wifi scan finished. " + results.size() + " results found.");
        for (ScanResult result : results) {
            // Expects a colon-separated BSSID of at least eight characters, so "aa:bb:cc:dd:ee:ff"
            // yields the prefix "aa:bb:cc".
            String bssidPrefix = result.BSSID.substring(0, Constants.BSSID_VENDOR_PREFIX_LENGTH);
            boolean isDevice = Constants.DEVICE_AP_BSSIDS.contains(bssidPrefix);
            // Quoting puts the SSID in the same form as getSSID, so the network the phone is on
            // now is skipped.
            String currentSsid = "\"" + result.SSID + "\"";
            boolean isAnotherDevice = !currentSsid.equals(currentWifi.getSSID());
            if (isDevice && isAnotherDevice) {
                Log.i(TAG, "Found an unpaired OCast device: " + result.SSID);
                unpairedSSIDs.add(result.SSID);
            }
        }

        // Emitted even when no device is found, in which case JavaScript receives an empty array.
        mReactAppContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(Constants.UNPAIRED_AP_DEVICES_FOUND, Arguments.makeNativeArray(unpairedSSIDs));
    }

    private void checkWifiAndPair(Intent intent) {
        // The default of -1 matches no network type, so a broadcast without this extra is ignored.
        int networkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null && mWifiId != null) {
                WifiInfo currentWifi = mWifiManager.getConnectionInfo();
                if(networkInfo.isConnected() && mWifiId.equals(currentWifi.getSSID())){
                    Log.i(TAG,"Wifi connected to "+currentWifi.getSSID());
                    mReactAppContext.unregisterReceiver(this);
                    // Clearing the target stops later connectivity broadcasts from starting the
                    // scan again.
                    mWifiId = null;
                    mOcast.setSkipDeviceAvailableEvent(true);
                    mOcast.startScan();
                } else if(networkInfo.isConnected() && !currentWifi.getSSID().equals(UNKNOWN_WIFI_ID) ){
                    Log.w(TAG, "WIFI connected to wrong SSID: "+currentWifi.getSSID());
                    mOcast.onPairingError(new Exception("WIFI connected to wrong SSID: "+currentWifi.getSSID()));
                }
            }
        }
    }
}
