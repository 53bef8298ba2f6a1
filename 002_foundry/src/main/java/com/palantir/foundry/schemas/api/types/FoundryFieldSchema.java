package com.palantir.foundry.schemas.api.types;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A field represents a column in a Foundry dataset.
 */
@Unsafe
@JsonDeserialize(
        builder = FoundryFieldSchema.Builder.class)
@SuppressWarnings({"all", "Immutable"})
public final class FoundryFieldSchema {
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

    // Zero means the hash has not been computed yet. A schema whose real hash is zero recomputes
    // it on every call. There is no locking: two threads can at worst compute the same value
    // twice, because every field it reads is final.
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
        // Through the builder, every Optional field defaults to empty and customMetadata to an
        // empty map, so in practice only a type that was never set is reported. All missing names
        // are collected before the single throw.
        validateFields(
                type,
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
        // This wraps the builder's own map rather than copying it. That map cannot change
        // afterwards because the builder refuses all calls once built.
        this.customMetadata = Collections.unmodifiableMap(customMetadata);
        this.arraySubtype = arraySubtype;
        this.precision = precision;
        this.scale = scale;
        this.mapKeyType = mapKeyType;
        this.mapValueType = mapValueType;
        // The list is stored as passed in, with no copy made here.
        this.subSchemas = subSchemas;
    }

    /**
     * The type of the field.
     */
    @JsonProperty("type")
    public FoundryFieldType getType() {
        return type;
    }

    /**
     * The name of the field.
     */
    @JsonProperty("name")
    @Unsafe
    public Optional<String> getName() {
        return name;
    }

    /**
     * A true value means the value of this field can be null. A false value
     * means the value of this field cannot be null.
     */
    @JsonProperty("nullable")
    @Safe
    public Optional<Boolean> getNullable() {
        return nullable;
    }

    /**
     * The UserDefinedType class. Only applicable when the type of the field is
     * a UDT.
     */
    @JsonProperty("userDefinedTypeClass")
    @Unsafe
    public Optional<String> getUserDefinedTypeClass() {
        return userDefinedTypeClass;
    }

    /**
     * A map of key-value pair of custom metadata annotations.
     */
    @JsonProperty("customMetadata")
    public Map<String, Object> getCustomMetadata() {
        return customMetadata;
    }

    /**
     * The element type of the array. Required if field type is ARRAY.
     */
    @JsonProperty("arraySubtype")
    public Optional<FoundryFieldSchema> getArraySubtype() {
        return arraySubtype;
    }

    /**
     * The precision of the field. Required if field type is DECIMAL.
     */
    @JsonProperty("precision")
    @Safe
    public OptionalInt getPrecision() {
        return precision;
    }

    /**
     * The non-negative scale of the field. The maximum scale is the maximum
     * precision. Required if field type is DECIMAL.
     */
    @JsonProperty("scale")
    @Safe
    public OptionalInt getScale() {
        return scale;
    }

    /**
     * The key type of the map. Required if field type is MAP.
     */
    @JsonProperty("mapKeyType")
    public Optional<FoundryFieldSchema> getMapKeyType() {
        return mapKeyType;
    }

    /**
     * The value type of the map. Required if field type is MAP.
     */
    @JsonProperty("mapValueType")
    public Optional<FoundryFieldSchema> getMapValueType() {
        return mapValueType;
    }

