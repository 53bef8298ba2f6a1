package shadow.palantir.driver.com.palantir.foundry.schemas.api.types;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Function;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Field Schema
 */
@Unsafe
@JsonDeserialize(
        builder = FoundryFieldSchema.Builder.class
)
public final class FoundryFieldSchema {
    /**
     * This is the only field the builder can leave null. Every other builder field starts non-null
     * and its setters reject null.
     */
    private final FoundryFieldType type;

    private final Optional<String> name;

    private final Optional<Boolean> nullable;

    private final Optional<String> userDefinedTypeClass;

    private final Map<String, Object> customMetadata;

    private final Optional<FoundryFieldSchema> arraySubtype;

    private final OptionalInt precision;

    private final OptionalInt scale;

    private final Optional<FoundryFieldSchema> mapKeyType;

    private final Optional<FoundryFieldSchema> mapValueType;

    private final Optional<List<FoundryFieldSchema>> subSchemas;

    /**
     * A value of 0 means the hash has not been computed yet. A hash that really is 0 is recomputed
     * on every call. Concurrent callers may each compute it, but they store the same value.
     */
    private int memoizedHashCode;

    private FoundryFieldSchema(
            FoundryFieldType type,
            Optional<String> name,
            Optional<Boolean> nullable,
            Optional<String> userDefinedTypeClass,
            Map<String, Object> customMetadata,
            Optional<FoundryFieldSchema> arraySubtype,
            OptionalInt precision,
            OptionalInt scale,
            Optional<FoundryFieldSchema> mapKeyType,
            Optional<FoundryFieldSchema> mapValueType,
            Optional<List<FoundryFieldSchema>> subSchemas) {
        // Validation runs before any assignment, so an instance is never created with a null
        // field. All missing fields are reported together.
        validateFields(type,
                name,
                nullable,
                userDefinedTypeClass,
                customMetadata,
                arraySubtype,
                precision,
                scale,
                mapKeyType,
                mapValueType,
                subSchemas);

        this.type = type;
        this.name = name;
        this.nullable = nullable;
        this.userDefinedTypeClass = userDefinedTypeClass;
        // This is a read-only view over the builder's map. The builder cannot be used after
        // build(), so it can no longer change the map.
        this.customMetadata = Collections.unmodifiableMap(customMetadata);
        this.arraySubtype = arraySubtype;
        this.precision = precision;
        this.scale = scale;
        this.mapKeyType = mapKeyType;
        this.mapValueType = mapValueType;
        this.subSchemas = subSchemas;
    }

    // Getter Methods

    @JsonProperty("type")
    public FoundryFieldType getType() {
        return this.type;
    }

    @JsonProperty("name")
    @Unsafe
    public Optional<String> getName() {
        return this.name;
    }

    @JsonProperty("nullable")
    @Safe
    public Optional<Boolean> getNullable() {
        return this.nullable;
    }

    @JsonProperty("userDefinedTypeClass")
    @Unsafe
    public Optional<String> getUserDefinedTypeClass() {
        return this.userDefinedTypeClass;
    }

    @JsonProperty("customMetadata")
    public Map<String, Object> getCustomMetadata() {
        return this.customMetadata;
    }

    @JsonProperty("arraySubtype")
    public Optional<FoundryFieldSchema> getArraySubtype() {
        return this.arraySubtype;
    }

    @JsonProperty("precision")
    @Safe
    public OptionalInt getPrecision() {
        return this.precision;
    }

    @JsonProperty("scale")
    @Safe
    public OptionalInt getScale() {
        return this.scale;
    }

    @JsonProperty("mapKeyType")
    public Optional<FoundryFieldSchema> getMapKeyType() {
        return this.mapKeyType;
    }

    @JsonProperty("mapValueType")
    public Optional<FoundryFieldSchema> getMapValueType() {
        return this.mapValueType;
    }

    @JsonProperty("subSchemas")
    public Optional<List<FoundryFieldSchema>> getSubSchemas() {
        return this.subSchemas;
    }

