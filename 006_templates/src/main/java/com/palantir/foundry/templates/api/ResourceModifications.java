/*
 * Holds an immutable pairing of one resource identifier with an ordered list of
 * ResourceModification entries, serialized to and from JSON through its builder. Instances come
 * only from DefaultBuilder.build, reached through the staged builder, through of, or through
 * Jackson feeding the same builder's setters. The builder collects modifications in its own list
 * across replace, add-all and single-add calls. After validateFields confirms that rid and the
 * list are non-null, the constructor wraps that list read-only. Equality and the cached hash
 * compare rid and the whole list, so element order matters.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = ResourceModifications.DefaultBuilder.class)
public final class ResourceModifications {
    private final ResourceIdentifier rid;

    /**
     * Read-only view over the list the builder collected; because that builder refuses all calls
     * after build, it cannot change the contents afterward.
     */
    private final List<ResourceModification> modifications;

    /**
     * Zero means not yet cached; an object whose real hash is zero recomputes it on each call.
     */
    private int memoizedHashCode;

    private ResourceModifications(ResourceIdentifier rid, List<ResourceModification> modifications) {
        validateFields(rid, modifications);
        this.rid = rid;
        // Collections.unmodifiableList wraps without copying, so getModifications returns a view
        // that throws UnsupportedOperationException on any attempt to mutate it.
        this.modifications = Collections.unmodifiableList(modifications);
    }

    @JsonProperty("rid")
    @Unsafe
    public ResourceIdentifier getRid() {
        return rid;
    }

    @JsonProperty("modifications")
    public List<ResourceModification> getModifications() {
        return modifications;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ResourceModifications && equalTo((ResourceModifications) other));
    }

    private boolean equalTo(ResourceModifications other) {
        // Differing cached hashes prove inequality; if either hash is still zero, the fields are
        // compared.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // List equality is element-wise and order-sensitive, so [a, b] and [b, a] give unequal
        // objects.
        return rid.equals(other.rid) && modifications.equals(other.modifications);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // With hashes r for rid and m for the list, the result is 31*(31+r)+m in wrapping int
            // arithmetic, and the list hash itself depends on element order.
            hash = 31 * hash + rid.hashCode();
            hash = 31 * hash + modifications.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "ResourceModifications{"
                + "rid: " + rid
                + ", modifications: " + modifications
                + "}";
    }

    /**
     * Goes through the replacing modifications setter, so a null list fails the builder's null
     * check before validateFields is reached.
     */
    public static ResourceModifications of(@Unsafe ResourceIdentifier rid, List<ResourceModification> modifications) {
        return builder()
                .rid(rid)
                .modifications(modifications)
                .build();
    }

    private static void validateFields(ResourceIdentifier rid, List<ResourceModification> modifications) {
        List<String> missingFields = null;
        // On the Jackson path rid may never be set, so a JSON object without rid ends here with
        // missingFields ["rid"]; the builder's list starts non-null, so modifications is not
        // reported on that path.
        missingFields = addFieldIfMissing(missingFields, rid, "rid");
        missingFields = addFieldIfMissing(missingFields, modifications, "modifications");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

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

    public static RidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Only rid or from can be called first; rid leads to the stage that offers modifications and
     * build, so modifications may be left out and stays empty.
     */
    public interface RidStageBuilder {
        Completed_StageBuilder rid(@Nonnull @Unsafe ResourceIdentifier rid);

        Builder from(ResourceModifications other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        ResourceModifications build();

        Completed_StageBuilder modifications(@Nonnull Iterable<ResourceModification> modifications);

        Completed_StageBuilder addAllModifications(@Nonnull Iterable<ResourceModification> modifications);

        Completed_StageBuilder modifications(ResourceModification modifications);
    }

    public interface Builder extends RidStageBuilder, Completed_StageBuilder {
        @Override
        Builder rid(@Nonnull @Unsafe ResourceIdentifier rid);

        @Override
        Builder from(ResourceModifications other);

        @Override
        @CheckReturnValue
        ResourceModifications build();

        @Override
        Builder modifications(@Nonnull Iterable<ResourceModification> modifications);

        @Override
        Builder addAllModifications(@Nonnull Iterable<ResourceModification> modifications);

        @Override
        Builder modifications(ResourceModification modifications);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        @Unsafe
        private ResourceIdentifier rid;

        /**
         * Starts as an empty list, so an omitted or JSON-null modifications property builds with
         * no entries.
         */
        private List<ResourceModification> modifications = ConjureCollections.newList();

        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(ResourceModifications other) {
            checkNotBuilt();
            rid(other.getRid());
            // Goes through the replacing setter, so anything already added to this builder is
            // discarded.
            modifications(other.getModifications());
            return this;
        }

        @Override
        @JsonSetter("rid")
        public Builder rid(@Nonnull @Unsafe ResourceIdentifier rid) {
            checkNotBuilt();
            this.rid = Preconditions.checkNotNull(rid, "rid cannot be null");
            return this;
        }

        /**
         * Replaces rather than appends, dropping any entries added earlier on this builder;
         * Jackson uses this setter for the modifications property, and Nulls.SKIP keeps the empty
         * default on a JSON null.
         */
        @Override
        @JsonSetter(value = "modifications", nulls = Nulls.SKIP)
        public Builder modifications(@Nonnull Iterable<ResourceModification> modifications) {
            checkNotBuilt();
            this.modifications = ConjureCollections.newList(Preconditions.checkNotNull(modifications, "modifications cannot be null"));
            return this;
        }

        /**
         * Appends each element after the entries already present; for example, calling it with [a]
         * and then with [b, c] leaves [a, b, c].
         */
        @Override
        public Builder addAllModifications(@Nonnull Iterable<ResourceModification> modifications) {
            checkNotBuilt();
            ConjureCollections.addAll(this.modifications, Preconditions.checkNotNull(modifications, "modifications cannot be null"));
            return this;
        }

        /**
         * Appends a single entry to the end of the current list.
         */
        @Override
        public Builder modifications(ResourceModification modifications) {
            checkNotBuilt();
            this.modifications.add(modifications);
            return this;
        }

        @Override
        @CheckReturnValue
        public ResourceModifications build() {
            checkNotBuilt();
            _buildInvoked = true;
            // Hands the builder's own list to the constructor; the _buildInvoked flag set just
            // above blocks any later change through this builder.
            return new ResourceModifications(rid, modifications);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
