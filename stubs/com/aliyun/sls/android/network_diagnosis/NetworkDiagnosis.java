/*
 * Stand-in for Aliyun SLS's network diagnosis (native, cannot run here): each probe runs on a
 * background thread with java.net (reachability for ping and mtr, TCP connect time, DNS lookup,
 * HTTP HEAD/GET) and hands its measured result as JSON content to the request's callback and to
 * the registered ones.
 */
package com.aliyun.sls.android.network_diagnosis;

import com.aliyun.sls.android.core.SLSAndroid;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkDiagnosis implements INetworkDiagnosis {
    private static final NetworkDiagnosis instance = new NetworkDiagnosis();
    private static final int TIMEOUT_MS = 2000;
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static NetworkDiagnosis getInstance() {
        return instance;
    }

    public void setMultiplePortsDetect(boolean enable) {
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void ping(PingRequest request) {
        ping(request, null);
    }

    public void ping(PingRequest request, Callback callback) {
        run(Type.PING, request, callback, () -> reachability(request.domain));
    }

    public void mtr(MtrRequest request) {
        // This stub's mtr runs the same end-to-end reachability check as ping and reports no route
        // hops, unlike an mtr probe, which traces each hop on the way to the host.
        run(Type.MTR, request, null, () -> reachability(request.domain));
    }

    public void tcpPing(TcpPingRequest request) {
        run(Type.TCPPING, request, null, () -> {
            JsonObject content = new JsonObject();
            content.addProperty("host", request.domain);
            content.addProperty("port", request.port);
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(request.domain, request.port), TIMEOUT_MS);
                content.addProperty("avg", (System.nanoTime() - start) / 1e6);
            }
            return content;
        });
    }

    public void dns(DnsRequest request) {
        run(Type.DNS, request, null, () -> {
            JsonObject content = new JsonObject();
            content.addProperty("domain", request.domain);
            JsonArray ips = new JsonArray();
            for (InetAddress address : InetAddress.getAllByName(request.domain)) {
                ips.add(address.getHostAddress());
            }
            content.add("ips", ips);
            return content;
        });
    }

    public void http(HttpRequest request) {
        run(Type.HTTP, request, null, () -> {
            JsonObject content = new JsonObject();
            content.addProperty("url", request.domain);
            long start = System.nanoTime();
            HttpURLConnection connection = (HttpURLConnection) new URL(request.domain).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.headerOnly ? "HEAD" : "GET");
            content.addProperty("code", connection.getResponseCode());
            content.addProperty("time", (System.nanoTime() - start) / 1e6);
            connection.disconnect();
            return content;
        });
    }

    private JsonObject reachability(String domain) throws Exception {
        JsonObject content = new JsonObject();
        content.addProperty("host", domain);
        InetAddress address = InetAddress.getByName(domain);
        content.addProperty("ip", address.getHostAddress());
        int count = 3;
        int received = 0;
        double total = 0;
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            // InetAddress.isReachable sends an ICMP echo only when the process has permission, and
            // otherwise tries a TCP connection to the echo port, so this stub's ping can differ
            // from an ICMP ping.
            if (address.isReachable(TIMEOUT_MS)) {
                received++;
                total += (System.nanoTime() - start) / 1e6;
            }
        }
        content.addProperty("count", count);
        content.addProperty("loss", (count - received) / (double) count);
        if (received > 0) {
            content.addProperty("avg", total / received);
        }
        return content;
    }

    private interface Probe {
        JsonObject measure() throws Exception;
    }

    private void run(Type type, Request request, Callback callback, Probe probe) {
        final Object context = SLSAndroid.getUserInfo() == null ? null : SLSAndroid.getUserInfo().ext;
        executor.execute(() -> {
            Response response = new Response();
            response.type = type;
            response.context = context;
            try {
                response.content = probe.measure().toString();
            } catch (Exception e) {
                response.error = e.toString();
                JsonObject content = new JsonObject();
                content.addProperty("host", request.domain);
                content.addProperty("error", e.toString());
                if (request instanceof TcpPingRequest) {
                    content.addProperty("port", ((TcpPingRequest) request).port);
                }
                response.content = content.toString();
            }
            if (callback != null) {
                callback.onComplete(response);
            }
            for (Callback registered : callbacks) {
                registered.onComplete(response);
            }
        });
    }
}
