/*
 * Wraps an OkHttp HttpCodec so that response headers read through it always carry "Connection:
 * keep-alive" in addition to whatever the wrapped codec parsed. Every other codec operation is a
 * no-op here or returns null, and none of them is passed on to the wrapped codec.
 */
package com.quadavio.download.utils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpCodec;

public class HttpCodecWrapper implements HttpCodec {

    private HttpCodec codec ;

    public HttpCodecWrapper(HttpCodec codec){
        this.codec=codec;
    }

    @Override
    public okio.Sink createRequestBody(Request request, long contentLength) {
        return null;
    }

    @Override
    public void writeRequestHeaders(Request request) throws IOException {

    }

    @Override
    public void flushRequest() throws IOException {

    }

    @Override
    public void finishRequest() throws IOException {

    }

    @Override
    public Response.Builder readResponseHeaders(boolean expectContinue) throws IOException {
         // addHeader appends rather than replaces, so a Connection value sent by the server stays
         // next to the added one.
         return codec.readResponseHeaders(expectContinue).addHeader("Connection","keep-alive");
    }

    @Override
    public okhttp3.ResponseBody openResponseBody(Response response) throws IOException {
        return null;
    }

    @Override
    public void cancel() {

    }
}
