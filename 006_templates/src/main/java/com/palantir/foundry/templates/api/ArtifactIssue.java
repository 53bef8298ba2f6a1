/*
 * Holds one immutable issue found on an artifact: whether it is still deployable, its type, an
 * optional code and a message. Instances are built through DefaultBuilder, whose stage interfaces
 * require deployable, issueType and message in that order before the optional issueCode and
 * build(). deployable is a primitive boolean that cannot be null, so the builder tracks it with a
 * separate flag checked in build(), while the constructor null-checks the three object fields.
 * Jackson deserializes through the same builder.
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
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = ArtifactIssue.DefaultBuilder.class)
public final class ArtifactIssue {
    /**
     * Primitive, so validateFields skips it; a missing value is caught by DefaultBuilder's
     * _deployableInitialized flag instead.
     */
    private final boolean deployable;

    private final ArtifactIssueType issueType;

    private final Optional<ArtifactIssueCode> issueCode;

    private final String message;

    private ArtifactIssue(
            boolean deployable,
            ArtifactIssueType issueType,
            Optional<ArtifactIssueCode> issueCode,
            String message) {
        validateFields(issueType, issueCode, message);
        this.deployable = deployable;
        this.issueType = issueType;
        this.issueCode = issueCode;
        this.message = message;
    }

    @JsonProperty("deployable")
    @Safe
    public boolean getDeployable() {
        return this.deployable;
    }

    @JsonProperty("issueType")
    public ArtifactIssueType getIssueType() {
        return this.issueType;
    }

    @JsonProperty("issueCode")
    public Optional<ArtifactIssueCode> getIssueCode() {
        return this.issueCode;
    }

    @JsonProperty("message")
    @Unsafe
    public String getMessage() {
        return this.message;
    }

    /**
     * This instance is equal to all instances of {@code ArtifactIssue} that have equal attribute values.
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof ArtifactIssue
                && equalTo((ArtifactIssue) another);
    }

    private int memoizedHashCode;

    private boolean equalTo(ArtifactIssue another) {
        // Two cached hashes that differ prove the issues are unequal; a zero cache on either side
        // falls back to comparing the fields.
        if (memoizedHashCode != 0 && another.memoizedHashCode != 0 && memoizedHashCode != another.memoizedHashCode) {
            return false;
        }
        // deployable is compared with == first as the cheapest test; the object fields are
        // non-null after validateFields, so equals is called on them directly.
        return deployable == another.deployable
                && issueType.equals(another.issueType)
                && issueCode.equals(another.issueCode)
                && message.equals(another.message);
    }

    /**
     * Returns a hash code value based on the attribute values of this object.
     */
    @Override
    public int hashCode() {
        int h = memoizedHashCode;
        if (h == 0) {
            h = 1;
            // Boolean.hashCode maps true to 1231 and false to 1237, so the single flag still
            // spreads the hash.
            h = 31 * h + Boolean.hashCode(deployable);
            h = 31 * h + issueType.hashCode();
            h = 31 * h + issueCode.hashCode();
            h = 31 * h + message.hashCode();
            memoizedHashCode = h;
        }
        return h;
    }

    /**
     * Prints the immutable value {@code ArtifactIssue} with attribute values.
     */
    @Override
    @Unsafe
    public String toString() {
        // The output includes the message text, which is marked @Unsafe, so the whole string
        // carries the same marking.
        return "ArtifactIssue{"
                + "deployable: " + deployable + ", "
                + "issueType: " + issueType + ", "
                + "issueCode: " + issueCode + ", "
                + "message: " + message
                + "}";
    }

    /**
     * Only the three object fields are checked here; when all are present nothing is allocated,
     * and null ones are reported together, for example missingFields = [issueType, message].
     */
    private static void validateFields(
            ArtifactIssueType issueType,
            Optional<ArtifactIssueCode> issueCode,
            String message) {
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, issueType, "issueType");

        missingFields = addFieldIfMissing(missingFields, issueCode, "issueCode");

        missingFields = addFieldIfMissing(missingFields, message, "message");

        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 3 matches the number of fields this method checks.
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static DeployableStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * deployable is the first required stage, then issueType, then message; from() skips the
     * stages and returns a full Builder.
     */
    public interface DeployableStageBuilder {
        IssueTypeStageBuilder deployable(@Nonnull @Safe boolean deployable);

        Builder from(ArtifactIssue other);
    }

    public interface IssueTypeStageBuilder {
        MessageStageBuilder issueType(@Nonnull ArtifactIssueType issueType);
    }

    public interface MessageStageBuilder {
        Completed_StageBuilder message(@Nonnull @Unsafe String message);
    }

    public interface Completed_StageBuilder {
        /**
         * Initializes the value for the {@link ArtifactIssue#getIssueCode() issueCode} attribute.
         */
        Completed_StageBuilder issueCode(@Nonnull Optional<ArtifactIssueCode> issueCode);

        /**
         * Initializes the optional value {@link ArtifactIssue#getIssueCode() issueCode} to issueCode.
         */
        Completed_StageBuilder issueCode(@Nonnull ArtifactIssueCode issueCode);

        /**
         * Builds a new {@link ArtifactIssue ArtifactIssue}.
         *
         * @return An immutable instance of ArtifactIssue
         */
        @CheckReturnValue
        ArtifactIssue build();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Set by build(); afterwards checkNotBuilt rejects every further call on this builder.
         */
        boolean _buildInvoked;

        @Safe
        private boolean deployable;

        private ArtifactIssueType issueType;

        /**
         * Starts empty, so an omitted issueCode is valid; Nulls.SKIP on its JSON setter keeps an
         * explicit null from replacing this default.
         */
        private Optional<ArtifactIssueCode> issueCode = Optional.empty();

        @Unsafe
        private String message;

        /**
         * The primitive field defaults to false and cannot tell an explicit false from a value
         * that was never set, so this flag records the setter call; JSON without "deployable"
         * never sets it, and build() then throws with missingFields = [deployable].
         */
        private boolean _deployableInitialized = false;

        private DefaultBuilder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code ArtifactIssue} instance.
         * Regular attribute values will be replaced with those from the given instance.
         *
         * @param instance The instance from which to copy values
         * @return A reference to this Builder
         */
        @Override
        public Builder from(ArtifactIssue instance) {
            checkNotBuilt();
            // Copying through the setter also sets _deployableInitialized, so a builder filled by
            // from() passes the primitive check in build().
            deployable(instance.getDeployable());
            issueType(instance.getIssueType());
            issueCode(instance.getIssueCode());
            message(instance.getMessage());
            return this;
        }

        /**
         * Initializes the value for the {@link ArtifactIssue#getDeployable() deployable} attribute.
         */
        @Override
        @JsonSetter("deployable")
        public Builder deployable(@Safe boolean deployable) {
            checkNotBuilt();
            // No null check is needed for a primitive; the flag below is the only record that a
            // value arrived.
            this.deployable = deployable;
            _deployableInitialized = true;
            return this;
        }

        /**
         * Initializes the value for the {@link ArtifactIssue#getIssueType() issueType} attribute.
         */
        @Override
        @JsonSetter("issueType")
        public Builder issueType(@Nonnull ArtifactIssueType issueType) {
            checkNotBuilt();
            this.issueType = Preconditions.checkNotNull(issueType, "issueType cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link ArtifactIssue#getIssueCode() issueCode} attribute.
         */
        @Override
        @JsonSetter(value = "issueCode", nulls = Nulls.SKIP)
        public Builder issueCode(@Nonnull Optional<ArtifactIssueCode> issueCode) {
            checkNotBuilt();
            this.issueCode = Preconditions.checkNotNull(issueCode, "issueCode cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link ArtifactIssue#getIssueCode() issueCode} to issueCode.
         */
        @Override
        public Builder issueCode(@Nonnull ArtifactIssueCode issueCode) {
            checkNotBuilt();
            this.issueCode = Optional.of(Preconditions.checkNotNull(issueCode, "issueCode cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link ArtifactIssue#getMessage() message} attribute.
         */
        @Override
        @JsonSetter("message")
        public Builder message(@Nonnull @Unsafe String message) {
            checkNotBuilt();
            this.message = Preconditions.checkNotNull(message, "message cannot be null");
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;

            // Declaring addFieldIfMissing inside DefaultBuilder hides the outer method of the same
            // name, so this call uses the boolean helper below, which adds the name when the flag
            // is false.
            missingFields = addFieldIfMissing(missingFields, _deployableInitialized, "deployable");

            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Same list-threading as the outer helper but keyed on a flag instead of null; capacity 1
         * because deployable is the only primitive field.
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        /**
         * Builds a new {@link ArtifactIssue ArtifactIssue}.
         *
         * @return An immutable instance of ArtifactIssue
         */
        @CheckReturnValue
        @Override
        public ArtifactIssue build() {
            checkNotBuilt();
            // The builder is marked spent before the primitive check and the constructor, so a
            // failed build cannot be retried on this builder.
            _buildInvoked = true;
            // Runs before the constructor, whose validateFields cannot see a missing primitive.
            validatePrimitiveFieldsHaveBeenInitialized();
            return new ArtifactIssue(
                    deployable,
                    issueType,
                    issueCode,
                    message);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

    /**
     * Combines all stages with return types narrowed to Builder, so DefaultBuilder satisfies every
     * stage and callers of from() can chain setters freely.
     */
    public interface Builder extends DeployableStageBuilder, IssueTypeStageBuilder, MessageStageBuilder, Completed_StageBuilder {
        @Override
        Builder deployable(@Nonnull @Safe boolean deployable);

        @Override
        Builder from(ArtifactIssue other);

        @Override
        Builder issueType(@Nonnull ArtifactIssueType issueType);

        @Override
        Builder message(@Nonnull @Unsafe String message);

        @Override
        Builder issueCode(@Nonnull Optional<ArtifactIssueCode> issueCode);

        @Override
        Builder issueCode(@Nonnull ArtifactIssueCode issueCode);

        @Override
        @CheckReturnValue
        ArtifactIssue build();
    }
}
