/*
 * Stand-in for the OCast stick (a device; manufacturer "Innopia"), for runs on this machine only.
 * It answers SSDP searches for the OCast search target on the address and port of the settings
 * ocast.ssdp.address (default 127.0.0.1) and ocast.ssdp.port (default 1900), with a DIAL URL on
 * its TLS port. Its TLS server certificate (stand-in data beside this class) chains to the bundled
 * CAs, and it requires a client certificate from the root CA; it can be told to refuse the new
 * one. It speaks the envelope of the SDK replacement (one JSON object a line), answers the
 * commands of the device, network and bluetooth settings services from its own state, starts only
 * the apps it is given, keeps a plain media state (nothing is really played) and sends status and
 * metadata events after each change.
 */
package com.innopia.stick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class OCastStick implements Closeable {
    public static final String SEARCH_TARGET = "urn:cast-ocast-org:service:cast:1";
    public static final String MANUFACTURER = "Innopia";
    public static final String MODEL = "OCast Stick";
    public static final String MAC = "02:09:74:00:00:01";
    /** Subject of the client certificate that a stick told to refuse it refuses. */
    public static final String NEW_CLIENT_SUBJECT = "CN=ocast-client-new";
    public static final int OK = 0;
    public static final int WRONG_PIN = 1;
    public static final int NOT_FOUND = 404;
    public static final int INVALID_STATE = 2412;

    private static final char[] KEYSTORE_PASSWORD = "ocast-stick".toCharArray();
    private static final String SERVICE_DEVICE = "org.ocast.securesettings.device";
    private static final String SERVICE_NETWORK = "org.ocast.securesettings.network";
    private static final String SERVICE_BLUETOOTH = "org.ocast.securesettings.bluetooth";
    private static final String SERVICE_WEBAPP = "org.ocast.webapp";
    private static final String SERVICE_MEDIA = "org.ocast.media";
    private static final int IDLE = 1;
    private static final int PLAYING = 2;
    private static final int PAUSED = 3;

    private final String uuid;
    private final String initialName;
    private final int pinCode;
    private final int requestedPort;
    private final List<Writer> clients = new CopyOnWriteArrayList<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private final Set<String> apps = new HashSet<>();
    private final List<JSONObject> accessPoints = new ArrayList<>();
    private final List<JSONObject> btDevices = new ArrayList<>();
    private final List<JSONObject> tracks = new ArrayList<>();
    private volatile boolean refuseNewCert;
    private String name;
    private JSONObject joinedAccessPoint;
    private JSONObject media;
    private int state = IDLE;
    private double position;
    private double volume = 1.0;
    private boolean mute;
    private DatagramSocket ssdp;
    private SSLServerSocket server;

    /** port 0 takes any free port; getPort tells which. */
    public OCastStick(String uuid, String name, int pinCode, int port) {
        this.uuid = uuid;
        this.initialName = name;
        this.name = name;
        this.pinCode = pinCode;
        this.requestedPort = port;
    }

    public void start() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = OCastStick.class.getResourceAsStream("stick.p12")) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("root", keyStore.getCertificate("root"));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        X509TrustManager rootTrust = (X509TrustManager) trustManagers.getTrustManagers()[0];
        X509TrustManager clientCheck = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                rootTrust.checkClientTrusted(chain, authType);
                if (refuseNewCert && chain[0].getSubjectX500Principal().getName().equals(NEW_CLIENT_SUBJECT)) {
                    throw new CertificateException("This stick refuses the new client certificate");
                }
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                rootTrust.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return rootTrust.getAcceptedIssuers();
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), new TrustManager[]{clientCheck}, null);
        InetAddress address = InetAddress.getByName(System.getProperty("ocast.ssdp.address", "127.0.0.1"));
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(requestedPort, 50, address);
        server.setNeedClientAuth(true);
        ssdp = new DatagramSocket(Integer.getInteger("ocast.ssdp.port", 1900), address);
        daemon(this::answerSearches, "stick-ssdp");
        daemon(this::acceptClients, "stick-tls");
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public String getDialUrl() {
        return "https://" + server.getInetAddress().getHostAddress() + ":" + getPort() + "/apps";
    }

    public synchronized void addApp(String appId) {
        apps.add(appId);
    }

    public synchronized void addAccessPoint(String ssid, String bssid, double frequency, int rssi, int security) {
        accessPoints.add(json("ssid", ssid, "bssid", bssid, "frequency", frequency, "rssi", rssi, "security", security));
    }

    public synchronized void addBtDevice(String name, String mac, String cod, List<String> profiles, String state) {
        btDevices.add(json("name", name, "mac", mac, "cod", cod, "profile", new JSONArray(profiles), "state", state));
    }

    /** A track of the media this stick plays; type "audio", "video" or "text". */
    public synchronized void addTrack(String type, String trackId, String language, String label) {
        tracks.add(json("type", type, "trackId", trackId, "language", language, "label", label, "enabled", false));
    }

    public void setRefuseNewCert(boolean refuse) {
        refuseNewCert = refuse;
    }

    public synchronized String getName() {
        return name;
    }

    /** The SSID of the access point the stick was set to join, or null. */
    public synchronized String getJoinedSsid() {
        return joinedAccessPoint == null ? null : joinedAccessPoint.optString("ssid");
    }

    /** Sends an event of a service to every connected client. */
    public void pushEvent(String service, String eventName, JSONObject params) {
        broadcast("settings", service, eventName, params);
    }

    private void broadcast(String source, String service, String eventName, JSONObject params) {
        JSONObject envelope = json("src", source, "type", "event", "message", message(service, eventName, params));
        for (Writer client : clients) {
            write(client, envelope);
        }
    }

    @Override
    public void close() throws IOException {
        if (ssdp != null) {
            ssdp.close();
        }
        if (server != null) {
            server.close();
        }
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    private static void daemon(Runnable task, String threadName) {
        Thread thread = new Thread(task, threadName);
        thread.setDaemon(true);
        thread.start();
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private static JSONObject message(String service, String name, JSONObject params) {
        return json("service", service, "data", json("name", name, "params", params));
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                ssdp.receive(packet);
                String search = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (search.startsWith("M-SEARCH") && (search.contains("ST: " + SEARCH_TARGET) || search.contains("ST: ssdp:all"))) {
                    byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nST: " + SEARCH_TARGET
                            + "\r\nUSN: uuid:" + uuid + "::" + SEARCH_TARGET + "\r\nLOCATION: " + getDialUrl()
                            + "\r\nFRIENDLY-NAME: " + getName() + "\r\nMANUFACTURER: " + MANUFACTURER
                            + "\r\nMODEL-NAME: " + MODEL + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void acceptClients() {
        while (!server.isClosed()) {
            try {
                SSLSocket socket = (SSLSocket) server.accept();
                daemon(() -> serve(socket), "stick-client");
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(SSLSocket socket) {
        Writer writer = null;
        sockets.add(socket);
        try (Socket closing = socket) {
            socket.startHandshake();
            writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            clients.add(writer);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                JSONObject command = new JSONObject(line);
                JSONObject message = command.getJSONObject("message");
                String service = message.getString("service");
                String name = message.getJSONObject("data").getString("name");
                JSONObject params = message.getJSONObject("data").optJSONObject("params");
                JSONObject result = answer(service, name, params == null ? new JSONObject() : params);
                write(writer, json("src", command.optString("dst"), "type", "reply", "id", command.getInt("id"),
                        "status", result == null ? "unknown command" : "ok",
                        "message", message(service, name, result == null ? new JSONObject() : result)));
                if (service.equals(SERVICE_MEDIA) && result != null && result.getInt("code") == OK) {
                    mediaEvents(name);
                }
            }
        } catch (IOException | JSONException e) {
            // The client went away, or failed the handshake.
        } finally {
            clients.remove(writer);
            sockets.remove(socket);
        }
    }

    private static void write(Writer writer, JSONObject envelope) {
        try {
            synchronized (writer) {
                writer.write(envelope + "\n");
                writer.flush();
            }
        } catch (IOException e) {
            // The reader side of that client ends its connection.
        }
    }

    /** The reply's params (holding "code") to a command, or null for a command it does not know. */
    private synchronized JSONObject answer(String service, String command, JSONObject params) throws JSONException {
        switch (service) {
            case SERVICE_DEVICE:
                return device(command, params);
            case SERVICE_NETWORK:
                return network(command, params);
            case SERVICE_BLUETOOTH:
                return bluetooth(command, params);
            case SERVICE_WEBAPP:
                return command.equals("start") ? code(apps.contains(params.getString("app")) ? OK : NOT_FOUND) : null;
            case SERVICE_MEDIA:
                return media(command, params);
            default:
                return null;
        }
    }

    private static JSONObject code(int code) {
        return json("code", code);
    }

    private JSONObject device(String command, JSONObject params) throws JSONException {
        switch (command) {
            case "setName":
                name = params.getString("name");
                return code(OK);
            case "reset":
                name = initialName;
                joinedAccessPoint = null;
                return code(OK);
            // reboot and checkStick answer OK and change nothing here: clients, name and network
            // settings stay as they are, where a device that really reboots would drop its
            // connections.
            case "reboot":
            case "checkStick":
                return code(OK);
            case "getInfo":
                return json("code", OK, "name", name, "SWVersion", "1.0.0", "HWVersion", "1", "powerAlert", false);
            case "getDeviceInfo":
                // countryCode is always FR and serialNumber is the uuid given to the constructor,
                // fixed values rather than ones read from hardware.
                return json("code", OK, "vendor", MANUFACTURER, "model", MODEL, "serialNumber", uuid,
                        "MACAddress", MAC, "countryCode", "FR");
            default:
                return null;
        }
    }

    private JSONObject accessPoint(String ssid) throws JSONException {
        for (JSONObject accessPoint : accessPoints) {
            if (accessPoint.getString("ssid").equals(ssid)) {
                return accessPoint;
            }
        }
        return null;
    }

    private JSONObject network(String command, JSONObject params) throws JSONException {
        switch (command) {
            case "scanAPs":
                boolean rightPin = params.getInt("pinCode") == pinCode;
                return json("code", rightPin ? OK : WRONG_PIN, "ap", new JSONArray(rightPin ? accessPoints : List.of()));
            case "getAPList":
                return json("code", OK, "ap", new JSONArray(accessPoints));
            case "setAP":
                JSONObject chosen = accessPoint(params.getString("ssid"));
                if (params.getInt("pinCode") != pinCode) {
                    return code(WRONG_PIN);
                }
                joinedAccessPoint = chosen;
                return code(chosen == null ? NOT_FOUND : OK);
            case "remAP":
                if (joinedAccessPoint == null || !joinedAccessPoint.getString("ssid").equals(params.getString("ssid"))) {
                    return code(NOT_FOUND);
                }
                joinedAccessPoint = null;
                return code(OK);
            // WPS here only checks the PIN; no access point is joined, so getWifiInfo still
            // depends on setAP alone.
            case "pbWPS":
                return code(params.getInt("pinCode") == pinCode ? OK : WRONG_PIN);
            case "getWifiInfo":
                if (joinedAccessPoint == null) {
                    return code(NOT_FOUND);
                }
                return json("code", OK, "ssid", joinedAccessPoint.getString("ssid"), "bssid", joinedAccessPoint.getString("bssid"),
                        "frequency", joinedAccessPoint.getDouble("frequency"), "rssi", joinedAccessPoint.getInt("rssi"),
                        "ip", server.getInetAddress().getHostAddress(), "mac", MAC, "mode", "station");
            case "getNetworkInfo":
                return json("code", OK, "ip", server.getInetAddress().getHostAddress(), "mac", MAC);
            case "getAPPinCode":
                return json("code", OK, "pinCode", pinCode);
            default:
                return null;
        }
    }

    private JSONObject bluetooth(String command, JSONObject params) throws JSONException {
        switch (command) {
            // Discovery only answers OK; nothing is searched for, so getDevices lists only the
            // devices given to addBtDevice.
            case "startDiscovery":
            case "stopDiscovery":
                return code(OK);
            case "getDevices":
                JSONArray wanted = params.getJSONArray("profile");
                JSONArray devices = new JSONArray();
                for (JSONObject device : btDevices) {
                    String profiles = device.getJSONArray("profile").toString();
                    boolean matches = wanted.length() == 0;
                    for (int i = 0; i < wanted.length(); i++) {
                        matches |= profiles.contains("\"" + wanted.getString(i) + "\"");
                    }
                    if (matches) {
                        devices.put(device);
                    }
                }
                return json("code", OK, "devices", devices);
            case "sendCommand":
                for (JSONObject device : btDevices) {
                    if (device.getString("mac").equals(params.getString("mac"))) {
                        String cmd = params.getString("cmd");
                        if (cmd.equals("connect") || cmd.equals("disconnect")) {
                            // connect and disconnect set the state to connected or disconnected at
                            // once, with no pairing or delay; any other cmd answers OK with the
                            // state unchanged.
                            device.put("state", cmd + "ed");
                        }
                        return json("code", OK, "state", device.getString("state"));
                    }
                }
                return code(NOT_FOUND);
            // Any PIN is accepted and nothing is paired.
            case "sendPinCode":
                return code(OK);
            default:
                return null;
        }
    }

    private JSONObject media(String command, JSONObject params) throws JSONException {
        switch (command) {
            case "prepare":
                media = params;
                position = 0;
                state = params.optBoolean("autoplay", true) ? PLAYING : PAUSED;
                boolean firstAudio = true;
                for (JSONObject track : tracks) {
                    boolean audio = track.getString("type").equals("audio");
                    track.put("enabled", audio && firstAudio || track.getString("type").equals("video"));
                    firstAudio &= !audio;
                }
                return code(OK);
            case "pause":
            case "resume":
                if (state != (command.equals("pause") ? PLAYING : PAUSED)) {
                    return code(INVALID_STATE);
                }
                state = command.equals("pause") ? PAUSED : PLAYING;
                return code(OK);
            case "seek":
                if (state == IDLE) {
                    return code(INVALID_STATE);
                }
                // Any number is taken as the position, negative or beyond the end alike, since no
                // media length is kept to bound it.
                position = params.getDouble("position");
                return code(OK);
            case "stop":
                state = IDLE;
                position = 0;
                media = null;
                return code(OK);
            case "volume":
                // Volume and mute are only stored and echoed in status; no range check applies to
                // the volume and no sound changes.
                volume = params.getDouble("volume");
                return code(OK);
            case "mute":
                mute = params.getBoolean("mute");
                return code(OK);
            case "track":
                return code(selectTrack(params.getString("type"), params.getString("trackId"), params.getBoolean("enabled")));
            case "getMetadata":
                return metadata().put("code", OK);
            case "getPlaybackStatus":
                return status().put("code", OK);
            default:
                return null;
        }
    }

    private int selectTrack(String type, String trackId, boolean enabled) throws JSONException {
        JSONObject selected = null;
        for (JSONObject track : tracks) {
            if (track.getString("type").equals(type) && track.getString("trackId").equals(trackId)) {
                selected = track;
            }
        }
        if (media == null || selected == null) {
            return media == null ? INVALID_STATE : NOT_FOUND;
        }
        for (JSONObject track : tracks) {
            if (enabled && track.getString("type").equals(type)) {
                track.put("enabled", false);
            }
        }
        selected.put("enabled", enabled);
        return OK;
    }

    /**
     * position moves only through prepare, seek and stop; it does not advance while the state is
     * PLAYING, as it would in a player that plays the media.
     */
    private synchronized JSONObject status() {
        return json("position", position, "state", state, "volume", volume, "mute", mute);
    }

    private synchronized JSONObject metadata() throws JSONException {
        JSONArray audio = new JSONArray();
        JSONArray text = new JSONArray();
        JSONArray video = new JSONArray();
        for (JSONObject track : tracks) {
            String type = track.getString("type");
            (type.equals("audio") ? audio : type.equals("text") ? text : video).put(track);
        }
        return json("title", media == null ? "" : media.optString("title"), "subtitle", media == null ? "" : media.optString("subtitle"),
                "audioTracks", audio, "textTracks", text, "videoTracks", video);
    }

    private void mediaEvents(String command) throws JSONException {
        if (!command.startsWith("get") && !command.equals("track")) {
            broadcast("browser", SERVICE_MEDIA, "playbackStatus", status());
        }
        if (command.equals("prepare") || command.equals("track")) {
            broadcast("browser", SERVICE_MEDIA, "metadataChanged", metadata());
        }
    }
}
