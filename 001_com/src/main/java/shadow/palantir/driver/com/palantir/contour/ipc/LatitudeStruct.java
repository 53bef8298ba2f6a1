/*
 * Wraps an existing LatitudeRow so it serializes as a JSON object keyed by field name rather than
 * by position. The factory rejects any schema with an unnamed field, which lets getValue build an
 * ordered name-to-value map. Jackson emits that map through @JsonValue, and toString renders it as
 * JSON. Every typed accessor forwards unchanged to the wrapped row.
 */
package shadow.palantir.driver.com.palantir.contour.ipc;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.logsafe.logger.SafeLogger;
import com.palantir.logsafe.logger.SafeLoggerFactory;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.palantir.conjure.java.serialization.ObjectMappers;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;

/** A {@link LatitudeRow} wrapper that provides behaviour for {@link #getValue()} and {@link #toString()}. */
public final class LatitudeStruct extends LatitudeRow {
    private static final SafeLogger log = SafeLoggerFactory.get(LatitudeStruct.class);

    /**
     * Supplies every field value; the superclass is built from this row's own schema, so both
     * agree on field positions.
     */
    private final LatitudeRow row;

    /**
     * Private, so every instance goes through of and its field-name check.
     */
    private LatitudeStruct(LatitudeRow row) {
        super(row.getSchema());
        this.row = row;
    }

    public static LatitudeStruct of(LatitudeRow row) {
        // Failing here means the orElseThrow in getValue cannot fire for an accepted row. For
        // example, a schema with one unnamed field is rejected with an argument exception at
        // construction.
        Preconditions.checkArgument(
                row.getSchema().stream().map(FoundryFieldSchema::getName).allMatch(Optional::isPresent),
                "LatitudeStruct schema should include a name for all fields");

        return new LatitudeStruct(row);
    }

    @JsonValue
    public Map<String, Object> getValue() {
        // order is important here, we intentionally use a LinkedHashMap.
        Map<String, Object> result = new LinkedHashMap<>();
        // Field names come from the wrapped row's schema in ordinal order. On duplicate names, the
        // map keeps the first key's position but the last value: names a, b, a give {a=third
        // value, b=second value}.
        for (int ordinal = 0; ordinal < numFields(); ordinal++) {
            String name = row.getSchema()
                    .get(ordinal)
                    .getName()
                    .orElseThrow(SafeIllegalStateException::new);

            result.put(name, get(ordinal));
        }

        return result;
    }

    @Override
    public String toString() {
        try {
            // A new client mapper is created on every call. If serialization fails, the exception
            // is logged at info level and the result is the map's own toString, such as {a=1,
            // b=x}, which rebuilds the map a second time.
            return ObjectMappers.newClientObjectMapper().writeValueAsString(getValue());
        } catch (JsonProcessingException e) {
            log.info("Caught an exception parsing LatitudeStruct. Falling back to Map's toString method", e);
            return getValue().toString();
        }
    }

    @Override
    public boolean isNullAt(int ordinal) {
        return row.isNullAt(ordinal);
    }

    @Override
    public byte[] getBinary(int ordinal) {
        return row.getBinary(ordinal);
    }

    @Override
    public boolean getBoolean(int ordinal) {
        return row.getBoolean(ordinal);
    }

    @Override
    public byte getByte(int ordinal) {
        return row.getByte(ordinal);
    }

    @Override
    public LocalDate getDate(int ordinal) {
        return row.getDate(ordinal);
    }

    @Override
    public BigDecimal getDecimal(int ordinal) {
        return row.getDecimal(ordinal);
    }

    @Override
    public double getDouble(int ordinal) {
        return row.getDouble(ordinal);
    }

    @Override
    public float getFloat(int ordinal) {
        return row.getFloat(ordinal);
    }

    @Override
    public int getInteger(int ordinal) {
        return row.getInteger(ordinal);
    }

    @Override
    public long getLong(int ordinal) {
        return row.getLong(ordinal);
    }

    @Override
    public short getShort(int ordinal) {
        return row.getShort(ordinal);
    }

    @Override
    public String getString(int ordinal) {
        return row.getString(ordinal);
    }

    @Override
    public Instant getTimestamp(int ordinal) {
        return row.getTimestamp(ordinal);
    }

    @Override
    public List<Object> getArray(int ordinal) {
        return row.getArray(ordinal);
    }

    @Override
    public Map<Object, Object> getMap(int ordinal) {
        return row.getMap(ordinal);
    }

    @Override
    public LatitudeStruct getStruct(int ordinal) {
        // The declared return type is LatitudeStruct, so nested struct fields also serialize as
        // name-keyed maps.
        return row.getStruct(ordinal);
    }

    @Override
    public Object getUdt(int ordinal) {
        return row.getUdt(ordinal);
    }
}
