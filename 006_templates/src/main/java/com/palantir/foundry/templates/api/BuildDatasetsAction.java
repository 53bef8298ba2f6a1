/*
 * Describes a build request made of a map from artifact ids to booleans plus two required flags,
 * fullBuild and force. Callers go through a staged builder whose interfaces demand fullBuild and
 * then force before build() and the map setters become reachable. Jackson instead drives
 * DefaultBuilder directly, in any order, so build() checks the flags again at run time through
 * initialization markers. The private constructor rejects a null map and wraps it read-only, and
 * equality and the cached hash cover all three fields.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = BuildDatasetsAction.DefaultBuilder.class)
public final class BuildDatasetsAction {
    private final Map<ArtifactRid, Boolean> datasetRids;

    private final boolean fullBuild;

    private final boolean force;

    /**
     * Cached hash, with 0 meaning not yet computed; a real hash of 0 is therefore recomputed on
     * each call.
     */
    private int memoizedHashCode;

    private BuildDatasetsAction(Map<ArtifactRid, Boolean> datasetRids, boolean fullBuild, boolean force) {
        validateFields(datasetRids);
        // This wraps without copying, so the builder's map stays the backing store; the builder's
        // spent flag is what keeps it from changing afterwards.
        this.datasetRids = Collections.unmodifiableMap(datasetRids);
        this.fullBuild = fullBuild;
        this.force = force;
    }

    @JsonProperty("datasetRids")
    public Map<ArtifactRid, Boolean> getDatasetRids() {
        return this.datasetRids;
    }

    @JsonProperty("fullBuild")
    @Safe
    public boolean getFullBuild() {
        return this.fullBuild;
    }

    @JsonProperty("force")
    @Safe
    public boolean getForce() {
        return this.force;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof BuildDatasetsAction && equalTo((BuildDatasetsAction) other));
    }

    private boolean equalTo(BuildDatasetsAction other) {
        // When both hashes are cached and differ, the objects cannot be equal, so the map
        // comparison is skipped; in every other case the full comparison decides.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRids.equals(other.datasetRids)
                && fullBuild == other.fullBuild
                && force == other.force;
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Uses the usual 31-based combination. For a map hash h with fullBuild true and force
            // false, the result is 31*(31*(31+h)+1231)+1237, where Boolean.hashCode gives 1231 for
            // true and 1237 for false; int overflow simply wraps.
            int hash = 1;
            hash = 31 * hash + datasetRids.hashCode();
            hash = 31 * hash + Boolean.hashCode(fullBuild);
            hash = 31 * hash + Boolean.hashCode(force);
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @Override
    public String toString() {
        return "BuildDatasetsAction{"
                + "datasetRids: " + datasetRids + ", fullBuild: " + fullBuild + ", force: " + force + '}';
    }

    @java.lang.SuppressWarnings("ParameterName")
    public static BuildDatasetsAction of(
            Map<ArtifactRid, Boolean> datasetRids, @Safe boolean fullBuild, @Safe boolean force) {
        // Follows the stage order, fullBuild then force, after which the map setter becomes
        // available.
        return builder().fullBuild(fullBuild).force(force).datasetRids(datasetRids).build();
    }

    private static void validateFields(Map<ArtifactRid, Boolean> datasetRids) {
        List<String> missingFields = null;
        // The builder's map starts empty and is only replaced by non-null copies, so this guards
        // the constructor's own precondition.
        missingFields = addFieldIfMissing(missingFields, datasetRids, "datasetRids");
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
     * Typed as the first stage, so a caller must set fullBuild next even though the object behind
     * it is a full DefaultBuilder.
     */
    public static FullBuildStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface FullBuildStageBuilder {
        ForceStageBuilder fullBuild(@Nonnull @Safe boolean fullBuild);

        /**
         * Offered only on the first stage, it returns the full Builder, so a copy skips the stage
         * order and leaves every setter open.
         */
        Builder from(BuildDatasetsAction other);
    }

    public interface ForceStageBuilder {
        Completed_StageBuilder force(@Nonnull @Safe boolean force);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        BuildDatasetsAction build();

        /**
         * The map setters sit on the final stage, so they are reachable only after both flags and
         * may be mixed freely: datasetRids(Map) replaces the map, putAllDatasetRids merges with
         * incoming keys winning, and datasetRids(key, value) puts one entry.
         */
        Completed_StageBuilder datasetRids(@Nonnull Map<ArtifactRid, Boolean> datasetRids);

        Completed_StageBuilder putAllDatasetRids(@Nonnull Map<ArtifactRid, Boolean> datasetRids);

        Completed_StageBuilder datasetRids(ArtifactRid key, boolean value);
    }

    /**
     * Merges all stages with covariant returns, so one DefaultBuilder serves every stage and
     * chained calls keep the full type after from().
     */
    public interface Builder extends FullBuildStageBuilder, ForceStageBuilder, Completed_StageBuilder {
        @Override
        Builder fullBuild(@Nonnull @Safe boolean fullBuild);

        @Override
        Builder from(BuildDatasetsAction other);

        @Override
        Builder force(@Nonnull @Safe boolean force);

        @Override
        @CheckReturnValue
        BuildDatasetsAction build();

        @Override
        Builder datasetRids(@Nonnull Map<ArtifactRid, Boolean> datasetRids);

        @Override
        Builder putAllDatasetRids(@Nonnull Map<ArtifactRid, Boolean> datasetRids);

        @Override
        Builder datasetRids(ArtifactRid key, boolean value);
    }

    /**
     * Holds the mutable state behind the staged interfaces. The two initialization markers exist
     * because primitive flags have no null to show they were never set.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder, FullBuildStageBuilder, ForceStageBuilder, Completed_StageBuilder {
        boolean _buildInvoked;

        private Map<ArtifactRid, Boolean> datasetRids = new LinkedHashMap<>();

        @Safe
        private boolean fullBuild;

        @Safe
        private boolean force;

        /**
         * Flipped by fullBuild() and read by build() to report a missing flag.
         */
        private boolean _fullBuildInitialized = false;

        private boolean _forceInitialized = false;

        private DefaultBuilder() {}

        @java.lang.Override
        public Builder from(BuildDatasetsAction other) {
            checkNotBuilt();
            // Copies other's map into a fresh LinkedHashMap through datasetRids(Map) and sets both
            // flags, which also marks them initialized.
            datasetRids(other.getDatasetRids());
            fullBuild(other.getFullBuild());
            force(other.getForce());
            return this;
        }

        /**
         * A JSON null is skipped and the current map is kept, while a null passed from Java
         * throws.
         */
        @java.lang.Override
        @JsonSetter(
                value = "datasetRids",
                nulls = Nulls.SKIP)
        public Builder datasetRids(@Nonnull Map<ArtifactRid, Boolean> datasetRids) {
            checkNotBuilt();
            this.datasetRids = new LinkedHashMap<>(
                    Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder putAllDatasetRids(@Nonnull Map<ArtifactRid, Boolean> datasetRids) {
            checkNotBuilt();
            this.datasetRids.putAll(Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder datasetRids(ArtifactRid key, boolean value) {
            checkNotBuilt();
            this.datasetRids.put(key, value);
            return this;
        }

        @java.lang.Override
        @JsonSetter("fullBuild")
        public Builder fullBuild(@Safe boolean fullBuild) {
            checkNotBuilt();
            this.fullBuild = fullBuild;
            this._fullBuildInitialized = true;
            return this;
        }

        @java.lang.Override
        @JsonSetter("force")
        public Builder force(@Safe boolean force) {
            checkNotBuilt();
            this.force = force;
            this._forceInitialized = true;
            return this;
        }

        /**
         * For example, a JSON body that names only force leaves _fullBuildInitialized false, so
         * this throws with missingFields [fullBuild]. If neither flag is named, both appear in the
         * order fullBuild, force.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _fullBuildInitialized, "fullBuild");
            missingFields = addFieldIfMissing(missingFields, _forceInitialized, "force");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * This is the boolean overload local to the builder. The calls above resolve to it because
         * Java looks up the method name in the innermost class that declares it, not in the outer
         * null-checking version.
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(2);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @java.lang.Override
        @CheckReturnValue
        public BuildDatasetsAction build() {
            checkNotBuilt();
            // The spent flag is set before the flag check, so a build that fails for a missing
            // flag still leaves this builder unusable and a new one is needed.
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new BuildDatasetsAction(datasetRids, fullBuild, force);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
