/*
 * Immutable value holding one required StemmaFile, created only through the nested Builder, which
 * Jackson also uses to read JSON. A setter rejects null at once. The private constructor then
 * checks that the field was set at all, so an empty builder or a JSON object without "file" fails
 * at build time. Equality, hash code and text form all forward to the wrapped file.
 */
package com.palantir.foundry.build2.typed.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = ContainerSourceProvenance.Builder.class)
public final class ContainerSourceProvenance {

    /**
     * Never null once an instance exists, because the constructor's validation throws before this
     * is assigned.
     */
    private final StemmaFile file;

    private ContainerSourceProvenance(StemmaFile file) {
        validateFields(file);
        this.file = file;
    }

    @JsonProperty(value = "file")
    public StemmaFile getFile() {
        return file;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The identity check comes first. instanceof is false for null, so equals(null) returns
        // false without touching file.
        return this == other || (other instanceof ContainerSourceProvenance && equalTo((ContainerSourceProvenance) other));
    }

    private boolean equalTo(ContainerSourceProvenance other) {
        return file.equals(other.file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        // Inserts the file's own toString output as it is, without quoting or escaping.
        return "ContainerSourceProvenance{" + "file: " + file + "}";
    }

    public static ContainerSourceProvenance of(StemmaFile file) {
        // Goes through the builder, so a null argument fails at the setter's null check before
        // validateFields is reached.
        return builder()
                .file(file)
                .build();
    }

    private static void validateFields(
            StemmaFile file) {
        // The list stays null while no field is missing, so the normal path allocates nothing. A
        // non-null list means at least one name was added.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, file, "file");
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
     * Returns a new builder for {@link ContainerSourceProvenance}.
     */
    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private StemmaFile file;

        /**
         * Set by build before the constructor runs, so even a build that throws leaves this
         * builder unusable. Every setter, from and build checks it first.
         */
        boolean _buildInvoked;

        private Builder() {
        }

        public Builder from(ContainerSourceProvenance other) {
            checkNotBuilt();
            // Copies through the public setter, so the not-built and non-null checks still apply.
            // Later setter calls overwrite the copied value.
            file(other.getFile());
            return this;
        }

        @JsonSetter(value = "file")
        public Builder file(@Nonnull StemmaFile file) {
            checkNotBuilt();
            this.file = Preconditions.checkNotNull(file, "file cannot be null");
            return this;
        }

        @CheckReturnValue
        public ContainerSourceProvenance build() {
            checkNotBuilt();
            // Unknown JSON properties never reach this point, because the class-level
            // ignoreUnknown drops them before build is called.
            _buildInvoked = true;
            return new ContainerSourceProvenance(file);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
