/*
 * Holds an immutable pair of a ResourceIdentifier and a display-name string, both required, and
 * maps it to and from JSON through Jackson. Instances come from three routes: the staged builder
 * (rid, then displayName, then build), the of shortcut that walks that same chain, or Jackson
 * deserializing through DefaultBuilder. The private constructor rejects null in either field with
 * one exception that names all missing fields. equals and hashCode use both fields, and the hash
 * is cached in the instance after first use.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = ResourceMigrationPreview.DefaultBuilder.class)
@Unsafe
public final class ResourceMigrationPreview {
    private final ResourceIdentifier rid;

    private final String displayName;

    /**
     * 0 means not yet computed, so an object whose real hash is 0 recomputes it on each call.
     */
    private int memoizedHashCode;

    private ResourceMigrationPreview(ResourceIdentifier rid, String displayName) {
        validateFields(rid, displayName);
        this.rid = rid;
        this.displayName = displayName;
    }

    @Unsafe
    @JsonProperty("rid")
    public ResourceIdentifier getRid() {
        return rid;
    }

    @Unsafe
    @JsonProperty("displayName")
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ResourceMigrationPreview && equalTo((ResourceMigrationPreview) other));
    }

    private boolean equalTo(ResourceMigrationPreview other) {
        // Two cached, nonzero, differing hashes prove inequality without comparing the fields.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return rid.equals(other.rid)
                && displayName.equals(other.displayName);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // With rid hash r and displayName hash d the result is 31*(31 + r) + d, wrapping on
            // int overflow.
            int hash = 1;
            hash = 31 * hash + rid.hashCode();
            hash = 31 * hash + displayName.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @Override
    public String toString() {
        return "ResourceMigrationPreview{"
                + "rid: " + rid
                + ", displayName: " + displayName
                + "}";
    }

    /**
     * A null argument throws from the setter's null check before build is reached.
     */
    public static ResourceMigrationPreview of(@Unsafe ResourceIdentifier rid, @Unsafe String displayName) {
        return builder()
                .rid(rid)
                .displayName(displayName)
                .build();
    }

    /**
     * Through the staged API both fields are always set. A null arrives here when a JSON document
     * omits a property, so a document with only rid fails with missingFields [displayName].
     */
    private static void validateFields(ResourceIdentifier rid, String displayName) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, rid, "rid");
        missingFields = addFieldIfMissing(missingFields, displayName, "displayName");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list, sized for the two fields, only on the first null, so a valid object
     * allocates none.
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

    public static RidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface RidStageBuilder {
        DisplayNameStageBuilder rid(@Nonnull @Unsafe ResourceIdentifier rid);

        Builder from(ResourceMigrationPreview instance);
    }

    public interface DisplayNameStageBuilder {
        Completed_StageBuilder displayName(@Nonnull @Unsafe String displayName);
    }

    /**
     * build() is the only member of the last stage because both fields are required.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        ResourceMigrationPreview build();
    }

    public interface Builder extends RidStageBuilder, DisplayNameStageBuilder, Completed_StageBuilder {
        @Override
        Builder rid(@Nonnull @Unsafe ResourceIdentifier rid);

        @Override
        Builder from(ResourceMigrationPreview instance);

        @Override
        Builder displayName(@Nonnull @Unsafe String displayName);

        @Override
        @CheckReturnValue
        ResourceMigrationPreview build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        @Unsafe
        private ResourceIdentifier rid;

        @Unsafe
        private String displayName;

        /**
         * Set by the first build() even when the constructor then throws, after which any later
         * setter, from, or build call fails in checkNotBuilt.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {
        }

        @Override
        public Builder from(ResourceMigrationPreview instance) {
            checkNotBuilt();
            rid(instance.getRid());
            displayName(instance.getDisplayName());
            return this;
        }

        @JsonSetter("rid")
        @Override
        public Builder rid(@Nonnull @Unsafe ResourceIdentifier rid) {
            checkNotBuilt();
            this.rid = Preconditions.checkNotNull(rid, "rid cannot be null");
            return this;
        }

        @JsonSetter("displayName")
        @Override
        public Builder displayName(@Nonnull @Unsafe String displayName) {
            checkNotBuilt();
            // Only null is rejected, so an empty string is accepted.
            this.displayName = Preconditions.checkNotNull(displayName, "displayName cannot be null");
            return this;
        }

        @CheckReturnValue
        @Override
        public ResourceMigrationPreview build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new ResourceMigrationPreview(rid, displayName);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
