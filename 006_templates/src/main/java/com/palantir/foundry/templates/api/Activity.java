/*
 * Models an open set of activities: a fixed group of named constants plus an UNKNOWN variant that
 * carries any other name, so an unrecognized string read from JSON becomes a value instead of an
 * error. Jackson reads a string through valueOf, which upper-cases it and returns the matching
 * shared constant or a new unknown instance, and writes it back through toString. Callers branch
 * on an activity either by calling get() and switching on the Value enum, or by calling accept
 * with a Visitor. A Visitor can be written by hand or assembled with a staged builder. The
 * builder's stage interfaces require one handler per variant in a fixed order, then a choice of
 * how unknown names are handled, before build() becomes available.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.errorprone.annotations.Immutable;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Instances are compared and hashed by their name string. The constants below are the only
 * instances with a known Value, and every other instance comes from the default branch of valueOf.
 */
@Safe
@Immutable
public final class Activity {
    /**
     * Each constant pairs its Value with a string identical to that Value's name. valueOf matches
     * this string after upper-casing, and toString writes it back out. A new variant needs an
     * entry here, in the valueOf switch, in the accept switch, in the values list, in Value, in
     * Visitor and as a builder stage.
     */
    public static final Activity EXPORT = new Activity(Value.EXPORT, "EXPORT");

    public static final Activity IMPORT = new Activity(Value.IMPORT, "IMPORT");

    public static final Activity CREATE = new Activity(Value.CREATE, "CREATE");

    public static final Activity UPDATE_CREATED = new Activity(Value.UPDATE_CREATED, "UPDATE_CREATED");

    /**
     * Create instance from existing resources
     */
    public static final Activity CREATE_INSTANCE_FROM_EXISTING_RESOURCES = new Activity(Value.CREATE_INSTANCE_FROM_EXISTING_RESOURCES, "CREATE_INSTANCE_FROM_EXISTING_RESOURCES");

    public static final Activity PRE_DEPLOY = new Activity(Value.PRE_DEPLOY, "PRE_DEPLOY");

    public static final Activity DEPLOY = new Activity(Value.DEPLOY, "DEPLOY");

    public static final Activity MULTI_DEPLOY = new Activity(Value.MULTI_DEPLOY, "MULTI_DEPLOY");

    public static final Activity UPDATE_DEPLOYED = new Activity(Value.UPDATE_DEPLOYED, "UPDATE_DEPLOYED");

    public static final Activity SYNC_DEPLOYED = new Activity(Value.SYNC_DEPLOYED, "SYNC_DEPLOYED");

    public static final Activity BLACKLIST = new Activity(Value.BLACKLIST, "BLACKLIST");

    public static final Activity DELETE_DEPLOYED = new Activity(Value.DELETE_DEPLOYED, "DELETE_DEPLOYED");

    public static final Activity LOCK = new Activity(Value.LOCK, "LOCK");

    public static final Activity UNLOCK = new Activity(Value.UNLOCK, "UNLOCK");

    /**
     * Modify resources mutability
     */
    public static final Activity MODIFY_RESOURCES_MUTABILITY = new Activity(Value.MODIFY_RESOURCES_MUTABILITY, "MODIFY_RESOURCES_MUTABILITY");

    /**
     * Modify input source folders
     */
    public static final Activity MODIFY_INPUT_SOURCE_FOLDERS = new Activity(Value.MODIFY_INPUT_SOURCE_FOLDERS, "MODIFY_INPUT_SOURCE_FOLDERS");

    /**
     * Modify input placeholders folder
     */
    public static final Activity MODIFY_INPUT_PLACEHOLDERS_FOLDER = new Activity(Value.MODIFY_INPUT_PLACEHOLDERS_FOLDER, "MODIFY_INPUT_PLACEHOLDERS_FOLDER");

    public static final Activity ONTOLOGY_MIGRATION = new Activity(Value.ONTOLOGY_MIGRATION, "ONTOLOGY_MIGRATION");

