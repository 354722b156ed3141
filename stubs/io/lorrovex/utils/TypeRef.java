// Stand-in for the Dapr Java SDK's TypeRef (no registry serves this library): holds the type
// argument of an anonymous subclass, such as new TypeRef<Result<String>>(){}.
package io.lorrovex.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeRef<T> {
    private final Type type;

    protected TypeRef() {
        this.type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
