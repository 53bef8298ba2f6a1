/*
 * Holds one field's schema as a value object: a required FoundryFieldType plus an optional name,
 * nullability, user-defined type class, precision and scale, a metadata map, and nested schemas
 * for array elements, map keys and values, and sub-schemas, so schemas form a tree. Instances are
 * made only through Builder, either by hand or by Jackson, which deserializes through the builder.
 * build() passes every field to the private constructor, which rejects nulls in validateFields
 * before storing anything. Getters drive serialization, and empty optionals are left out of the
 * JSON. equals and hashCode cover every field and recurse into nested schemas.
 */
package com.palantir.foundry.schemas.api.types;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Function;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(
        builder = FoundryFieldSchema.Builder.class)
public final class FoundryFieldSchema {
    /**
     * Required; this is the only field whose builder default is null, so a builder that never
     * receives a type fails in build().
     */
    private final FoundryFieldType type;

    private final Optional<String> name;

    private final Optional<Boolean> nullable;

    private final Optional<String> userDefinedTypeClass;

    /**
     * Never null; since the constructor copies into a LinkedHashMap, iteration follows the order
     * in which the builder's map received its keys.
     */
    private final Map<String, Object> customMetadata;

    private final Optional<FoundryFieldSchema> arraySubtype;

    private final OptionalInt precision;

    private final OptionalInt scale;

    private final Optional<FoundryFieldSchema> mapKeyType;

    private final Optional<FoundryFieldSchema> mapValueType;

    /**
     * Holds the same list object the builder received; neither the builder nor the constructor
     * copies it.
     */
    private final Optional<List<FoundryFieldSchema>> subSchemas;

    /**
     * Cache for hashCode(); 0 means not yet computed, so a schema whose real hash is 0 recomputes
     * it on every call. The field is not volatile, so a thread may not see another thread's write
     * and may compute the same value again.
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
        // Runs before any field is assigned, so a null argument throws
        // SafeIllegalArgumentException and no partly filled object is returned.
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
        // The map passed in is copied, then wrapped. The view blocks writes made through
        // getCustomMetadata and does not reflect later changes to the map passed in.
        this.customMetadata = Collections.unmodifiableMap(new LinkedHashMap<>(customMetadata));
        this.arraySubtype = arraySubtype;
        this.precision = precision;
        this.scale = scale;
        this.mapKeyType = mapKeyType;
        this.mapValueType = mapValueType;
        this.subSchemas = subSchemas;
    }

    @JsonProperty(value = "type")
    public FoundryFieldType getType() {
        return type;
    }

    /**
     * NON_ABSENT drops the property from output when the Optional is empty, so a schema with no
     * name serializes without a name key; the other optional getters behave the same way.
     */
    @JsonProperty(value = "name")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<String> getName() {
        return name;
    }

    @JsonProperty(value = "nullable")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<Boolean> getNullable() {
        return nullable;
    }

    @JsonProperty(value = "userDefinedTypeClass")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<String> getUserDefinedTypeClass() {
        return userDefinedTypeClass;
    }

    /**
     * This getter has no NON_ABSENT filter, so customMetadata is written to JSON even when it is
     * empty.
     */
    @JsonProperty(value = "customMetadata")
    public Map<String, Object> getCustomMetadata() {
        return customMetadata;
    }

    @JsonProperty(value = "arraySubtype")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<FoundryFieldSchema> getArraySubtype() {
        return arraySubtype;
    }

    @JsonProperty(value = "precision")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public OptionalInt getPrecision() {
        return precision;
    }

    @JsonProperty(value = "scale")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public OptionalInt getScale() {
        return scale;
    }

    @JsonProperty(value = "mapKeyType")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<FoundryFieldSchema> getMapKeyType() {
        return mapKeyType;
    }

    @JsonProperty(value = "mapValueType")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<FoundryFieldSchema> getMapValueType() {
        return mapValueType;
    }

    @JsonProperty(value = "subSchemas")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<List<FoundryFieldSchema>> getSubSchemas() {
        return subSchemas;
    }

    @Override
    public boolean equals(Object other) {
        // The instanceof test also returns false for null, so equals(null) is false without a
        // separate check.
        return this == other
                || (other instanceof FoundryFieldSchema && equalTo((FoundryFieldSchema) other));
    }

