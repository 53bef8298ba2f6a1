/*
 * Describes one property of an object, its id and its base type, as an immutable value exchanged
 * as JSON under the keys propertyId and propertyBaseType. A staged builder requires propertyId and
 * then propertyBaseType before build, or from to copy an existing instance, and each builder
 * produces at most one result. Setters reject nulls, and the constructor rejects unset fields
 * together. The hash is cached after the first call and also serves equals as a quick inequality
 * test.
 */
package com.palantir.foundry.templates.mappingconstraints.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = ObjectProperty.DefaultBuilder.class)
public final class ObjectProperty {
    private final String propertyId;
    private final String propertyBaseType;
    /**
     * Zero means not yet computed; a property whose true hash is 0 is recomputed on each call but
     * still gives the right value.
     */
    private int memoizedHashCode;

    /**
     * Private, so every instance comes through build, and both fields are validated before either
     * is assigned.
     */
    private ObjectProperty(String propertyId, String propertyBaseType) {
        validateFields(propertyId, propertyBaseType);
        this.propertyId = propertyId;
        this.propertyBaseType = propertyBaseType;
    }

    /** The id of the property in the object. */
    @JsonProperty("propertyId")
    @Unsafe
    public String getPropertyId() {
        return propertyId;
    }

    /** The baseType of a property as defined on an object. */
    @JsonProperty("propertyBaseType")
    @Unsafe
    public String getPropertyBaseType() {
        return propertyBaseType;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof ObjectProperty && equalTo((ObjectProperty) other);
    }

    private boolean equalTo(ObjectProperty other) {
        // Cached hashes are trusted only when both are nonzero; any other case falls back to
        // comparing both strings.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return propertyId.equals(other.propertyId) && propertyBaseType.equals(other.propertyBaseType);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // For example, propertyId "a" (hash 97) and propertyBaseType "b" (hash 98) give 31 *
            // (31 * 1 + 97) + 98 = 4066.
            int hash = 1;
            hash = 31 * hash + propertyId.hashCode();
            hash = 31 * hash + propertyBaseType.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "ObjectProperty{propertyId: " + propertyId + ", propertyBaseType: " + propertyBaseType + "}";
    }

    /**
     * Runs both stages in order; a null argument fails in its setter before build.
     */
    public static ObjectProperty of(@Unsafe String propertyId, @Unsafe String propertyBaseType) {
        return builder().propertyId(propertyId).propertyBaseType(propertyBaseType).build();
    }

    /**
     * Checks both fields before throwing, so one error can name both propertyId and
     * propertyBaseType.
     */
    private static void validateFields(String propertyId, String propertyBaseType) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, propertyId, "propertyId");
        missingFields = addFieldIfMissing(missingFields, propertyBaseType, "propertyBaseType");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    new Arg[]{SafeArg.of("missingFields", missingFields)});
        }
    }

    /**
     * Allocates the list only on the first missing field, with capacity 2 for the two fields, and
     * otherwise passes prev through.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static PropertyIdStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Entry stage: callers must give propertyId, or copy with from, before any other step is
     * visible.
     */
    public interface PropertyIdStageBuilder {
        PropertyBaseTypeStageBuilder propertyId(@Nonnull @Unsafe String value);

        Builder from(ObjectProperty value);
    }

    public interface PropertyBaseTypeStageBuilder {
        Completed_StageBuilder propertyBaseType(@Nonnull @Unsafe String value);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        ObjectProperty build();
    }

    public interface Builder extends PropertyIdStageBuilder, PropertyBaseTypeStageBuilder, Completed_StageBuilder {
        @CheckReturnValue
        @Override
        ObjectProperty build();

        @Override
        Builder propertyId(@Nonnull @Unsafe String propertyId);

        @Override
        Builder propertyBaseType(@Nonnull @Unsafe String propertyBaseType);

        @Override
        Builder from(ObjectProperty value);
    }

    /**
     * Unknown JSON keys are ignored; an absent key leaves its field null for the constructor's
     * check, while an explicit null fails in the setter.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        @Unsafe
        private String propertyId;

        @Unsafe
        private String propertyBaseType;

        private DefaultBuilder() {}

        @Override
        public Builder from(ObjectProperty value) {
            // Checked before copying, so a used builder fails before any field changes; the copy
            // then goes through both setters and their null checks.
            checkNotBuilt();
            propertyId(value.getPropertyId());
            propertyBaseType(value.getPropertyBaseType());
            return this;
        }

        @Override
        @JsonSetter(value = "propertyId")
        public Builder propertyId(@Nonnull @Unsafe String propertyId) {
            checkNotBuilt();
            this.propertyId = Preconditions.checkNotNull(propertyId, "propertyId cannot be null");
            return this;
        }

        @Override
        @JsonSetter(value = "propertyBaseType")
        public Builder propertyBaseType(@Nonnull @Unsafe String propertyBaseType) {
            checkNotBuilt();
            this.propertyBaseType = Preconditions.checkNotNull(propertyBaseType, "propertyBaseType cannot be null");
            return this;
        }

        @CheckReturnValue
        @Override
        public ObjectProperty build() {
            checkNotBuilt();
            // Set before constructing, so a failed validation still uses up the builder.
            _buildInvoked = true;
            return new ObjectProperty(propertyId, propertyBaseType);
        }

        /**
         * False until build runs; checkNotBuilt reads it at the start of every setter, from and
         * build.
         */
        boolean _buildInvoked;

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
