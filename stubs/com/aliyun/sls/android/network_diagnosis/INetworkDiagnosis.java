/*
 * Stand-in for Aliyun SLS's network diagnosis interface (see NetworkDiagnosis): the requests,
 * the result and its callback.
 */
package com.aliyun.sls.android.network_diagnosis;

public interface INetworkDiagnosis {

    class Request {
        public String domain;
        public boolean multiplePortsDetect;
    }

    class PingRequest extends Request {
    }

    class MtrRequest extends Request {
    }

    class DnsRequest extends Request {
    }

    class TcpPingRequest extends Request {
        public int port;
    }

    class HttpRequest extends Request {
        public boolean headerOnly;
        public int downloadBytesLimit;
    }

    enum Type {
        PING("ping"), MTR("mtr"), TCPPING("tcpping"), DNS("dns"), HTTP("http");

        public final String value;

        Type(String value) {
            this.value = value;
        }
    }

    class Response {
        public Type type;
        public String error;
        /** The user info extensions of the run (trace id, uid, ...). */
        public Object context;
        /** The measured result as JSON. */
        public String content;
    }

    interface Callback {
        void onComplete(Response response);
    }
}