    /**
     * Holds the 18 known constants in declaration order, wrapped so callers cannot add or remove
     * entries. No UNKNOWN instance ever appears here, so iterating this list and calling accept
     * never reaches visitUnknown.
     */
    private static final List<Activity> values = Collections.unmodifiableList(Arrays.asList(EXPORT, IMPORT, CREATE, UPDATE_CREATED, CREATE_INSTANCE_FROM_EXISTING_RESOURCES, PRE_DEPLOY, DEPLOY, MULTI_DEPLOY, UPDATE_DEPLOYED, SYNC_DEPLOYED, BLACKLIST, DELETE_DEPLOYED, LOCK, UNLOCK, MODIFY_RESOURCES_MUTABILITY, MODIFY_INPUT_SOURCE_FOLDERS, MODIFY_INPUT_PLACEHOLDERS_FOLDER, ONTOLOGY_MIGRATION));

    /**
     * Selects the branch taken in accept. It is UNKNOWN exactly when the instance was built by the
     * default case of valueOf.
     */
    private final Value value;

    /**
     * The name used for JSON output, equality and hashing. For an unknown instance it is the
     * upper-cased input, so the input "custom_step" is stored as "CUSTOM_STEP".
     */
    private final String string;

    /**
     * Private, so new instances come only from the constants above and from valueOf. That is what
     * lets equals treat the known values by identity alone.
     */
    private Activity(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    /**
     * Returns the tag for use in a switch. Every unknown name maps to the same UNKNOWN tag, so the
     * original text can only be reached through toString or accept.
     */
    public Value get() {
        return value;
    }

    /**
     * Marked as Jackson's JSON value, so an activity serializes as its bare name string. DEPLOY is
     * written as "DEPLOY", and an unknown instance as its upper-cased text, which valueOf turns
     * back into an equal instance.
     */
    @Override
    @JsonValue
    public String toString() {
        return string;
    }

    /**
     * A known constant equals only itself, because for it the identity check is the only way to
     * return true. An unknown instance also equals any other Activity with the same string, so two
     * separate valueOf("foo") results compare equal. An unknown can never share a string with a
     * known constant, because valueOf returns the constant for those names.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (value == Value.UNKNOWN && other instanceof Activity && string.equals(((Activity) other).string));
    }

    /**
     * Hashing the string keeps hashCode consistent with equals. Equal unknown instances hold the
     * same string, and each constant's string never changes.
     */
    @Override
    public int hashCode() {
        return string.hashCode();
    }

    /**
     * Delegating mode makes Jackson pass the whole JSON string to this method, so deserialization
     * gets the same case folding and unknown fallback as a direct call.
     */
    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING
    )
    public static Activity valueOf(@Nonnull @Safe String value) {
        // A null name is rejected with an exception here rather than becoming an unknown instance.
        Preconditions.checkNotNull(value, "value cannot be null");
        // Matching ignores case: "deploy", "Deploy" and "DEPLOY" all return the DEPLOY constant.
        // Locale.ROOT keeps the folding independent of the default locale, whose casing rules can
        // differ for some letters.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        // A known name returns the shared constant, so parsing the same known name repeatedly
        // yields the same object.
        switch (upperCasedValue) {
            case "EXPORT":
            return EXPORT;
            case "IMPORT":
            return IMPORT;
            case "CREATE":
            return CREATE;
            case "UPDATE_CREATED":
            return UPDATE_CREATED;
            case "CREATE_INSTANCE_FROM_EXISTING_RESOURCES":
            return CREATE_INSTANCE_FROM_EXISTING_RESOURCES;
            case "PRE_DEPLOY":
            return PRE_DEPLOY;
            case "DEPLOY":
            return DEPLOY;
            case "MULTI_DEPLOY":
            return MULTI_DEPLOY;
            case "UPDATE_DEPLOYED":
            return UPDATE_DEPLOYED;
            case "SYNC_DEPLOYED":
            return SYNC_DEPLOYED;
            case "BLACKLIST":
            return BLACKLIST;
            case "DELETE_DEPLOYED":
            return DELETE_DEPLOYED;
            case "LOCK":
            return LOCK;
            case "UNLOCK":
            return UNLOCK;
            case "MODIFY_RESOURCES_MUTABILITY":
            return MODIFY_RESOURCES_MUTABILITY;
            case "MODIFY_INPUT_SOURCE_FOLDERS":
            return MODIFY_INPUT_SOURCE_FOLDERS;
            case "MODIFY_INPUT_PLACEHOLDERS_FOLDER":
            return MODIFY_INPUT_PLACEHOLDERS_FOLDER;
            case "ONTOLOGY_MIGRATION":
            return ONTOLOGY_MIGRATION;
            // Any other text, including the empty string, becomes a new UNKNOWN instance on each
            // call. Two calls with "foo" give distinct objects that are equal and hash alike,
            // because both hold "FOO".
            default:
            return new Activity(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Dispatches on the tag to exactly one visitor method and returns its result. For example,
     * valueOf("lock").accept(v) calls v.visitLock(), while valueOf("archive").accept(v) calls
     * v.visitUnknown("ARCHIVE").
     */
    public <T> T accept(Visitor<T> visitor) {
        // Dispatching on the enum tag rather than the string is enough here, because case folding
        // already happened in valueOf.
        switch (value) {
            case EXPORT:
            return visitor.visitExport();
            case IMPORT:
            return visitor.visitImport();
            case CREATE:
            return visitor.visitCreate();
            case UPDATE_CREATED:
            return visitor.visitUpdateCreated();
            case CREATE_INSTANCE_FROM_EXISTING_RESOURCES:
            return visitor.visitCreateInstanceFromExistingResources();
            case PRE_DEPLOY:
            return visitor.visitPreDeploy();
            case DEPLOY:
            return visitor.visitDeploy();
            case MULTI_DEPLOY:
            return visitor.visitMultiDeploy();
            case UPDATE_DEPLOYED:
            return visitor.visitUpdateDeployed();
            case SYNC_DEPLOYED:
            return visitor.visitSyncDeployed();
            case BLACKLIST:
            return visitor.visitBlacklist();
            case DELETE_DEPLOYED:
            return visitor.visitDeleteDeployed();
            case LOCK:
            return visitor.visitLock();
            case UNLOCK:
            return visitor.visitUnlock();
            case MODIFY_RESOURCES_MUTABILITY:
            return visitor.visitModifyResourcesMutability();
            case MODIFY_INPUT_SOURCE_FOLDERS:
            return visitor.visitModifyInputSourceFolders();
            case MODIFY_INPUT_PLACEHOLDERS_FOLDER:
            return visitor.visitModifyInputPlaceholdersFolder();
            case ONTOLOGY_MIGRATION:
            return visitor.visitOntologyMigration();
            // Only UNKNOWN reaches this branch. It receives the stored upper-cased name, not the
            // caller's original spelling.
            default:
            return visitor.visitUnknown(string);
        }
    }

    /**
     * Returns the same shared, unmodifiable list on every call. Value has 19 entries but this list
     * has 18, because UNKNOWN has no fixed instance.
     */
    public static List<Activity> values() {
        return values;
    }

    /**
     * Has one method per known variant plus visitUnknown. A hand-written implementation must
     * handle all of them, and accept calls exactly one of them per invocation.
     */
    public interface Visitor<T> {
        T visitExport();

        T visitImport();

        T visitCreate();

        T visitUpdateCreated();

        T visitCreateInstanceFromExistingResources();

        T visitPreDeploy();

        T visitDeploy();

        T visitMultiDeploy();

        T visitUpdateDeployed();

        T visitSyncDeployed();

        T visitBlacklist();

        T visitDeleteDeployed();

        T visitLock();

        T visitUnlock();

        /**
         * Modify resources mutability
         */
        T visitModifyResourcesMutability();

        /**
         * Modify input source folders
         */
        T visitModifyInputSourceFolders();

        /**
         * Modify input placeholders folder
         */
        T visitModifyInputPlaceholdersFolder();

        T visitOntologyMigration();

        /**
         * Receives the upper-cased name of an unrecognized activity, as valueOf stored it.
         */
        T visitUnknown(String unknownType);

        /**
         * Starts the staged builder at the export stage. Each stage method returns the next stage
         * interface, so the compiler accepts handlers only in the order of these interfaces.
         * build() becomes reachable only after every handler and an unknown policy have been
         * supplied.
         */
        static <T> ExportStageVisitorBuilder<T> builder() {
            return new VisitorBuilder<T>();
        }
    }

    /**
     * The tag set used for switching. UNKNOWN has no matching constant in the outer class and
     * stands for every name that valueOf does not recognize.
     */
    public enum Value {
        EXPORT, IMPORT, CREATE, UPDATE_CREATED, CREATE_INSTANCE_FROM_EXISTING_RESOURCES, PRE_DEPLOY, DEPLOY, MULTI_DEPLOY, UPDATE_DEPLOYED, SYNC_DEPLOYED, BLACKLIST, DELETE_DEPLOYED, LOCK, UNLOCK, MODIFY_RESOURCES_MUTABILITY, MODIFY_INPUT_SOURCE_FOLDERS, MODIFY_INPUT_PLACEHOLDERS_FOLDER, ONTOLOGY_MIGRATION, UNKNOWN
    }

    /**
     * The first of the stage interfaces. Each stage exposes a single method for one variant and
     * returns the interface for the next variant, in the same order as the Value enum.
     */
    public interface ExportStageVisitorBuilder<T> {
        /**
         * Takes a supplier rather than a value, so the handler's work runs only when accept
         * selects this variant.
         */
        ImportStageVisitorBuilder<T> visitExport(@Nonnull Supplier<T> exportVisitor);
    }

    public interface ImportStageVisitorBuilder<T> {
        CreateStageVisitorBuilder<T> visitImport(@Nonnull Supplier<T> importVisitor);
    }

    public interface CreateStageVisitorBuilder<T> {
        UpdateCreatedStageVisitorBuilder<T> visitCreate(@Nonnull Supplier<T> createVisitor);
    }

    public interface UpdateCreatedStageVisitorBuilder<T> {
        CreateInstanceFromExistingResourcesStageVisitorBuilder<T> visitUpdateCreated(@Nonnull Supplier<T> updateCreatedVisitor);
    }

    /**
     * Create instance from existing resources
     */
    public interface CreateInstanceFromExistingResourcesStageVisitorBuilder<T> {
        PreDeployStageVisitorBuilder<T> visitCreateInstanceFromExistingResources(@Nonnull Supplier<T> createInstanceFromExistingResourcesVisitor);
    }

    public interface PreDeployStageVisitorBuilder<T> {
        DeployStageVisitorBuilder<T> visitPreDeploy(@Nonnull Supplier<T> preDeployVisitor);
    }

    public interface DeployStageVisitorBuilder<T> {
        MultiDeployStageVisitorBuilder<T> visitDeploy(@Nonnull Supplier<T> deployVisitor);
    }

    public interface MultiDeployStageVisitorBuilder<T> {
        UpdateDeployedStageVisitorBuilder<T> visitMultiDeploy(@Nonnull Supplier<T> multiDeployVisitor);
    }

    public interface UpdateDeployedStageVisitorBuilder<T> {
        SyncDeployedStageVisitorBuilder<T> visitUpdateDeployed(@Nonnull Supplier<T> updateDeployedVisitor);
    }

    public interface SyncDeployedStageVisitorBuilder<T> {
        BlacklistStageVisitorBuilder<T> visitSyncDeployed(@Nonnull Supplier<T> syncDeployedVisitor);
    }

    public interface BlacklistStageVisitorBuilder<T> {
        DeleteDeployedStageVisitorBuilder<T> visitBlacklist(@Nonnull Supplier<T> blacklistVisitor);
    }

    public interface DeleteDeployedStageVisitorBuilder<T> {
        LockStageVisitorBuilder<T> visitDeleteDeployed(@Nonnull Supplier<T> deleteDeployedVisitor);
    }

    public interface LockStageVisitorBuilder<T> {
        UnlockStageVisitorBuilder<T> visitLock(@Nonnull Supplier<T> lockVisitor);
    }

    public interface UnlockStageVisitorBuilder<T> {
        ModifyResourcesMutabilityStageVisitorBuilder<T> visitUnlock(@Nonnull Supplier<T> unlockVisitor);
    }

    /**
     * Modify resources mutability
     */
    public interface ModifyResourcesMutabilityStageVisitorBuilder<T> {
        ModifyInputSourceFoldersStageVisitorBuilder<T> visitModifyResourcesMutability(@Nonnull Supplier<T> modifyResourcesMutabilityVisitor);
    }

    /**
     * Modify input source folders
     */
    public interface ModifyInputSourceFoldersStageVisitorBuilder<T> {
        ModifyInputPlaceholdersFolderStageVisitorBuilder<T> visitModifyInputSourceFolders(@Nonnull Supplier<T> modifyInputSourceFoldersVisitor);
    }

    /**
     * Modify input placeholders folder
     */
    public interface ModifyInputPlaceholdersFolderStageVisitorBuilder<T> {
        OntologyMigrationStageVisitorBuilder<T> visitModifyInputPlaceholdersFolder(@Nonnull Supplier<T> modifyInputPlaceholdersFolderVisitor);
    }

    public interface OntologyMigrationStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitOntologyMigration(@Nonnull Supplier<T> ontologyMigrationVisitor);
    }

    /**
     * The last handler stage offers two ways to finish: supply a function of the unknown name, or
     * choose to throw.
     */
    public interface UnknownStageVisitorBuilder<T> {
        /**
         * The function receives the upper-cased unknown name, and its result becomes the return
         * value of accept.
         */
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor);

        /**
         * Produces a visitor whose visitUnknown throws, so accept on an unrecognized activity
         * fails instead of returning a value.
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Reached only after the unknown policy is chosen. Its sole method produces the visitor.
     */
    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }

    /**
     * One mutable object implements every stage. Each stage method stores its handler and returns
     * this as the next stage type, so the whole chain fills in the same instance. Fields stay null
     * until their stage runs, and the typed chain ensures all of them are set by the time build()
     * is reachable.
     */
    private static final class VisitorBuilder<T> implements ExportStageVisitorBuilder<T>, ImportStageVisitorBuilder<T>, CreateStageVisitorBuilder<T>, UpdateCreatedStageVisitorBuilder<T>, CreateInstanceFromExistingResourcesStageVisitorBuilder<T>, PreDeployStageVisitorBuilder<T>, DeployStageVisitorBuilder<T>, MultiDeployStageVisitorBuilder<T>, UpdateDeployedStageVisitorBuilder<T>, SyncDeployedStageVisitorBuilder<T>, BlacklistStageVisitorBuilder<T>, DeleteDeployedStageVisitorBuilder<T>, LockStageVisitorBuilder<T>, UnlockStageVisitorBuilder<T>, ModifyResourcesMutabilityStageVisitorBuilder<T>, ModifyInputSourceFoldersStageVisitorBuilder<T>, ModifyInputPlaceholdersFolderStageVisitorBuilder<T>, OntologyMigrationStageVisitorBuilder<T>, UnknownStageVisitorBuilder<T>, Completed_StageVisitorBuilder<T> {
        /**
         * Handler for EXPORT. Like the other supplier fields, it is written by its own stage
         * method and read only by build().
         */
        private Supplier<T> exportVisitor;

        private Supplier<T> importVisitor;

        private Supplier<T> createVisitor;

        private Supplier<T> updateCreatedVisitor;

        private Supplier<T> createInstanceFromExistingResourcesVisitor;

        private Supplier<T> preDeployVisitor;

        private Supplier<T> deployVisitor;

        private Supplier<T> multiDeployVisitor;

        private Supplier<T> updateDeployedVisitor;

        private Supplier<T> syncDeployedVisitor;

        private Supplier<T> blacklistVisitor;

        private Supplier<T> deleteDeployedVisitor;

        private Supplier<T> lockVisitor;

        private Supplier<T> unlockVisitor;

        private Supplier<T> modifyResourcesMutabilityVisitor;

        private Supplier<T> modifyInputSourceFoldersVisitor;

        private Supplier<T> modifyInputPlaceholdersFolderVisitor;

        private Supplier<T> ontologyMigrationVisitor;

        /**
         * Set either to a wrapper around the caller's function or to a throwing lambda, depending
         * on which finishing method ran.
         */
        private Function<@Safe String, T> unknownVisitor;

        /**
         * Rejects a null handler immediately, so the failure points at the builder call rather
         * than at a later accept. The remaining stage methods follow the same pattern: check,
         * store, return this.
         */
        @Override
        public ImportStageVisitorBuilder<T> visitExport(@Nonnull Supplier<T> exportVisitor) {
            Preconditions.checkNotNull(exportVisitor, "exportVisitor cannot be null");
            this.exportVisitor = exportVisitor;
            return this;
        }

        @Override
        public CreateStageVisitorBuilder<T> visitImport(@Nonnull Supplier<T> importVisitor) {
            Preconditions.checkNotNull(importVisitor, "importVisitor cannot be null");
            this.importVisitor = importVisitor;
            return this;
        }

        @Override
        public UpdateCreatedStageVisitorBuilder<T> visitCreate(@Nonnull Supplier<T> createVisitor) {
            Preconditions.checkNotNull(createVisitor, "createVisitor cannot be null");
            this.createVisitor = createVisitor;
            return this;
        }

        @Override
        public CreateInstanceFromExistingResourcesStageVisitorBuilder<T> visitUpdateCreated(@Nonnull Supplier<T> updateCreatedVisitor) {
            Preconditions.checkNotNull(updateCreatedVisitor, "updateCreatedVisitor cannot be null");
            this.updateCreatedVisitor = updateCreatedVisitor;
            return this;
        }

        @Override
        public PreDeployStageVisitorBuilder<T> visitCreateInstanceFromExistingResources(@Nonnull Supplier<T> createInstanceFromExistingResourcesVisitor) {
            Preconditions.checkNotNull(createInstanceFromExistingResourcesVisitor, "createInstanceFromExistingResourcesVisitor cannot be null");
            this.createInstanceFromExistingResourcesVisitor = createInstanceFromExistingResourcesVisitor;
            return this;
        }

        @Override
        public DeployStageVisitorBuilder<T> visitPreDeploy(@Nonnull Supplier<T> preDeployVisitor) {
            Preconditions.checkNotNull(preDeployVisitor, "preDeployVisitor cannot be null");
            this.preDeployVisitor = preDeployVisitor;
            return this;
        }

        @Override
        public MultiDeployStageVisitorBuilder<T> visitDeploy(@Nonnull Supplier<T> deployVisitor) {
            Preconditions.checkNotNull(deployVisitor, "deployVisitor cannot be null");
            this.deployVisitor = deployVisitor;
            return this;
        }

        @Override
        public UpdateDeployedStageVisitorBuilder<T> visitMultiDeploy(@Nonnull Supplier<T> multiDeployVisitor) {
            Preconditions.checkNotNull(multiDeployVisitor, "multiDeployVisitor cannot be null");
            this.multiDeployVisitor = multiDeployVisitor;
            return this;
        }

        @Override
        public SyncDeployedStageVisitorBuilder<T> visitUpdateDeployed(@Nonnull Supplier<T> updateDeployedVisitor) {
            Preconditions.checkNotNull(updateDeployedVisitor, "updateDeployedVisitor cannot be null");
            this.updateDeployedVisitor = updateDeployedVisitor;
            return this;
        }

        @Override
        public BlacklistStageVisitorBuilder<T> visitSyncDeployed(@Nonnull Supplier<T> syncDeployedVisitor) {
            Preconditions.checkNotNull(syncDeployedVisitor, "syncDeployedVisitor cannot be null");
            this.syncDeployedVisitor = syncDeployedVisitor;
            return this;
        }

        @Override
        public DeleteDeployedStageVisitorBuilder<T> visitBlacklist(@Nonnull Supplier<T> blacklistVisitor) {
            Preconditions.checkNotNull(blacklistVisitor, "blacklistVisitor cannot be null");
            this.blacklistVisitor = blacklistVisitor;
            return this;
        }

        @Override
        public LockStageVisitorBuilder<T> visitDeleteDeployed(@Nonnull Supplier<T> deleteDeployedVisitor) {
            Preconditions.checkNotNull(deleteDeployedVisitor, "deleteDeployedVisitor cannot be null");
            this.deleteDeployedVisitor = deleteDeployedVisitor;
            return this;
        }

        @Override
        public UnlockStageVisitorBuilder<T> visitLock(@Nonnull Supplier<T> lockVisitor) {
            Preconditions.checkNotNull(lockVisitor, "lockVisitor cannot be null");
            this.lockVisitor = lockVisitor;
            return this;
        }

        @Override
        public ModifyResourcesMutabilityStageVisitorBuilder<T> visitUnlock(@Nonnull Supplier<T> unlockVisitor) {
            Preconditions.checkNotNull(unlockVisitor, "unlockVisitor cannot be null");
            this.unlockVisitor = unlockVisitor;
            return this;
        }

        @Override
        public ModifyInputSourceFoldersStageVisitorBuilder<T> visitModifyResourcesMutability(@Nonnull Supplier<T> modifyResourcesMutabilityVisitor) {
            Preconditions.checkNotNull(modifyResourcesMutabilityVisitor, "modifyResourcesMutabilityVisitor cannot be null");
            this.modifyResourcesMutabilityVisitor = modifyResourcesMutabilityVisitor;
            return this;
        }

        @Override
        public ModifyInputPlaceholdersFolderStageVisitorBuilder<T> visitModifyInputSourceFolders(@Nonnull Supplier<T> modifyInputSourceFoldersVisitor) {
            Preconditions.checkNotNull(modifyInputSourceFoldersVisitor, "modifyInputSourceFoldersVisitor cannot be null");
            this.modifyInputSourceFoldersVisitor = modifyInputSourceFoldersVisitor;
            return this;
        }

        @Override
        public OntologyMigrationStageVisitorBuilder<T> visitModifyInputPlaceholdersFolder(@Nonnull Supplier<T> modifyInputPlaceholdersFolderVisitor) {
            Preconditions.checkNotNull(modifyInputPlaceholdersFolderVisitor, "modifyInputPlaceholdersFolderVisitor cannot be null");
            this.modifyInputPlaceholdersFolderVisitor = modifyInputPlaceholdersFolderVisitor;
            return this;
        }

        @Override
        public UnknownStageVisitorBuilder<T> visitOntologyMigration(@Nonnull Supplier<T> ontologyMigrationVisitor) {
            Preconditions.checkNotNull(ontologyMigrationVisitor, "ontologyMigrationVisitor cannot be null");
            this.ontologyMigrationVisitor = ontologyMigrationVisitor;
            return this;
        }

        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull Function<@Safe String, T> unknownVisitor) {
            Preconditions.checkNotNull(unknownVisitor, "unknownVisitor cannot be null");
            // Wraps the caller's function in a new lambda that forwards the name unchanged, so
            // visitUnknown returns whatever the caller's function returns.
            this.unknownVisitor = unknownType -> unknownVisitor.apply(unknownType);
            return this;
        }

        /**
         * Unlike the other stage methods, this one takes no argument, so it has nothing to
         * null-check.
         */
        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            this.unknownVisitor = unknownType -> {
                // The unknown name is attached as a safe-to-log argument on the exception, so it
                // is kept separately from the fixed message.
                throw new SafeIllegalArgumentException("Unknown variant of the 'Activity' union", SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        /**
         * Can be called more than once. Each call returns a new visitor backed by the same handler
         * objects.
         */
        @Override
        public Visitor<T> build() {
            // Copies every field into a local first. The returned visitor captures these handler
            // references and does not see later writes to the builder's fields.
            Supplier<T> _exportVisitor = exportVisitor;
            Supplier<T> _importVisitor = importVisitor;
            Supplier<T> _createVisitor = createVisitor;
            Supplier<T> _updateCreatedVisitor = updateCreatedVisitor;
            Supplier<T> _createInstanceFromExistingResourcesVisitor = createInstanceFromExistingResourcesVisitor;
            Supplier<T> _preDeployVisitor = preDeployVisitor;
            Supplier<T> _deployVisitor = deployVisitor;
            Supplier<T> _multiDeployVisitor = multiDeployVisitor;
            Supplier<T> _updateDeployedVisitor = updateDeployedVisitor;
            Supplier<T> _syncDeployedVisitor = syncDeployedVisitor;
            Supplier<T> _blacklistVisitor = blacklistVisitor;
            Supplier<T> _deleteDeployedVisitor = deleteDeployedVisitor;
            Supplier<T> _lockVisitor = lockVisitor;
            Supplier<T> _unlockVisitor = unlockVisitor;
            Supplier<T> _modifyResourcesMutabilityVisitor = modifyResourcesMutabilityVisitor;
            Supplier<T> _modifyInputSourceFoldersVisitor = modifyInputSourceFoldersVisitor;
            Supplier<T> _modifyInputPlaceholdersFolderVisitor = modifyInputPlaceholdersFolderVisitor;
            Supplier<T> _ontologyMigrationVisitor = ontologyMigrationVisitor;
            Function<@Safe String, T> _unknownVisitor = unknownVisitor;
            // Each method invokes its stored handler. A supplier runs anew on every visit, so its
            // result is not cached between accept calls.
            return new Visitor<T>() {
                @Override
                public T visitExport() {
                    return _exportVisitor.get();
                }

                @Override
                public T visitImport() {
                    return _importVisitor.get();
                }

                @Override
                public T visitCreate() {
                    return _createVisitor.get();
                }

                @Override
                public T visitUpdateCreated() {
                    return _updateCreatedVisitor.get();
                }

                @Override
                public T visitCreateInstanceFromExistingResources() {
                    return _createInstanceFromExistingResourcesVisitor.get();
                }

                @Override
                public T visitPreDeploy() {
                    return _preDeployVisitor.get();
                }

                @Override
                public T visitDeploy() {
                    return _deployVisitor.get();
                }

                @Override
                public T visitMultiDeploy() {
                    return _multiDeployVisitor.get();
                }

                @Override
                public T visitUpdateDeployed() {
                    return _updateDeployedVisitor.get();
                }

                @Override
                public T visitSyncDeployed() {
                    return _syncDeployedVisitor.get();
                }

                @Override
                public T visitBlacklist() {
                    return _blacklistVisitor.get();
                }

                @Override
                public T visitDeleteDeployed() {
                    return _deleteDeployedVisitor.get();
                }

                @Override
                public T visitLock() {
                    return _lockVisitor.get();
                }

                @Override
                public T visitUnlock() {
                    return _unlockVisitor.get();
                }

                @Override
                public T visitModifyResourcesMutability() {
                    return _modifyResourcesMutabilityVisitor.get();
                }

                @Override
                public T visitModifyInputSourceFolders() {
                    return _modifyInputSourceFoldersVisitor.get();
                }

                @Override
                public T visitModifyInputPlaceholdersFolder() {
                    return _modifyInputPlaceholdersFolderVisitor.get();
                }

                @Override
                public T visitOntologyMigration() {
                    return _ontologyMigrationVisitor.get();
                }

                // Delegates to the chosen unknown policy: either the caller's function applied to
                // the name, or the lambda that throws.
                @Override
                public T visitUnknown(String unknownType) {
                    return _unknownVisitor.apply(unknownType);
                }
            };
        }
    }
}
