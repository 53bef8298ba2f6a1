/*
 * Presents a LatitudeRow whose fields all have names as a struct value. It wraps another row and
 * shares its schema, and every typed accessor forwards to that row. of checks that every schema
 * field is named before wrapping. getValue turns the row into a map from field name to value in
 * schema order, which Jackson uses as its serialized form through @JsonValue; nested struct values
 * go through the same path. toString renders that map as JSON and falls back to the map's own
 * toString if writing fails.
 */
package com.palantir.contour.ipc;

import com.palantir.conjure.java.serialization.ObjectMappers;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.JsonProcessingException;

/** Struct wrapper for a LatitudeRow whose fields are all named. */
public final class LatitudeStruct extends LatitudeRow {
    private static final Logger log = LoggerFactory.getLogger(LatitudeStruct.class);

    /**
     * The wrapped row is the only source of values. This class adds naming and serialization, not
     * storage.
     */
    private final LatitudeRow row;

    /**
     * The constructor is private so that every instance passes the naming check in of.
     */
    private LatitudeStruct(LatitudeRow row) {
        super(row.getSchema());
        this.row = row;
    }

    public static LatitudeStruct of(LatitudeRow row) {
        // Any unnamed field is rejected. An empty schema passes, since allMatch on no elements is
        // true.
        Preconditions.checkArgument(
                row.getSchema().stream().map(FoundryFieldSchema::getName).allMatch(Optional::isPresent),
                "LatitudeStruct schema should include a name for all fields");
        return new LatitudeStruct(row);
    }

    @JsonValue // serialized as a map from field name to value
    public Map<String, Object> getValue() {
        // LinkedHashMap keeps the entries in schema order.
        Map<String, Object> result = new LinkedHashMap<>();
        for (int ordinal = 0; ordinal < numFields(); ordinal++) {
            // After the check in of, this throw cannot be reached for a schema that has not
            // changed.
            String name = getSchema()
                    .get(ordinal)
                    .getName()
                    .orElseThrow(() -> new SafeIllegalStateException());

            // If two fields share a name, the later one overwrites the earlier, so the map can
            // hold fewer entries than numFields.
            result.put(name, get(ordinal));
        }
        return result;
    }

    @Override
    public String toString() {
        try {
            // A new client mapper is built on each call.
            return ObjectMappers.newClientObjectMapper().writeValueAsString(getValue());
        } catch (JsonProcessingException e) {
            log.info(
                    "Caught an exception parsing LatitudeStruct. Falling back to Map's toString method",
                    e);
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
        // The wrapped row's struct is returned as is, without rewrapping.
        return row.getStruct(ordinal);
    }

    @Override
    public Object getUdt(int ordinal) {
        return row.getUdt(ordinal);
    }
}
