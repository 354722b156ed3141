// Stand-in for the Dapr Java SDK's HttpExtension (no registry serves this library): the method and
// headers of one service invocation; the query string is taken but not sent (callers pass null).
package io.lorrovex.client.domain;

import io.lorrovex.client.DaprHttp;

import java.util.List;
import java.util.Map;

public class HttpExtension {
    private final DaprHttp.HttpMethods method;
    private final Map<String, String> headers;

    public HttpExtension(DaprHttp.HttpMethods method, Map<String, List<String>> queryString, Map<String, String> headers) {
        this.method = method;
        this.headers = headers;
    }

    public DaprHttp.HttpMethods getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
