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
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = TemplateDeploymentConfiguration.DefaultBuilder.class)
public final class TemplateDeploymentConfiguration {
    private final boolean automatedUpgradesEnabled;
    private final boolean allowMajorVersionChanges;
    private final Optional<Boolean> allowDowngrades;
    private final Optional<Boolean> ignoreDeployedResourcesModifications;
    private final Optional<Boolean> ignoreResourcesInMutableState;

    private TemplateDeploymentConfiguration(
            boolean automatedUpgradesEnabled,
            boolean allowMajorVersionChanges,
            Optional<Boolean> allowDowngrades,
            Optional<Boolean> ignoreDeployedResourcesModifications,
            Optional<Boolean> ignoreResourcesInMutableState) {
        validateFields(allowDowngrades, ignoreDeployedResourcesModifications, ignoreResourcesInMutableState);
        this.automatedUpgradesEnabled = automatedUpgradesEnabled;
        this.allowMajorVersionChanges = allowMajorVersionChanges;
        this.allowDowngrades = allowDowngrades;
        this.ignoreDeployedResourcesModifications = ignoreDeployedResourcesModifications;
        this.ignoreResourcesInMutableState = ignoreResourcesInMutableState;
    }

    /**
     * @return The value of the {@code automatedUpgradesEnabled} attribute
     */
    @JsonProperty("automatedUpgradesEnabled")
    @Safe
    public boolean getAutomatedUpgradesEnabled() {
        return automatedUpgradesEnabled;
    }

    /**
     * @return The value of the {@code allowMajorVersionChanges} attribute
     */
    @JsonProperty("allowMajorVersionChanges")
    @Safe
    public boolean getAllowMajorVersionChanges() {
        return allowMajorVersionChanges;
    }

    /**
     * @return The value of the {@code allowDowngrades} attribute
     */
    @JsonProperty("allowDowngrades")
    @Safe
    public Optional<Boolean> getAllowDowngrades() {
        return allowDowngrades;
    }

    /**
     * @return The value of the {@code ignoreDeployedResourcesModifications} attribute
     */
    @JsonProperty("ignoreDeployedResourcesModifications")
    @Safe
    public Optional<Boolean> getIgnoreDeployedResourcesModifications() {
        return ignoreDeployedResourcesModifications;
    }

    /**
     * @return The value of the {@code ignoreResourcesInMutableState} attribute
     */
    @JsonProperty("ignoreResourcesInMutableState")
    @Safe
    public Optional<Boolean> getIgnoreResourcesInMutableState() {
        return ignoreResourcesInMutableState;
    }

    /**
     * This instance is equal to all instances of {@code TemplateDeploymentConfiguration} that have equal attribute
     * values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof TemplateDeploymentConfiguration
                && equalTo((TemplateDeploymentConfiguration) another);
    }

    /**
     * Zero doubles as the "not yet computed" marker, so a configuration whose hash really is zero
     * recomputes it on every call. The field is neither final nor volatile, but concurrent callers
     * only ever compute and store the same int, so a race just repeats the work.
     */
    private int memoizedHashCode;

    private boolean equalTo(TemplateDeploymentConfiguration another) {
        // Fast reject: a hash stored as non-zero is final for the instance, so two differing
        // stored hashes prove inequality without comparing fields. When either side has not hashed
        // yet (still zero), fall through to the full comparison.
        if (memoizedHashCode != 0 && another.memoizedHashCode != 0 && memoizedHashCode != another.memoizedHashCode) {
            return false;
        }
        return automatedUpgradesEnabled == another.automatedUpgradesEnabled
                && allowMajorVersionChanges == another.allowMajorVersionChanges
                && allowDowngrades.equals(another.allowDowngrades)
                && ignoreDeployedResourcesModifications.equals(another.ignoreDeployedResourcesModifications)
                && ignoreResourcesInMutableState.equals(another.ignoreResourcesInMutableState);
    }

