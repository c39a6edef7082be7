/*
 * Replacement of the OCast SDK, written from this project's callers: SSDP search over UDP. While started it sends an
 * M-SEARCH for its search target every ocast.ssdp.interval ms (default 1000) to the address in
 * the settings ocast.ssdp.address (default 127.0.0.1) and ocast.ssdp.port (default 1900). Each
 * device is reported once when it first answers, and as removed when it misses two searches in a
 * row. Starting again forgets the devices found so far, so they are reported anew.
 */
package org.ocast.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SSDPDiscovery implements Discovery {
    private static final int MISSED_SEARCHES = 2;

    private final String searchTarget;
    private final DiscoveryListener listener;
    /** Devices found, with the number of the last search each answered. */
    private final Map<DiscoveredDevice, Integer> devices = new HashMap<>();
    private Thread searcher;

    public SSDPDiscovery(String searchTarget, DiscoveryListener listener) {
        this.searchTarget = searchTarget;
        this.listener = listener;
    }

    @Override
    public synchronized void start() {
        devices.clear();
        if (searcher == null) {
            searcher = new Thread(this::search, "ssdp-discovery");
            searcher.setDaemon(true);
            searcher.start();
        }
    }

    @Override
    public synchronized void stop() {
        if (searcher != null) {
            searcher.interrupt();
            searcher = null;
        }
        devices.clear();
    }

    private synchronized boolean running(Thread thread) {
        return searcher == thread;
    }

    private void search() {
        Thread self = Thread.currentThread();
        long interval = Long.getLong("ocast.ssdp.interval", 1000);
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress address = InetAddress.getByName(System.getProperty("ocast.ssdp.address", "127.0.0.1"));
            int port = Integer.getInteger("ocast.ssdp.port", 1900);
            byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address.getHostAddress() + ":" + port
                    + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: " + searchTarget + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            byte[] buffer = new byte[2048];
            for (int round = 0; running(self); round++) {
                socket.send(new DatagramPacket(search, search.length, address, port));
                long end = System.currentTimeMillis() + interval;
                for (long left = interval; left > 0 && running(self); left = end - System.currentTimeMillis()) {
                    socket.setSoTimeout((int) left);
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    answered(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), round, self);
                }
                forgetSilent(round, self);
            }
        } catch (IOException e) {
            synchronized (this) {
                if (searcher == self) {
                    searcher = null;
                }
            }
        }
    }

    private void answered(String response, int round, Thread self) {
        Map<String, String> headers = new HashMap<>();
        for (String line : response.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toUpperCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        String usn = headers.get("USN");
        if (!response.startsWith("HTTP/1.1 200") || !searchTarget.equals(headers.get("ST")) || usn == null || !usn.startsWith("uuid:")) {
            return;
        }
        int end = usn.indexOf("::");
        DiscoveredDevice device = new DiscoveredDevice(usn.substring(5, end < 0 ? usn.length() : end),
                headers.get("FRIENDLY-NAME"), headers.get("MANUFACTURER"), headers.get("MODEL-NAME"),
                URI.create(headers.get("LOCATION")));
        boolean added;
        synchronized (this) {
            if (!running(self)) {
                return;
            }
            added = devices.put(device, round) == null;
        }
        if (added) {
            listener.onDeviceAdded(device);
        }
    }

    private void forgetSilent(int round, Thread self) {
        List<DiscoveredDevice> lost = new ArrayList<>();
        synchronized (this) {
            for (Iterator<Map.Entry<DiscoveredDevice, Integer>> it = devices.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<DiscoveredDevice, Integer> entry = it.next();
                if (running(self) && round - entry.getValue() >= MISSED_SEARCHES) {
                    lost.add(entry.getKey());
                    it.remove();
                }
            }
        }
        lost.forEach(listener::onDeviceRemoved);
    }
}
