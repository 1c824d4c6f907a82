/*
 * Reacts to Wi-Fi state broadcasts that carry network info: when that info reports a connected
 * network, it sends a broadcast with the action "INTERNET_LOST".
 */
package ro.norvatia.stiripesurse.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo =
                intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        // Intents without EXTRA_NETWORK_INFO, or reporting a disconnected network, do nothing.
        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                context.sendBroadcast(new Intent(
                        "INTERNET_LOST"));
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                String ssid = wifiManager.getConnectionInfo().getSSID();
            }}}}
