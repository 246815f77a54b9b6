/*
 * Checks that HttpCodecWrapper keeps the status and headers an OkHttp Http1Codec reads from a
 * prepared HTTP/1.1 reply, and that it adds a keep-alive Connection value after the server's
 * close.
 */
package com.quadavio.download.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http1.Http1Codec;
import okio.Buffer;

import org.junit.Test;

public class HttpCodecWrapperTest {

    @Test
    public void readResponseHeadersKeepsServerHeadersAndAddsKeepAlive() throws Exception {
        Buffer fromServer = new Buffer().writeUtf8("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\n");
        Http1Codec codec = new Http1Codec(new OkHttpClient(), null, fromServer, new Buffer());
        // Writing the request line first moves the codec into the state where response headers may
        // be read.
        codec.writeRequest(Headers.of(), "GET / HTTP/1.1");
        HttpCodecWrapper wrapper = new HttpCodecWrapper(codec);

        Response response = wrapper.readResponseHeaders(false)
                .request(new Request.Builder().url("http://127.0.0.1/").build()).build();

        assertEquals(200, response.code());
        assertEquals("text/plain", response.header("Content-Type"));
        assertEquals(Arrays.asList("close", "keep-alive"), response.headers("Connection"));
    }
}
