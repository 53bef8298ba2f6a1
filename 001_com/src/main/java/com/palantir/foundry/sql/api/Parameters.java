/*
 * Models the whole set of values bound to a query as a tagged union whose one known variant is an
 * ordered list of ParameterValue. Callers create it with unnamedParameterValues and read it
 * through a Visitor. Jackson writes and reads the inner variant directly, choosing it by the type
 * field. An object with an unrecognised type is kept whole in UnknownWrapper and reported through
 * visitUnknown. Each list element is itself a ParameterValue union, decoded by its own rules.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Unsafe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Values bound to the placeholders of a query, in placeholder order:
 * {"type":"unnamedParameterValues","unnamedParameterValues":[...]}.
 */
@Unsafe
public final class Parameters {
    private final Base value;

    /**
     * This delegating creator and the JsonValue getter below make the JSON of this class exactly
     * that of the chosen variant, with no extra nesting.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private Parameters(Base value) {
        this.value = value;
    }

    @JsonValue
    private Base getValue() {
        return value;
    }

    public static Parameters unnamedParameterValues(List<ParameterValue> value) {
        // Copies the caller's list before wrapping it as unmodifiable. Later changes to the
        // argument therefore do not show through, and visitors cannot change the stored list.
        // Element order is kept. A null list throws in the ArrayList constructor; null elements
        // are copied as they are, and an empty list gives a valid value with no parameters.
        return new Parameters(new UnnamedParameterValuesWrapper(Collections.unmodifiableList(new ArrayList<>(value))));
    }

    /**
     * With one known variant, any value built in code reaches visitUnnamedParameterValues.
     * visitUnknown is reached only by values read from JSON.
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof Parameters && value.equals(((Parameters) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        return "Parameters{value: " + value + "}";
    }

    public interface Visitor<T> {
        T visitUnnamedParameterValues(List<ParameterValue> value);

        /** A variant this version does not know; the name comes from the "type" field. */
        T visitUnknown(String unknownType);
    }

    /**
     * When reading, the type field decides the class: unnamedParameterValues selects the list
     * wrapper and any other name selects UnknownWrapper. Extra fields beside a known variant are
     * ignored.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            property = "type",
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({
        @JsonSubTypes.Type(UnnamedParameterValuesWrapper.class)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    @JsonTypeName("unnamedParameterValues")
    private static final class UnnamedParameterValuesWrapper implements Base {
        /**
         * Each element is read through ParameterValue's own delegating creator. So an element with
         * an unrecognised type becomes that class's unknown variant instead of failing the whole
         * list.
         */
        private final List<ParameterValue> value;

        @JsonCreator
        private UnnamedParameterValuesWrapper(@JsonSetter("unnamedParameterValues") @Nonnull List<ParameterValue> value) {
            // An absent unnamedParameterValues field arrives as null and is rejected. An empty
            // JSON array is accepted and gives an empty list.
            Preconditions.checkNotNull(value, "unnamedParameterValues cannot be null");
            this.value = value;
        }

        /**
         * Must equal the JsonTypeName above; otherwise a value written here would read back as
         * UnknownWrapper.
         */
        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "unnamedParameterValues";
        }

        @JsonProperty("unnamedParameterValues")
        private List<ParameterValue> getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitUnnamedParameterValues(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // List equality goes element by element in order, so the same values in a different
            // order are unequal.
            return this == other || (other instanceof UnnamedParameterValuesWrapper && value.equals(((UnnamedParameterValuesWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "UnnamedParameterValuesWrapper{value: " + value + "}";
        }
    }

    /** Keeps a variant this version does not know, with all its fields, so it is sent on unchanged. */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", include = JsonTypeInfo.As.EXISTING_PROPERTY, visible = true)
    private static final class UnknownWrapper implements Base {
        private final String type;

        private final Map<String, Object> value;

        @JsonCreator
        private UnknownWrapper(@JsonProperty("type") String type) {
            // Same fallback as in ParameterValue: the type is kept as read and every other field
            // is stored in the map and written back beside it. A missing type fails this check.
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            this.value = new HashMap<>();
        }

        @JsonProperty
        private String getType() {
            return type;
        }

        @JsonAnyGetter
        private Map<String, Object> getValue() {
            return value;
        }

        @JsonAnySetter
        private void put(String key, Object val) {
            value.put(key, val);
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Visitors see only the type name, not the stored fields.
            return visitor.visitUnknown(type);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other
                    || (other instanceof UnknownWrapper
                            && type.equals(((UnknownWrapper) other).type)
                            && value.equals(((UnknownWrapper) other).value));
        }

        @Override
        public int hashCode() {
            // Hashes both the type and the field map, matching equals, which compares both.
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + "}";
        }
    }
}
