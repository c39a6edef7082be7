/*
 * Replacement of the OCast SDK, written from this project's callers: the connection to a device, TLS when an SSL
 * configuration is given. One JSON envelope a line each way: {"dst"|"src", "type": "command" |
 * "reply" | "event", "id", "status", "message"}. A command waits for its reply (at most the
 * ocast.reply.timeout setting, in ms); events are handed on, in order, on a thread of their own.
 */
package org.ocast.referencedriver;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Device;
import org.ocast.core.Link;
import org.ocast.core.Reply;
import org.ocast.core.SSLConfig;
import org.ocast.core.function.Consumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

class ReferenceLink implements Link {
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, CompletableFuture<JSONObject>> pending = new ConcurrentHashMap<>();
    private final Map<String, List<Consumer<JSONObject>>> eventListeners = new ConcurrentHashMap<>();
    private final ExecutorService events = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ocast-events");
        thread.setDaemon(true);
        return thread;
    });
    private final Consumer<Throwable> onClosed;
    private Socket socket;
    private Writer writer;

    ReferenceLink(Consumer<Throwable> onClosed) {
        this.onClosed = onClosed;
    }

    void open(Device device, SSLConfig sslConfig) throws IOException {
        URI uri = device.getDialURI();
        if (sslConfig == null) {
            socket = new Socket(uri.getHost(), uri.getPort());
        } else {
            SSLSocket sslSocket = (SSLSocket) sslConfig.getSocketFactory().createSocket(uri.getHost(), uri.getPort());
            socket = sslSocket;
            try {
                sslSocket.startHandshake();
                if (!sslConfig.getHostnameVerifier().verify(uri.getHost(), sslSocket.getSession())) {
                    throw new SSLPeerUnverifiedException("Host " + uri.getHost() + " not verified");
                }
            } catch (IOException e) {
                socket.close();
                throw e;
            }
        }
        writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Thread thread = new Thread(() -> read(reader), "ocast-link");
        thread.setDaemon(true);
        thread.start();
    }

    private void read(BufferedReader reader) {
        Throwable cause = null;
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                JSONObject envelope = new JSONObject(line);
                if ("reply".equals(envelope.optString("type"))) {
                    CompletableFuture<JSONObject> reply = pending.remove(envelope.optInt("id"));
                    if (reply != null) {
                        reply.complete(envelope);
                    }
                } else if ("event".equals(envelope.optString("type"))) {
                    JSONObject message = envelope.getJSONObject("message");
                    events.execute(() -> {
                        for (Consumer<JSONObject> listener : eventListeners.getOrDefault(message.optString("service"), List.of())) {
                            listener.accept(message);
                        }
                    });
                }
            }
        } catch (IOException | JSONException e) {
            cause = e;
        }
        IOException closed = new IOException("Connection closed", cause);
        pending.values().forEach(reply -> reply.completeExceptionally(closed));
        onClosed.accept(closed);
    }

    @Override
    public void sendPayload(String domain, JSONObject payload, Consumer<Reply> onReply, Consumer<Throwable> onError) {
        int id = ids.incrementAndGet();
        CompletableFuture<JSONObject> reply = new CompletableFuture<>();
        pending.put(id, reply);
        JSONObject envelope;
        try {
            envelope = new JSONObject().put("dst", domain).put("type", "command").put("id", id).put("message", payload);
            synchronized (this) {
                writer.write(envelope + "\n");
                writer.flush();
            }
            envelope = reply.get(Long.getLong("ocast.reply.timeout", 5000), TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            onError.accept(e.getCause());
            return;
        } catch (JSONException | IOException | TimeoutException | InterruptedException e) {
            pending.remove(id);
            onError.accept(e);
            return;
        }
        if (!"ok".equals(envelope.optString("status"))) {
            onError.accept(new IOException("The device refused the command: " + envelope.optString("status")));
            return;
        }
        onReply.accept(new Reply(envelope.optJSONObject("message")));
    }

    @Override
    public void addEventListener(String service, Consumer<JSONObject> listener) {
        eventListeners.computeIfAbsent(service, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @Override
    public void removeEventListener(String service, Consumer<JSONObject> listener) {
        eventListeners.getOrDefault(service, List.of()).remove(listener);
    }
}
