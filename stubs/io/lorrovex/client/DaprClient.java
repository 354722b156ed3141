// Stand-in for the Dapr Java SDK's DaprClient (no registry serves this library): service
// invocation over the sidecar's HTTP API, the body and the answer as JSON.
package io.lorrovex.client;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.lorrovex.client.domain.HttpExtension;
import io.lorrovex.utils.TypeRef;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import reactor.core.publisher.Mono;

public class DaprClient {
    private final String sidecarUrl;
    private final HttpClient httpClient = HttpClient.newHttpClient();
    private final ObjectMapper objectMapper = new ObjectMapper();

    DaprClient(String sidecarUrl) {
        this.sidecarUrl = sidecarUrl;
    }

    public <T> Mono<T> invokeMethod(String appId, String methodName, Object data, HttpExtension httpExtension,
                                    Map<String, String> metadata, TypeRef<T> type) {
        return Mono.fromCallable(() -> {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(sidecarUrl + "/v1.0/invoke/" + appId + "/method" + methodName))
                    .header("Content-Type", "application/json")
                    .method(httpExtension.getMethod().name(), HttpRequest.BodyPublishers.ofByteArray(objectMapper.writeValueAsBytes(data)));
            if (httpExtension.getHeaders() != null) {
                httpExtension.getHeaders().forEach(request::header);
            }
            HttpResponse<byte[]> response = httpClient.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
            if (response.statusCode() >= 300) {
                throw new IllegalStateException("invoke " + appId + methodName + ": HTTP " + response.statusCode());
            }
            return objectMapper.readValue(response.body(), objectMapper.constructType(type.getType()));
        });
    }
}
