/*
 * Reports the current network kind. It scans every NetworkInfo from the ConnectivityManager,
 * reached through Connection.getContext(). The first connected entry named WIFI or MOBILE decides
 * the result. Each boolean helper calls currentStatus afresh, so results are not cached.
 */
package com.zenrera.europaplustv.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.work.Connection;

public class Reachibility
{
    public static final int NOT_REACHABLE       = 1;
    public static final int REACHABLE_VIA_WIFI  = 2;
    public static final int REACHABLE_VIA_3G     = 3;

    /**
     * The entries are checked in array order and the loop stops at the first connected WIFI or
     * MOBILE entry. If a connected MOBILE entry comes before a connected WIFI one, the result is
     * REACHABLE_VIA_3G. Other type names are ignored. A null manager or a null array gives
     * NOT_REACHABLE.
     */
    public static int currentStatus() {
        int status = NOT_REACHABLE;
        ConnectivityManager connectivityManager = (ConnectivityManager)Connection.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if( connectivityManager != null ){
            NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
            if(netInfo == null){
                return status;
            }
            for (NetworkInfo ni : netInfo) {
            	
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                {
                    if (ni.isConnected()) {
                        status = REACHABLE_VIA_WIFI;
                        Log.w("EP", "Reachibility>>> WIFI connection found");
                        break;
                    }
                } else
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                {
                    if (ni.isConnected()) {
                        status = REACHABLE_VIA_3G;
                        Log.w("EP", "Reachibility>>> 3G connection found");
                        break;
                    }
                }
            }
        }
        return status;
    }

    public static boolean isInternetConnectionAvailable() {
        return currentStatus() != NOT_REACHABLE;
    }

    public static boolean isInternetConnectionAvailableViaWifi() {
        return currentStatus() == REACHABLE_VIA_WIFI;
    }
    
    public static boolean isInternetConnectionAvailableVia3G() {
        return currentStatus() == REACHABLE_VIA_3G;
    }
}
