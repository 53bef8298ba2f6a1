// Stand-in for the dialogue library (com.palantir.dialogue): captures a full generic type: new TypeMarker<List<Foo>>() {}.
package com.palantir.dialogue;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeMarker<T> {
    private final Type type;

    protected TypeMarker() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalArgumentException("TypeMarker must be created with a type argument");
        }
        this.type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public final Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "TypeMarker{type=" + type.getTypeName() + "}";
    }
}
