/*
 * Holds an immutable pair of non-null strings, namespace and name, which Jackson reads through the
 * nested Builder and writes through the annotated getters. Every instance comes from that Builder,
 * either directly or via of(), and the private constructor validates both fields. The hash code is
 * cached lazily, and equals uses the cache to reject mismatches early. Each Builder can build only
 * once.
 */
package com.palantir.foundry.build2.runner.api;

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
@JsonDeserialize(
        builder = RunStatus.Builder.class)
public final class RunStatus {
    private final String namespace;

    private final String name;

    /**
     * Zero means the hash is not yet computed, so a pair whose real hash is zero is simply
     * recomputed on each call.
     */
    private int memoizedHashCode;

    private RunStatus(String namespace, String name) {
        validateFields(namespace, name);
        this.namespace = namespace;
        this.name = name;
    }

    @JsonProperty("namespace")
    @Safe
    public String getNamespace() {
        return namespace;
    }

    @JsonProperty("name")
    @Safe
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof RunStatus && equalTo((RunStatus) other));
    }

    private boolean equalTo(RunStatus other) {
        // Differing values can prove inequality without comparing the strings, but only when both
        // sides have cached a hash; an uncached side falls through to the field comparison.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return namespace.equals(other.namespace)
                && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Standard 31-multiplier combination. For example, if namespace hashes to 97 and name
            // to 98, the result is 31 * (31 * 1 + 97) + 98 = 4066.
            result = 1;
            result = 31 * result + namespace.hashCode();
            result = 31 * result + name.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "RunStatus{"
                + "namespace: " + namespace
                + ", name: " + name
                + "}";
    }

    public static RunStatus of(@Safe String namespace, @Safe String name) {
        return builder()
                .namespace(namespace)
                .name(name)
                .build();
    }

    /**
     * Collects every null field before throwing, so a builder with neither field set reports both
     * names, namespace first, in one exception.
     */
    private static void validateFields(String namespace, String name) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, namespace, "namespace");
        missingFields = addFieldIfMissing(missingFields, name, "name");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created on the first missing field, so when every field is present nothing is
     * allocated and null is returned.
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

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private String namespace;

        @Safe
        private String name;

        /**
         * Set by build; once true, checkNotBuilt makes every further call on this builder throw.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies both fields from an existing instance, and they may then be overridden before
         * build; a null other fails at the getter call.
         */
        public Builder from(RunStatus other) {
            checkNotBuilt();
            namespace(other.getNamespace());
            name(other.getName());
            return this;
        }

        @JsonSetter("namespace")
        public Builder namespace(@Nonnull @Safe String namespace) {
            checkNotBuilt();
            // Null is rejected here, so validateFields in the constructor only catches a field
            // that was never set.
            this.namespace = Preconditions.checkNotNull(namespace, "namespace cannot be null");
            return this;
        }

        @JsonSetter("name")
        public Builder name(@Nonnull @Safe String name) {
            checkNotBuilt();
            this.name = Preconditions.checkNotNull(name, "name cannot be null");
            return this;
        }

        @CheckReturnValue
        public RunStatus build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new RunStatus(namespace,
                    name);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
