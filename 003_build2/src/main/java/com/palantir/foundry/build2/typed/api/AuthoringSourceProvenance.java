/*
 * Immutable pair of an AuthoringLanguage and a StemmaFile, both required. Instances come from
 * Builder, which Jackson also uses for deserialization and which ignores unknown JSON properties.
 * The constructor checks both fields again and reports all missing ones in a single exception. The
 * class is marked Unsafe for logging, so its toString output is flagged as possibly sensitive.
 */
package com.palantir.foundry.build2.typed.api;

import com.palantir.logsafe.Unsafe;

@com.palantir.logsafe.Unsafe
@com.fasterxml.jackson.databind.annotation.JsonDeserialize(
        builder = AuthoringSourceProvenance.Builder.class)
public final class AuthoringSourceProvenance {
    private final AuthoringLanguage language;

    private final StemmaFile file;

    private AuthoringSourceProvenance(AuthoringLanguage language, StemmaFile file) {
        // Reached only through Builder.build(), where unset fields are still null; the builder's
        // setters already reject explicit nulls.
        validateFields(language, file);
        this.language = language;
        this.file = file;
    }

    @com.fasterxml.jackson.annotation.JsonProperty("language")
    public AuthoringLanguage getLanguage() {
        return language;
    }

    @com.fasterxml.jackson.annotation.JsonProperty("file")
    public StemmaFile getFile() {
        return file;
    }

    @Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        return this == other
                || (other instanceof AuthoringSourceProvenance && equalTo((AuthoringSourceProvenance) other));
    }

    /**
     * Caches hashCode, with 0 meaning not yet computed. A hash that genuinely equals 0 is simply
     * recomputed on each call, and threads that race compute and store the same value.
     */
    private int memoizedHashCode;

    private boolean equalTo(AuthoringSourceProvenance other) {
        // Shortcut: when both sides have cached hashes and they differ, the objects cannot be
        // equal. If either hash is still 0, comparison falls through to the fields.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return language.equals(other.language) && file.equals(other.file);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines the two hashes as (31 + language hash) * 31 + file hash.
            int h = 1;
            h = h * 31 + language.hashCode();
            h = h * 31 + file.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "AuthoringSourceProvenance{" + "language: " + language + ", file: " + file + "}";
    }

    public static AuthoringSourceProvenance of(AuthoringLanguage language, StemmaFile file) {
        // Goes through the builder, so a null argument fails at its setter with a message naming
        // that field.
        return builder().language(language).file(file).build();
    }

    private static void validateFields(AuthoringLanguage language, StemmaFile file) {
        // When build() runs on a fresh builder with neither field set, the exception lists both
        // names, language then file.
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, language, "language");
        missingFields = addFieldIfMissing(missingFields, file, "file");
        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    private static java.util.List<String> addFieldIfMissing(
            java.util.List<String> prev, Object fieldValue, String fieldName) {
        // The list is created only on the first missing field, so the normal path allocates
        // nothing; capacity 2 covers both fields.
        java.util.List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new java.util.ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @com.fasterxml.jackson.annotation.JsonIgnoreProperties(
        ignoreUnknown = true
    )
    public static final class Builder {
        private AuthoringLanguage language;

        private StemmaFile file;

        private Builder() {}

        /**
         * Copies both fields from an existing instance; like every setter, it throws once build()
         * has been called.
         */
        public Builder from(AuthoringSourceProvenance other) {
            checkNotBuilt();
            language(other.getLanguage());
            file(other.getFile());
            return this;
        }

        @com.fasterxml.jackson.annotation.JsonSetter("language")
        public Builder language(@javax.annotation.Nonnull AuthoringLanguage language) {
            checkNotBuilt();
            this.language = com.palantir.logsafe.Preconditions.checkNotNull(language, "language cannot be null");
            return this;
        }

        @com.fasterxml.jackson.annotation.JsonSetter("file")
        public Builder file(@javax.annotation.Nonnull StemmaFile file) {
            checkNotBuilt();
            this.file = com.palantir.logsafe.Preconditions.checkNotNull(file, "file cannot be null");
            return this;
        }

        @com.google.errorprone.annotations.CheckReturnValue
        public AuthoringSourceProvenance build() {
            checkNotBuilt();
            // The builder is marked as spent before construction, so even if validation throws,
            // this builder cannot be used for a retry.
            this._buildInvoked = true;
            return new AuthoringSourceProvenance(language, file);
        }

        private void checkNotBuilt() {
            com.palantir.logsafe.Preconditions.checkState(!(this._buildInvoked), "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