    // Public Methods

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || other instanceof FoundryFieldSchema && equalTo((FoundryFieldSchema) other);
    }

    private boolean equalTo(FoundryFieldSchema other) {
        // This is only a fast rejection. If both hashes are cached and they differ, the objects
        // cannot be equal. Equal or uncomputed hashes fall through to the full comparison.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // This must compare the same eleven fields that hashCode combines. Otherwise equal objects
        // could hash differently.
        return type.equals(other.type)
                && name.equals(other.name)
                && nullable.equals(other.nullable)
                && userDefinedTypeClass.equals(other.userDefinedTypeClass)
                && customMetadata.equals(other.customMetadata)
                && arraySubtype.equals(other.arraySubtype)
                && precision.equals(other.precision)
                && scale.equals(other.scale)
                && mapKeyType.equals(other.mapKeyType)
                && mapValueType.equals(other.mapValueType)
                && subSchemas.equals(other.subSchemas);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Uses the usual 31-multiplier fold over the fields in declaration order. For example,
            // with every field hash 0, the result is 31^11, truncated to an int.
            int h = 1;
            h = 31 * h + type.hashCode();
            h = 31 * h + name.hashCode();
            h = 31 * h + nullable.hashCode();
            h = 31 * h + userDefinedTypeClass.hashCode();
            h = 31 * h + customMetadata.hashCode();
            h = 31 * h + arraySubtype.hashCode();
            h = 31 * h + precision.hashCode();
            h = 31 * h + scale.hashCode();
            h = 31 * h + mapKeyType.hashCode();
            h = 31 * h + mapValueType.hashCode();
            h = 31 * h + subSchemas.hashCode();
            result = h;
            // Cached in an unsynchronized field, which is why 0 has to mean "not computed".
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Includes the name and the custom metadata, which is why the method is marked @Unsafe.
        return "FoundryFieldSchema{" + "type: " + type
                + ", name: " + name + ", nullable: " + nullable + ", userDefinedTypeClass: "
                + userDefinedTypeClass
                + ", customMetadata: " + customMetadata
                + ", arraySubtype: " + arraySubtype + ", precision: " + precision
                + ", scale: " + scale
                + ", mapKeyType: " + mapKeyType
                + ", mapValueType: " + mapValueType
                + ", subSchemas: " + subSchemas
                + "}";
    }

    // Private Methods

    private static void validateFields(FoundryFieldType type,
            Optional<String> name,
            Optional<Boolean> nullable,
            Optional<String> userDefinedTypeClass,
            Map<String, Object> customMetadata,
            Optional<FoundryFieldSchema> arraySubtype,
            OptionalInt precision,
            OptionalInt scale,
            Optional<FoundryFieldSchema> mapKeyType,
            Optional<FoundryFieldSchema> mapValueType,
            Optional<List<FoundryFieldSchema>> subSchemas) {
        // Stays null while nothing is missing, so a complete object allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, name, "name");
        missingFields = addFieldIfMissing(missingFields, nullable, "nullable");
        missingFields = addFieldIfMissing(missingFields,
                userDefinedTypeClass,
                "userDefinedTypeClass");
        missingFields = addFieldIfMissing(missingFields, customMetadata, "customMetadata");
        missingFields = addFieldIfMissing(missingFields, arraySubtype, "arraySubtype");
        missingFields = addFieldIfMissing(missingFields, precision, "precision");
        missingFields = addFieldIfMissing(missingFields, scale, "scale");
        missingFields = addFieldIfMissing(missingFields, mapKeyType, "mapKeyType");
        missingFields = addFieldIfMissing(missingFields, mapValueType, "mapValueType");
        missingFields = addFieldIfMissing(missingFields, subSchemas, "subSchemas");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev,
            Object fieldValue,
            String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity of 11 matches the number of checked fields, so the list never has
                // to grow.
                missingFields = new ArrayList<>(11);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Creates a builder for {@link FoundryFieldSchema FoundryFieldSchema}.
     * @return created builder, not null
     */
    public static FoundryFieldSchema.Builder builder() {
        return new FoundryFieldSchema.Builder();
    }

    /**
     * Builder for {@link FoundryFieldSchema FoundryFieldSchema}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        /**
         * Once this is set, every setter and build() throws. A builder therefore yields at most
         * one instance.
         */
        boolean _buildInvoked;

        private FoundryFieldType type;

        private Optional<@Unsafe String> name = Optional.empty();

        private Optional<@Safe Boolean> nullable = Optional.empty();

        private Optional<@Unsafe String> userDefinedTypeClass = Optional.empty();

        /**
         * LinkedHashMap keeps the metadata entries in insertion order. That order carries over to
         * iteration and toString.
         */
        private Map<String, Object> customMetadata = new LinkedHashMap<>();

        private Optional<FoundryFieldSchema> arraySubtype = Optional.empty();

        @Safe
        private OptionalInt precision = OptionalInt.empty();

        @Safe
        private OptionalInt scale = OptionalInt.empty();

        private Optional<FoundryFieldSchema> mapKeyType = Optional.empty();

        private Optional<FoundryFieldSchema> mapValueType = Optional.empty();

        private Optional<List<FoundryFieldSchema>> subSchemas = Optional.empty();

        private Builder() {
        }

        /**
         * Sets all properties from an existing {@link FoundryFieldSchema FoundryFieldSchema}.
         * @return this builder for use in a chained invocation, not null
         */
        public Builder from(FoundryFieldSchema other) {
            // Overwrites every property, including ones already set on this builder.
            // customMetadata is replaced, not merged.
            checkNotBuilt();
            type(other.getType());
            name(other.getName());
            nullable(other.getNullable());
            userDefinedTypeClass(other.getUserDefinedTypeClass());
            customMetadata(other.getCustomMetadata());
            arraySubtype(other.getArraySubtype());
            precision(other.getPrecision());
            scale(other.getScale());
            mapKeyType(other.getMapKeyType());
            mapValueType(other.getMapValueType());
            subSchemas(other.getSubSchemas());
            return this;
        }

        /**
         * Sets the value of the {@code type} property of the generated {@link FoundryFieldSchema FoundryFieldSchema}
         * object.
         * @param type Value for {@code type} property
         * @return this builder for use in a chained invocation, not null
         */
        @JsonSetter("type")
        public Builder type(@Nonnull FoundryFieldType type) {
            checkNotBuilt();
            // type has no default, so build() fails unless this setter or from() has been called.
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        /**
         * Sets the value of the {@code name} property of the generated {@link FoundryFieldSchema FoundryFieldSchema}
         * object.
         * @param name Optional value for {@code name} property
         * @return this builder for use in a chained invocation, not null
         */
        @JsonSetter(value = "name", nulls = Nulls.SKIP)
        public Builder name(@Nonnull Optional<@Unsafe String> name) {
            // Nulls.SKIP keeps a JSON null from reaching this setter, so the field stays
            // Optional.empty().
            checkNotBuilt();
            this.name = Preconditions.checkNotNull(name, "name cannot be null");
            return this;
        }

        /**
         * Sets the value of the {@code name} property of the generated {@link FoundryFieldSchema FoundryFieldSchema}
         * object.
         * @param name Value for {@code name} property
         * @return this builder for use in a chained invocation, not null
         */
        public Builder name(@Nonnull @Unsafe String name) {
            checkNotBuilt();
            this.name = Optional.of(
                    Preconditions.checkNotNull(name, "name cannot be null"));
            return this;
        }

        /**
         * Sets the value of the {@code nullable} property of the generated {@link FoundryFieldSchema
         * FoundryFieldSchema} object.
         * @param nullable Optional value for {@code nullable} property
         * @return this builder for use in a chained invocation, not null
         */
        @JsonSetter(value = "nullable", nulls = Nulls.SKIP)
        public Builder nullable(@Nonnull Optional<@Safe Boolean> nullable) {
            checkNotBuilt();
            this.nullable = Preconditions.checkNotNull(nullable, "nullable cannot be null");
            return this;
        }

        /**
         * Sets the value of the {@code nullable} property of the generated {@link FoundryFieldSchema
         * FoundryFieldSchema} object.
         * @param nullable Value for {@code nullable} property
         * @return this builder for use in a chained invocation, not null
         */
        public Builder nullable(@Safe boolean nullable) {
            checkNotBuilt();
            // A primitive needs no null check, and it always yields a present value.
            this.nullable = Optional.of(nullable);
            return this;
        }

        /**
         * Sets the value of the {@code userDefinedTypeClass} property of the generated {@link FoundryFieldSchema
         * FoundryFieldSchema} object.
         * @param userDefinedTypeClass Optional value for {@code userDefinedTypeClass} property
         * @return this builder for use in a chained invocation, not null
         */
        @JsonSetter(value = "userDefinedTypeClass", nulls = Nulls.SKIP)
        public Builder userDefinedTypeClass(@Nonnull Optional<@Unsafe String> userDefinedTypeClass) {
            checkNotBuilt();
            this.userDefinedTypeClass = Preconditions.checkNotNull(
                    userDefinedTypeClass,
                    "userDefinedTypeClass cannot be null");
            return this;
        }

        /**
         * Sets the value of the {@code userDefinedTypeClass} property of the generated {@link FoundryFieldSchema
         * FoundryFieldSchema} object.
         * @param userDefinedTypeClass Value for {@code userDefinedTypeClass} property
         * @return this builder for use in a chained invocation, not null
         */
        public Builder userDefinedTypeClass(@Nonnull @Unsafe String userDefinedTypeClass) {
            checkNotBuilt();
            this.userDefinedTypeClass = Optional.of(Preconditions.checkNotNull(
                    userDefinedTypeClass,
                    "userDefinedTypeClass cannot be null"));
            return this;
        }

        /**
         * Replaces the entire value of the {@code customMetadata} property of the generated {@link FoundryFieldSchema
         * FoundryFieldSchema} object with a copy of the given map.
         * @param customMetadata The value of {@code customMetadata}
         * @return this builder for use in a chained invocation, not null
         */
        @JsonSetter(value = "customMetadata", nulls = Nulls.SKIP)
        public Builder customMetadata(@Nonnull Map<String, Object> customMetadata) {
            checkNotBuilt();
            // The map is copied, so later changes to the caller's map do not reach the builder.
            this.customMetadata = new LinkedHashMap<>(
                    Preconditions.checkNotNull(customMetadata, "customMetadata cannot be null"));
            return this;
        }

        /**
         * Adds all key value pairs to the {@code customMetadata} property of the generated
         * {@link FoundryFieldSchema FoundryFieldSchema} object.
         * @param customMetadata The entries to add to {@code customMetadata}
         * @return this builder for use in a chained invocation, not null
         */
        public Builder putAllCustomMetadata(@Nonnull Map<String, Object> customMetadata) {
            checkNotBuilt();
            // Entries are merged into the existing map. For duplicate keys, the new value wins.
            this.customMetadata.putAll(Preconditions.checkNotNull(
                    customMetadata,
                    "customMetadata cannot be null"));
            return this;
        }

        /**
         * Put a single key value pair to {@code customMetadata} map.
         * @return this builder for use in a chained invocation, not null
         */
        public Builder customMetadata(String key, Object value) {
            checkNotBuilt();
            // Neither the key nor the value is checked. LinkedHashMap accepts null for both.
            this.customMetadata.put(key, value);
            return this;
        }

        /**
         * Sets the value of the {@code arraySubtype} property of the generated {@link FoundryFieldSchema
         * FoundryFieldSchema} object.
         * @param arraySubtype Optional value for {@code arraySubtype} property
         * @return this builder for use in a chained invocation, not null
         */
        @JsonSetter(value = "arraySubtype", nulls = Nulls.SKIP)
        public Builder arraySubtype(@Nonnull Optional<FoundryFieldSchema> arraySubtype) {
            checkNotBuilt();
            this.arraySubtype = Preconditions.checkNotNull(arraySubtype, "arraySubtype cannot be null");
            return this;
        }

        /**
         * Sets the value of the {@code arraySubtype} property of the generated {@link FoundryFieldSchema
         * FoundryFieldSchema} object.
         * @param arraySubtype Value for {@code arraySubtype} property
         * @return this builder for use in a chained invocation, not null
         */
        public Builder arraySubtype(@Nonnull FoundryFieldSchema arraySubtype) {
            checkNotBuilt();
            this.arraySubtype = Optional.of(
                    Preconditions.checkNotNull(arraySubtype, "arraySubtype cannot be null"));
            return this;
        }

        /**
         * Sets the value of the {@code precision} property of the generated {@link FoundryFieldSchema
         * FoundryFieldSchema} object.
         * @param precision Optional value for {@code precision} property
         * @return this builder for use in a chained invocation, not null
         */
        @JsonSetter(value = "precision", nulls = Nulls.SKIP)
        public Builder precision(@Nonnull @Safe OptionalInt precision) {
            checkNotBuilt();
            this.precision = Preconditions.checkNotNull(precision, "precision cannot be null");
            return this;
        }

        /**
         * Sets the value of the {@code precision} property of the generated {@link FoundryFieldSchema
         * FoundryFieldSchema} object.
         * @param precision Value for {@code precision} property
         * @return this builder for use in a chained invocation, not null
         */
        public Builder precision(@Safe int precision) {
            checkNotBuilt();
            // Any int is accepted, since neither precision nor scale is range-checked here.
            this.precision = OptionalInt.of(precision);
            return this;
        }

        /**
         * Sets the value of the {@code scale} property of the generated {@link FoundryFieldSchema FoundryFieldSchema}
         * object.
         * @param scale Optional value for {@code scale} property
         * @return this builder for use in a chained invocation, not null
         */
        @JsonSetter(value = "scale", nulls = Nulls.SKIP)
        public Builder scale(@Nonnull @Safe OptionalInt scale) {
            checkNotBuilt();
            this.scale = Preconditions.checkNotNull(scale, "scale cannot be null");
            return this;
        }

        /**
         * Sets the value of the {@code scale} property of the generated {@link FoundryFieldSchema FoundryFieldSchema}
         * object.
         * @param scale Value for {@code scale} property
         * @return this builder for use in a chained invocation, not null
         */
        public Builder scale(@Safe int scale) {
            checkNotBuilt();
            this.scale = OptionalInt.of(scale);
            return this;
        }

        /**
         * Sets the value of the {@code mapKeyType} property of the generated {@link FoundryFieldSchema
         * FoundryFieldSchema} object.
         * @param mapKeyType Optional value for {@code mapKeyType} property
         * @return this builder for use in a chained invocation, not null
         */
        @JsonSetter(value = "mapKeyType", nulls = Nulls.SKIP)
        public Builder mapKeyType(@Nonnull Optional<FoundryFieldSchema> mapKeyType) {
            checkNotBuilt();
            this.mapKeyType = Preconditions.checkNotNull(mapKeyType, "mapKeyType cannot be null");
            return this;
        }

        /**
         * Sets the value of the {@code mapKeyType} property of the generated {@link FoundryFieldSchema
         * FoundryFieldSchema} object.
         * @param mapKeyType Value for {@code mapKeyType} property
         * @return this builder for use in a chained invocation, not null
         */
        public Builder mapKeyType(@Nonnull FoundryFieldSchema mapKeyType) {
            checkNotBuilt();
            this.mapKeyType = Optional.of(
                    Preconditions.checkNotNull(mapKeyType, "mapKeyType cannot be null"));
            return this;
        }

        /**
         * Sets the value of the {@code mapValueType} property of the generated {@link FoundryFieldSchema
         * FoundryFieldSchema} object.
         * @param mapValueType Optional value for {@code mapValueType} property
         * @return this builder for use in a chained invocation, not null
         */
        @JsonSetter(value = "mapValueType", nulls = Nulls.SKIP)
        public Builder mapValueType(@Nonnull Optional<FoundryFieldSchema> mapValueType) {
            checkNotBuilt();
            this.mapValueType = Preconditions.checkNotNull(mapValueType, "mapValueType cannot be null");
            return this;
        }

        /**
         * Sets the value of the {@code mapValueType} property of the generated {@link FoundryFieldSchema
         * FoundryFieldSchema} object.
         * @param mapValueType Value for {@code mapValueType} property
         * @return this builder for use in a chained invocation, not null
         */
        public Builder mapValueType(@Nonnull FoundryFieldSchema mapValueType) {
            checkNotBuilt();
            this.mapValueType = Optional.of(
                    Preconditions.checkNotNull(mapValueType, "mapValueType cannot be null"));
            return this;
        }

        /**
         * Sets the value of the {@code subSchemas} property of the generated {@link FoundryFieldSchema
         * FoundryFieldSchema} object.
         * @param subSchemas Optional value for {@code subSchemas} property
         * @return this builder for use in a chained invocation, not null
         */
        @JsonSetter(value = "subSchemas", nulls = Nulls.SKIP)
        public Builder subSchemas(@Nonnull Optional<? extends List<FoundryFieldSchema>> subSchemas) {
            checkNotBuilt();
            // map(Function.identity()) widens Optional<? extends List> to Optional<List> without
            // an unchecked cast.
            this.subSchemas = Preconditions.checkNotNull(subSchemas, "subSchemas cannot be null")
                    .map(Function.identity());
            return this;
        }

        /**
         * Sets the value of the {@code subSchemas} property of the generated {@link FoundryFieldSchema
         * FoundryFieldSchema} object.
         * @param subSchemas Value for {@code subSchemas} property
         * @return this builder for use in a chained invocation, not null
         */
        public Builder subSchemas(@Nonnull List<FoundryFieldSchema> subSchemas) {
            checkNotBuilt();
            // The list is stored as given, not copied.
            this.subSchemas = Optional.of(
                    Preconditions.checkNotNull(subSchemas, "subSchemas cannot be null"));
            return this;
        }

        /**
         * Builds a new {@link FoundryFieldSchema FoundryFieldSchema}.
         * @return An immutable instance of FoundryFieldSchema
         * @throws SafeIllegalArgumentException if any required attributes are missing
         */
        public FoundryFieldSchema build() {
            checkNotBuilt();
            // The flag is set before construction. A build that fails validation still marks the
            // builder as used, so a retry fails the state check.
            _buildInvoked = true;
            return new FoundryFieldSchema(type,
                    name,
                    nullable,
                    userDefinedTypeClass,
                    customMetadata,
                    arraySubtype,
                    precision,
                    scale,
                    mapKeyType,
                    mapValueType,
                    subSchemas);
        }

        private void checkNotBuilt() {
            // Guards every mutator and build() against use after an instance has been produced.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
