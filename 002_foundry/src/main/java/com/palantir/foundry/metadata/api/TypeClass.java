/*
 * Immutable description of a type by kind and name, with an optional Version and an optional
 * free-form metadata object, assembled through the nested Builder that Jackson also uses to read
 * it from JSON. Builder setters reject null and stop working once build() has run. The private
 * constructor then reports every field still null in a single exception. Equality compares all
 * four fields, short-circuited by hash codes that each instance caches on first use.
 */
package com.palantir.foundry.metadata.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = TypeClass.Builder.class)
@Unsafe
public final class TypeClass {
    private final String kind;

    private final String name;

    private final Optional<Version> version;

    private final Optional<Object> additionalMetadata;

    /**
     * Zero means not yet computed; hashCode() fills it in lazily and equalTo() reads it as a quick
     * inequality test.
     */
    private int memoizedHashCode;

    private TypeClass(
            String kind,
            String name,
            Optional<Version> version,
            Optional<Object> additionalMetadata) {
        validateFields(kind, name, version, additionalMetadata);
        this.kind = kind;
        this.name = name;
        this.version = version;
        this.additionalMetadata = additionalMetadata;
    }

    @JsonProperty("kind")
    @Unsafe
    public String getKind() {
        return kind;
    }

    @JsonProperty("name")
    @Unsafe
    public String getName() {
        return name;
    }

    @JsonProperty("version")
    public Optional<Version> getVersion() {
        return version;
    }

    @JsonProperty("additionalMetadata")
    @Unsafe
    public Optional<Object> getAdditionalMetadata() {
        return additionalMetadata;
    }

    @Override
    @SuppressWarnings({"CyclomaticComplexity", "NPathComplexity"})
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof TypeClass && equalTo((TypeClass) other));
    }

    @SuppressWarnings("ShortCircuitBoolean")
    private boolean equalTo(TypeClass other) {
        // When both sides have cached hashes and they differ, the objects cannot be equal, so the
        // field comparison is skipped.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // version compares through Version.equals, and additionalMetadata through the equals of
        // whatever object it wraps, so equality of the metadata depends on that object's own
        // equals.
        return kind.equals(other.kind)
                && name.equals(other.name)
                && version.equals(other.version)
                && additionalMetadata.equals(other.additionalMetadata);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // For example, with version and additionalMetadata both empty, each contributes 0, so
            // the result is 31 * 31 * (31 * (31 + kind.hashCode()) + name.hashCode()).
            int hash = 1;
            hash = 31 * hash + kind.hashCode();
            hash = 31 * hash + name.hashCode();
            hash = 31 * hash + version.hashCode();
            hash = 31 * hash + additionalMetadata.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "TypeClass{"
                + "kind: " + kind
                + ", name: " + name
                + ", version: " + version
                + ", additionalMetadata: " + additionalMetadata
                + "}";
    }

    @SuppressWarnings({"CyclomaticComplexity", "NPathComplexity"})
    private static void validateFields(
            String kind,
            String name,
            Optional<Version> version,
            Optional<Object> additionalMetadata) {
        // Created lazily and stays null when all four fields are set. A Builder given only kind
        // fails here naming [name]; version and additionalMetadata start empty in the Builder, so
        // that path never reports them.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, kind, "kind");
        missingFields = addFieldIfMissing(missingFields, name, "name");
        missingFields = addFieldIfMissing(missingFields, version, "version");
        missingFields = addFieldIfMissing(missingFields, additionalMetadata, "additionalMetadata");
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
                missingFields = new ArrayList<>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Use the builder to make sure all fields are set.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Unsafe
        private String kind;

        @Unsafe
        private String name;

        /**
         * Empty by default, so version may be left out of both the builder calls and the JSON.
         */
        private Optional<Version> version = Optional.empty();

        private Optional<@Unsafe Object> additionalMetadata = Optional.empty();

        /**
         * Set by build(); afterwards every setter and build() itself fail through checkNotBuilt.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Routes through the setters, so copying an instance keeps the null checks and the
         * one-shot rule.
         */
        public Builder from(TypeClass other) {
            checkNotBuilt();
            kind(other.getKind());
            name(other.getName());
            version(other.getVersion());
            additionalMetadata(other.getAdditionalMetadata());
            return this;
        }

        @JsonSetter("kind")
        public Builder kind(@Nonnull @Unsafe String kind) {
            checkNotBuilt();
            this.kind = Preconditions.checkNotNull(kind, "kind cannot be null");
            return this;
        }

        @JsonSetter("name")
        public Builder name(@Nonnull @Unsafe String name) {
            checkNotBuilt();
            this.name = Preconditions.checkNotNull(name, "name cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP keeps the empty default when the JSON holds "version": null, instead of
         * passing null to a setter that would reject it.
         */
        @JsonSetter(value = "version", nulls = Nulls.SKIP)
        public Builder version(@Nonnull Optional<Version> version) {
            checkNotBuilt();
            this.version = Preconditions.checkNotNull(version, "version cannot be null");
            return this;
        }

        public Builder version(@Nonnull Version version) {
            checkNotBuilt();
            this.version = Optional.of(Preconditions.checkNotNull(version, "version cannot be null"));
            return this;
        }

        @JsonSetter(value = "additionalMetadata", nulls = Nulls.SKIP)
        public Builder additionalMetadata(@Nonnull Optional<? extends @Unsafe Object> additionalMetadata) {
            checkNotBuilt();
            // map(Function.identity()) turns the Optional<? extends Object> argument into an
            // Optional<Object> without an unchecked cast; an empty argument stays empty.
            this.additionalMetadata = Preconditions.checkNotNull(additionalMetadata, "additionalMetadata cannot be null").map(Function.identity());
            return this;
        }

        /**
         * Wraps a present value; to clear the field, pass Optional.empty() to the other overload.
         */
        public Builder additionalMetadata(@Nonnull @Unsafe Object additionalMetadata) {
            checkNotBuilt();
            this.additionalMetadata = Optional.of(Preconditions.checkNotNull(additionalMetadata, "additionalMetadata cannot be null"));
            return this;
        }

        @CheckReturnValue
        public TypeClass build() {
            checkNotBuilt();
            // Marked before construction, so a build() whose constructor throws still leaves this
            // Builder unusable.
            _buildInvoked = true;
            return new TypeClass(kind, name, version, additionalMetadata);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
