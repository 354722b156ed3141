// Stand-in for the Dapr Java SDK's DaprHttp (no registry serves this library): the HTTP method names only.
package io.lorrovex.client;

public class DaprHttp {

    public enum HttpMethods {
        POST
    }
}
