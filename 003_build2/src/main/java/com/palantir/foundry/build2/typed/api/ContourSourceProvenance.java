/*
 * Wraps one required ContourPath as an immutable value, constructed through a single-use Builder
 * that Jackson also uses for deserialization. The setter rejects null, and the constructor rejects
 * a path that was never set. Equality, hashing and text form all forward to the wrapped
 * ContourPath, so its cached hash and quick hash-mismatch check are reused here.
 */
package com.palantir.foundry.build2.typed.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = ContourSourceProvenance.Builder.class)
public final class ContourSourceProvenance {

    /**
     * Non-null after construction. No hash is cached here because ContourPath already caches its
     * own.
     */
    private final ContourPath path;

    private ContourSourceProvenance(ContourPath path) {
        validateFields(path);
        this.path = path;
    }

    @JsonProperty(value = "path")
    public ContourPath getPath() {
        return path;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof ContourSourceProvenance && equalTo((ContourSourceProvenance) other));
    }

    private boolean equalTo(ContourSourceProvenance other) {
        // Delegates to ContourPath.equals, which compares both resource identifiers after its
        // cached-hash shortcut.
        return path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        // Nests ContourPath's own text, giving ContourSourceProvenance{path:
        // ContourPath{analysisRid: ..., refRid: ...}}.
        return "ContourSourceProvenance{" + "path: " + path + "}";
    }

    public static ContourSourceProvenance of(ContourPath path) {
        return builder()
                .path(path)
                .build();
    }

    private static void validateFields(
            ContourPath path) {
        List<String> missingFields = null;
        // When the builder never received a path, this adds "path" and the check below throws.
        missingFields = addFieldIfMissing(missingFields, path, "path");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns a new builder for {@link ContourSourceProvenance}.
     */
    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private ContourPath path;

        /**
         * Becomes true on the first build call and stays so. Any later setter, from or build call
         * then fails its state check.
         */
        boolean _buildInvoked;

        private Builder() {
        }

        public Builder from(ContourSourceProvenance other) {
            checkNotBuilt();
            // Stores the same ContourPath object the other instance holds rather than a copy. It
            // has only final fields and no setters, so sharing it cannot change either instance.
            path(other.getPath());
            return this;
        }

        @JsonSetter(value = "path")
        public Builder path(@Nonnull ContourPath path) {
            checkNotBuilt();
            this.path = Preconditions.checkNotNull(path, "path cannot be null");
            return this;
        }

        @CheckReturnValue
        public ContourSourceProvenance build() {
            checkNotBuilt();
            // Set before the constructor validates, so a failed build cannot be retried on this
            // builder.
            _buildInvoked = true;
            return new ContourSourceProvenance(path);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
