/*
 * Discovers hosts on the local network by broadcasting a fixed UDP datagram to port 9999 and
 * collecting the replies. onPreExecute starts a single-thread listener on port 9999. The listener
 * parses each reply into a NASInfo and keeps the first one seen per trimmed MAC string in
 * mapDSInfo, locking the map while it writes. doInBackground holds the multicast lock, sends up to
 * five broadcasts at least 2 s apart, and polls every 300 ms until 11 s have passed. onPostExecute
 * or onCancelled then closes the listening socket to end the receive loop, stops the executor and
 * releases the lock, but only onPostExecute passes the map to the subclass's onComplete.
 */
package com.zalvono.sylib.switchaccount.history.findhost.task;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvono.sylib.switchaccount.history.findhost.util.WifiUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract public class FindHostTask extends AsyncTask<Void, Void, Map<String, NASInfo>> {
    private final static String TAG = FindHostTask.class.getSimpleName();

    private final static int BROADCAST_COUNT = 5;

    private final static int CLIENT_TIMEOUT = 2000;  // 2s
    private final static int SERVER_TIMEOUT = 11000;  // 11s

    /**
     * Keyed by trimmed MAC text; the listener thread writes it and the main thread reads it
     * afterwards.
     */
    private Map<String, NASInfo> mapDSInfo = new HashMap<String, NASInfo>();
    private ExecutorService listenerExecutor;
    private static byte[] clientData = {(byte)0x12, (byte)0x34, (byte)0x56, (byte)0x78, 'S','Y','N','O',
                                        (byte)0x01, (byte)0x04, (byte)0x01, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0xa4, (byte)0x04, (byte)0x00, (byte)0x00,
                                        (byte)0x02, (byte)0x01};
    private DatagramSocket socketServer;
    private WifiManager.MulticastLock mLock;

    public FindHostTask(Context context) {
        mLock = WifiUtil.createMulticastLock(context);
    }

    @Override
    protected void onPreExecute() {
        startListener();
    }

    private void startListener() {
        Runnable startListener = () -> {
            try {
                // If binding fails, the exception ends the runnable, so broadcasts still go out
                // but no replies are collected.
                socketServer = new DatagramSocket(9999);
                // This loop only ends through an exception. Closing socketServer in onPostExecute
                // or onCancelled makes the blocked receive throw.
                while (true) {
                    byte[] receiveData = new byte[6936];

                    // Prepare datagram for incoming message
                    DatagramPacket packetIn = new DatagramPacket(receiveData, receiveData.length);
                    NASInfo info = new NASInfo();

                    socketServer.receive(packetIn);
                    // Only the received length is handed over, so unused bytes at the end of the
                    // buffer are not parsed.
                    info.readData(packetIn.getData(), packetIn.getLength());

                    String mac = new String(info.szMac).trim();

                    // A host that replies to several broadcasts keeps its first NASInfo; later
                    // replies with the same MAC are dropped.
                    synchronized (mapDSInfo) {
                        if (!mapDSInfo.containsKey(mac)) {
                            mapDSInfo.put(mac, info);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        };

        listenerExecutor = Executors.newSingleThreadExecutor();
        listenerExecutor.execute(startListener);
    }

    @Override
    protected Map<String, NASInfo> doInBackground(Void... params) {

        long tsStart = System.currentTimeMillis();
        long tsBroadcast = 0;

        wifiLock();
        // tsBroadcast starts at 0, so the first pass broadcasts at once; with 300 ms sleeps the
        // next one needs seven sleeps (2100 > 2000), giving sends near 0, 2.1, 4.2, 6.3 and 8.4 s,
        // all before the 11 s cutoff.
        int broadcastCount = BROADCAST_COUNT;
        while (true) {
            if (broadcastCount > 0) {
                long now = System.currentTimeMillis();
                if (now - tsBroadcast > CLIENT_TIMEOUT) {
                    doBroadCast();
                    broadcastCount--;
                    tsBroadcast = now;
                }
            }
            // The loop ends after 11 s no matter how many replies arrived.
            if (SERVER_TIMEOUT < (System.currentTimeMillis() - tsStart)) {
                break;
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
                // An interrupt, for example from cancel(true), stops the waiting early and still
                // releases the lock below.
                break;
            }
        }
        wifiUnlock();

        // Returns the shared map itself; the listener can still add to it until onPostExecute
        // closes the socket.
        return mapDSInfo;
    }

    @Override
    protected void onPostExecute(Map<String, NASInfo> result) {
        if (socketServer != null && socketServer.isBound()) {
            socketServer.close();
        }
        // mapDSInfo is the same object as result.
        onComplete(mapDSInfo);
        shutdown();
    }

    @Override
    protected void onCancelled() {
        if (socketServer != null && socketServer.isBound()) {
            socketServer.close();
        }
        shutdown();
    }

    /**
     * shutdownNow interrupts the listener thread, but a plain DatagramSocket.receive does not
     * react to interrupts, so the socket close done by the callers is what unblocks it.
     */
    private void shutdown() {
        if (listenerExecutor != null && !listenerExecutor.isTerminated()) {
            listenerExecutor.shutdownNow();
        }
        // The isHeld check in wifiUnlock makes this second release, after the one in
        // doInBackground, do nothing.
        wifiUnlock();
    }

    /**
     * Failures are swallowed so discovery goes ahead even without the multicast lock.
     */
    private void wifiLock() {
        try {
            if (mLock != null) {
                mLock.acquire();
            }
        } catch (Exception ignored) {
        }
    }

    private void wifiUnlock() {
        try {
            if (mLock != null && mLock.isHeld()) {
                mLock.release();
            }
        } catch (Exception ignored) {
        }
    }

    private void doBroadCast() {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            DatagramPacket packetOut = new DatagramPacket(clientData, clientData.length, getBroadcastAddress(), 9999);
            socket.send(packetOut);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private InetAddress getBroadcastAddress() throws IOException {
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) 0xFF;
        }
        return InetAddress.getByAddress(quads);
    }

    /**
     * Runs on the main thread after a normal finish only, never after cancellation.
     */
    public abstract void onComplete(Map<String, NASInfo> hostMap);
}