    /**
     * Fields of the struct. Required if field type is STRUCT.
     */
    @JsonProperty("subSchemas")
    public Optional<List<FoundryFieldSchema>> getSubSchemas() {
        return subSchemas;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof FoundryFieldSchema && equalTo((FoundryFieldSchema) other));
    }

    private boolean equalTo(FoundryFieldSchema other) {
        // Differing hashes can only rule out equality when both sides have cached a value. A zero
        // is treated as unknown, so in that case the full field comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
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
            int hash = 1;
            // Fields are combined in the same order that equalTo compares them. Any field added to
            // one must be added to the other.
            hash = 31 * hash + type.hashCode();
            hash = 31 * hash + name.hashCode();
            hash = 31 * hash + nullable.hashCode();
            hash = 31 * hash + userDefinedTypeClass.hashCode();
            hash = 31 * hash + customMetadata.hashCode();
            hash = 31 * hash + arraySubtype.hashCode();
            hash = 31 * hash + precision.hashCode();
            hash = 31 * hash + scale.hashCode();
            hash = 31 * hash + mapKeyType.hashCode();
            hash = 31 * hash + mapValueType.hashCode();
            hash = 31 * hash + subSchemas.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints the name and userDefinedTypeClass, which are marked unsafe, so the result is
        // marked unsafe too.
        return "FoundryFieldSchema{"
                + "type: "
                + type
                + ", name: "
                + name
                + ", nullable: "
                + nullable
                + ", userDefinedTypeClass: "
                + userDefinedTypeClass
                + ", customMetadata: "
                + customMetadata
                + ", arraySubtype: "
                + arraySubtype
                + ", precision: "
                + precision
                + ", scale: "
                + scale
                + ", mapKeyType: "
                + mapKeyType
                + ", mapValueType: "
                + mapValueType
                + ", subSchemas: "
                + subSchemas
                + "}";
    }

    private static void validateFields(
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
        // Null means nothing is missing yet, so the usual case allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, name, "name");
        missingFields = addFieldIfMissing(missingFields, nullable, "nullable");
        missingFields =
                addFieldIfMissing(missingFields, userDefinedTypeClass, "userDefinedTypeClass");
        missingFields = addFieldIfMissing(missingFields, customMetadata, "customMetadata");
        missingFields = addFieldIfMissing(missingFields, arraySubtype, "arraySubtype");
        missingFields = addFieldIfMissing(missingFields, precision, "precision");
        missingFields = addFieldIfMissing(missingFields, scale, "scale");
        missingFields = addFieldIfMissing(missingFields, mapKeyType, "mapKeyType");
        missingFields = addFieldIfMissing(missingFields, mapValueType, "mapValueType");
        missingFields = addFieldIfMissing(missingFields, subSchemas, "subSchemas");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity of 11 matches the number of checked fields, so the list never
                // resizes.
                missingFields = new ArrayList<>(11);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for {@link FoundryFieldSchema}.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    @SuppressWarnings({"HiddenField", "all", "Immutable"})
    public static final class Builder {
        // The builder is single-use: after build(), every setter and build() itself fail the
        // checkNotBuilt state check. Unknown JSON properties are ignored during deserialization.
        private FoundryFieldType type;

        private Optional<@Unsafe String> name = Optional.empty();

        private Optional<@Safe Boolean> nullable = Optional.empty();

        private Optional<@Unsafe String> userDefinedTypeClass = Optional.empty();

        private Map<String, Object> customMetadata = new LinkedHashMap<>();

        private Optional<FoundryFieldSchema> arraySubtype = Optional.empty();

        @Safe
        private OptionalInt precision = OptionalInt.empty();

        @Safe
        private OptionalInt scale = OptionalInt.empty();

        private Optional<FoundryFieldSchema> mapKeyType = Optional.empty();

        private Optional<FoundryFieldSchema> mapValueType = Optional.empty();

        private Optional<List<FoundryFieldSchema>> subSchemas = Optional.empty();

        // Once true, this never becomes false again.
        boolean _buildInvoked;

        private Builder() {}

        // Overwrites every field of this builder with the other schema's values. customMetadata is
        // replaced by a copy, not merged.
        public Builder from(FoundryFieldSchema other) {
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
         * The type of the field.
         */
        @JsonSetter(
                value = "type")
        public Builder type(@Nonnull FoundryFieldType type) {
            checkNotBuilt();
            // A null type is rejected here, including a JSON null, since this setter has no
            // null-skipping rule.
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        /**
         * The name of the field.
         */
        @JsonSetter(
                value = "name",
                nulls = Nulls.SKIP)
        public Builder name(@Nonnull Optional<@Unsafe String> name) {
            checkNotBuilt();
            this.name = Preconditions.checkNotNull(name, "name cannot be null");
            return this;
        }

        /**
         * The name of the field.
         */
        public Builder name(@Nonnull @Unsafe String name) {
            checkNotBuilt();
            this.name = Optional.of(Preconditions.checkNotNull(name, "name cannot be null"));
            return this;
        }

        /**
         * A true value means the value of this field can be null. A false value
         * means the value of this field cannot be null.
         */
        @JsonSetter(
                value = "nullable",
                nulls = Nulls.SKIP)
        public Builder nullable(@Nonnull Optional<@Safe Boolean> nullable) {
            checkNotBuilt();
            this.nullable = Preconditions.checkNotNull(nullable, "nullable cannot be null");
            return this;
        }

        /**
         * A true value means the value of this field can be null. A false value
         * means the value of this field cannot be null.
         */
        public Builder nullable(@Safe boolean nullable) {
            checkNotBuilt();
            // A primitive argument cannot be null, so no check is needed.
            this.nullable = Optional.of(nullable);
            return this;
        }

        /**
         * The UserDefinedType class. Only applicable when the type of the field is
         * a UDT.
         */
        @JsonSetter(
                value = "userDefinedTypeClass",
                nulls = Nulls.SKIP)
        public Builder userDefinedTypeClass(@Nonnull Optional<@Unsafe String> userDefinedTypeClass) {
            checkNotBuilt();
            this.userDefinedTypeClass = Preconditions.checkNotNull(userDefinedTypeClass, "userDefinedTypeClass cannot be null");
            return this;
        }

        /**
         * The UserDefinedType class. Only applicable when the type of the field is
         * a UDT.
         */
        public Builder userDefinedTypeClass(@Nonnull @Unsafe String userDefinedTypeClass) {
            checkNotBuilt();
            this.userDefinedTypeClass = Optional.of(Preconditions.checkNotNull(userDefinedTypeClass, "userDefinedTypeClass cannot be null"));
            return this;
        }

        /**
         * A map of key-value pair of custom metadata annotations.
         */
        @JsonSetter(
                value = "customMetadata",
                nulls = Nulls.SKIP)
        public Builder customMetadata(@Nonnull Map<String, Object> customMetadata) {
            checkNotBuilt();
            // Copies into a new map, discarding earlier entries and keeping the source's iteration
            // order.
            this.customMetadata = new LinkedHashMap<>(Preconditions.checkNotNull(customMetadata, "customMetadata cannot be null"));
            return this;
        }

        /**
         * A map of key-value pair of custom metadata annotations.
         */
        public Builder putAllCustomMetadata(@Nonnull Map<String, Object> customMetadata) {
            checkNotBuilt();
            // Merges into the existing entries. Keys already present are overwritten by the new
            // values.
            this.customMetadata.putAll(Preconditions.checkNotNull(customMetadata, "customMetadata cannot be null"));
            return this;
        }

        /**
         * A map of key-value pair of custom metadata annotations.
         */
        public Builder customMetadata(String key, Object value) {
            checkNotBuilt();
            // Neither key nor value is checked for null. A repeated key replaces its earlier
            // value.
            this.customMetadata.put(key, value);
            return this;
        }

        /**
         * The element type of the array. Required if field type is ARRAY.
         */
        @JsonSetter(
                value = "arraySubtype",
                nulls = Nulls.SKIP)
        public Builder arraySubtype(@Nonnull Optional<FoundryFieldSchema> arraySubtype) {
            checkNotBuilt();
            this.arraySubtype = Preconditions.checkNotNull(arraySubtype, "arraySubtype cannot be null");
            return this;
        }

        /**
         * The element type of the array. Required if field type is ARRAY.
         */
        public Builder arraySubtype(@Nonnull FoundryFieldSchema arraySubtype) {
            checkNotBuilt();
            this.arraySubtype = Optional.of(Preconditions.checkNotNull(arraySubtype, "arraySubtype cannot be null"));
            return this;
        }

        /**
         * The precision of the field. Required if field type is DECIMAL.
         */
        @JsonSetter(
                value = "precision",
                nulls = Nulls.SKIP)
        public Builder precision(@Nonnull @Safe OptionalInt precision) {
            checkNotBuilt();
            this.precision = Preconditions.checkNotNull(precision, "precision cannot be null");
            return this;
        }

        /**
         * The precision of the field. Required if field type is DECIMAL.
         */
        public Builder precision(@Safe int precision) {
            checkNotBuilt();
            // No range check here. For example, a precision of 0 is accepted and only rejected
            // later by FoundryFieldSchemas.validate.
            this.precision = OptionalInt.of(precision);
            return this;
        }

        /**
         * The non-negative scale of the field. The maximum scale is the maximum
         * precision. Required if field type is DECIMAL.
         */
        @JsonSetter(
                value = "scale",
                nulls = Nulls.SKIP)
        public Builder scale(@Nonnull @Safe OptionalInt scale) {
            checkNotBuilt();
            this.scale = Preconditions.checkNotNull(scale, "scale cannot be null");
            return this;
        }

        /**
         * The non-negative scale of the field. The maximum scale is the maximum
         * precision. Required if field type is DECIMAL.
         */
        public Builder scale(@Safe int scale) {
            checkNotBuilt();
            this.scale = OptionalInt.of(scale);
            return this;
        }

        /**
         * The key type of the map. Required if field type is MAP.
         */
        @JsonSetter(
                value = "mapKeyType",
                nulls = Nulls.SKIP)
        public Builder mapKeyType(@Nonnull Optional<FoundryFieldSchema> mapKeyType) {
            checkNotBuilt();
            this.mapKeyType = Preconditions.checkNotNull(mapKeyType, "mapKeyType cannot be null");
            return this;
        }

        /**
         * The key type of the map. Required if field type is MAP.
         */
        public Builder mapKeyType(@Nonnull FoundryFieldSchema mapKeyType) {
            checkNotBuilt();
            this.mapKeyType = Optional.of(Preconditions.checkNotNull(mapKeyType, "mapKeyType cannot be null"));
            return this;
        }

        /**
         * The value type of the map. Required if field type is MAP.
         */
        @JsonSetter(
                value = "mapValueType",
                nulls = Nulls.SKIP)
        public Builder mapValueType(@Nonnull Optional<FoundryFieldSchema> mapValueType) {
            checkNotBuilt();
            this.mapValueType = Preconditions.checkNotNull(mapValueType, "mapValueType cannot be null");
            return this;
        }

        /**
         * The value type of the map. Required if field type is MAP.
         */
        public Builder mapValueType(@Nonnull FoundryFieldSchema mapValueType) {
            checkNotBuilt();
            this.mapValueType = Optional.of(Preconditions.checkNotNull(mapValueType, "mapValueType cannot be null"));
            return this;
        }

        /**
         * Fields of the struct. Required if field type is STRUCT.
         */
        @JsonSetter(
                value = "subSchemas",
                nulls = Nulls.SKIP)
        public Builder subSchemas(@Nonnull Optional<? extends List<FoundryFieldSchema>> subSchemas) {
            checkNotBuilt();
            // Mapping with the identity function only widens Optional<? extends List> to
            // Optional<List>; the list itself is not copied.
            this.subSchemas = Preconditions.checkNotNull(subSchemas, "subSchemas cannot be null").map(Function.identity());
            return this;
        }

        /**
         * Fields of the struct. Required if field type is STRUCT.
         */
        public Builder subSchemas(@Nonnull List<FoundryFieldSchema> subSchemas) {
            checkNotBuilt();
            // The caller's list is kept as passed in.
            this.subSchemas = Optional.of(Preconditions.checkNotNull(subSchemas, "subSchemas cannot be null"));
            return this;
        }

        @CheckReturnValue
        public FoundryFieldSchema build() {
            checkNotBuilt();
            // The flag is set before the constructor runs. If validateFields throws, this builder
            // still rejects every later call and a new builder is needed.
            _buildInvoked = true;
            // Only null checks run here. The per-type rules, such as the DECIMAL ranges or STRUCT
            // sub schema names, are enforced separately by FoundryFieldSchemas.validate, so
            // build() can return a schema that fails them.
            return new FoundryFieldSchema(
                    type,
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
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