    /**
     * Returns a precomputed-on-first-use hash code for this object.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // Worked example: with both booleans false and all three optionals empty,
        // Boolean.hashCode(false) is 1237 and Optional.empty() hashes to 0. That gives 31 + 1237 =
        // 1268, then 40545, 1256895, 38963745 and finally 1207876095. Any change to the field
        // order or set here changes every stored hash.
        int result = memoizedHashCode;
        if (result == 0) {
            int h = 1;
            h = h * 31 + Boolean.hashCode(automatedUpgradesEnabled);
            h = h * 31 + Boolean.hashCode(allowMajorVersionChanges);
            h = h * 31 + allowDowngrades.hashCode();
            h = h * 31 + ignoreDeployedResourcesModifications.hashCode();
            h = h * 31 + ignoreResourcesInMutableState.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    /**
     * Prints the immutable value {@code TemplateDeploymentConfiguration} with attribute values.
     * @return A string representation of the value
     */
    @Override
    @Safe
    public String toString() {
        return "TemplateDeploymentConfiguration{" + "automatedUpgradesEnabled: " + automatedUpgradesEnabled
                + ", " + "allowMajorVersionChanges: " + allowMajorVersionChanges
                + ", " + "allowDowngrades: " + allowDowngrades
                + ", " + "ignoreDeployedResourcesModifications: " + ignoreDeployedResourcesModifications
                + ", " + "ignoreResourcesInMutableState: " + ignoreResourcesInMutableState + "}";
    }

