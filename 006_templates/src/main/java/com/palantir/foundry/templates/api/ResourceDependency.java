/*
 * Describes one resource a template depends on: a required display name and resource identifier,
 * plus optional description, path, mapping constraints and a flag stored as Optional<Boolean>.
 * Instances are immutable and come only from DefaultBuilder, which Jackson also uses to
 * deserialize JSON. The staged interfaces require displayName and then rid before the optional
 * setters and build become reachable, while from(...) copies a whole existing value. The
 * constructor rejects nulls by listing every missing field in one exception. Once build has run,
 * the builder refuses any further call.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Jackson deserializes through DefaultBuilder; the class-level Unsafe marker reflects that several
 * fields, and so toString, carry unsafe values.
 */
@Unsafe
@JsonDeserialize(builder = ResourceDependency.DefaultBuilder.class)
@SuppressWarnings({"checkstyle:all"})
public final class ResourceDependency {
    // Required; the constructor throws if it is null.
    private final String displayName;

    // Each Optional field below is empty when the value was not supplied and is never null once
    // constructed.
    private final Optional<String> displayDescription;

    private final Optional<String> path;

    private final ResourceIdentifier rid;

    private final Optional<MappingConstraints> mappingConstraints;

    // Tri-state: empty when unset, otherwise an explicit true or false; the shown code applies no
    // default to it.
    private final Optional<Boolean> optional;

    // Zero marks the hash as not yet computed; a value whose true hash is 0 simply recomputes it
    // on each call.
    private int memoizedHashCode;

    private ResourceDependency(
            String displayName,
            Optional<String> displayDescription,
            Optional<String> path,
            ResourceIdentifier rid,
            Optional<MappingConstraints> mappingConstraints,
            Optional<Boolean> optional) {
        // All six arguments are checked before assignment, so no instance ever holds a null field.
        validateFields(
                displayName,
                displayDescription,
                path,
                rid,
                mappingConstraints,
                optional);
        this.displayName = displayName;
        this.displayDescription = displayDescription;
        this.path = path;
        this.rid = rid;
        this.mappingConstraints = mappingConstraints;
        this.optional = optional;
    }

    // Getters carry Safe or Unsafe markers per field for log-safety tooling; only the optional
    // flag is marked Safe.
    @JsonProperty("displayName")
    @Unsafe
    public String getDisplayName() {
        return displayName;
    }

    @JsonProperty("displayDescription")
    @Unsafe
    public Optional<String> getDisplayDescription() {
        return displayDescription;
    }

    @JsonProperty("path")
    @Unsafe
    public Optional<String> getPath() {
        return path;
    }

    @JsonProperty("rid")
    @Unsafe
    public ResourceIdentifier getRid() {
        return rid;
    }

    @JsonProperty("mappingConstraints")
    public Optional<MappingConstraints> getMappingConstraints() {
        return mappingConstraints;
    }

