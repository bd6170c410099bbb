/*
 * Listens for connectivity broadcasts, classifies the active network, and tells every registered
 * listener when the type differs from the last one seen. Each getNetworkType call also writes
 * StarLinkApplication.isNetConnected, so every call refreshes that shared flag. The last type and
 * the listener list are static, so every receiver instance shares them and they persist between
 * broadcasts.
 */
package com.lanmevik.aa.framework.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听网络变化
 */
public class MessageReceiver extends BroadcastReceiver {
    /**
     * 保存当前网络类型
     */
    private static NetworkType currentNetType = NetworkType.DEFAULT;

    /**
     * Set when a broadcast brings a new type and cleared once the listeners have been told, so it
     * is false between broadcasts.
     */
    private boolean netChanged;

    /**
     * Listeners add and remove themselves by editing this list directly. onReceive iterates over
     * it, so a listener must not change it from inside netState.
     */
    public static List<NetStateListener> listeners = new ArrayList<NetStateListener>();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NETWORK_message", "my network " + getNetworkType(context));

        // currentNetType starts as DEFAULT, which getNetworkType never returns, so the first
        // broadcast always notifies the listeners.
        if (getNetworkType(context) != currentNetType)
            netChanged = true;

        if (netChanged) {
            for (NetStateListener li : listeners) {
                // getNetworkType is called again for each listener and once more below. If the
                // network changes between calls, the listeners and currentNetType can get
                // different values.
                li.netState(getNetworkType(context));
            }
            currentNetType = getNetworkType(context);
            // Flips netChanged back to false, ready for the next broadcast.
            netChanged = !netChanged;
        }
    }

    // 得到当前网络状态
    public NetworkType getNetworkType(Context context) {
        // Without an active network that is connected or connecting, the result stays NET_NO and
        // isNetConnected stays false.
        NetworkType netWorkState = NetworkType.NET_NO;

        StarLinkApplication.isNetConnected = false;
        // 得到系统的连接服务
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 得到网络的详细信息
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni != null && ni.isConnectedOrConnecting()) {
            // For example, a mobile network with subtype LTE yields NET_4G. Any type other than
            // Wi-Fi or mobile, and any unlisted mobile subtype, yields NET_UNKNOWN.
            switch (ni.getType()) {
                // 网络类型为wifi
                case ConnectivityManager.TYPE_WIFI:
                    netWorkState = NetworkType.NET_WIFI;
                    break;
                // 网络类型为 MOBILE 移动网络 包含 2g 3g 4g ....
                case ConnectivityManager.TYPE_MOBILE:
                    switch (ni.getSubtype()) {
                        // 网络类型为2G
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netWorkState = NetworkType.NET_2G;
                            break;
                        // 网络类型为3G
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            netWorkState = NetworkType.NET_3G;
                            break;
                        // 网络类型为4G
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netWorkState = NetworkType.NET_4G;
                            break;
                        // 网络不是已知的2G、3G或4G
                        default:
                            netWorkState = NetworkType.NET_UNKNOWN;
                    }
                    break;
                default:
                    netWorkState = NetworkType.NET_UNKNOWN;
            }
            // Reached for any active network that is connected or connecting, so a network that is
            // still connecting also sets the flag.
            StarLinkApplication.isNetConnected = true;
        }
        return netWorkState;
    }

    /**
     * 网络类型
     */
    public enum NetworkType {

        /**
         * 无网络
         */
        NET_NO,

        /**
         * 2G网络
         */
        NET_2G,

        /**
         * 3G网络
         */
        NET_3G,

        /**
         * 4G网络
         */
        NET_4G,
        /**
         * wifi
         */
        NET_WIFI,

        /**
         * 未知网络
         */
        NET_UNKNOWN,

        /**
         * 第一次发现当前网络
         */
        DEFAULT
    }

    /**
     * Receives the new type after each change; DEFAULT is never passed.
     */
    public interface NetStateListener {
        void netState(NetworkType networkType);
    }
}
