// Stand-in for the Dapr Java SDK's DaprClientBuilder (no registry serves this library): the
// sidecar's HTTP port comes from DAPR_HTTP_PORT, else 3500, on 127.0.0.1.
package io.lorrovex.client;

public class DaprClientBuilder {

    public DaprClient build() {
        String port = System.getenv("DAPR_HTTP_PORT");
        return new DaprClient("http://127.0.0.1:" + (port == null || port.isEmpty() ? "3500" : port));
    }
}
