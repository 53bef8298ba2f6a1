/*
 * Immutable wrapper around one required session ResourceIdentifier. Instances come from Builder,
 * which Jackson also uses when deserializing and which ignores unknown JSON properties. equals and
 * hashCode delegate directly to the identifier without caching. Both the class and toString are
 * marked Safe, so the identifier may appear in logs.
 */
package com.palantir.foundry.build2.typed.api;

@com.palantir.logsafe.Safe
@com.fasterxml.jackson.databind.annotation.JsonDeserialize(
        builder = BlacksmithSourceProvenance.Builder.class)
public final class BlacksmithSourceProvenance {
    private final com.palantir.ri.ResourceIdentifier sessionRid;

    private BlacksmithSourceProvenance(com.palantir.ri.ResourceIdentifier sessionRid) {
        // Reached only from Builder.build(), where sessionRid is still null if its setter was
        // never called.
        validateFields(sessionRid);
        this.sessionRid = sessionRid;
    }

    @com.fasterxml.jackson.annotation.JsonProperty("sessionRid")
    @com.palantir.logsafe.Safe
    public com.palantir.ri.ResourceIdentifier getSessionRid() {
        return sessionRid;
    }

    @Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        return this == other
                || (other instanceof BlacksmithSourceProvenance && equalTo((BlacksmithSourceProvenance) other));
    }

    private boolean equalTo(BlacksmithSourceProvenance other) {
        return sessionRid.equals(other.sessionRid);
    }

    @Override
    public int hashCode() {
        return sessionRid.hashCode();
    }

    @Override
    @com.palantir.logsafe.Safe
    public String toString() {
        return "BlacksmithSourceProvenance{" + "sessionRid: " + sessionRid + "}";
    }

    public static BlacksmithSourceProvenance of(
            @com.palantir.logsafe.Safe com.palantir.ri.ResourceIdentifier sessionRid) {
        // A null argument fails at the builder setter with "sessionRid cannot be null" before
        // build runs.
        return builder().sessionRid(sessionRid).build();
    }

    private static void validateFields(com.palantir.ri.ResourceIdentifier sessionRid) {
        java.util.List<String> missingFields = null;
        // Only one field can be missing, so a failure always lists exactly sessionRid.
        missingFields = addFieldIfMissing(missingFields, sessionRid, "sessionRid");
        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    private static java.util.List<String> addFieldIfMissing(
            java.util.List<String> prev, Object fieldValue, String fieldName) {
        java.util.List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 1 matches the single required field.
                missingFields = new java.util.ArrayList<>(1);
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
        @com.palantir.logsafe.Safe
        private com.palantir.ri.ResourceIdentifier sessionRid;

        private Builder() {}

        /**
         * Copies the identifier from an existing instance; this throws once build() has been
         * called.
         */
        public Builder from(BlacksmithSourceProvenance other) {
            checkNotBuilt();
            sessionRid(other.getSessionRid());
            return this;
        }

        @com.fasterxml.jackson.annotation.JsonSetter("sessionRid")
        public Builder sessionRid(@javax.annotation.Nonnull @com.palantir.logsafe.Safe com.palantir.ri.ResourceIdentifier sessionRid) {
            checkNotBuilt();
            this.sessionRid =
                    com.palantir.logsafe.Preconditions.checkNotNull(sessionRid, "sessionRid cannot be null");
            return this;
        }

        @com.google.errorprone.annotations.CheckReturnValue
        public BlacksmithSourceProvenance build() {
            checkNotBuilt();
            // The flag is set before construction, so a failed validation still leaves this
            // builder spent.
            this._buildInvoked = true;
            return new BlacksmithSourceProvenance(sessionRid);
        }

        private void checkNotBuilt() {
            com.palantir.logsafe.Preconditions.checkState(!(this._buildInvoked), "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