    /**
     * Rejects null optionals, reporting all missing names together rather than failing on the
     * first. The builder starts each optional at Optional.empty() and rejects null in its setters,
     * so values that come from DefaultBuilder always pass.
     */
    private static void validateFields(
            Optional<Boolean> allowDowngrades,
            Optional<Boolean> ignoreDeployedResourcesModifications,
            Optional<Boolean> ignoreResourcesInMutableState) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, allowDowngrades, "allowDowngrades");
        missingFields = addFieldIfMissing(
                missingFields, ignoreDeployedResourcesModifications, "ignoreDeployedResourcesModifications");
        missingFields = addFieldIfMissing(
                missingFields, ignoreResourcesInMutableState, "ignoreResourcesInMutableState");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list lazily, so it stays null when nothing is missing. The capacity of 3
     * matches the three optional fields checked above.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Creates a builder for {@link TemplateDeploymentConfiguration TemplateDeploymentConfiguration}.
     * <pre>
     * TemplateDeploymentConfiguration.builder()
     *    .automatedUpgradesEnabled(boolean) // required {@link #getAutomatedUpgradesEnabled() automatedUpgradesEnabled}
     *    .allowMajorVersionChanges(boolean) // required {@link #getAllowMajorVersionChanges() allowMajorVersionChanges}
     *    .allowDowngrades(Optional&lt;Boolean&gt;) // optional {@link #getAllowDowngrades() allowDowngrades}
     *    .ignoreDeployedResourcesModifications(Optional&lt;Boolean&gt;) // optional {@link #getIgnoreDeployedResourcesModifications() ignoreDeployedResourcesModifications}
     *    .ignoreResourcesInMutableState(Optional&lt;Boolean&gt;) // optional {@link #getIgnoreResourcesInMutableState() ignoreResourcesInMutableState}
     *    .build();
     * </pre>
     * @return A new TemplateDeploymentConfiguration builder
     */
    public static AutomatedUpgradesEnabledStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Builds instances of type {@link TemplateDeploymentConfiguration TemplateDeploymentConfiguration}.
     * Initialize attributes and then invoke the {@link Completed_StageBuilder#build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    public interface AutomatedUpgradesEnabledStageBuilder {
        /**
         * Initializes the value for the {@linkplain TemplateDeploymentConfiguration#getAutomatedUpgradesEnabled() automatedUpgradesEnabled} attribute.
         * @param automatedUpgradesEnabled The value for automatedUpgradesEnabled
         * @return {@code this} builder for chained invocation
         */
        AllowMajorVersionChangesStageBuilder automatedUpgradesEnabled(
                @Nonnull @Safe boolean automatedUpgradesEnabled);

        /**
         * Fill a builder with attribute values from the provided {@code TemplateDeploymentConfiguration} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        Builder from(TemplateDeploymentConfiguration instance);
    }

    /**
     * The stage interfaces fix the call order: automatedUpgradesEnabled, then
     * allowMajorVersionChanges, and only then the optionals and build(). Because from() and
     * Jackson bypass this order, the two required values are also checked at run time in build().
     */
    public interface AllowMajorVersionChangesStageBuilder {
        /**
         * Initializes the value for the {@linkplain TemplateDeploymentConfiguration#getAllowMajorVersionChanges() allowMajorVersionChanges} attribute.
         * @param allowMajorVersionChanges The value for allowMajorVersionChanges
         * @return {@code this} builder for chained invocation
         */
        Completed_StageBuilder allowMajorVersionChanges(@Nonnull @Safe boolean allowMajorVersionChanges);
    }

    public interface Completed_StageBuilder {
        /**
         * Builds a new {@link TemplateDeploymentConfiguration TemplateDeploymentConfiguration}.
         * @return An immutable instance of TemplateDeploymentConfiguration
         * @throws java.lang.IllegalArgumentException if any required attributes are missing
         */
        @CheckReturnValue
        TemplateDeploymentConfiguration build();

        /**
         * Initializes the optional value {@link TemplateDeploymentConfiguration#getAllowDowngrades() allowDowngrades} to allowDowngrades.
         * @param allowDowngrades The value for allowDowngrades
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder allowDowngrades(@Nonnull Optional<@Safe Boolean> allowDowngrades);

        /**
         * Initializes the optional value {@link TemplateDeploymentConfiguration#getAllowDowngrades() allowDowngrades} to allowDowngrades.
         * @param allowDowngrades The value for allowDowngrades
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder allowDowngrades(@Safe boolean allowDowngrades);

        /**
         * Initializes the optional value {@link TemplateDeploymentConfiguration#getIgnoreDeployedResourcesModifications() ignoreDeployedResourcesModifications} to ignoreDeployedResourcesModifications.
         * @param ignoreDeployedResourcesModifications The value for ignoreDeployedResourcesModifications
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder ignoreDeployedResourcesModifications(@Nonnull Optional<@Safe Boolean> ignoreDeployedResourcesModifications);

        /**
         * Initializes the optional value {@link TemplateDeploymentConfiguration#getIgnoreDeployedResourcesModifications() ignoreDeployedResourcesModifications} to ignoreDeployedResourcesModifications.
         * @param ignoreDeployedResourcesModifications The value for ignoreDeployedResourcesModifications
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder ignoreDeployedResourcesModifications(@Safe boolean ignoreDeployedResourcesModifications);

        /**
         * Initializes the optional value {@link TemplateDeploymentConfiguration#getIgnoreResourcesInMutableState() ignoreResourcesInMutableState} to ignoreResourcesInMutableState.
         * @param ignoreResourcesInMutableState The value for ignoreResourcesInMutableState
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder ignoreResourcesInMutableState(@Nonnull Optional<@Safe Boolean> ignoreResourcesInMutableState);

        /**
         * Initializes the optional value {@link TemplateDeploymentConfiguration#getIgnoreResourcesInMutableState() ignoreResourcesInMutableState} to ignoreResourcesInMutableState.
         * @param ignoreResourcesInMutableState The value for ignoreResourcesInMutableState
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder ignoreResourcesInMutableState(@Safe boolean ignoreResourcesInMutableState);
    }

    /**
     * Builder joins every stage so one object can serve all of them. That is why from() can return
     * a builder on which build() is callable at once.
     */
    public interface Builder
            extends AutomatedUpgradesEnabledStageBuilder,
                    AllowMajorVersionChangesStageBuilder,
                    Completed_StageBuilder {
        @Override
        Builder automatedUpgradesEnabled(@Nonnull @Safe boolean automatedUpgradesEnabled);

        @Override
        Builder from(TemplateDeploymentConfiguration instance);

        @Override
        Builder allowMajorVersionChanges(@Nonnull @Safe boolean allowMajorVersionChanges);

        @Override
        @CheckReturnValue
        TemplateDeploymentConfiguration build();

        @Override
        Builder allowDowngrades(@Nonnull Optional<@Safe Boolean> allowDowngrades);

        @Override
        Builder allowDowngrades(@Safe boolean allowDowngrades);

        @Override
        Builder ignoreDeployedResourcesModifications(@Nonnull Optional<@Safe Boolean> ignoreDeployedResourcesModifications);

        @Override
        Builder ignoreDeployedResourcesModifications(@Safe boolean ignoreDeployedResourcesModifications);

        @Override
        Builder ignoreResourcesInMutableState(@Nonnull Optional<@Safe Boolean> ignoreResourcesInMutableState);

        @Override
        Builder ignoreResourcesInMutableState(@Safe boolean ignoreResourcesInMutableState);
    }

    /**
     * Unknown JSON properties are dropped instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Once set, every later call on this builder throws IllegalStateException, including
         * another build().
         */
        boolean _buildInvoked;
        @Safe
        private boolean automatedUpgradesEnabled;
        @Safe
        private boolean allowMajorVersionChanges;
        private Optional<@Safe Boolean> allowDowngrades = Optional.empty();
        private Optional<@Safe Boolean> ignoreDeployedResourcesModifications = Optional.empty();
        private Optional<@Safe Boolean> ignoreResourcesInMutableState = Optional.empty();
        /**
         * Primitive booleans cannot be null, so these flags are the only way to tell an unset
         * field from one explicitly set to false.
         */
        private boolean _automatedUpgradesEnabledInitialized = false;
        private boolean _allowMajorVersionChangesInitialized = false;

        private DefaultBuilder() {}

        /**
         * Fill a builder with attribute values from the provided {@code TemplateDeploymentConfiguration} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        public Builder from(TemplateDeploymentConfiguration instance) {
            // Copies all five values, so earlier settings are overwritten, and both required flags
            // end up initialized. A null instance fails on the first getter call.
            checkNotBuilt();
            automatedUpgradesEnabled(instance.getAutomatedUpgradesEnabled());
            allowMajorVersionChanges(instance.getAllowMajorVersionChanges());
            allowDowngrades(instance.getAllowDowngrades());
            ignoreDeployedResourcesModifications(instance.getIgnoreDeployedResourcesModifications());
            ignoreResourcesInMutableState(instance.getIgnoreResourcesInMutableState());
            return this;
        }

        /**
         * Initializes the value for the {@linkplain TemplateDeploymentConfiguration#getAutomatedUpgradesEnabled() automatedUpgradesEnabled} attribute.
         * @param automatedUpgradesEnabled The value for automatedUpgradesEnabled
         * @return {@code this} builder for use in a chained invocation.
         */
        @Override
        @JsonSetter("automatedUpgradesEnabled")
        public Builder automatedUpgradesEnabled(@Safe boolean automatedUpgradesEnabled) {
            checkNotBuilt();
            this.automatedUpgradesEnabled = automatedUpgradesEnabled;
            _automatedUpgradesEnabledInitialized = true;
            return this;
        }

        /**
         * Initializes the value for the {@linkplain TemplateDeploymentConfiguration#getAllowMajorVersionChanges() allowMajorVersionChanges} attribute.
         * @param allowMajorVersionChanges The value for allowMajorVersionChanges
         * @return {@code this} builder for use in a chained invocation.
         */
        @Override
        @JsonSetter("allowMajorVersionChanges")
        public Builder allowMajorVersionChanges(@Safe boolean allowMajorVersionChanges) {
            checkNotBuilt();
            this.allowMajorVersionChanges = allowMajorVersionChanges;
            _allowMajorVersionChangesInitialized = true;
            return this;
        }

        /**
         * Initializes the optional value {@link TemplateDeploymentConfiguration#getAllowDowngrades() allowDowngrades} to allowDowngrades.
         * @param allowDowngrades The value for allowDowngrades
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(
                value = "allowDowngrades",
                nulls = Nulls.SKIP)
        public Builder allowDowngrades(@Nonnull Optional<@Safe Boolean> allowDowngrades) {
            checkNotBuilt();
            // Passing Optional.empty() is how a caller clears a value set earlier. Passing null
            // throws here instead.
            this.allowDowngrades = Preconditions.checkNotNull(allowDowngrades, "allowDowngrades cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link TemplateDeploymentConfiguration#getAllowDowngrades() allowDowngrades} to allowDowngrades.
         * @param allowDowngrades The value for allowDowngrades
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        public Builder allowDowngrades(@Safe boolean allowDowngrades) {
            checkNotBuilt();
            // The boolean overloads always store a present value, so only the Optional overload
            // can make this field empty again.
            this.allowDowngrades = Optional.of(allowDowngrades);
            return this;
        }

        /**
         * Initializes the optional value {@link TemplateDeploymentConfiguration#getIgnoreDeployedResourcesModifications() ignoreDeployedResourcesModifications} to ignoreDeployedResourcesModifications.
         * @param ignoreDeployedResourcesModifications The value for ignoreDeployedResourcesModifications
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(
                value = "ignoreDeployedResourcesModifications",
                nulls = Nulls.SKIP)
        public Builder ignoreDeployedResourcesModifications(@Nonnull Optional<@Safe Boolean> ignoreDeployedResourcesModifications) {
            checkNotBuilt();
            this.ignoreDeployedResourcesModifications = Preconditions.checkNotNull(ignoreDeployedResourcesModifications, "ignoreDeployedResourcesModifications cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link TemplateDeploymentConfiguration#getIgnoreDeployedResourcesModifications() ignoreDeployedResourcesModifications} to ignoreDeployedResourcesModifications.
         * @param ignoreDeployedResourcesModifications The value for ignoreDeployedResourcesModifications
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        public Builder ignoreDeployedResourcesModifications(@Safe boolean ignoreDeployedResourcesModifications) {
            checkNotBuilt();
            this.ignoreDeployedResourcesModifications = Optional.of(ignoreDeployedResourcesModifications);
            return this;
        }

        /**
         * Initializes the optional value {@link TemplateDeploymentConfiguration#getIgnoreResourcesInMutableState() ignoreResourcesInMutableState} to ignoreResourcesInMutableState.
         * @param ignoreResourcesInMutableState The value for ignoreResourcesInMutableState
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(
                value = "ignoreResourcesInMutableState",
                nulls = Nulls.SKIP)
        public Builder ignoreResourcesInMutableState(@Nonnull Optional<@Safe Boolean> ignoreResourcesInMutableState) {
            checkNotBuilt();
            this.ignoreResourcesInMutableState = Preconditions.checkNotNull(ignoreResourcesInMutableState, "ignoreResourcesInMutableState cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link TemplateDeploymentConfiguration#getIgnoreResourcesInMutableState() ignoreResourcesInMutableState} to ignoreResourcesInMutableState.
         * @param ignoreResourcesInMutableState The value for ignoreResourcesInMutableState
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        public Builder ignoreResourcesInMutableState(@Safe boolean ignoreResourcesInMutableState) {
            checkNotBuilt();
            this.ignoreResourcesInMutableState = Optional.of(ignoreResourcesInMutableState);
            return this;
        }

        /**
         * Checks only the two required primitives. The optionals already have non-null defaults,
         * and the constructor checks them again.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _automatedUpgradesEnabledInitialized, "automatedUpgradesEnabled");
            missingFields = addFieldIfMissing(missingFields, _allowMajorVersionChangesInitialized, "allowMajorVersionChanges");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Same lazy pattern as the outer helper, sized for the two required fields. It takes the
         * initialized flag rather than the value, because a primitive value can never be null.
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

        /**
         * Builds a new {@link TemplateDeploymentConfiguration TemplateDeploymentConfiguration}.
         * @return An immutable instance of TemplateDeploymentConfiguration
         * @throws java.lang.IllegalArgumentException if any required attributes are missing
         */
        @Override
        @CheckReturnValue
        public TemplateDeploymentConfiguration build() {
            checkNotBuilt();
            // The builder is marked as used before validation runs. A build() that fails for a
            // missing required field still leaves the builder unusable, so the caller needs a new
            // builder rather than a retry.
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            // The constructor reruns validateFields, so invalid optionals throw
            // SafeIllegalArgumentException after the builder is already marked as built.
            return new TemplateDeploymentConfiguration(automatedUpgradesEnabled, allowMajorVersionChanges, allowDowngrades, ignoreDeployedResourcesModifications, ignoreResourcesInMutableState);
        }

        /**
         * Every mutator calls this first, so no setter can change a builder after build() has been
         * invoked.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
