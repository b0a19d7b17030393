/*
 * Maps the active network to one of four codes and caches a connected flag. getConnectivity
 * refreshes that flag and notifies the web page only when no network is found.
 * getStatusConnectivity returns the last cached value without querying the system.
 */
package com.torlaro.player.util.network_receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torlaro.player.ManagerApp;
import com.torlaro.player.webview.ControllerWebview;

public class NetworkUtil {

  public static int TYPE_WIFI = 1;
  public static int TYPE_ETHERNET = 2;

  public static int TYPE_MOBILE = 0;
  public static int TYPE_NOT_CONNECTED = -1;
  /**
   * Result of the last getConnectivity call; false until the first call.
   */
  private static boolean status;

  public static int getConnectivityStatus(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    if (null != activeNetwork) {
      if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
        return TYPE_WIFI;

      if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET)
        return TYPE_ETHERNET;

      if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
        return TYPE_MOBILE;
    }
    // Covers both no active network and any network type other than the three checked above.
    return TYPE_NOT_CONNECTED;
  }

  public static boolean getConnectivity(Context context){
    int connectivityStatus=getConnectivityStatus(context);

    if(connectivityStatus==TYPE_WIFI || connectivityStatus==TYPE_ETHERNET ||
        connectivityStatus==TYPE_MOBILE){
      status=true;
    }else if(connectivityStatus==NetworkUtil.TYPE_NOT_CONNECTED){
      status=false;
      // Regaining a network updates status silently; only the offline case is pushed to the page,
      // once ManagerApp exists.
      if(ManagerApp.getInstance()!=null){
        ControllerWebview.getInstance().noConnection(status);
      }
    }

    return status;
  }

  public static boolean getStatusConnectivity(){
    return  status;
  }
}
