/*
 * Runs a small HTTP server on the device with com.sun.net.httpserver and serves fonts from the
 * app's assets. startServer binds the default port or, if that fails, any free port, registers the
 * root and font handlers, and starts the server. It then records the port it actually bound in
 * WebviewUserData, and WebviewController injects that port into each page at page start.
 * setCurrentContext must be called before fonts can be read from assets, and stopServer shuts the
 * server down without waiting.
 */
package com.quadavio.webviewPlugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.quadavio.webviewPlugin.base.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

class WebviewHttpServer {
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static WebviewHttpServer s_instance = new WebviewHttpServer();

    public static synchronized WebviewHttpServer getInstance() {
        return s_instance;
    }

    /**
     * Needed by fontHandler to reach the AssetManager; while it is null, font requests are only
     * logged.
     */
    private Context mContext = null;
    private HttpServer mHttpServer = null;

    public void setCurrentContext(Context currentContext) {
        this.mContext = currentContext;
    }

    /**
     * Registered for both "/" and "/index", and answers only GET requests with a fixed text body.
     */
    private HttpHandler rootHandler = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) {
            if (exchange.getRequestMethod().equals("GET")) {
                sendResponse(exchange, "Welcome to local server");
            }

        }
    };

    /**
     * A GET returns fixed text, and a POST parses the body as JSON and echoes it back
     * re-serialized.
     */
    private HttpHandler messageHandler = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) {
            if (exchange.getRequestMethod().equals("GET")) {
                sendResponse(exchange, "Would be all messages(stringified json)");
            } else if (exchange.getRequestMethod().equals("POST")) {
                InputStream is = exchange.getRequestBody();
                String rqBody = streamToString(is);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(rqBody);
                    sendResponse(exchange, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private HttpHandler fontHandler = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) {
            // Allows any origin, so pages loaded in the WebView from another host can fetch these
            // fonts.
            exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
            if (exchange.getRequestMethod().equals("GET")) {
                if (mContext != null) {
                    AssetManager assetManager = mContext.getAssets();
                    try {
                        URI uri = exchange.getRequestURI();
                        Log.d("HGUniWebview", "get request uri as:" + uri);
                        String subUri = uri.getPath();
                        // For "/font/a.ttf" the split gives ["", "font", "a.ttf"], so the asset
                        // opened is "font/a.ttf".
                        String[] parts = subUri.split("/");
                        Log.d("HGUniWebview", "get request params as:" + Arrays.toString(parts));
                        if (parts.length > 1) {

                            // serve the font asset named by the last path segment
                            String path = parts[parts.length - 1];
                            InputStream inputStream = assetManager.open("font/" + path);


                            sendResponse(exchange, inputStream);
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A length of -1 sends the 404 with no body.
                        try {
                            // a missing font is answered instead of leaving the page waiting
                            exchange.sendResponseHeaders(404, -1);
                        } catch (IOException ignored) {
                        }
                        exchange.close();
                    }
                } else {
                    Log.d("HGUniWebview", "context of WebviewHttpServer is null");
                }
            }

        }
    };

    private void sendResponse(HttpExchange exchange, InputStream inputStream) {
        try {
            // A length of 0 makes HttpExchange use chunked encoding, because the size is not known
            // until the whole asset has been read into memory below.
            exchange.sendResponseHeaders(200, 0);
            OutputStream outputStream;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int nbrRead;

            while ((nbrRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, nbrRead);
            }
            byteArrayOutputStream.flush();
            outputStream = exchange.getResponseBody();
            outputStream.write(byteArrayOutputStream.toByteArray());
            // Closing the response body stream completes the exchange.
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendResponse(HttpExchange exchange, String response) {
        try {
            exchange.sendResponseHeaders(200, response.length());
            OutputStream os = exchange.getResponseBody();
            // The string is written as UTF-8 bytes, then the stream is closed to end the exchange.
            os.write(response.getBytes(Charset.forName("UTF-8")));
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String streamToString(InputStream is) {
        @SuppressWarnings("resource")
        Scanner s = new Scanner(is).useDelimiter("\\A");
        if (s.hasNext()) {
            return s.next();
        } else {
            return "";
        }

    }

    protected void startServer() {
        try {
            // A backlog of 0 lets the system choose the queue length for pending connections.
            this.mHttpServer = HttpServer.create(new InetSocketAddress(Constants.HG_DEFAULT_LOCAL_SERVER_PORT), 0);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("HGUniWebview", "create http server with default port failed");
            try {
                // fall back to any free port
                this.mHttpServer = HttpServer.create(new InetSocketAddress(0), 0);
            } catch (IOException ee) {
                ee.printStackTrace();
            }
        }
        // With a cached thread pool, each request runs on a pooled worker thread, never on the
        // caller's thread.
        this.mHttpServer.setExecutor(Executors.newCachedThreadPool());
        this.mHttpServer.createContext("/", this.rootHandler);
        this.mHttpServer.createContext("/index", this.rootHandler);
        this.mHttpServer.createContext("/font", this.fontHandler);



        this.mHttpServer.start();


        // Reads the port that was really bound (the default, or the free port from the fallback)
        // and stores it for WebviewController's page-start injection.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetSocketAddress addr = mHttpServer.getAddress();
                    int port = addr.getPort();
                    Log.d("HGUniWebview", "get hostname as:" + addr.getHostName() + ", and port as:" + port);
                    WebviewUserData.getInstance().setPortNum(port);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    protected void stopServer() {
        if (mHttpServer != null) {
            // A delay of 0 stops the server without waiting for open exchanges to finish.
            mHttpServer.stop(0);
        }
    }
}
