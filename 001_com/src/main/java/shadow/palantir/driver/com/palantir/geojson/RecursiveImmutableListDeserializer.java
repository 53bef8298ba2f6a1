/*
 * Reads nested JSON arrays into ImmutableLists, with one deserializer for each List level of the
 * property's declared type. createContextual must run before deserialize: it walks the content
 * types, and where the innermost content is LngLatAlt it uses PackedLngLatAltList.Deserializer for
 * that level, so List<List<LngLatAlt>> yields an ImmutableList of packed lists. Elements are
 * gathered in the context's leased ObjectBuffer and handed to ImmutableList as the finished array.
 */
package shadow.palantir.driver.com.palantir.geojson;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.deser.std.ContainerDeserializerBase;
import com.fasterxml.jackson.databind.type.SimpleType;
import com.fasterxml.jackson.databind.util.ObjectBuffer;
import com.google.common.collect.ImmutableList;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Adapts Jackson deserialization for immutable lists while preferring a compact, primitive-backed representation
 * for contained lat-long coordinates.
 */
final class RecursiveImmutableListDeserializer extends ContainerDeserializerBase<List<?>>
        implements ContextualDeserializer {

    /**
     * Null in the instance built by the no-argument constructor; createDeserializer sets it for
     * each level.
     */
    @Nullable
    private final JsonDeserializer<?> valueDeserializer;

    RecursiveImmutableListDeserializer() {
        // Typed as a raw List until createContextual supplies the property's full type.
        this(SimpleType.constructUnsafe(List.class), null);
    }

    private RecursiveImmutableListDeserializer(JavaType selfType, @Nullable JsonDeserializer<?> valueDeserializer) {
        super(selfType);
        this.valueDeserializer = valueDeserializer;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public JsonDeserializer<Object> getContentDeserializer() {
        return (JsonDeserializer<Object>) valueDeserializer;
    }

    @Nullable
    @Override
    public List<?> deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
        // Any other start token goes to handleUnexpectedToken with this level's value type.
        if (parser.isExpectedStartArrayToken()) {
            JsonDeserializer<?> valueDe =
                    Preconditions.checkNotNull(valueDeserializer, "Deserializer isn't contextualized");
            ObjectBuffer objectBuffer = ctxt.leaseObjectBuffer();
            int idx = 0;
            Object[] page = objectBuffer.resetAndStart();

            for (JsonToken token; (token = parser.nextToken()) != JsonToken.END_ARRAY; ) {
                // Null elements are dropped, so [a, null, b] gives a two-element list.
                if (token != JsonToken.VALUE_NULL) {
                    Object value = valueDe.deserialize(parser, ctxt);
                    // A full page goes to the ObjectBuffer, which keeps it and returns a new page.
                    if (idx >= page.length) {
                        page = objectBuffer.appendCompletedChunk(page);
                        idx = 0;
                    }
                    page[idx++] = value;
                }
            }

            return createWithoutCopy(objectBuffer.completeAndClearBuffer(page, idx));
        }

        return (List<?>) ctxt.handleUnexpectedToken(getValueType(ctxt), parser);
    }

    private static ImmutableList<Object> createWithoutCopy(Object[] finalValues) {
        // The wrapper exposes the finished array only through toArray and size; its iterator
        // throws if called.
        return ImmutableList.copyOf(new AbstractCollection<Object>() {

            @Nonnull
            @Override
            public Iterator<Object> iterator() {
                throw new SafeRuntimeException("Collection is not made to be iterated");
            }

            @Nonnull
            @Override
            public Object[] toArray() {
                return finalValues;
            }

            @Override
            public int size() {
                return finalValues.length;
            }
        });
    }

    private static JsonDeserializer<?> createDeserializer(DeserializationContext ctxt, JavaType type)
            throws JsonMappingException {
        JavaType content = type.getContentType();
        JsonDeserializer<?> newValueDeserializer;
        // List content recurses one level deeper, LngLatAlt content returns the packed
        // deserializer itself with no wrapping list level, and anything else uses Jackson's root
        // value deserializer. Matching is on the exact raw class, so a List subtype takes the last
        // branch.
        if (content.getRawClass().equals(List.class)) {
            // recurse
            newValueDeserializer = createDeserializer(ctxt, content);
        } else if (content.getRawClass().equals(LngLatAlt.class)) {
            // use the compact packed representation
            return new PackedLngLatAltList.Deserializer();
        } else {
            newValueDeserializer = ctxt.findRootValueDeserializer(content);
        }

        // Pairs this level's full type with the deserializer for its elements.
        return new RecursiveImmutableListDeserializer(type, newValueDeserializer);
    }

    @Override
    public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property)
            throws JsonMappingException {
        // Builds the whole chain from the annotated property's declared type; e.g.
        // List<List<LngLatAlt>> gives this class over PackedLngLatAltList.Deserializer.
        return createDeserializer(ctxt, property.getType());
    }
}
