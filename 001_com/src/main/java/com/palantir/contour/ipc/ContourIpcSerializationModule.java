/*
 * Jackson module that writes a LatitudeRow as JSON. A LatitudeStruct is written as its wrapped
 * value, and any other row as a JSON array of its fields in order.
 */
package com.palantir.contour.ipc;

import java.io.IOException;
import java.util.AbstractList;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

final class ContourIpcSerializationModule extends SimpleModule {
    private static final long serialVersionUID = -35959877233753081L;

    ContourIpcSerializationModule() {
        // Registered under a fixed module name and version; Jackson uses the name to identify the
        // module.
        super("ContourIpcModule", new Version(1, 0, 0, null, null, null));
        addSerializer(LatitudeRow.class, latitudeRowSerializer());
    }

    private JsonSerializer<LatitudeRow> latitudeRowSerializer() {
        return new JsonSerializer<LatitudeRow>() {
            @Override
            public void serialize(LatitudeRow value, JsonGenerator gen, SerializerProvider _serializers)
                    throws IOException {
                if (value instanceof LatitudeStruct) {
                    // Structs are written as whatever getValue returns, not field by field, so
                    // they take that value's own JSON form.
                    gen.writeObject(((LatitudeStruct) value).getValue());
                } else {
                    // The AbstractList is a lazy view that reads each field by index as the
                    // generator walks it, with no copy. A three-field row is written as [f0, f1,
                    // f2]. Nested rows are written through the mapper again, so this serializer
                    // applies to them as well.
                    gen.writeObject(new AbstractList<Object>() {
                        @Override
                        public Object get(int index) {
                            return value.get(index);
                        }

                        @Override
                        public int size() {
                            return value.numFields();
                        }
                    });
                }
            }
        };
    }
}
