package com.palantir.foundry.build2.typed.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** The target node that generated this node. */
@Safe
@JsonDeserialize(builder = VectorSourceProvenance.Builder.class)
public final class VectorSourceProvenance {
    private final ResourceIdentifier workbookRid;

    private final Optional<String> tableId;

    private VectorSourceProvenance(ResourceIdentifier workbookRid, Optional<String> tableId) {
        validateFields(workbookRid, tableId);
        this.workbookRid = workbookRid;
        this.tableId = tableId;
    }

    /**
     * This identifies the workbook to which the job belongs.
     */
    @JsonProperty("workbookRid")
    @Safe
    public ResourceIdentifier getWorkbookRid() {
        return workbookRid;
    }

    /**
     * URL UUID from URL. This identifies particular view in workbook to which the job belongs.
     */
    @JsonProperty("tableId")
    @Safe
    public Optional<String> getTableId() {
        return tableId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof VectorSourceProvenance && equalTo((VectorSourceProvenance) other));
    }

    private boolean equalTo(VectorSourceProvenance other) {
        // Equal objects always have equal hashes, so two computed hashes that differ prove
        // inequality without comparing fields. Zero means not yet computed, so this shortcut
        // applies only after both sides have called hashCode().
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return workbookRid.equals(other.workbookRid)
                && tableId.equals(other.tableId);
    }

    /**
     * Filled lazily by hashCode(). Both inputs are final fields, so every computation yields the
     * same value.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int _hash = memoizedHashCode;
        // Zero marks "not computed". The result is 961 + 31 * workbookRid hash + tableId hash,
        // wrapping on int overflow. For example, hashes 2 and 5 give 961 + 62 + 5 = 1028. A sum of
        // exactly 0 is recomputed on every call, which gives the same value but is never cached.
        if (_hash == 0) {
            _hash = 1;
            _hash = 31 * _hash + workbookRid.hashCode();
            _hash = 31 * _hash + tableId.hashCode();
            memoizedHashCode = _hash;
        }
        return _hash;
    }

    @Safe
    @Override
    public String toString() {
        return "VectorSourceProvenance{"
                + "workbookRid: " + workbookRid
                + ", tableId: " + tableId
                + "}";
    }

    /**
     * Creates {@link VectorSourceProvenance} from its workbookRid and tableId.
     */
    public static VectorSourceProvenance of(@Safe ResourceIdentifier _workbookRid, @Safe String _tableId) {
        return builder()
                .workbookRid(_workbookRid)
                .tableId(Optional.of(_tableId))
                .build();
    }

    private static void validateFields(ResourceIdentifier _workbookRid, Optional<String> _tableId) {
        List<String> _missingFields = null;
        _missingFields = addFieldIfMissing(
                _missingFields,
                _workbookRid,
                "workbookRid");
        // tableId is an Optional, so "missing" means a null reference. An empty tableId passes
        // validation.
        _missingFields = addFieldIfMissing(
                _missingFields,
                _tableId,
                "tableId");
        if (_missingFields != null) {
            throw new SafeIllegalArgumentException(
                "Some required fields have not been set", SafeArg.of("missingFields", _missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> _missingFields, Object _fieldValue, String _fieldName) {
        if (_fieldValue == null) {
            if (_missingFields == null) {
                // Capacity 2 holds both required names when both are missing.
                _missingFields = new ArrayList<>(2);
            }
            _missingFields.add(_fieldName);
        }
        return _missingFields;
    }

    /**
     * Creates a builder for {@link VectorSourceProvenance VectorSourceProvenance}.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for {@link VectorSourceProvenance VectorSourceProvenance}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier workbookRid;

        /**
         * Defaults to empty. Omitting tableId in JSON or in the builder gives Optional.empty(), so
         * this path never hands validateFields a null.
         */
        private Optional<@Safe String> tableId = Optional.empty();

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies all attribute values from the given instance.
         * @param other The instance to copy from
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder from(VectorSourceProvenance other) {
            checkNotBuilt();
            workbookRid(other.getWorkbookRid());
            // Passes the Optional through unchanged, so an empty tableId stays empty in the copy.
            tableId(other.getTableId());
            return this;
        }

        /**
         * Initializes the value for the {@link VectorSourceProvenance#getWorkbookRid() workbookRid} attribute.
         * @param workbookRid The value for workbookRid
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("workbookRid")
        public Builder workbookRid(@Nonnull @Safe ResourceIdentifier workbookRid) {
            checkNotBuilt();
            this.workbookRid = Preconditions.checkNotNull(workbookRid, "workbookRid cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link VectorSourceProvenance#getTableId() tableId} to tableId.
         * @param tableId The value for tableId
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(value = "tableId", nulls = Nulls.SKIP)
        public Builder tableId(@Nonnull Optional<@Safe String> tableId) {
            // With Nulls.SKIP, a JSON null for tableId never reaches this setter and the empty
            // default stays. A Java caller passing null still fails here.
            checkNotBuilt();
            this.tableId = Preconditions.checkNotNull(tableId, "tableId cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link VectorSourceProvenance#getTableId() tableId} to tableId.
         * @param tableId The value for tableId
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder tableId(@Nonnull @Safe String tableId) {
            checkNotBuilt();
            this.tableId = Optional.of(
                    Preconditions.checkNotNull(tableId, "tableId cannot be null"));
            return this;
        }

        /**
         * Builds a new {@link VectorSourceProvenance VectorSourceProvenance}.
         * @return An immutable instance of VectorSourceProvenance
         * @throws SafeIllegalArgumentException if any required attributes are missing
         */
        @CheckReturnValue
        public VectorSourceProvenance build() {
            checkNotBuilt();
            // The flag is set before construction, so a build without workbookRid throws and still
            // consumes this builder.
            _buildInvoked = true;
            return new VectorSourceProvenance(workbookRid, tableId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
