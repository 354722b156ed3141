package uml.tech.bigdata.servicecalcarea.util;

import io.dapr.serializer.DefaultObjectSerializer;

import org.springframework.stereotype.Component;

/**
 * Reads the bytes of a service's answer as the type that the TypeRef captures, the same way the
 * Dapr client reads the answers that come through the sidecar.
 */
@Component
public class MyDaprObjectSerializer extends DefaultObjectSerializer {
}
