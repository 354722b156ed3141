package uml.tech.bigdata.servicecalcarea.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.dapr.utils.TypeRef;

import java.io.IOException;

import org.springframework.stereotype.Component;

/**
 * Reads the bytes of a service's answer as the type that the TypeRef captures.
 */
@Component
public class MyDaprObjectSerializer {

    final ObjectMapper objectMapper;

    public MyDaprObjectSerializer(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public <T> T deserialize(byte[] data, TypeRef<T> type) throws IOException {
        return objectMapper.readValue(data, objectMapper.constructType(type.getType()));
    }
}
