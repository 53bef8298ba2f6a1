/*
 * Holds an immutable request value carrying one job resource identifier, created through a
 * single-use builder that Jackson also deserializes into. The builder's identifier starts as null.
 * build() passes it to the private constructor, which throws if it was never set. Equality and
 * hash go straight to the identifier, with no caching.
 */
package com.palantir.foundry.build2.manager.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = CanRerunJobWithDebugInput.Builder.class)
public final class CanRerunJobWithDebugInput {
    /**
     * Non-null in every constructed instance, because the constructor rejects null before
     * assigning.
     */
    private final ResourceIdentifier jobRid;

    private CanRerunJobWithDebugInput(ResourceIdentifier jobRid) {
        validateFields(jobRid);

        this.jobRid = jobRid;
    }

    @JsonProperty("jobRid")
    @Safe
    public ResourceIdentifier getJobRid() {
        return jobRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof CanRerunJobWithDebugInput && equalTo((CanRerunJobWithDebugInput) other));
    }

    private boolean equalTo(CanRerunJobWithDebugInput other) {

        // There is no cached-hash shortcut here; comparison goes straight to the identifier's own
        // equals.
        return jobRid.equals(other.jobRid);
    }

    @Override
    public int hashCode() {
        return jobRid.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        // Marked @Safe, so under the logsafe convention the rendered identifier counts as
        // loggable.
        return "CanRerunJobWithDebugInput{"
                + "jobRid: " + jobRid
                + "}";
    }

    public static CanRerunJobWithDebugInput of(@Safe ResourceIdentifier jobRid) {
        // A null argument fails the builder setter's not-null check before build() is reached.
        return builder().jobRid(jobRid).build();
    }

    /**
     * Throws SafeIllegalArgumentException with missingFields ["jobRid"] when the builder's
     * identifier is still null, as with builder().build().
     */
    private static void validateFields(ResourceIdentifier jobRid) {
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");

        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns null when the value is present and otherwise a list holding the field name.
     */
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

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;

        /**
         * Left null until set, which is how build() detects a missing identifier.
         */
        @Safe
        private ResourceIdentifier jobRid;

        private Builder() {}

        public Builder from(CanRerunJobWithDebugInput other) {
            checkNotBuilt();
            // Copies the other instance's identifier through the same null-checking setter.
            jobRid(other.getJobRid());
            return this;
        }

        @JsonSetter(value = "jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            // Without null skipping, a JSON null reaches this method and fails the not-null check.
            // A second call overwrites the first value.
            checkNotBuilt();
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public CanRerunJobWithDebugInput build() {
            checkNotBuilt();
            // Set before construction, so a build that fails for a missing jobRid still leaves the
            // builder unusable.
            _buildInvoked = true;
            return new CanRerunJobWithDebugInput(jobRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
