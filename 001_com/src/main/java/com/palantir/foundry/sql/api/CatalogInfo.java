/*
 * Holds one required catalog name as an immutable value whose equality, hash code and string form
 * all come from that name. Instances are made only through Builder, which both of() and Jackson
 * deserialization use. Its setters reject null at once, and build() hands the stored name to the
 * private constructor, which fails if the name was never set.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = CatalogInfo.Builder.class
)
public final class CatalogInfo {
    private final String catalogName;

    /**
     * Validation runs before the field is assigned, so a Builder whose catalogName setter was
     * never called passes null here and gets an exception instead of an instance.
     */
    private CatalogInfo(String catalogName) {
        validateFields(catalogName);
        this.catalogName = catalogName;
    }

    @JsonProperty("catalogName")
    @Unsafe
    public String getCatalogName() {
        return this.catalogName;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof CatalogInfo && this.equalTo((CatalogInfo)other);
    }

    private boolean equalTo(CatalogInfo other) {
        return this.catalogName.equals(other.catalogName);
    }

    @Override
    public int hashCode() {
        return this.catalogName.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        return "CatalogInfo{catalogName: " + this.catalogName + "}";
    }

    public static CatalogInfo of(@Unsafe String catalogName) {
        return builder().catalogName(catalogName).build();
    }

    /**
     * Throws one SafeIllegalArgumentException that names every null field; with only catalogName
     * to check, the list is either null or holds that one name.
     */
    private static void validateFields(String catalogName) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, catalogName, "catalogName");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created lazily on the first missing field, so a null result means nothing was
     * missing.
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

    public static final class Builder {
        /**
         * Set by the first build(); after that, every setter, from() and build() fail in
         * checkNotBuilt, so one Builder yields at most one instance.
         */
        boolean _buildInvoked;
        @Unsafe
        private String catalogName;

        private Builder() {
        }

        public Builder from(CatalogInfo other) {
            this.checkNotBuilt();
            this.catalogName(other.getCatalogName());
            return this;
        }

        @JsonSetter("catalogName")
        public Builder catalogName(@Nonnull @Unsafe String catalogName) {
            this.checkNotBuilt();
            // Null is rejected here rather than at build(), so a JSON null for catalogName fails
            // while the Builder is being filled.
            this.catalogName = Preconditions.checkNotNull(catalogName, "catalogName cannot be null");
            return this;
        }

        public CatalogInfo build() {
            this.checkNotBuilt();
            this._buildInvoked = true;
            return new CatalogInfo(this.catalogName);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!this._buildInvoked, "Build has already been called");
        }
    }
}
