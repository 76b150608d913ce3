package com.solmevex.caltexstationlocator;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class Reachability {

    /**
     * Tries a TCP connect to port 80, blocking up to 5 seconds. Any exception, including an
     * address array that is not 4 or 16 bytes long, yields false.
     */
    public static boolean reachabilityWithAddress(byte[] addArray) {

        boolean exists = false;

        try {
            InetAddress address = InetAddress.getByAddress(addArray);
            int port = 80;
            SocketAddress sockaddr = new InetSocketAddress(address, port);

            // Create an unbound socket
            Socket sock = new Socket();

            // This method will block no more than timeoutMs.
            // If the timeout occurs, SocketTimeoutException is thrown.
            int timeoutMs = 5000;
            try {
                sock.connect(sockaddr, timeoutMs);
                exists = true;
            } finally {
                sock.close();
            }

        } catch(Exception e) {
        }

        return exists;

    }

    /**
     * Looks at the Wi-Fi network only; a connection over mobile data reports false here.
     */
    public static boolean reachabilityForLocalWifi(Context context) {

        // check if device is connected to a wifi network
        ConnectivityManager connManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return mWifi.isConnected();

    }

    public static boolean reachabilityWithHostName(String hostName) {

        boolean exists = false;

        // Only a failure to resolve or probe the host counts as unreachable
        try {
            InetAddress address = InetAddress.getByName(hostName);
            // Blocks up to 1000 ms; the boolean it returns is ignored.
            address.isReachable(1000);
            exists = true;
        } catch (Exception e) {
        }

        return exists;

    }

    /**
     * True as soon as any network reports CONNECTED; a missing service or empty list gives false.
     */
    public static boolean reachabilityForInternetConnection(Context context) {

        // check if any network is connected
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
        }
        return false;

    }

}