    @JsonProperty("optional")
    @Safe
    public Optional<Boolean> getOptional() {
        return optional;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ResourceDependency
                        && equalTo((ResourceDependency) other));
    }

    private boolean equalTo(ResourceDependency other) {
        // Both cached hashes must be non-zero before they are trusted; differing cached hashes
        // prove inequality and skip the field comparisons.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Compares all six fields; Optional equality treats two empty values as equal and compares
        // present values with equals.
        return displayName.equals(other.displayName)
                && displayDescription.equals(other.displayDescription)
                && path.equals(other.path)
                && rid.equals(other.rid)
                && mappingConstraints.equals(other.mappingConstraints)
                && optional.equals(other.optional);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Folds the fields in declaration order with multiplier 31, starting at 1; for example
            // two fields with hashes 5 and 7 would give 31*(31*1+5)+7 = 1123, and overflow simply
            // wraps.
            hash = 31 * hash + displayName.hashCode();
            hash = 31 * hash + displayDescription.hashCode();
            hash = 31 * hash + path.hashCode();
            hash = 31 * hash + rid.hashCode();
            hash = 31 * hash + mappingConstraints.hashCode();
            hash = 31 * hash + optional.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints display name, description, path and rid verbatim, hence the Unsafe marker on this
        // method.
        return "ResourceDependency{"
                + "displayName: "
                + displayName
                + ", displayDescription: "
                + displayDescription
                + ", path: "
                + path
                + ", rid: "
                + rid
                + ", mappingConstraints: "
                + mappingConstraints
                + ", optional: "
                + optional
                + "}";
    }

    private static void validateFields(
            String displayName,
            Optional<String> displayDescription,
            Optional<String> path,
            ResourceIdentifier rid,
            Optional<MappingConstraints> mappingConstraints,
            Optional<Boolean> optional) {
        // Stays null unless something is missing, so a valid value allocates no list.
        List<String> missingFields = null;

        // Through DefaultBuilder only displayName and rid can actually be null here; the four
        // Optional fields start as Optional.empty() and their setters reject null.
        missingFields = addFieldIfMissing(missingFields, displayName, "displayName");

        missingFields = addFieldIfMissing(missingFields, displayDescription, "displayDescription");

        missingFields = addFieldIfMissing(missingFields, path, "path");

        missingFields = addFieldIfMissing(missingFields, rid, "rid");

        missingFields = addFieldIfMissing(missingFields, mappingConstraints, "mappingConstraints");

        missingFields = addFieldIfMissing(missingFields, optional, "optional");

        // Throws once with every missing name, for example ["displayName", "rid"] for a builder on
        // which only from was never called and neither stage setter ran.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    // Leaves prev unchanged for a present value; for a null it creates the list on first need
    // (capacity 6, one per field) and appends the name.
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(6);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    // Starts at the display-name stage, so a value cannot be built without first naming it or
    // copying another.
    public static DisplayNameStageBuilder builder() {
        return new DefaultBuilder();
    }

    // Entry stage: either set the display name, which leads on to the rid stage, or copy a whole
    // ResourceDependency with from and get the full Builder.
    public interface DisplayNameStageBuilder {
        RidStageBuilder displayName(@Nonnull @Unsafe String displayName);

        Builder from(ResourceDependency other);
    }

    // Setting the rid is the last required step; it unlocks build and the optional setters.
    public interface RidStageBuilder {
        Completed_StageBuilder rid(@Nonnull @Unsafe ResourceIdentifier rid);
    }

    // Each optional field has two setters: one takes an Optional and can clear the value with
    // Optional.empty(), the other takes a plain value and always marks it present.
    public interface Completed_StageBuilder {
        @CheckReturnValue
        ResourceDependency build();

        Completed_StageBuilder displayDescription(@Nonnull Optional<@Unsafe String> displayDescription);

        Completed_StageBuilder displayDescription(@Nonnull @Unsafe String displayDescription);

        Completed_StageBuilder path(@Nonnull Optional<@Unsafe String> path);

        Completed_StageBuilder path(@Nonnull @Unsafe String path);

        Completed_StageBuilder mappingConstraints(@Nonnull Optional<MappingConstraints> mappingConstraints);

        Completed_StageBuilder mappingConstraints(@Nonnull MappingConstraints mappingConstraints);

        Completed_StageBuilder optional(@Nonnull Optional<@Safe Boolean> optional);

        Completed_StageBuilder optional(@Safe boolean optional);
    }

    // Combines all stages so DefaultBuilder can return itself from every step while callers see
    // only the methods of the current stage.
    public interface Builder
            extends DisplayNameStageBuilder, RidStageBuilder, Completed_StageBuilder {
        @Override
        Builder displayName(@Nonnull @Unsafe String displayName);

        @Override
        Builder from(ResourceDependency other);

        @Override
        Builder rid(@Nonnull @Unsafe ResourceIdentifier rid);

        @CheckReturnValue
        @Override
        ResourceDependency build();

        @Override
        Builder displayDescription(@Nonnull Optional<@Unsafe String> displayDescription);

        @Override
        Builder displayDescription(@Nonnull @Unsafe String displayDescription);

        @Override
        Builder path(@Nonnull Optional<@Unsafe String> path);

        @Override
        Builder path(@Nonnull @Unsafe String path);

        @Override
        Builder mappingConstraints(@Nonnull Optional<MappingConstraints> mappingConstraints);

        @Override
        Builder mappingConstraints(@Nonnull MappingConstraints mappingConstraints);

        @Override
        Builder optional(@Nonnull Optional<@Safe Boolean> optional);

        @Override
        Builder optional(@Safe boolean optional);
    }

    // Unknown JSON properties are ignored, so added fields in incoming JSON do not break
    // deserialization.
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Becomes true in build; after that every setter and a repeated build fail the state
         * check.
         */
        boolean _buildInvoked;

        /**
         * Required fields start null and are only checked at build time if no stage setter ran.
         */
        @Unsafe private String displayName;

        private Optional<@Unsafe String> displayDescription;

        private Optional<@Unsafe String> path;

        @Unsafe private ResourceIdentifier rid;

        private Optional<MappingConstraints> mappingConstraints;

        private Optional<@Safe Boolean> optional;

        /**
         * The four optional fields start empty, so omitting them in code or in JSON yields
         * Optional.empty().
         */
        private DefaultBuilder() {
            this.displayDescription = Optional.empty();
            this.path = Optional.empty();
            this.mappingConstraints = Optional.empty();
            this.optional = Optional.empty();
        }

        @Override
        public Builder from(ResourceDependency other) {
            // Checks the flag before copying, so a used builder rejects from without partial
            // changes.
            checkNotBuilt();
            displayName(other.getDisplayName());
            displayDescription(other.getDisplayDescription());
            path(other.getPath());
            rid(other.getRid());
            mappingConstraints(other.getMappingConstraints());
            // Copies through the Optional overloads, so an absent value in the source stays absent
            // here.
            optional(other.getOptional());
            return this;
        }

        @JsonSetter("displayName")
        @Override
        public Builder displayName(@Nonnull @Unsafe String displayName) {
            checkNotBuilt();
            // Fails immediately on null, rather than at build time as a missing field.
            this.displayName = Preconditions.checkNotNull(displayName, "displayName cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter for a JSON null, leaving the empty default; an
         * absent property behaves the same.
         */
        @JsonSetter(
                value = "displayDescription",
                nulls = Nulls.SKIP)
        @Override
        public Builder displayDescription(@Nonnull Optional<@Unsafe String> displayDescription) {
            checkNotBuilt();
            this.displayDescription =
                            Preconditions.checkNotNull(displayDescription, "displayDescription cannot be null");
            return this;
        }

        @Override
        public Builder displayDescription(@Nonnull @Unsafe String displayDescription) {
            checkNotBuilt();
            // The plain-string overload always produces a present Optional, even for an empty
            // string.
            this.displayDescription = Optional.of(
                    Preconditions.checkNotNull(displayDescription, "displayDescription cannot be null"));
            return this;
        }

        /**
         * A JSON null path is skipped, so the field keeps Optional.empty() rather than failing the
         * null check below.
         */
        @JsonSetter(
                value = "path",
                nulls = Nulls.SKIP)
        @Override
        public Builder path(@Nonnull Optional<@Unsafe String> path) {
            checkNotBuilt();
            this.path = Preconditions.checkNotNull(path, "path cannot be null");
            return this;
        }

        @Override
        public Builder path(@Nonnull @Unsafe String path) {
            checkNotBuilt();
            this.path = Optional.of(Preconditions.checkNotNull(path, "path cannot be null"));
            return this;
        }

        /**
         * Unlike the optional fields, a JSON null rid is passed to this setter and fails the
         * not-null check at once.
         */
        @JsonSetter("rid")
        @Override
        public Builder rid(@Nonnull @Unsafe ResourceIdentifier rid) {
            checkNotBuilt();
            this.rid = Preconditions.checkNotNull(rid, "rid cannot be null");
            return this;
        }

        /**
         * A JSON null for mappingConstraints is skipped, keeping the empty default.
         */
        @JsonSetter(
                value = "mappingConstraints",
                nulls = Nulls.SKIP)
        @Override
        public Builder mappingConstraints(@Nonnull Optional<MappingConstraints> mappingConstraints) {
            checkNotBuilt();
            this.mappingConstraints =
                            Preconditions.checkNotNull(mappingConstraints, "mappingConstraints cannot be null");
            return this;
        }

        @Override
        public Builder mappingConstraints(@Nonnull MappingConstraints mappingConstraints) {
            checkNotBuilt();
            this.mappingConstraints = Optional.of(
                    Preconditions.checkNotNull(mappingConstraints, "mappingConstraints cannot be null"));
            return this;
        }

        /**
         * A JSON null is skipped, so the flag stays empty rather than becoming false.
         */
        @JsonSetter(
                value = "optional",
                nulls = Nulls.SKIP)
        @Override
        public Builder optional(@Nonnull Optional<@Safe Boolean> optional) {
            checkNotBuilt();
            this.optional = Preconditions.checkNotNull(optional, "optional cannot be null");
            return this;
        }

        @Override
        public Builder optional(@Safe boolean optional) {
            checkNotBuilt();
            // The primitive argument is boxed, so both true and false become a present Optional,
            // distinct from the unset empty state.
            this.optional = Optional.of(optional);
            return this;
        }

        @CheckReturnValue
        @Override
        public ResourceDependency build() {
            checkNotBuilt();
            // Setting the flag before construction means a build that fails validation still
            // consumes this builder, and a retry needs a new one.
            _buildInvoked = true;
            return new ResourceDependency(
                    displayName,
                    displayDescription,
                    path,
                    rid,
                    mappingConstraints,
                    optional);
        }

        private void checkNotBuilt() {
            // Single guard shared by every mutator and build, enforcing that a builder produces at
            // most one instance.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