    private boolean equalTo(FoundryFieldSchema other) {
        // Fields are compared in declaration order, stopping at the first difference; nested
        // schemas are compared recursively through Optional.equals, so two trees are equal only if
        // every node matches.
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
        // The cache is read once into a local so that the zero check and the return use the same
        // value.
        int result = memoizedHashCode;
        if (result == 0) {
            // Hashes exactly the fields that equalTo compares, so equal schemas always get equal
            // hashes.
            result =
                    Objects.hash(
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
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // The Optional wrappers are printed as they are, so an unset name shows as Optional.empty
        // and a set one as Optional[...]; precision shows as OptionalInt.empty or OptionalInt[n].
        return "FoundryFieldSchema{"
                + "type: "
                + type
                + ", "
                + "name: "
                + name
                + ", "
                + "nullable: "
                + nullable
                + ", "
                + "userDefinedTypeClass: "
                + userDefinedTypeClass
                + ", "
                + "customMetadata: "
                + customMetadata
                + ", "
                + "arraySubtype: "
                + arraySubtype
                + ", "
                + "precision: "
                + precision
                + ", "
                + "scale: "
                + scale
                + ", "
                + "mapKeyType: "
                + mapKeyType
                + ", "
                + "mapValueType: "
                + mapValueType
                + ", "
                + "subSchemas: "
                + subSchemas
                + '}';
    }

    /**
     * Checks all eleven arguments before throwing, so one exception names every null field rather
     * than only the first. Through the builder only type can be null, because every other builder
     * field starts non-null and its setters reject null. For example, builder().name("id").build()
     * throws with missingFields [type].
     */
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
        // The list stays null until a missing field is found, so a valid schema allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, name, "name");
        missingFields = addFieldIfMissing(missingFields, nullable, "nullable");
        missingFields = addFieldIfMissing(missingFields, userDefinedTypeClass, "userDefinedTypeClass");
        missingFields = addFieldIfMissing(missingFields, customMetadata, "customMetadata");
        missingFields = addFieldIfMissing(missingFields, arraySubtype, "arraySubtype");
        missingFields = addFieldIfMissing(missingFields, precision, "precision");
        missingFields = addFieldIfMissing(missingFields, scale, "scale");
        missingFields = addFieldIfMissing(missingFields, mapKeyType, "mapKeyType");
        missingFields = addFieldIfMissing(missingFields, mapValueType, "mapValueType");
        missingFields = addFieldIfMissing(missingFields, subSchemas, "subSchemas");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present. On the first null it creates the list with
     * room for all 11 fields, so later additions never resize it.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(11);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * The only way for callers to get a Builder, since Builder's constructor is private.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * With ignoreUnknown, JSON may carry properties this class does not define without making
     * deserialization fail.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts null, unlike the other fields, so type() must be called before build().
         */
        private FoundryFieldType type;

        private Optional<String> name = Optional.empty();

        private Optional<Boolean> nullable = Optional.empty();

        private Optional<String> userDefinedTypeClass = Optional.empty();

        /**
         * Owned by this builder and changed in place by the customMetadata methods; build() hands
         * it to the constructor, which copies it.
         */
        private Map<String, Object> customMetadata = new LinkedHashMap<>();

        private Optional<FoundryFieldSchema> arraySubtype = Optional.empty();

        private OptionalInt precision = OptionalInt.empty();

        private OptionalInt scale = OptionalInt.empty();

        private Optional<FoundryFieldSchema> mapKeyType = Optional.empty();

        private Optional<FoundryFieldSchema> mapValueType = Optional.empty();

        private Optional<List<FoundryFieldSchema>> subSchemas = Optional.empty();

        private Builder() {}

        /**
         * Overwrites every field of this builder with other's values. customMetadata is replaced
         * rather than merged, because the map setter clears first. Nested schemas and the
         * subSchemas list are shared with other, not deep-copied.
         */
        public Builder from(FoundryFieldSchema other) {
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
         * This setter has no nulls = SKIP, so a JSON null for type reaches checkNotNull and fails.
         * The optional properties below skip JSON nulls and keep their empty defaults.
         */
        @JsonSetter(
                value = "type")
        public Builder type(@Nonnull FoundryFieldType type) {
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        @JsonSetter(
                value = "name",
                nulls = Nulls.SKIP)
        public Builder name(@Nonnull Optional<String> name) {
            this.name = Preconditions.checkNotNull(name, "name cannot be null");
            return this;
        }

        /**
         * Overload that wraps a present value; passing null fails rather than producing an empty
         * Optional.
         */
        public Builder name(@Nonnull String name) {
            this.name = Optional.of(Preconditions.checkNotNull(name, "name cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "nullable",
                nulls = Nulls.SKIP)
        public Builder nullable(@Nonnull Optional<Boolean> nullable) {
            this.nullable = Preconditions.checkNotNull(nullable, "nullable cannot be null");
            return this;
        }

        /**
         * A primitive boolean cannot be null, so it is boxed into Optional.of without a check.
         */
        public Builder nullable(boolean nullable) {
            this.nullable = Optional.of(nullable);
            return this;
        }

        @JsonSetter(
                value = "userDefinedTypeClass",
                nulls = Nulls.SKIP)
        public Builder userDefinedTypeClass(@Nonnull Optional<String> userDefinedTypeClass) {
            this.userDefinedTypeClass = Preconditions.checkNotNull(userDefinedTypeClass, "userDefinedTypeClass cannot be null");
            return this;
        }

        public Builder userDefinedTypeClass(@Nonnull String userDefinedTypeClass) {
            this.userDefinedTypeClass =
                    Optional.of(Preconditions.checkNotNull(userDefinedTypeClass, "userDefinedTypeClass cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "customMetadata",
                nulls = Nulls.SKIP)
        public Builder customMetadata(@Nonnull Map<String, Object> customMetadata) {
            // Clearing first makes this call a replace, so keys set earlier are dropped;
            // putAllCustomMetadata merges instead.
            this.customMetadata.clear();
            this.customMetadata.putAll(Preconditions.checkNotNull(customMetadata, "customMetadata cannot be null"));
            return this;
        }

        /**
         * Merges into the existing entries; on a duplicate key the incoming value wins.
         */
        public Builder putAllCustomMetadata(@Nonnull Map<String, Object> customMetadata) {
            this.customMetadata.putAll(Preconditions.checkNotNull(customMetadata, "customMetadata cannot be null"));
            return this;
        }

        /**
         * Adds one entry or overwrites it; neither key nor value is null-checked here.
         */
        public Builder customMetadata(String key, Object value) {
            this.customMetadata.put(key, value);
            return this;
        }

        @JsonSetter(
                value = "arraySubtype",
                nulls = Nulls.SKIP)
        public Builder arraySubtype(@Nonnull Optional<FoundryFieldSchema> arraySubtype) {
            this.arraySubtype = Preconditions.checkNotNull(arraySubtype, "arraySubtype cannot be null");
            return this;
        }

        public Builder arraySubtype(@Nonnull FoundryFieldSchema arraySubtype) {
            this.arraySubtype =
                    Optional.of(Preconditions.checkNotNull(arraySubtype, "arraySubtype cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "precision",
                nulls = Nulls.SKIP)
        public Builder precision(@Nonnull OptionalInt precision) {
            this.precision = Preconditions.checkNotNull(precision, "precision cannot be null");
            return this;
        }

        public Builder precision(int precision) {
            this.precision = OptionalInt.of(precision);
            return this;
        }

        @JsonSetter(
                value = "scale",
                nulls = Nulls.SKIP)
        public Builder scale(@Nonnull OptionalInt scale) {
            this.scale = Preconditions.checkNotNull(scale, "scale cannot be null");
            return this;
        }

        public Builder scale(int scale) {
            this.scale = OptionalInt.of(scale);
            return this;
        }

        @JsonSetter(
                value = "mapKeyType",
                nulls = Nulls.SKIP)
        public Builder mapKeyType(@Nonnull Optional<FoundryFieldSchema> mapKeyType) {
            this.mapKeyType = Preconditions.checkNotNull(mapKeyType, "mapKeyType cannot be null");
            return this;
        }

        public Builder mapKeyType(@Nonnull FoundryFieldSchema mapKeyType) {
            this.mapKeyType =
                    Optional.of(Preconditions.checkNotNull(mapKeyType, "mapKeyType cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "mapValueType",
                nulls = Nulls.SKIP)
        public Builder mapValueType(@Nonnull Optional<FoundryFieldSchema> mapValueType) {
            this.mapValueType = Preconditions.checkNotNull(mapValueType, "mapValueType cannot be null");
            return this;
        }

        public Builder mapValueType(@Nonnull FoundryFieldSchema mapValueType) {
            this.mapValueType =
                    Optional.of(Preconditions.checkNotNull(mapValueType, "mapValueType cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "subSchemas",
                nulls = Nulls.SKIP)
        public Builder subSchemas(@Nonnull Optional<? extends List<FoundryFieldSchema>> subSchemas) {
            // map(Function.identity()) turns Optional<? extends List<...>> into
            // Optional<List<...>> without an unchecked cast, and an empty input stays empty.
            this.subSchemas =
                    Preconditions.checkNotNull(subSchemas, "subSchemas cannot be null")
                            .map(Function.identity());
            return this;
        }

        /**
         * The list is kept by reference, so later changes to it are visible in any schema built
         * from this builder.
         */
        public Builder subSchemas(@Nonnull List<FoundryFieldSchema> subSchemas) {
            this.subSchemas =
                    Optional.of(Preconditions.checkNotNull(subSchemas, "subSchemas cannot be null"));
            return this;
        }

        /**
         * May be called more than once. Each result holds a copy of this builder's current
         * customMetadata map.
         */
        public FoundryFieldSchema build() {
            // Validation runs again on each call, so a builder with no type fails here with
            // SafeIllegalArgumentException.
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
    }
}
