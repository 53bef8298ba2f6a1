/*
 * Models an issue code as a closed set of known constants plus an open fallback that keeps any
 * text it does not recognise. Text comes in through valueOf, which uppercases it and either
 * returns the matching shared constant or builds a new instance tagged Value.UNKNOWN. Text goes
 * out through toString, and Jackson uses that pair to read and write the code as a bare JSON
 * string. Callers branch on a code by switching on get(), which yields the Value enum, or by
 * calling accept, which calls the one matching Visitor method. The constants, the values list,
 * both switches, the enum and the Visitor interface all list the same 146 codes, and a new code
 * must be added to each of them.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.errorprone.annotations.Immutable;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@Immutable
public final class ArtifactIssueCode {

    /**
     * Each constant pairs a Value with text spelled exactly like its own name, and that text is
     * what toString returns and what Jackson writes. If the text and the matching valueOf case
     * label drift apart, a written code no longer reads back as the same constant. Adding a code
     * takes six matching edits: this constant, an entry in values, a case in valueOf, a case in
     * accept, a Value member and a Visitor method.
     */
    public static final ArtifactIssueCode ACTION_TYPE_LOG_RULES_NOT_SUPPORTED = new ArtifactIssueCode(
            Value.ACTION_TYPE_LOG_RULES_NOT_SUPPORTED, "ACTION_TYPE_LOG_RULES_NOT_SUPPORTED");

    /**
     * This code follows ACTION_TYPE_LOG_RULES_NOT_SUPPORTED in every listing, although it sorts
     * before it by name. values() returns declaration order, so callers must not assume the list
     * is alphabetical.
     */
    public static final ArtifactIssueCode ACTION_TYPE_ALLOWED_VALUES_REDACTED = new ArtifactIssueCode(
            Value.ACTION_TYPE_ALLOWED_VALUES_REDACTED, "ACTION_TYPE_ALLOWED_VALUES_REDACTED");

    /**
     * The field is public static final, so other classes read it directly and nothing can reassign
     * it. Because the instance fields are final too, its Value and text are fixed once class
     * initialisation finishes.
     */
    public static final ArtifactIssueCode ACTION_TYPE_COMPASS_RESOURCE_NOT_FOUND = new ArtifactIssueCode(
            Value.ACTION_TYPE_COMPASS_RESOURCE_NOT_FOUND, "ACTION_TYPE_COMPASS_RESOURCE_NOT_FOUND");

    /**
     * valueOf returns this very object for its text in any letter case, so code may compare
     * against it with ==. For example, valueOf("action_type_condition_redacted") ==
     * ACTION_TYPE_CONDITION_REDACTED is true, because lower-case input is uppercased before the
     * switch.
     */
    public static final ArtifactIssueCode ACTION_TYPE_CONDITION_REDACTED = new ArtifactIssueCode(
            Value.ACTION_TYPE_CONDITION_REDACTED, "ACTION_TYPE_CONDITION_REDACTED");

    /**
     * The switch in valueOf matches whole strings, so valueOf("ACTION_TYPE_MISSING_X") does not
     * fall back to this code. It yields a new UNKNOWN instance whose text is
     * ACTION_TYPE_MISSING_X, while the longer known code declared next has its own case label.
     */
    public static final ArtifactIssueCode ACTION_TYPE_MISSING = new ArtifactIssueCode(
            Value.ACTION_TYPE_MISSING, "ACTION_TYPE_MISSING");

    public static final ArtifactIssueCode ACTION_TYPE_MISSING_MULTIPASS_GROUP = new ArtifactIssueCode(
            Value.ACTION_TYPE_MISSING_MULTIPASS_GROUP, "ACTION_TYPE_MISSING_MULTIPASS_GROUP");

    /**
     * The line wrapping in this and similar declarations is layout only. Both arguments must still
     * spell the field's name, otherwise toString would emit text that valueOf maps to another
     * constant or to UNKNOWN.
     */
    public static final ArtifactIssueCode ACTION_TYPE_ORGANIZATION_MARKING_ID_CONDITION =
            new ArtifactIssueCode(
                    Value.ACTION_TYPE_ORGANIZATION_MARKING_ID_CONDITION,
                    "ACTION_TYPE_ORGANIZATION_MARKING_ID_CONDITION");

    /**
     * valueOf neither trims nor normalises separators. Input with a leading space, or with hyphens
     * in place of underscores, does not reach this constant and instead becomes an UNKNOWN
     * instance carrying that uppercased text.
     */
    public static final ArtifactIssueCode ACTION_TYPE_REDACTED_VALUES = new ArtifactIssueCode(
            Value.ACTION_TYPE_REDACTED_VALUES, "ACTION_TYPE_REDACTED_VALUES");

    public static final ArtifactIssueCode ACTION_TYPE_STATIC_OBJECT_PREFILL = new ArtifactIssueCode(
            Value.ACTION_TYPE_STATIC_OBJECT_PREFILL, "ACTION_TYPE_STATIC_OBJECT_PREFILL");

    /**
     * For this constant get() returns Value.ACTION_TYPE_USER_COMPARISON and accept calls
     * visitActionTypeUserComparison. Each Visitor method name is the constant name in camel case
     * with a visit prefix, and every case in accept follows that convention.
     */
    public static final ArtifactIssueCode ACTION_TYPE_USER_COMPARISON = new ArtifactIssueCode(
            Value.ACTION_TYPE_USER_COMPARISON, "ACTION_TYPE_USER_COMPARISON");

    public static final ArtifactIssueCode ACTION_TYPE_USER_CONTEXT_VALUE_UNSUPPORTED =
            new ArtifactIssueCode(
                    Value.ACTION_TYPE_USER_CONTEXT_VALUE_UNSUPPORTED,
                    "ACTION_TYPE_USER_CONTEXT_VALUE_UNSUPPORTED");

    /**
     * Codes that share a name prefix sit together only by declaration order. No code here reads
     * the prefix, so a group has no behaviour of its own and each code is matched on its own
     * everywhere.
     */
    public static final ArtifactIssueCode BELLASO_CIPHER_LICENSE_CHANNEL_NOT_FOUND =
            new ArtifactIssueCode(
                    Value.BELLASO_CIPHER_LICENSE_CHANNEL_NOT_FOUND,
                    "BELLASO_CIPHER_LICENSE_CHANNEL_NOT_FOUND");

    /**
     * In a hash-based collection this constant and the result of valueOf on its text in any case
     * are the same object. A HashSet that holds one therefore already holds the other.
     */
    public static final ArtifactIssueCode BELLASO_CIPHER_LICENSE_NOT_FOUND = new ArtifactIssueCode(
            Value.BELLASO_CIPHER_LICENSE_NOT_FOUND, "BELLASO_CIPHER_LICENSE_NOT_FOUND");

    /**
     * Like the other constants, this one is created once during class initialisation, before
     * values is built. Every later reference, including the entry in values, therefore sees the
     * same non-null instance.
     */
    public static final ArtifactIssueCode CARBON_WORKSPACE_MISSING_OBJECT_TYPE = new ArtifactIssueCode(
            Value.CARBON_WORKSPACE_MISSING_OBJECT_TYPE, "CARBON_WORKSPACE_MISSING_OBJECT_TYPE");

    /**
     * Sorting instances by toString gives name order, which differs from values() order for a few
     * codes. Sort explicitly wherever order matters.
     */
    public static final ArtifactIssueCode CARBON_WORKSPACE_MISSING_RESOURCE = new ArtifactIssueCode(
            Value.CARBON_WORKSPACE_MISSING_RESOURCE, "CARBON_WORKSPACE_MISSING_RESOURCE");

    public static final ArtifactIssueCode CARBON_WORKSPACE_UNSUPPORTED_BLOBSTER_RID =
            new ArtifactIssueCode(
                    Value.CARBON_WORKSPACE_UNSUPPORTED_BLOBSTER_RID,
                    "CARBON_WORKSPACE_UNSUPPORTED_BLOBSTER_RID");

    public static final ArtifactIssueCode CARBON_WORKSPACE_UNSUPPORTED_RESOURCE = new ArtifactIssueCode(
            Value.CARBON_WORKSPACE_UNSUPPORTED_RESOURCE, "CARBON_WORKSPACE_UNSUPPORTED_RESOURCE");

    public static final ArtifactIssueCode CONTOUR_DASHBOARD_BOARDS_NOT_FOUND_IN_ANALYSIS =
            new ArtifactIssueCode(
                    Value.CONTOUR_DASHBOARD_BOARDS_NOT_FOUND_IN_ANALYSIS,
                    "CONTOUR_DASHBOARD_BOARDS_NOT_FOUND_IN_ANALYSIS");

    public static final ArtifactIssueCode CONTOUR_FAILED_GETTING_DEPENDENCIES_FOR_NODE =
            new ArtifactIssueCode(
                    Value.CONTOUR_FAILED_GETTING_DEPENDENCIES_FOR_NODE,
                    "CONTOUR_FAILED_GETTING_DEPENDENCIES_FOR_NODE");

    public static final ArtifactIssueCode CONTOUR_INVALID_BOARD = new ArtifactIssueCode(
            Value.CONTOUR_INVALID_BOARD, "CONTOUR_INVALID_BOARD");

    /**
     * Reading JSON goes the other way: Jackson passes the string to valueOf. A payload of
     * "dataset_logic_or_data_stale" in lower case therefore deserialises to this constant and is
     * written back in upper case.
     */
    public static final ArtifactIssueCode DATASET_LOGIC_OR_DATA_STALE = new ArtifactIssueCode(
            Value.DATASET_LOGIC_OR_DATA_STALE, "DATASET_LOGIC_OR_DATA_STALE");

    /**
     * For known codes a Value comparison and an object comparison agree.
     * DATASET_SCHEMA_CHANGED.get() == Value.DATASET_SCHEMA_CHANGED holds only for this instance,
     * since no other instance is ever built with this Value.
     */
    public static final ArtifactIssueCode DATASET_SCHEMA_CHANGED = new ArtifactIssueCode(
            Value.DATASET_SCHEMA_CHANGED, "DATASET_SCHEMA_CHANGED");

    /**
     * A code like this one can be matched three ways: with == against the constant, with get()
     * against the Value member, or with accept and a Visitor. All three agree for known codes.
     */
    public static final ArtifactIssueCode DATASET_TRANSFORMS_JOBSPEC_NOT_PRESENT_IN_TEMPLATE =
            new ArtifactIssueCode(
                    Value.DATASET_TRANSFORMS_JOBSPEC_NOT_PRESENT_IN_TEMPLATE,
                    "DATASET_TRANSFORMS_JOBSPEC_NOT_PRESENT_IN_TEMPLATE");

    public static final ArtifactIssueCode DATASET_VIEW_UNSUPPORTED = new ArtifactIssueCode(
            Value.DATASET_VIEW_UNSUPPORTED, "DATASET_VIEW_UNSUPPORTED");

    /**
     * String concatenation and logging go through toString, so this code prints as
     * FORM_CONTAINS_UNSUPPORTED_FIELDS, the same text Jackson writes.
     */
    public static final ArtifactIssueCode FORM_CONTAINS_UNSUPPORTED_FIELDS = new ArtifactIssueCode(
            Value.FORM_CONTAINS_UNSUPPORTED_FIELDS, "FORM_CONTAINS_UNSUPPORTED_FIELDS");

    public static final ArtifactIssueCode FORM_TYPE_NOT_SUPPORTED = new ArtifactIssueCode(
            Value.FORM_TYPE_NOT_SUPPORTED, "FORM_TYPE_NOT_SUPPORTED");

    /**
     * equals on this constant is plain identity, because its Value is not UNKNOWN. The string
     * comparison inside equals applies only when the receiver is an unknown instance.
     */
    public static final ArtifactIssueCode FUNCTION_AT_VERSION_NOT_FOUND = new ArtifactIssueCode(
            Value.FUNCTION_AT_VERSION_NOT_FOUND, "FUNCTION_AT_VERSION_NOT_FOUND");

    public static final ArtifactIssueCode FUNCTION_BACKED_BY_UNSUPPORTED_ARTIFACT_TYPE =
            new ArtifactIssueCode(
                    Value.FUNCTION_BACKED_BY_UNSUPPORTED_ARTIFACT_TYPE,
                    "FUNCTION_BACKED_BY_UNSUPPORTED_ARTIFACT_TYPE");

    /**
     * Mixed-case input such as "Function_Fetch_Failed" resolves here too, because valueOf
     * uppercases before matching. The returned constant holds the upper-case text, so the caller's
     * original spelling is not kept.
     */
    public static final ArtifactIssueCode FUNCTION_FETCH_FAILED = new ArtifactIssueCode(
            Value.FUNCTION_FETCH_FAILED, "FUNCTION_FETCH_FAILED");

    /**
     * hashCode for this constant is String.hashCode of "FUNCTION_NOT_FOUND". Hash-based sets and
     * maps therefore treat it the same way as the string-based equality used by unknown instances.
     */
    public static final ArtifactIssueCode FUNCTION_NOT_FOUND = new ArtifactIssueCode(
            Value.FUNCTION_NOT_FOUND, "FUNCTION_NOT_FOUND");

    public static final ArtifactIssueCode FUNCTION_REPOSITORY_NOT_FOUND = new ArtifactIssueCode(
            Value.FUNCTION_REPOSITORY_NOT_FOUND, "FUNCTION_REPOSITORY_NOT_FOUND");

    /**
     * get() on this constant returns Value.GENERIC_EXCEPTION. A switch over get() in calling code
     * sees every unrecognised input as Value.UNKNOWN instead, so such switches need an UNKNOWN
     * branch and can recover the raw text only through toString.
     */
    public static final ArtifactIssueCode GENERIC_EXCEPTION = new ArtifactIssueCode(
            Value.GENERIC_EXCEPTION, "GENERIC_EXCEPTION");

    public static final ArtifactIssueCode GENERIC_FAILED_FETCHING_PREVIEW = new ArtifactIssueCode(
            Value.GENERIC_FAILED_FETCHING_PREVIEW, "GENERIC_FAILED_FETCHING_PREVIEW");

    public static final ArtifactIssueCode HUBBLEVIEW_CONTOUR_BOARD_NOT_FOUND = new ArtifactIssueCode(
            Value.HUBBLEVIEW_CONTOUR_BOARD_NOT_FOUND, "HUBBLEVIEW_CONTOUR_BOARD_NOT_FOUND");

    public static final ArtifactIssueCode HUBBLEVIEW_REFERENCED_LINK_TYPE_NOT_FOUND =
            new ArtifactIssueCode(
                    Value.HUBBLEVIEW_REFERENCED_LINK_TYPE_NOT_FOUND,
                    "HUBBLEVIEW_REFERENCED_LINK_TYPE_NOT_FOUND");

    public static final ArtifactIssueCode HUBBLEVIEW_REFERENCED_OBJECT_TYPE_NOT_FOUND =
            new ArtifactIssueCode(
                    Value.HUBBLEVIEW_REFERENCED_OBJECT_TYPE_NOT_FOUND,
                    "HUBBLEVIEW_REFERENCED_OBJECT_TYPE_NOT_FOUND");

    public static final ArtifactIssueCode HUBBLEVIEW_REFERENCES_UNKNOWN_COMPASS_RESOURCE =
            new ArtifactIssueCode(
                    Value.HUBBLEVIEW_REFERENCES_UNKNOWN_COMPASS_RESOURCE,
                    "HUBBLEVIEW_REFERENCES_UNKNOWN_COMPASS_RESOURCE");

    /**
     * Renaming this field alone breaks compilation wherever values, valueOf and accept name it.
     * Changing its text alone changes the serialized value, and payloads holding the previous text
     * would then read back as UNKNOWN.
     */
    public static final ArtifactIssueCode LIBRARY_BACKING_REPOSITORY_NOT_FOUND =
            new ArtifactIssueCode(
                    Value.LIBRARY_BACKING_REPOSITORY_NOT_FOUND,
                    "LIBRARY_BACKING_REPOSITORY_NOT_FOUND");

    public static final ArtifactIssueCode LIBRARY_PUBLISHES_TO_SHARED_CHANNEL = new ArtifactIssueCode(
            Value.LIBRARY_PUBLISHES_TO_SHARED_CHANNEL, "LIBRARY_PUBLISHES_TO_SHARED_CHANNEL");

    public static final ArtifactIssueCode MAGRITTE_SOURCE_PERMISSION_DENIED = new ArtifactIssueCode(
            Value.MAGRITTE_SOURCE_PERMISSION_DENIED, "MAGRITTE_SOURCE_PERMISSION_DENIED");

    /**
     * Removing a code reverses the six edits made to add it. After removal, any stored text for it
     * reads back as an UNKNOWN instance instead of failing.
     */
    public static final ArtifactIssueCode MAPPING_CONSTRAINTS_MISSING_ON_INPUT =
            new ArtifactIssueCode(
                    Value.MAPPING_CONSTRAINTS_MISSING_ON_INPUT,
                    "MAPPING_CONSTRAINTS_MISSING_ON_INPUT");

    public static final ArtifactIssueCode MODELLING_OBJECTIVE_COMPASS_RESOURCE_PATH_NOT_FOUND =
            new ArtifactIssueCode(
                    Value.MODELLING_OBJECTIVE_COMPASS_RESOURCE_PATH_NOT_FOUND,
                    "MODELLING_OBJECTIVE_COMPASS_RESOURCE_PATH_NOT_FOUND");

    /**
     * The field name wraps onto its own line purely for layout. values, valueOf and accept still
     * refer to the field by its single name.
     */
    public static final ArtifactIssueCode
            MODELLING_OBJECTIVE_DEPENDENCY_COMPASS_RESOURCE_PATH_NOT_FOUND =
                    new ArtifactIssueCode(
                            Value.MODELLING_OBJECTIVE_DEPENDENCY_COMPASS_RESOURCE_PATH_NOT_FOUND,
                            "MODELLING_OBJECTIVE_DEPENDENCY_COMPASS_RESOURCE_PATH_NOT_FOUND");

    public static final ArtifactIssueCode MODELLING_OBJECTIVE_REFERENCES_INEXISTENT_METRIC_DATASET =
            new ArtifactIssueCode(
                    Value.MODELLING_OBJECTIVE_REFERENCES_INEXISTENT_METRIC_DATASET,
                    "MODELLING_OBJECTIVE_REFERENCES_INEXISTENT_METRIC_DATASET");

    public static final ArtifactIssueCode NPM_REFERENCES_MISSING_LINK_TYPE_IDS = new ArtifactIssueCode(
            Value.NPM_REFERENCES_MISSING_LINK_TYPE_IDS, "NPM_REFERENCES_MISSING_LINK_TYPE_IDS");

    /**
     * Like every constant, this one is never handed to the constructor again after class
     * initialisation. Each later use shares this single object, including across threads, since
     * static final fields are published once initialisation completes.
     */
    public static final ArtifactIssueCode NPM_REFERENCES_MISSING_OBJECT_TYPE_IDS =
            new ArtifactIssueCode(
                    Value.NPM_REFERENCES_MISSING_OBJECT_TYPE_IDS,
                    "NPM_REFERENCES_MISSING_OBJECT_TYPE_IDS");

    public static final ArtifactIssueCode OBJECTSET_UNSUPPORTED_SECURITY_RID_TYPE =
            new ArtifactIssueCode(
                    Value.OBJECTSET_UNSUPPORTED_SECURITY_RID_TYPE,
                    "OBJECTSET_UNSUPPORTED_SECURITY_RID_TYPE");

    public static final ArtifactIssueCode OBJECTSET_UNSUPPORTED_TYPE_SOFTLINK_SEARCHAROUND =
            new ArtifactIssueCode(
                    Value.OBJECTSET_UNSUPPORTED_TYPE_SOFTLINK_SEARCHAROUND,
                    "OBJECTSET_UNSUPPORTED_TYPE_SOFTLINK_SEARCHAROUND");

    /**
     * This code is declared after the code just above it although it sorts before it by name. Its
     * position in values() is its declaration position.
     */
    public static final ArtifactIssueCode OBJECTSET_UNSUPPORTED_TYPE_KNN = new ArtifactIssueCode(
            Value.OBJECTSET_UNSUPPORTED_TYPE_KNN, "OBJECTSET_UNSUPPORTED_TYPE_KNN");

    public static final ArtifactIssueCode OBJECT_DATASET_MISSING_COLUMNS = new ArtifactIssueCode(
            Value.OBJECT_DATASET_MISSING_COLUMNS, "OBJECT_DATASET_MISSING_COLUMNS");

    public static final ArtifactIssueCode OBJECT_DATASET_MISSING_SCHEMA = new ArtifactIssueCode(
            Value.OBJECT_DATASET_MISSING_SCHEMA, "OBJECT_DATASET_MISSING_SCHEMA");

    /**
     * A known code cannot be made to compare equal to an unknown one. Any text that valueOf maps
     * to this constant returns the constant itself and is never wrapped as UNKNOWN.
     */
    public static final ArtifactIssueCode OBJECT_FIELD_TYPE_MISMATCH = new ArtifactIssueCode(
            Value.OBJECT_FIELD_TYPE_MISMATCH, "OBJECT_FIELD_TYPE_MISMATCH");

    public static final ArtifactIssueCode OBJECT_UNSUPPORTED_DATASOURCE_TYPE_DATASET_V2 =
            new ArtifactIssueCode(
                    Value.OBJECT_UNSUPPORTED_DATASOURCE_TYPE_DATASET_V2,
                    "OBJECT_UNSUPPORTED_DATASOURCE_TYPE_DATASET_V2");

    public static final ArtifactIssueCode OBJECT_UNSUPPORTED_DATASOURCE_TYPE_RESTRICEDSTREAM =
            new ArtifactIssueCode(
                    Value.OBJECT_UNSUPPORTED_DATASOURCE_TYPE_RESTRICEDSTREAM,
                    "OBJECT_UNSUPPORTED_DATASOURCE_TYPE_RESTRICEDSTREAM");

    public static final ArtifactIssueCode OBJECT_UNSUPPORTED_DATASOURCE_TYPE_RESTRICTEDVIEW_V2 =
            new ArtifactIssueCode(
                    Value.OBJECT_UNSUPPORTED_DATASOURCE_TYPE_RESTRICTEDVIEW_V2,
                    "OBJECT_UNSUPPORTED_DATASOURCE_TYPE_RESTRICTEDVIEW_V2");

    public static final ArtifactIssueCode OBJECT_UNSUPPORTED_DATASOURCE_TYPE_MEDIA =
            new ArtifactIssueCode(
                    Value.OBJECT_UNSUPPORTED_DATASOURCE_TYPE_MEDIA,
                    "OBJECT_UNSUPPORTED_DATASOURCE_TYPE_MEDIA");

    public static final ArtifactIssueCode OBJECT_UNSUPPORTED_DATASOURCE_TYPE_STREAM =
            new ArtifactIssueCode(
                    Value.OBJECT_UNSUPPORTED_DATASOURCE_TYPE_STREAM,
                    "OBJECT_UNSUPPORTED_DATASOURCE_TYPE_STREAM");

    public static final ArtifactIssueCode ONTOLOGYRELATION_MULITPLE_RESTRICTED_VIEWS_DEFINED_IN_TYPE_CLASSES =
            new ArtifactIssueCode(
                    Value.ONTOLOGYRELATION_MULITPLE_RESTRICTED_VIEWS_DEFINED_IN_TYPE_CLASSES,
                    "ONTOLOGYRELATION_MULITPLE_RESTRICTED_VIEWS_DEFINED_IN_TYPE_CLASSES");

    /**
     * The Value reference is split after Value and before the dot only for line length. Java
     * permits whitespace around the dot, so this still names the nested enum member.
     */
    public static final ArtifactIssueCode ONTOLOGYRELATION_RESTRICTED_VIEW_IN_RELATION_TYPE_CLASSES_DOES_NOT_EXIST =
            new ArtifactIssueCode(
                    Value
                            .ONTOLOGYRELATION_RESTRICTED_VIEW_IN_RELATION_TYPE_CLASSES_DOES_NOT_EXIST,
                    "ONTOLOGYRELATION_RESTRICTED_VIEW_IN_RELATION_TYPE_CLASSES_DOES_NOT_EXIST");

    /**
     * accept for this constant calls a method with no parameters, so a visitor learns only which
     * code it is and not the instance that carried it.
     */
    public static final ArtifactIssueCode ONTOLOGY_REFERENCED_RESOURCE_DOES_NOT_EXIST =
            new ArtifactIssueCode(
                    Value.ONTOLOGY_REFERENCED_RESOURCE_DOES_NOT_EXIST,
                    "ONTOLOGY_REFERENCED_RESOURCE_DOES_NOT_EXIST");

    public static final ArtifactIssueCode OPUS_OBJECT_MISSING_IN_STORAGE = new ArtifactIssueCode(
            Value.OPUS_OBJECT_MISSING_IN_STORAGE, "OPUS_OBJECT_MISSING_IN_STORAGE");

    public static final ArtifactIssueCode PHONOGRAPH_DATASET_NOT_FOUND = new ArtifactIssueCode(
            Value.PHONOGRAPH_DATASET_NOT_FOUND, "PHONOGRAPH_DATASET_NOT_FOUND");

    public static final ArtifactIssueCode PHONOGRAPH_WRITEBACK_DATASET_NOT_FOUND =
            new ArtifactIssueCode(
                    Value.PHONOGRAPH_WRITEBACK_DATASET_NOT_FOUND,
                    "PHONOGRAPH_WRITEBACK_DATASET_NOT_FOUND");

    public static final ArtifactIssueCode QUBIT_EXPORT_BLOCK_NOT_SUPPORTED = new ArtifactIssueCode(
            Value.QUBIT_EXPORT_BLOCK_NOT_SUPPORTED, "QUBIT_EXPORT_BLOCK_NOT_SUPPORTED");

    public static final ArtifactIssueCode QUIVER_ANALYSIS_FAILED_FETCHING_PREVIEW = new ArtifactIssueCode(
            Value.QUIVER_ANALYSIS_FAILED_FETCHING_PREVIEW,
            "QUIVER_ANALYSIS_FAILED_FETCHING_PREVIEW");

    public static final ArtifactIssueCode QUIVER_ANALYSIS_WITH_OBJECT_PRIMARY_KEY_FIELD =
            new ArtifactIssueCode(
                    Value.QUIVER_ANALYSIS_WITH_OBJECT_PRIMARY_KEY_FIELD,
                    "QUIVER_ANALYSIS_WITH_OBJECT_PRIMARY_KEY_FIELD");

    public static final ArtifactIssueCode QUIVER_DASHBOARD_ARTIFACT_VERSION_SPECIFIED =
            new ArtifactIssueCode(
                    Value.QUIVER_DASHBOARD_ARTIFACT_VERSION_SPECIFIED,
                    "QUIVER_DASHBOARD_ARTIFACT_VERSION_SPECIFIED");

    public static final ArtifactIssueCode QUIVER_FAILED_FETCHING_PREVIEW = new ArtifactIssueCode(
            Value.QUIVER_FAILED_FETCHING_PREVIEW, "QUIVER_FAILED_FETCHING_PREVIEW");

    public static final ArtifactIssueCode QUIVER_HAS_NEWER_VERSION = new ArtifactIssueCode(
            Value.QUIVER_HAS_NEWER_VERSION, "QUIVER_HAS_NEWER_VERSION");

    public static final ArtifactIssueCode QUIVER_REFERENCED_ACTION_NOT_FOUND = new ArtifactIssueCode(
            Value.QUIVER_REFERENCED_ACTION_NOT_FOUND, "QUIVER_REFERENCED_ACTION_NOT_FOUND");

    public static final ArtifactIssueCode REPORT_EXCEPTION_WHILE_FETCHING_PREVIEW =
            new ArtifactIssueCode(
                    Value.REPORT_EXCEPTION_WHILE_FETCHING_PREVIEW,
                    "REPORT_EXCEPTION_WHILE_FETCHING_PREVIEW");

    public static final ArtifactIssueCode REPORT_MISSING_CONTOUR_NODE_DEPENDENCY =
            new ArtifactIssueCode(
                    Value.REPORT_MISSING_CONTOUR_NODE_DEPENDENCY,
                    "REPORT_MISSING_CONTOUR_NODE_DEPENDENCY");

    public static final ArtifactIssueCode REPORT_MISSING_CONTOUR_REF_DEPENDENCY =
            new ArtifactIssueCode(
                    Value.REPORT_MISSING_CONTOUR_REF_DEPENDENCY,
                    "REPORT_MISSING_CONTOUR_REF_DEPENDENCY");

    /**
     * valueOf("report_not_found") returns this constant, and toString on the result gives
     * REPORT_NOT_FOUND. Writing it out and reading it back always lands on the same object.
     */
    public static final ArtifactIssueCode REPORT_NOT_FOUND = new ArtifactIssueCode(
            Value.REPORT_NOT_FOUND, "REPORT_NOT_FOUND");

    public static final ArtifactIssueCode REPORT_PERMISSION_DENIED_ON_CONTOUR_NODE =
            new ArtifactIssueCode(
                    Value.REPORT_PERMISSION_DENIED_ON_CONTOUR_NODE,
                    "REPORT_PERMISSION_DENIED_ON_CONTOUR_NODE");

    public static final ArtifactIssueCode REPORT_UNEXPECTED_CONTOUR_WIDGET_STATE =
            new ArtifactIssueCode(
                    Value.REPORT_UNEXPECTED_CONTOUR_WIDGET_STATE,
                    "REPORT_UNEXPECTED_CONTOUR_WIDGET_STATE");

    public static final ArtifactIssueCode REPORT_UNSUPPORTED_WIDGET = new ArtifactIssueCode(
            Value.REPORT_UNSUPPORTED_WIDGET, "REPORT_UNSUPPORTED_WIDGET");

    public static final ArtifactIssueCode REPOSITORY_DEFAULT_BRANCH_COMMITISH_NOT_FOUND =
            new ArtifactIssueCode(
                    Value.REPOSITORY_DEFAULT_BRANCH_COMMITISH_NOT_FOUND,
                    "REPOSITORY_DEFAULT_BRANCH_COMMITISH_NOT_FOUND");

    /**
     * If a caller needs the set of known texts, iterating values() and calling toString on each
     * gives exactly the case labels accepted by valueOf.
     */
    public static final ArtifactIssueCode REPOSITORY_FAILED_CHECKS = new ArtifactIssueCode(
            Value.REPOSITORY_FAILED_CHECKS, "REPOSITORY_FAILED_CHECKS");

    public static final ArtifactIssueCode REPOSITORY_NO_CHECKS_HAVE_RUN = new ArtifactIssueCode(
            Value.REPOSITORY_NO_CHECKS_HAVE_RUN, "REPOSITORY_NO_CHECKS_HAVE_RUN");

    public static final ArtifactIssueCode RV_FAILED_FETCHING_PREVIEW = new ArtifactIssueCode(
            Value.RV_FAILED_FETCHING_PREVIEW, "RV_FAILED_FETCHING_PREVIEW");

    public static final ArtifactIssueCode RV_HAS_NO_POLICY = new ArtifactIssueCode(
            Value.RV_HAS_NO_POLICY, "RV_HAS_NO_POLICY");

    /**
     * The Value member here has the same spelling as the string argument, so
     * Value.valueOf(code.toString()) recovers the same tag for this known code. For an unknown
     * code it would throw instead.
     */
    public static final ArtifactIssueCode RV_NOT_REFERENCING_DEFAULT_BRANCH = new ArtifactIssueCode(
            Value.RV_NOT_REFERENCING_DEFAULT_BRANCH, "RV_NOT_REFERENCING_DEFAULT_BRANCH");

    public static final ArtifactIssueCode RV_POLICY_PERMISSION_DENIED = new ArtifactIssueCode(
            Value.RV_POLICY_PERMISSION_DENIED, "RV_POLICY_PERMISSION_DENIED");

    public static final ArtifactIssueCode SCHEDULE_MULTI_PROJECT_SCOPE = new ArtifactIssueCode(
            Value.SCHEDULE_MULTI_PROJECT_SCOPE, "SCHEDULE_MULTI_PROJECT_SCOPE");

    public static final ArtifactIssueCode SCHEDULE_TARGET_DATASETS_COULD_NOT_BE_ACCESSED =
            new ArtifactIssueCode(
                    Value.SCHEDULE_TARGET_DATASETS_COULD_NOT_BE_ACCESSED,
                    "SCHEDULE_TARGET_DATASETS_COULD_NOT_BE_ACCESSED");

    /**
     * This constant is created during class initialisation, so accessing it is only a static field
     * read. No lookup happens until valueOf is called.
     */
    public static final ArtifactIssueCode SCHEDULE_TRIGGER_COULD_NOT_BE_ACCESSED =
            new ArtifactIssueCode(
                    Value.SCHEDULE_TRIGGER_COULD_NOT_BE_ACCESSED,
                    "SCHEDULE_TRIGGER_COULD_NOT_BE_ACCESSED");

    public static final ArtifactIssueCode SCHEDULE_TRIGGER_COULD_NOT_BE_TEMPLATIZED =
            new ArtifactIssueCode(
                    Value.SCHEDULE_TRIGGER_COULD_NOT_BE_TEMPLATIZED,
                    "SCHEDULE_TRIGGER_COULD_NOT_BE_TEMPLATIZED");

    public static final ArtifactIssueCode SCHEDULE_USER_TOKEN_SCOPE = new ArtifactIssueCode(
            Value.SCHEDULE_USER_TOKEN_SCOPE, "SCHEDULE_USER_TOKEN_SCOPE");

    public static final ArtifactIssueCode SLATE_ACTION_REFERENCE_INCORRECT_RID_FORMAT =
            new ArtifactIssueCode(
                    Value.SLATE_ACTION_REFERENCE_INCORRECT_RID_FORMAT,
                    "SLATE_ACTION_REFERENCE_INCORRECT_RID_FORMAT");

    public static final ArtifactIssueCode SLATE_ACTION_TYPE_NOT_FOUND = new ArtifactIssueCode(
            Value.SLATE_ACTION_TYPE_NOT_FOUND, "SLATE_ACTION_TYPE_NOT_FOUND");

    public static final ArtifactIssueCode SLATE_DATASET_NOT_FOUND = new ArtifactIssueCode(
            Value.SLATE_DATASET_NOT_FOUND, "SLATE_DATASET_NOT_FOUND");

    public static final ArtifactIssueCode SLATE_DEFAULT_PARAMETER_IS_NOT_ARRAY =
            new ArtifactIssueCode(
                    Value.SLATE_DEFAULT_PARAMETER_IS_NOT_ARRAY,
                    "SLATE_DEFAULT_PARAMETER_IS_NOT_ARRAY");

    public static final ArtifactIssueCode SLATE_DEFAULT_PARAMETER_NODE_WITHOUT_RID =
            new ArtifactIssueCode(
                    Value.SLATE_DEFAULT_PARAMETER_NODE_WITHOUT_RID,
                    "SLATE_DEFAULT_PARAMETER_NODE_WITHOUT_RID");

    public static final ArtifactIssueCode SLATE_DEFAULT_PARAMETER_REFERENCE_INCORRECT_RID =
            new ArtifactIssueCode(
                    Value.SLATE_DEFAULT_PARAMETER_REFERENCE_INCORRECT_RID,
                    "SLATE_DEFAULT_PARAMETER_REFERENCE_INCORRECT_RID");

    public static final ArtifactIssueCode SLATE_FAILED_TI_RETRIEVE_PHONOGRAPH_TABLE =
            new ArtifactIssueCode(
                    Value.SLATE_FAILED_TI_RETRIEVE_PHONOGRAPH_TABLE,
                    "SLATE_FAILED_TI_RETRIEVE_PHONOGRAPH_TABLE");

    public static final ArtifactIssueCode SLATE_FAILED_TO_GET_DATASET_SYNC = new ArtifactIssueCode(
            Value.SLATE_FAILED_TO_GET_DATASET_SYNC, "SLATE_FAILED_TO_GET_DATASET_SYNC");

    public static final ArtifactIssueCode SLATE_FAILED_TO_RETRIEVE_PHONOGRAPH_TABLE =
            new ArtifactIssueCode(
                    Value.SLATE_FAILED_TO_RETRIEVE_PHONOGRAPH_TABLE,
                    "SLATE_FAILED_TO_RETRIEVE_PHONOGRAPH_TABLE");

    public static final ArtifactIssueCode SLATE_FUNCTION_INCORRECT_RID_FORMAT = new ArtifactIssueCode(
            Value.SLATE_FUNCTION_INCORRECT_RID_FORMAT, "SLATE_FUNCTION_INCORRECT_RID_FORMAT");

    public static final ArtifactIssueCode SLATE_FUNCTION_STRICTLY_TYPED_INPUT =
            new ArtifactIssueCode(
                    Value.SLATE_FUNCTION_STRICTLY_TYPED_INPUT,
                    "SLATE_FUNCTION_STRICTLY_TYPED_INPUT");

    public static final ArtifactIssueCode SLATE_INCOMPLATE_OBJECT_CONTEXT_NODE =
            new ArtifactIssueCode(
                    Value.SLATE_INCOMPLATE_OBJECT_CONTEXT_NODE,
                    "SLATE_INCOMPLATE_OBJECT_CONTEXT_NODE");

    public static final ArtifactIssueCode SLATE_INCOMPLETE_FUNCTION_INFO_NODE =
            new ArtifactIssueCode(
                    Value.SLATE_INCOMPLETE_FUNCTION_INFO_NODE,
                    "SLATE_INCOMPLETE_FUNCTION_INFO_NODE");

    public static final ArtifactIssueCode SLATE_INCOMPLETE_FUNCTION_NODE = new ArtifactIssueCode(
            Value.SLATE_INCOMPLETE_FUNCTION_NODE, "SLATE_INCOMPLETE_FUNCTION_NODE");

    public static final ArtifactIssueCode SLATE_INCOMPLETE_OBJECT_SET_NODE = new ArtifactIssueCode(
            Value.SLATE_INCOMPLETE_OBJECT_SET_NODE, "SLATE_INCOMPLETE_OBJECT_SET_NODE");

    public static final ArtifactIssueCode SLATE_INVALID_OBJECT_SET_RID = new ArtifactIssueCode(
            Value.SLATE_INVALID_OBJECT_SET_RID, "SLATE_INVALID_OBJECT_SET_RID");

    public static final ArtifactIssueCode SLATE_INVALID_OBJECT_SET_TEMPLATE_NODE =
            new ArtifactIssueCode(
                    Value.SLATE_INVALID_OBJECT_SET_TEMPLATE_NODE,
                    "SLATE_INVALID_OBJECT_SET_TEMPLATE_NODE");

    public static final ArtifactIssueCode SLATE_OBJECT_SET_INCORRECT_RID_FORMAT =
            new ArtifactIssueCode(
                    Value.SLATE_OBJECT_SET_INCORRECT_RID_FORMAT,
                    "SLATE_OBJECT_SET_INCORRECT_RID_FORMAT");

    public static final ArtifactIssueCode SLATE_OBJECT_STRICTLY_TYPED_INPUT = new ArtifactIssueCode(
            Value.SLATE_OBJECT_STRICTLY_TYPED_INPUT, "SLATE_OBJECT_STRICTLY_TYPED_INPUT");

    public static final ArtifactIssueCode SLATE_PARAMETER_NOT_FOUND_IN_ACTION = new ArtifactIssueCode(
            Value.SLATE_PARAMETER_NOT_FOUND_IN_ACTION, "SLATE_PARAMETER_NOT_FOUND_IN_ACTION");

    public static final ArtifactIssueCode SLATE_PHONOGRAPH_TABLE_NOT_FOUND = new ArtifactIssueCode(
            Value.SLATE_PHONOGRAPH_TABLE_NOT_FOUND, "SLATE_PHONOGRAPH_TABLE_NOT_FOUND");

    public static final ArtifactIssueCode SLATE_QUERY_NO_SYNC_FOUND_FOR_TABLE_NAME =
            new ArtifactIssueCode(
                    Value.SLATE_QUERY_NO_SYNC_FOUND_FOR_TABLE_NAME,
                    "SLATE_QUERY_NO_SYNC_FOUND_FOR_TABLE_NAME");

    public static final ArtifactIssueCode SLATE_QUERY_PARTIAL_NO_SYNC_FOUND_FOR_TABLE =
            new ArtifactIssueCode(
                    Value.SLATE_QUERY_PARTIAL_NO_SYNC_FOUND_FOR_TABLE,
                    "SLATE_QUERY_PARTIAL_NO_SYNC_FOUND_FOR_TABLE");

    public static final ArtifactIssueCode SLATE_QUERY_UNKNOWN_TABLE = new ArtifactIssueCode(
            Value.SLATE_QUERY_UNKNOWN_TABLE, "SLATE_QUERY_UNKNOWN_TABLE");

    /**
     * Jackson writes this constant as the JSON string "SYNC_STATUS". The same text passed to
     * valueOf returns this instance.
     */
    public static final ArtifactIssueCode SYNC_STATUS = new ArtifactIssueCode(
            Value.SYNC_STATUS, "SYNC_STATUS");

    public static final ArtifactIssueCode TIMESERIES_FAILED_FETCHING_PREVIEW = new ArtifactIssueCode(
            Value.TIMESERIES_FAILED_FETCHING_PREVIEW, "TIMESERIES_FAILED_FETCHING_PREVIEW");

    /**
     * Even a long name like this one is matched in full by valueOf. Truncated text, for instance
     * with the final word missing, becomes an UNKNOWN instance instead.
     */
    public static final ArtifactIssueCode TIMESERIES_SYNC_WITH_ROW_LEVEL_EPOCH_NAMESPACE_CONFIGURATION =
            new ArtifactIssueCode(
                    Value.TIMESERIES_SYNC_WITH_ROW_LEVEL_EPOCH_NAMESPACE_CONFIGURATION,
                    "TIMESERIES_SYNC_WITH_ROW_LEVEL_EPOCH_NAMESPACE_CONFIGURATION");

    public static final ArtifactIssueCode VECTOR_BOARD_BASED_LOGIC_SPEC = new ArtifactIssueCode(
            Value.VECTOR_BOARD_BASED_LOGIC_SPEC, "VECTOR_BOARD_BASED_LOGIC_SPEC");

    public static final ArtifactIssueCode VECTOR_COMPARISON_PARENT_FOLDER_MISSING =
            new ArtifactIssueCode(
                    Value.VECTOR_COMPARISON_PARENT_FOLDER_MISSING,
                    "VECTOR_COMPARISON_PARENT_FOLDER_MISSING");

    public static final ArtifactIssueCode VECTOR_DEFAULT_BRANCH_WITH_PARENT = new ArtifactIssueCode(
            Value.VECTOR_DEFAULT_BRANCH_WITH_PARENT, "VECTOR_DEFAULT_BRANCH_WITH_PARENT");

    public static final ArtifactIssueCode VECTOR_DEFAULT_BRANCH_WRONG_TYPE = new ArtifactIssueCode(
            Value.VECTOR_DEFAULT_BRANCH_WRONG_TYPE, "VECTOR_DEFAULT_BRANCH_WRONG_TYPE");

    public static final ArtifactIssueCode VECTOR_DERIVED_VECTOR_DATASET = new ArtifactIssueCode(
            Value.VECTOR_DERIVED_VECTOR_DATASET, "VECTOR_DERIVED_VECTOR_DATASET");

    public static final ArtifactIssueCode VECTOR_ENUMERATION_INFO = new ArtifactIssueCode(
            Value.VECTOR_ENUMERATION_INFO, "VECTOR_ENUMERATION_INFO");

    public static final ArtifactIssueCode VECTOR_INVALID_ENVIRONMENT_DEPENDENCY =
            new ArtifactIssueCode(
                    Value.VECTOR_INVALID_ENVIRONMENT_DEPENDENCY,
                    "VECTOR_INVALID_ENVIRONMENT_DEPENDENCY");

    public static final ArtifactIssueCode VECTOR_JAR_OR_CONDA_PACKAGE_DEPENDENCY =
            new ArtifactIssueCode(
                    Value.VECTOR_JAR_OR_CONDA_PACKAGE_DEPENDENCY,
                    "VECTOR_JAR_OR_CONDA_PACKAGE_DEPENDENCY");

    public static final ArtifactIssueCode VECTOR_LEGACY_VECTOR_LANGUAGE = new ArtifactIssueCode(
            Value.VECTOR_LEGACY_VECTOR_LANGUAGE, "VECTOR_LEGACY_VECTOR_LANGUAGE");

    public static final ArtifactIssueCode VECTOR_NON_DEFAULT_BRANCH = new ArtifactIssueCode(
            Value.VECTOR_NON_DEFAULT_BRANCH, "VECTOR_NON_DEFAULT_BRANCH");

    public static final ArtifactIssueCode VECTOR_NON_DEFAULT_BRANCH_DEPENDENCY =
            new ArtifactIssueCode(
                    Value.VECTOR_NON_DEFAULT_BRANCH_DEPENDENCY,
                    "VECTOR_NON_DEFAULT_BRANCH_DEPENDENCY");

    public static final ArtifactIssueCode VECTOR_OBJECT_INPUT = new ArtifactIssueCode(
            Value.VECTOR_OBJECT_INPUT, "VECTOR_OBJECT_INPUT");

    public static final ArtifactIssueCode VECTOR_OUTPUT_FOLDER_MISSING = new ArtifactIssueCode(
            Value.VECTOR_OUTPUT_FOLDER_MISSING, "VECTOR_OUTPUT_FOLDER_MISSING");

    public static final ArtifactIssueCode VECTOR_PATHS = new ArtifactIssueCode(
            Value.VECTOR_PATHS, "VECTOR_PATHS");

    public static final ArtifactIssueCode VECTOR_PROFILE_SPARK_AND_RID = new ArtifactIssueCode(
            Value.VECTOR_PROFILE_SPARK_AND_RID, "VECTOR_PROFILE_SPARK_AND_RID");

    public static final ArtifactIssueCode VECTOR_PROJECT_SCOPE = new ArtifactIssueCode(
            Value.VECTOR_PROJECT_SCOPE, "VECTOR_PROJECT_SCOPE");

    public static final ArtifactIssueCode VECTOR_STEMMA_REPOSITORY_DEPENDENCY =
            new ArtifactIssueCode(
                    Value.VECTOR_STEMMA_REPOSITORY_DEPENDENCY,
                    "VECTOR_STEMMA_REPOSITORY_DEPENDENCY");

    public static final ArtifactIssueCode VECTOR_TEMPLATES_COMPASS_TAG_INPUTS = new ArtifactIssueCode(
            Value.VECTOR_TEMPLATES_COMPASS_TAG_INPUTS, "VECTOR_TEMPLATES_COMPASS_TAG_INPUTS");

    public static final ArtifactIssueCode VECTOR_TEMPLATES_CONDA_DEPENDENCIES =
            new ArtifactIssueCode(
                    Value.VECTOR_TEMPLATES_CONDA_DEPENDENCIES, "VECTOR_TEMPLATES_CONDA_DEPENDENCIES");

    public static final ArtifactIssueCode VECTOR_TEMPLATES_OBJECT_INPUT = new ArtifactIssueCode(
            Value.VECTOR_TEMPLATES_OBJECT_INPUT, "VECTOR_TEMPLATES_OBJECT_INPUT");

    public static final ArtifactIssueCode VECTOR_TEMPLATES_PARAMETER_CONTENT = new ArtifactIssueCode(
            Value.VECTOR_TEMPLATES_PARAMETER_CONTENT, "VECTOR_TEMPLATES_PARAMETER_CONTENT");

    public static final ArtifactIssueCode VECTOR_TEMPLATE_DATASET_DEPENDENCY_NOT_FOUND =
            new ArtifactIssueCode(
                    Value.VECTOR_TEMPLATE_DATASET_DEPENDENCY_NOT_FOUND,
                    "VECTOR_TEMPLATE_DATASET_DEPENDENCY_NOT_FOUND");

    public static final ArtifactIssueCode VECTOR_TIMESERIES_SYNC_INPUT = new ArtifactIssueCode(
            Value.VECTOR_TIMESERIES_SYNC_INPUT, "VECTOR_TIMESERIES_SYNC_INPUT");

    public static final ArtifactIssueCode VECTOR_WITH_TEMPLATE_GROUPS = new ArtifactIssueCode(
            Value.VECTOR_WITH_TEMPLATE_GROUPS, "VECTOR_WITH_TEMPLATE_GROUPS");

    public static final ArtifactIssueCode VECTOR_WRONG_DEFAULT_BRANCH = new ArtifactIssueCode(
            Value.VECTOR_WRONG_DEFAULT_BRANCH, "VECTOR_WRONG_DEFAULT_BRANCH");

    public static final ArtifactIssueCode WORKSHOP_FAILED_TO_RETRIEVE_COMPASS_RESOURCE_REFERENCED_IN_VARIABLES =
            new ArtifactIssueCode(
                    Value
                            .WORKSHOP_FAILED_TO_RETRIEVE_COMPASS_RESOURCE_REFERENCED_IN_VARIABLES,
                    "WORKSHOP_FAILED_TO_RETRIEVE_COMPASS_RESOURCE_REFERENCED_IN_VARIABLES");

    public static final ArtifactIssueCode WORKSHOP_FAILED_TO_RETRIEVE_COMPASS_SAVE_LOCATION =
            new ArtifactIssueCode(
                    Value.WORKSHOP_FAILED_TO_RETRIEVE_COMPASS_SAVE_LOCATION,
                    "WORKSHOP_FAILED_TO_RETRIEVE_COMPASS_SAVE_LOCATION");

    public static final ArtifactIssueCode WORKSHOP_INVALID_FUNCTION_RID =
            new ArtifactIssueCode(
                    Value.WORKSHOP_INVALID_FUNCTION_RID, "WORKSHOP_INVALID_FUNCTION_RID");

    public static final ArtifactIssueCode WORKSHOP_REFERENCED_DATASETS_NOT_FOUND =
            new ArtifactIssueCode(
                    Value.WORKSHOP_REFERENCED_DATASETS_NOT_FOUND,
                    "WORKSHOP_REFERENCED_DATASETS_NOT_FOUND");

    /**
     * This is the last known constant, and it is also the last entry in values and the last known
     * case in valueOf and accept. New codes may go anywhere as long as all listings are updated
     * together.
     */
    public static final ArtifactIssueCode WORKSHOP_WRONG_TEMPLATE_RID_FORMAT_FOR_WIDGET =
            new ArtifactIssueCode(
                    Value.WORKSHOP_WRONG_TEMPLATE_RID_FORMAT_FOR_WIDGET,
                    "WORKSHOP_WRONG_TEMPLATE_RID_FORMAT_FOR_WIDGET");

    /**
     * Holds every known constant and no unknown instance, in declaration order, wrapped so that
     * add, set or remove throws UnsupportedOperationException. It must stay below all the
     * constants: Java rejects a forward reference to a static field by simple name in an
     * initializer, and a qualified reference would read null. Instances built by valueOf for
     * unknown text are never added, so values().contains(valueOf("NOT_A_CODE")) is false.
     */
    private static final List<ArtifactIssueCode> values = Collections.unmodifiableList(Arrays.asList(
        ACTION_TYPE_LOG_RULES_NOT_SUPPORTED,
        ACTION_TYPE_ALLOWED_VALUES_REDACTED,
        ACTION_TYPE_COMPASS_RESOURCE_NOT_FOUND,
        ACTION_TYPE_CONDITION_REDACTED,
        ACTION_TYPE_MISSING,
        ACTION_TYPE_MISSING_MULTIPASS_GROUP,
        ACTION_TYPE_ORGANIZATION_MARKING_ID_CONDITION,
        ACTION_TYPE_REDACTED_VALUES,
        ACTION_TYPE_STATIC_OBJECT_PREFILL,
        ACTION_TYPE_USER_COMPARISON,
        ACTION_TYPE_USER_CONTEXT_VALUE_UNSUPPORTED,
        BELLASO_CIPHER_LICENSE_CHANNEL_NOT_FOUND,
        BELLASO_CIPHER_LICENSE_NOT_FOUND,
        CARBON_WORKSPACE_MISSING_OBJECT_TYPE,
        CARBON_WORKSPACE_MISSING_RESOURCE,
        CARBON_WORKSPACE_UNSUPPORTED_BLOBSTER_RID,
        CARBON_WORKSPACE_UNSUPPORTED_RESOURCE,
        CONTOUR_DASHBOARD_BOARDS_NOT_FOUND_IN_ANALYSIS,
        CONTOUR_FAILED_GETTING_DEPENDENCIES_FOR_NODE,
        CONTOUR_INVALID_BOARD,
        DATASET_LOGIC_OR_DATA_STALE,
        DATASET_SCHEMA_CHANGED,
        DATASET_TRANSFORMS_JOBSPEC_NOT_PRESENT_IN_TEMPLATE,
        DATASET_VIEW_UNSUPPORTED,
        FORM_CONTAINS_UNSUPPORTED_FIELDS,
        FORM_TYPE_NOT_SUPPORTED,
        FUNCTION_AT_VERSION_NOT_FOUND,
        FUNCTION_BACKED_BY_UNSUPPORTED_ARTIFACT_TYPE,
        FUNCTION_FETCH_FAILED,
        FUNCTION_NOT_FOUND,
        FUNCTION_REPOSITORY_NOT_FOUND,
        GENERIC_EXCEPTION,
        GENERIC_FAILED_FETCHING_PREVIEW,
        HUBBLEVIEW_CONTOUR_BOARD_NOT_FOUND,
        HUBBLEVIEW_REFERENCED_LINK_TYPE_NOT_FOUND,
        HUBBLEVIEW_REFERENCED_OBJECT_TYPE_NOT_FOUND,
        HUBBLEVIEW_REFERENCES_UNKNOWN_COMPASS_RESOURCE,
        LIBRARY_BACKING_REPOSITORY_NOT_FOUND,
        LIBRARY_PUBLISHES_TO_SHARED_CHANNEL,
        MAGRITTE_SOURCE_PERMISSION_DENIED,
        MAPPING_CONSTRAINTS_MISSING_ON_INPUT,
        MODELLING_OBJECTIVE_COMPASS_RESOURCE_PATH_NOT_FOUND,
        MODELLING_OBJECTIVE_DEPENDENCY_COMPASS_RESOURCE_PATH_NOT_FOUND,
        MODELLING_OBJECTIVE_REFERENCES_INEXISTENT_METRIC_DATASET,
        NPM_REFERENCES_MISSING_LINK_TYPE_IDS,
        NPM_REFERENCES_MISSING_OBJECT_TYPE_IDS,
        OBJECTSET_UNSUPPORTED_SECURITY_RID_TYPE,
        OBJECTSET_UNSUPPORTED_TYPE_SOFTLINK_SEARCHAROUND,
        OBJECTSET_UNSUPPORTED_TYPE_KNN,
        OBJECT_DATASET_MISSING_COLUMNS,
        OBJECT_DATASET_MISSING_SCHEMA,
        OBJECT_FIELD_TYPE_MISMATCH,
        OBJECT_UNSUPPORTED_DATASOURCE_TYPE_DATASET_V2,
        OBJECT_UNSUPPORTED_DATASOURCE_TYPE_RESTRICEDSTREAM,
        OBJECT_UNSUPPORTED_DATASOURCE_TYPE_RESTRICTEDVIEW_V2,
        OBJECT_UNSUPPORTED_DATASOURCE_TYPE_MEDIA,
        OBJECT_UNSUPPORTED_DATASOURCE_TYPE_STREAM,
        ONTOLOGYRELATION_MULITPLE_RESTRICTED_VIEWS_DEFINED_IN_TYPE_CLASSES,
        ONTOLOGYRELATION_RESTRICTED_VIEW_IN_RELATION_TYPE_CLASSES_DOES_NOT_EXIST,
        ONTOLOGY_REFERENCED_RESOURCE_DOES_NOT_EXIST,
        OPUS_OBJECT_MISSING_IN_STORAGE,
        PHONOGRAPH_DATASET_NOT_FOUND,
        PHONOGRAPH_WRITEBACK_DATASET_NOT_FOUND,
        QUBIT_EXPORT_BLOCK_NOT_SUPPORTED,
        QUIVER_ANALYSIS_FAILED_FETCHING_PREVIEW,
        QUIVER_ANALYSIS_WITH_OBJECT_PRIMARY_KEY_FIELD,
        QUIVER_DASHBOARD_ARTIFACT_VERSION_SPECIFIED,
        QUIVER_FAILED_FETCHING_PREVIEW,
        QUIVER_HAS_NEWER_VERSION,
        QUIVER_REFERENCED_ACTION_NOT_FOUND,
        REPORT_EXCEPTION_WHILE_FETCHING_PREVIEW,
        REPORT_MISSING_CONTOUR_NODE_DEPENDENCY,
        REPORT_MISSING_CONTOUR_REF_DEPENDENCY,
        REPORT_NOT_FOUND,
        REPORT_PERMISSION_DENIED_ON_CONTOUR_NODE,
        REPORT_UNEXPECTED_CONTOUR_WIDGET_STATE,
        REPORT_UNSUPPORTED_WIDGET,
        REPOSITORY_DEFAULT_BRANCH_COMMITISH_NOT_FOUND,
        REPOSITORY_FAILED_CHECKS,
        REPOSITORY_NO_CHECKS_HAVE_RUN,
        RV_FAILED_FETCHING_PREVIEW,
        RV_HAS_NO_POLICY,
        RV_NOT_REFERENCING_DEFAULT_BRANCH,
        RV_POLICY_PERMISSION_DENIED,
        SCHEDULE_MULTI_PROJECT_SCOPE,
        SCHEDULE_TARGET_DATASETS_COULD_NOT_BE_ACCESSED,
        SCHEDULE_TRIGGER_COULD_NOT_BE_ACCESSED,
        SCHEDULE_TRIGGER_COULD_NOT_BE_TEMPLATIZED,
        SCHEDULE_USER_TOKEN_SCOPE,
        SLATE_ACTION_REFERENCE_INCORRECT_RID_FORMAT,
        SLATE_ACTION_TYPE_NOT_FOUND,
        SLATE_DATASET_NOT_FOUND,
        SLATE_DEFAULT_PARAMETER_IS_NOT_ARRAY,
        SLATE_DEFAULT_PARAMETER_NODE_WITHOUT_RID,
        SLATE_DEFAULT_PARAMETER_REFERENCE_INCORRECT_RID,
        SLATE_FAILED_TI_RETRIEVE_PHONOGRAPH_TABLE,
        SLATE_FAILED_TO_GET_DATASET_SYNC,
        SLATE_FAILED_TO_RETRIEVE_PHONOGRAPH_TABLE,
        SLATE_FUNCTION_INCORRECT_RID_FORMAT,
        SLATE_FUNCTION_STRICTLY_TYPED_INPUT,
        SLATE_INCOMPLATE_OBJECT_CONTEXT_NODE,
        SLATE_INCOMPLETE_FUNCTION_INFO_NODE,
        SLATE_INCOMPLETE_FUNCTION_NODE,
        SLATE_INCOMPLETE_OBJECT_SET_NODE,
        SLATE_INVALID_OBJECT_SET_RID,
        SLATE_INVALID_OBJECT_SET_TEMPLATE_NODE,
        SLATE_OBJECT_SET_INCORRECT_RID_FORMAT,
        SLATE_OBJECT_STRICTLY_TYPED_INPUT,
        SLATE_PARAMETER_NOT_FOUND_IN_ACTION,
        SLATE_PHONOGRAPH_TABLE_NOT_FOUND,
        SLATE_QUERY_NO_SYNC_FOUND_FOR_TABLE_NAME,
        SLATE_QUERY_PARTIAL_NO_SYNC_FOUND_FOR_TABLE,
        SLATE_QUERY_UNKNOWN_TABLE,
        SYNC_STATUS,
        TIMESERIES_FAILED_FETCHING_PREVIEW,
        TIMESERIES_SYNC_WITH_ROW_LEVEL_EPOCH_NAMESPACE_CONFIGURATION,
        VECTOR_BOARD_BASED_LOGIC_SPEC,
        VECTOR_COMPARISON_PARENT_FOLDER_MISSING,
        VECTOR_DEFAULT_BRANCH_WITH_PARENT,
        VECTOR_DEFAULT_BRANCH_WRONG_TYPE,
        VECTOR_DERIVED_VECTOR_DATASET,
        VECTOR_ENUMERATION_INFO,
        VECTOR_INVALID_ENVIRONMENT_DEPENDENCY,
        VECTOR_JAR_OR_CONDA_PACKAGE_DEPENDENCY,
        VECTOR_LEGACY_VECTOR_LANGUAGE,
        VECTOR_NON_DEFAULT_BRANCH,
        VECTOR_NON_DEFAULT_BRANCH_DEPENDENCY,
        VECTOR_OBJECT_INPUT,
        VECTOR_OUTPUT_FOLDER_MISSING,
        VECTOR_PATHS,
        VECTOR_PROFILE_SPARK_AND_RID,
        VECTOR_PROJECT_SCOPE,
        VECTOR_STEMMA_REPOSITORY_DEPENDENCY,
        VECTOR_TEMPLATES_COMPASS_TAG_INPUTS,
        VECTOR_TEMPLATES_CONDA_DEPENDENCIES,
        VECTOR_TEMPLATES_OBJECT_INPUT,
        VECTOR_TEMPLATES_PARAMETER_CONTENT,
        VECTOR_TEMPLATE_DATASET_DEPENDENCY_NOT_FOUND,
        VECTOR_TIMESERIES_SYNC_INPUT,
        VECTOR_WITH_TEMPLATE_GROUPS,
        VECTOR_WRONG_DEFAULT_BRANCH,
        WORKSHOP_FAILED_TO_RETRIEVE_COMPASS_RESOURCE_REFERENCED_IN_VARIABLES,
        WORKSHOP_FAILED_TO_RETRIEVE_COMPASS_SAVE_LOCATION,
        WORKSHOP_INVALID_FUNCTION_RID,
        WORKSHOP_REFERENCED_DATASETS_NOT_FOUND,
        WORKSHOP_WRONG_TEMPLATE_RID_FORMAT_FOR_WIDGET));

    /**
     * The tag used by get() and by the switch in accept. It is Value.UNKNOWN for every instance
     * built by valueOf's fallback.
     */
    private final Value value;

    /**
     * The text returned by toString and hashed by hashCode. For known codes it equals the Value
     * name; for unknown ones it is the caller's input after uppercasing.
     */
    private final String string;

    /**
     * Private, so the only instances are the constants and the UNKNOWN fallback from valueOf. It
     * validates nothing; each call shown passes a non-null string, and hashCode depends on that.
     */
    private ArtifactIssueCode(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    /**
     * Returns the tag for switching. All unknown codes share Value.UNKNOWN, so two different
     * unknown texts give the same result here and differ only in toString.
     */
    public Value get() {
        return this.value;
    }

    @JsonValue
    @Override
    public String toString() {
        return this.string;
    }

    /**
     * Known codes compare by identity, which is enough because each has one shared instance. An
     * unknown code equals another unknown instance with the same text, so two separate
     * valueOf("foo") results are equal although they are different objects.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        // The instanceof test also makes the result false for null and for objects of other
        // classes. Because valueOf sends every known text to its constant, an unknown instance
        // never carries a known code's text, which keeps this relation symmetric between known and
        // unknown instances.
        return (this == other)
                || (this.value == Value.UNKNOWN
                        && other instanceof ArtifactIssueCode
                        && this.string.equals(((ArtifactIssueCode) other).string));
    }

    /**
     * Hashing the text keeps hashCode consistent with equals. Equal instances are either the same
     * object or unknown instances with equal strings, and in both cases the strings match.
     * Instances with different texts may still collide, as any string hashes can.
     */
    @Override
    public int hashCode() {
        return this.string.hashCode();
    }

    /**
     * Jackson's DELEGATING mode hands the whole JSON string to this method, making it the single
     * entry point for both deserialisation and manual parsing. It never throws for unrecognised
     * text; it throws only for null input.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static ArtifactIssueCode valueOf(@Nonnull @Safe String value) {
        // Null is rejected before toUpperCase and the string switch, both of which would otherwise
        // fail with a plain null dereference. This check fails with the message given here
        // instead.
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT fixes the case mapping regardless of the JVM default locale. Under a Turkish
        // default, "generic_exception".toUpperCase() would turn each i into a dotted capital I,
        // and the text would miss its case label and fall through to UNKNOWN.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);

        // The string switch compares the whole uppercased text for exact equality. Matching is
        // therefore case-insensitive on input but otherwise literal: no trimming, no prefix
        // matching and no aliases.
        switch (upperCasedValue) {
            // Each case returns the shared constant, not a new object, and that is what lets
            // equals use identity for known codes. The labels must stay identical to the
            // constants' text so that toString output reads back to the same constant.
            case "ACTION_TYPE_LOG_RULES_NOT_SUPPORTED": return ACTION_TYPE_LOG_RULES_NOT_SUPPORTED;
            case "ACTION_TYPE_ALLOWED_VALUES_REDACTED": return ACTION_TYPE_ALLOWED_VALUES_REDACTED;
            case "ACTION_TYPE_COMPASS_RESOURCE_NOT_FOUND": return ACTION_TYPE_COMPASS_RESOURCE_NOT_FOUND;
            case "ACTION_TYPE_CONDITION_REDACTED": return ACTION_TYPE_CONDITION_REDACTED;
            case "ACTION_TYPE_MISSING": return ACTION_TYPE_MISSING;
            case "ACTION_TYPE_MISSING_MULTIPASS_GROUP": return ACTION_TYPE_MISSING_MULTIPASS_GROUP;
            case "ACTION_TYPE_ORGANIZATION_MARKING_ID_CONDITION": return ACTION_TYPE_ORGANIZATION_MARKING_ID_CONDITION;
            case "ACTION_TYPE_REDACTED_VALUES": return ACTION_TYPE_REDACTED_VALUES;
            case "ACTION_TYPE_STATIC_OBJECT_PREFILL": return ACTION_TYPE_STATIC_OBJECT_PREFILL;
            case "ACTION_TYPE_USER_COMPARISON": return ACTION_TYPE_USER_COMPARISON;
            case "ACTION_TYPE_USER_CONTEXT_VALUE_UNSUPPORTED": return ACTION_TYPE_USER_CONTEXT_VALUE_UNSUPPORTED;
            case "BELLASO_CIPHER_LICENSE_CHANNEL_NOT_FOUND": return BELLASO_CIPHER_LICENSE_CHANNEL_NOT_FOUND;
            case "BELLASO_CIPHER_LICENSE_NOT_FOUND": return BELLASO_CIPHER_LICENSE_NOT_FOUND;
            case "CARBON_WORKSPACE_MISSING_OBJECT_TYPE": return CARBON_WORKSPACE_MISSING_OBJECT_TYPE;
            case "CARBON_WORKSPACE_MISSING_RESOURCE": return CARBON_WORKSPACE_MISSING_RESOURCE;
            case "CARBON_WORKSPACE_UNSUPPORTED_BLOBSTER_RID": return CARBON_WORKSPACE_UNSUPPORTED_BLOBSTER_RID;
            case "CARBON_WORKSPACE_UNSUPPORTED_RESOURCE": return CARBON_WORKSPACE_UNSUPPORTED_RESOURCE;
            case "CONTOUR_DASHBOARD_BOARDS_NOT_FOUND_IN_ANALYSIS": return CONTOUR_DASHBOARD_BOARDS_NOT_FOUND_IN_ANALYSIS;
            case "CONTOUR_FAILED_GETTING_DEPENDENCIES_FOR_NODE": return CONTOUR_FAILED_GETTING_DEPENDENCIES_FOR_NODE;
            case "CONTOUR_INVALID_BOARD": return CONTOUR_INVALID_BOARD;
            case "DATASET_LOGIC_OR_DATA_STALE": return DATASET_LOGIC_OR_DATA_STALE;
            case "DATASET_SCHEMA_CHANGED": return DATASET_SCHEMA_CHANGED;
            case "DATASET_TRANSFORMS_JOBSPEC_NOT_PRESENT_IN_TEMPLATE": return DATASET_TRANSFORMS_JOBSPEC_NOT_PRESENT_IN_TEMPLATE;
            case "DATASET_VIEW_UNSUPPORTED": return DATASET_VIEW_UNSUPPORTED;
            case "FORM_CONTAINS_UNSUPPORTED_FIELDS": return FORM_CONTAINS_UNSUPPORTED_FIELDS;
            case "FORM_TYPE_NOT_SUPPORTED": return FORM_TYPE_NOT_SUPPORTED;
            case "FUNCTION_AT_VERSION_NOT_FOUND": return FUNCTION_AT_VERSION_NOT_FOUND;
            case "FUNCTION_BACKED_BY_UNSUPPORTED_ARTIFACT_TYPE": return FUNCTION_BACKED_BY_UNSUPPORTED_ARTIFACT_TYPE;
            case "FUNCTION_FETCH_FAILED": return FUNCTION_FETCH_FAILED;
            case "FUNCTION_NOT_FOUND": return FUNCTION_NOT_FOUND;
            case "FUNCTION_REPOSITORY_NOT_FOUND": return FUNCTION_REPOSITORY_NOT_FOUND;
            // A match returns at once, so the order of cases has no effect on the result. The
            // order here only mirrors the declarations.
            case "GENERIC_EXCEPTION": return GENERIC_EXCEPTION;
            case "GENERIC_FAILED_FETCHING_PREVIEW": return GENERIC_FAILED_FETCHING_PREVIEW;
            case "HUBBLEVIEW_CONTOUR_BOARD_NOT_FOUND": return HUBBLEVIEW_CONTOUR_BOARD_NOT_FOUND;
            case "HUBBLEVIEW_REFERENCED_LINK_TYPE_NOT_FOUND": return HUBBLEVIEW_REFERENCED_LINK_TYPE_NOT_FOUND;
            case "HUBBLEVIEW_REFERENCED_OBJECT_TYPE_NOT_FOUND": return HUBBLEVIEW_REFERENCED_OBJECT_TYPE_NOT_FOUND;
            case "HUBBLEVIEW_REFERENCES_UNKNOWN_COMPASS_RESOURCE": return HUBBLEVIEW_REFERENCES_UNKNOWN_COMPASS_RESOURCE;
            case "LIBRARY_BACKING_REPOSITORY_NOT_FOUND": return LIBRARY_BACKING_REPOSITORY_NOT_FOUND;
            case "LIBRARY_PUBLISHES_TO_SHARED_CHANNEL": return LIBRARY_PUBLISHES_TO_SHARED_CHANNEL;
            case "MAGRITTE_SOURCE_PERMISSION_DENIED": return MAGRITTE_SOURCE_PERMISSION_DENIED;
            case "MAPPING_CONSTRAINTS_MISSING_ON_INPUT": return MAPPING_CONSTRAINTS_MISSING_ON_INPUT;
            case "MODELLING_OBJECTIVE_COMPASS_RESOURCE_PATH_NOT_FOUND": return MODELLING_OBJECTIVE_COMPASS_RESOURCE_PATH_NOT_FOUND;
            case "MODELLING_OBJECTIVE_DEPENDENCY_COMPASS_RESOURCE_PATH_NOT_FOUND": return MODELLING_OBJECTIVE_DEPENDENCY_COMPASS_RESOURCE_PATH_NOT_FOUND;
            case "MODELLING_OBJECTIVE_REFERENCES_INEXISTENT_METRIC_DATASET": return MODELLING_OBJECTIVE_REFERENCES_INEXISTENT_METRIC_DATASET;
            case "NPM_REFERENCES_MISSING_LINK_TYPE_IDS": return NPM_REFERENCES_MISSING_LINK_TYPE_IDS;
            case "NPM_REFERENCES_MISSING_OBJECT_TYPE_IDS": return NPM_REFERENCES_MISSING_OBJECT_TYPE_IDS;
            case "OBJECTSET_UNSUPPORTED_SECURITY_RID_TYPE": return OBJECTSET_UNSUPPORTED_SECURITY_RID_TYPE;
            case "OBJECTSET_UNSUPPORTED_TYPE_SOFTLINK_SEARCHAROUND": return OBJECTSET_UNSUPPORTED_TYPE_SOFTLINK_SEARCHAROUND;
            case "OBJECTSET_UNSUPPORTED_TYPE_KNN": return OBJECTSET_UNSUPPORTED_TYPE_KNN;
            case "OBJECT_DATASET_MISSING_COLUMNS": return OBJECT_DATASET_MISSING_COLUMNS;
            case "OBJECT_DATASET_MISSING_SCHEMA": return OBJECT_DATASET_MISSING_SCHEMA;
            case "OBJECT_FIELD_TYPE_MISMATCH": return OBJECT_FIELD_TYPE_MISMATCH;
            case "OBJECT_UNSUPPORTED_DATASOURCE_TYPE_DATASET_V2": return OBJECT_UNSUPPORTED_DATASOURCE_TYPE_DATASET_V2;
            case "OBJECT_UNSUPPORTED_DATASOURCE_TYPE_RESTRICEDSTREAM": return OBJECT_UNSUPPORTED_DATASOURCE_TYPE_RESTRICEDSTREAM;
            case "OBJECT_UNSUPPORTED_DATASOURCE_TYPE_RESTRICTEDVIEW_V2": return OBJECT_UNSUPPORTED_DATASOURCE_TYPE_RESTRICTEDVIEW_V2;
            case "OBJECT_UNSUPPORTED_DATASOURCE_TYPE_MEDIA": return OBJECT_UNSUPPORTED_DATASOURCE_TYPE_MEDIA;
            case "OBJECT_UNSUPPORTED_DATASOURCE_TYPE_STREAM": return OBJECT_UNSUPPORTED_DATASOURCE_TYPE_STREAM;
            case "ONTOLOGYRELATION_MULITPLE_RESTRICTED_VIEWS_DEFINED_IN_TYPE_CLASSES": return ONTOLOGYRELATION_MULITPLE_RESTRICTED_VIEWS_DEFINED_IN_TYPE_CLASSES;
            case "ONTOLOGYRELATION_RESTRICTED_VIEW_IN_RELATION_TYPE_CLASSES_DOES_NOT_EXIST": return ONTOLOGYRELATION_RESTRICTED_VIEW_IN_RELATION_TYPE_CLASSES_DOES_NOT_EXIST;
            case "ONTOLOGY_REFERENCED_RESOURCE_DOES_NOT_EXIST": return ONTOLOGY_REFERENCED_RESOURCE_DOES_NOT_EXIST;
            case "OPUS_OBJECT_MISSING_IN_STORAGE": return OPUS_OBJECT_MISSING_IN_STORAGE;
            case "PHONOGRAPH_DATASET_NOT_FOUND": return PHONOGRAPH_DATASET_NOT_FOUND;
            case "PHONOGRAPH_WRITEBACK_DATASET_NOT_FOUND": return PHONOGRAPH_WRITEBACK_DATASET_NOT_FOUND;
            case "QUBIT_EXPORT_BLOCK_NOT_SUPPORTED": return QUBIT_EXPORT_BLOCK_NOT_SUPPORTED;
            case "QUIVER_ANALYSIS_FAILED_FETCHING_PREVIEW": return QUIVER_ANALYSIS_FAILED_FETCHING_PREVIEW;
            case "QUIVER_ANALYSIS_WITH_OBJECT_PRIMARY_KEY_FIELD": return QUIVER_ANALYSIS_WITH_OBJECT_PRIMARY_KEY_FIELD;
            case "QUIVER_DASHBOARD_ARTIFACT_VERSION_SPECIFIED": return QUIVER_DASHBOARD_ARTIFACT_VERSION_SPECIFIED;
            case "QUIVER_FAILED_FETCHING_PREVIEW": return QUIVER_FAILED_FETCHING_PREVIEW;
            case "QUIVER_HAS_NEWER_VERSION": return QUIVER_HAS_NEWER_VERSION;
            case "QUIVER_REFERENCED_ACTION_NOT_FOUND": return QUIVER_REFERENCED_ACTION_NOT_FOUND;
            case "REPORT_EXCEPTION_WHILE_FETCHING_PREVIEW": return REPORT_EXCEPTION_WHILE_FETCHING_PREVIEW;
            case "REPORT_MISSING_CONTOUR_NODE_DEPENDENCY": return REPORT_MISSING_CONTOUR_NODE_DEPENDENCY;
            case "REPORT_MISSING_CONTOUR_REF_DEPENDENCY": return REPORT_MISSING_CONTOUR_REF_DEPENDENCY;
            case "REPORT_NOT_FOUND": return REPORT_NOT_FOUND;
            case "REPORT_PERMISSION_DENIED_ON_CONTOUR_NODE": return REPORT_PERMISSION_DENIED_ON_CONTOUR_NODE;
            case "REPORT_UNEXPECTED_CONTOUR_WIDGET_STATE": return REPORT_UNEXPECTED_CONTOUR_WIDGET_STATE;
            case "REPORT_UNSUPPORTED_WIDGET": return REPORT_UNSUPPORTED_WIDGET;
            case "REPOSITORY_DEFAULT_BRANCH_COMMITISH_NOT_FOUND": return REPOSITORY_DEFAULT_BRANCH_COMMITISH_NOT_FOUND;
            case "REPOSITORY_FAILED_CHECKS": return REPOSITORY_FAILED_CHECKS;
            case "REPOSITORY_NO_CHECKS_HAVE_RUN": return REPOSITORY_NO_CHECKS_HAVE_RUN;
            case "RV_FAILED_FETCHING_PREVIEW": return RV_FAILED_FETCHING_PREVIEW;
            case "RV_HAS_NO_POLICY": return RV_HAS_NO_POLICY;
            case "RV_NOT_REFERENCING_DEFAULT_BRANCH": return RV_NOT_REFERENCING_DEFAULT_BRANCH;
            case "RV_POLICY_PERMISSION_DENIED": return RV_POLICY_PERMISSION_DENIED;
            case "SCHEDULE_MULTI_PROJECT_SCOPE": return SCHEDULE_MULTI_PROJECT_SCOPE;
            case "SCHEDULE_TARGET_DATASETS_COULD_NOT_BE_ACCESSED": return SCHEDULE_TARGET_DATASETS_COULD_NOT_BE_ACCESSED;
            case "SCHEDULE_TRIGGER_COULD_NOT_BE_ACCESSED": return SCHEDULE_TRIGGER_COULD_NOT_BE_ACCESSED;
            case "SCHEDULE_TRIGGER_COULD_NOT_BE_TEMPLATIZED": return SCHEDULE_TRIGGER_COULD_NOT_BE_TEMPLATIZED;
            case "SCHEDULE_USER_TOKEN_SCOPE": return SCHEDULE_USER_TOKEN_SCOPE;
            case "SLATE_ACTION_REFERENCE_INCORRECT_RID_FORMAT": return SLATE_ACTION_REFERENCE_INCORRECT_RID_FORMAT;
            case "SLATE_ACTION_TYPE_NOT_FOUND": return SLATE_ACTION_TYPE_NOT_FOUND;
            case "SLATE_DATASET_NOT_FOUND": return SLATE_DATASET_NOT_FOUND;
            case "SLATE_DEFAULT_PARAMETER_IS_NOT_ARRAY": return SLATE_DEFAULT_PARAMETER_IS_NOT_ARRAY;
            case "SLATE_DEFAULT_PARAMETER_NODE_WITHOUT_RID": return SLATE_DEFAULT_PARAMETER_NODE_WITHOUT_RID;
            case "SLATE_DEFAULT_PARAMETER_REFERENCE_INCORRECT_RID": return SLATE_DEFAULT_PARAMETER_REFERENCE_INCORRECT_RID;
            case "SLATE_FAILED_TI_RETRIEVE_PHONOGRAPH_TABLE": return SLATE_FAILED_TI_RETRIEVE_PHONOGRAPH_TABLE;
            case "SLATE_FAILED_TO_GET_DATASET_SYNC": return SLATE_FAILED_TO_GET_DATASET_SYNC;
            case "SLATE_FAILED_TO_RETRIEVE_PHONOGRAPH_TABLE": return SLATE_FAILED_TO_RETRIEVE_PHONOGRAPH_TABLE;
            case "SLATE_FUNCTION_INCORRECT_RID_FORMAT": return SLATE_FUNCTION_INCORRECT_RID_FORMAT;
            case "SLATE_FUNCTION_STRICTLY_TYPED_INPUT": return SLATE_FUNCTION_STRICTLY_TYPED_INPUT;
            case "SLATE_INCOMPLATE_OBJECT_CONTEXT_NODE": return SLATE_INCOMPLATE_OBJECT_CONTEXT_NODE;
            case "SLATE_INCOMPLETE_FUNCTION_INFO_NODE": return SLATE_INCOMPLETE_FUNCTION_INFO_NODE;
            case "SLATE_INCOMPLETE_FUNCTION_NODE": return SLATE_INCOMPLETE_FUNCTION_NODE;
            case "SLATE_INCOMPLETE_OBJECT_SET_NODE": return SLATE_INCOMPLETE_OBJECT_SET_NODE;
            case "SLATE_INVALID_OBJECT_SET_RID": return SLATE_INVALID_OBJECT_SET_RID;
            case "SLATE_INVALID_OBJECT_SET_TEMPLATE_NODE": return SLATE_INVALID_OBJECT_SET_TEMPLATE_NODE;
            case "SLATE_OBJECT_SET_INCORRECT_RID_FORMAT": return SLATE_OBJECT_SET_INCORRECT_RID_FORMAT;
            case "SLATE_OBJECT_STRICTLY_TYPED_INPUT": return SLATE_OBJECT_STRICTLY_TYPED_INPUT;
            case "SLATE_PARAMETER_NOT_FOUND_IN_ACTION": return SLATE_PARAMETER_NOT_FOUND_IN_ACTION;
            case "SLATE_PHONOGRAPH_TABLE_NOT_FOUND": return SLATE_PHONOGRAPH_TABLE_NOT_FOUND;
            case "SLATE_QUERY_NO_SYNC_FOUND_FOR_TABLE_NAME": return SLATE_QUERY_NO_SYNC_FOUND_FOR_TABLE_NAME;
            case "SLATE_QUERY_PARTIAL_NO_SYNC_FOUND_FOR_TABLE": return SLATE_QUERY_PARTIAL_NO_SYNC_FOUND_FOR_TABLE;
            case "SLATE_QUERY_UNKNOWN_TABLE": return SLATE_QUERY_UNKNOWN_TABLE;
            case "SYNC_STATUS": return SYNC_STATUS;
            case "TIMESERIES_FAILED_FETCHING_PREVIEW": return TIMESERIES_FAILED_FETCHING_PREVIEW;
            case "TIMESERIES_SYNC_WITH_ROW_LEVEL_EPOCH_NAMESPACE_CONFIGURATION": return TIMESERIES_SYNC_WITH_ROW_LEVEL_EPOCH_NAMESPACE_CONFIGURATION;
            case "VECTOR_BOARD_BASED_LOGIC_SPEC": return VECTOR_BOARD_BASED_LOGIC_SPEC;
            case "VECTOR_COMPARISON_PARENT_FOLDER_MISSING": return VECTOR_COMPARISON_PARENT_FOLDER_MISSING;
            case "VECTOR_DEFAULT_BRANCH_WITH_PARENT": return VECTOR_DEFAULT_BRANCH_WITH_PARENT;
            case "VECTOR_DEFAULT_BRANCH_WRONG_TYPE": return VECTOR_DEFAULT_BRANCH_WRONG_TYPE;
            case "VECTOR_DERIVED_VECTOR_DATASET": return VECTOR_DERIVED_VECTOR_DATASET;
            case "VECTOR_ENUMERATION_INFO": return VECTOR_ENUMERATION_INFO;
            case "VECTOR_INVALID_ENVIRONMENT_DEPENDENCY": return VECTOR_INVALID_ENVIRONMENT_DEPENDENCY;
            case "VECTOR_JAR_OR_CONDA_PACKAGE_DEPENDENCY": return VECTOR_JAR_OR_CONDA_PACKAGE_DEPENDENCY;
            case "VECTOR_LEGACY_VECTOR_LANGUAGE": return VECTOR_LEGACY_VECTOR_LANGUAGE;
            case "VECTOR_NON_DEFAULT_BRANCH": return VECTOR_NON_DEFAULT_BRANCH;
            case "VECTOR_NON_DEFAULT_BRANCH_DEPENDENCY": return VECTOR_NON_DEFAULT_BRANCH_DEPENDENCY;
            case "VECTOR_OBJECT_INPUT": return VECTOR_OBJECT_INPUT;
            case "VECTOR_OUTPUT_FOLDER_MISSING": return VECTOR_OUTPUT_FOLDER_MISSING;
            case "VECTOR_PATHS": return VECTOR_PATHS;
            case "VECTOR_PROFILE_SPARK_AND_RID": return VECTOR_PROFILE_SPARK_AND_RID;
            case "VECTOR_PROJECT_SCOPE": return VECTOR_PROJECT_SCOPE;
            case "VECTOR_STEMMA_REPOSITORY_DEPENDENCY": return VECTOR_STEMMA_REPOSITORY_DEPENDENCY;
            case "VECTOR_TEMPLATES_COMPASS_TAG_INPUTS": return VECTOR_TEMPLATES_COMPASS_TAG_INPUTS;
            case "VECTOR_TEMPLATES_CONDA_DEPENDENCIES": return VECTOR_TEMPLATES_CONDA_DEPENDENCIES;
            case "VECTOR_TEMPLATES_OBJECT_INPUT": return VECTOR_TEMPLATES_OBJECT_INPUT;
            case "VECTOR_TEMPLATES_PARAMETER_CONTENT": return VECTOR_TEMPLATES_PARAMETER_CONTENT;
            case "VECTOR_TEMPLATE_DATASET_DEPENDENCY_NOT_FOUND": return VECTOR_TEMPLATE_DATASET_DEPENDENCY_NOT_FOUND;
            case "VECTOR_TIMESERIES_SYNC_INPUT": return VECTOR_TIMESERIES_SYNC_INPUT;
            case "VECTOR_WITH_TEMPLATE_GROUPS": return VECTOR_WITH_TEMPLATE_GROUPS;
            case "VECTOR_WRONG_DEFAULT_BRANCH": return VECTOR_WRONG_DEFAULT_BRANCH;
            case "WORKSHOP_FAILED_TO_RETRIEVE_COMPASS_RESOURCE_REFERENCED_IN_VARIABLES": return WORKSHOP_FAILED_TO_RETRIEVE_COMPASS_RESOURCE_REFERENCED_IN_VARIABLES;
            case "WORKSHOP_FAILED_TO_RETRIEVE_COMPASS_SAVE_LOCATION": return WORKSHOP_FAILED_TO_RETRIEVE_COMPASS_SAVE_LOCATION;
            case "WORKSHOP_INVALID_FUNCTION_RID": return WORKSHOP_INVALID_FUNCTION_RID;
            case "WORKSHOP_REFERENCED_DATASETS_NOT_FOUND": return WORKSHOP_REFERENCED_DATASETS_NOT_FOUND;
            case "WORKSHOP_WRONG_TEMPLATE_RID_FORMAT_FOR_WIDGET": return WORKSHOP_WRONG_TEMPLATE_RID_FORMAT_FOR_WIDGET;
            // Unrecognised text produces a new instance on every call, tagged UNKNOWN and holding
            // the uppercased text. For example, valueOf("new_code") returns an object whose get()
            // is Value.UNKNOWN and whose toString() is "NEW_CODE". Two such calls give distinct
            // objects that are equal and share a hash code.
            default: return new ArtifactIssueCode(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Dispatches to exactly one Visitor method chosen by value and returns its result unchanged.
     * Only visitUnknown receives the code's text, since every other method takes no arguments. A
     * Visitor implementation must provide a method for every code, whereas a switch statement over
     * get() compiles even when it leaves some codes out.
     */
    public <T> T accept(Visitor<T> visitor) {
        // The switch reads the final Value field, so the branch depends only on how the instance
        // was built. The text matters only in the UNKNOWN branch, where it is passed on.
        switch (this.value) {
            // Each known case calls the method named after the constant in camel case. All these
            // methods share the same signature, so swapping two targets here would route one code
            // to another's handler without any compile error.
            case ACTION_TYPE_LOG_RULES_NOT_SUPPORTED: return visitor.visitActionTypeLogRulesNotSupported();
            case ACTION_TYPE_ALLOWED_VALUES_REDACTED: return visitor.visitActionTypeAllowedValuesRedacted();
            case ACTION_TYPE_COMPASS_RESOURCE_NOT_FOUND: return visitor.visitActionTypeCompassResourceNotFound();
            case ACTION_TYPE_CONDITION_REDACTED: return visitor.visitActionTypeConditionRedacted();
            case ACTION_TYPE_MISSING: return visitor.visitActionTypeMissing();
            case ACTION_TYPE_MISSING_MULTIPASS_GROUP: return visitor.visitActionTypeMissingMultipassGroup();
            case ACTION_TYPE_ORGANIZATION_MARKING_ID_CONDITION: return visitor.visitActionTypeOrganizationMarkingIdCondition();
            case ACTION_TYPE_REDACTED_VALUES: return visitor.visitActionTypeRedactedValues();
            case ACTION_TYPE_STATIC_OBJECT_PREFILL: return visitor.visitActionTypeStaticObjectPrefill();
            case ACTION_TYPE_USER_COMPARISON: return visitor.visitActionTypeUserComparison();
            case ACTION_TYPE_USER_CONTEXT_VALUE_UNSUPPORTED: return visitor.visitActionTypeUserContextValueUnsupported();
            case BELLASO_CIPHER_LICENSE_CHANNEL_NOT_FOUND: return visitor.visitBellasoCipherLicenseChannelNotFound();
            case BELLASO_CIPHER_LICENSE_NOT_FOUND: return visitor.visitBellasoCipherLicenseNotFound();
            case CARBON_WORKSPACE_MISSING_OBJECT_TYPE: return visitor.visitCarbonWorkspaceMissingObjectType();
            case CARBON_WORKSPACE_MISSING_RESOURCE: return visitor.visitCarbonWorkspaceMissingResource();
            case CARBON_WORKSPACE_UNSUPPORTED_BLOBSTER_RID: return visitor.visitCarbonWorkspaceUnsupportedBlobsterRid();
            case CARBON_WORKSPACE_UNSUPPORTED_RESOURCE: return visitor.visitCarbonWorkspaceUnsupportedResource();
            case CONTOUR_DASHBOARD_BOARDS_NOT_FOUND_IN_ANALYSIS: return visitor.visitContourDashboardBoardsNotFoundInAnalysis();
            case CONTOUR_FAILED_GETTING_DEPENDENCIES_FOR_NODE: return visitor.visitContourFailedGettingDependenciesForNode();
            case CONTOUR_INVALID_BOARD: return visitor.visitContourInvalidBoard();
            case DATASET_LOGIC_OR_DATA_STALE: return visitor.visitDatasetLogicOrDataStale();
            case DATASET_SCHEMA_CHANGED: return visitor.visitDatasetSchemaChanged();
            case DATASET_TRANSFORMS_JOBSPEC_NOT_PRESENT_IN_TEMPLATE: return visitor.visitDatasetTransformsJobspecNotPresentInTemplate();
            case DATASET_VIEW_UNSUPPORTED: return visitor.visitDatasetViewUnsupported();
            case FORM_CONTAINS_UNSUPPORTED_FIELDS: return visitor.visitFormContainsUnsupportedFields();
            case FORM_TYPE_NOT_SUPPORTED: return visitor.visitFormTypeNotSupported();
            case FUNCTION_AT_VERSION_NOT_FOUND: return visitor.visitFunctionAtVersionNotFound();
            case FUNCTION_BACKED_BY_UNSUPPORTED_ARTIFACT_TYPE: return visitor.visitFunctionBackedByUnsupportedArtifactType();
            case FUNCTION_FETCH_FAILED: return visitor.visitFunctionFetchFailed();
            case FUNCTION_NOT_FOUND: return visitor.visitFunctionNotFound();
            case FUNCTION_REPOSITORY_NOT_FOUND: return visitor.visitFunctionRepositoryNotFound();
            // A visitor that cares about only a few codes must still implement every method, since
            // Visitor declares no default bodies to fall back on.
            case GENERIC_EXCEPTION: return visitor.visitGenericException();
            case GENERIC_FAILED_FETCHING_PREVIEW: return visitor.visitGenericFailedFetchingPreview();
            case HUBBLEVIEW_CONTOUR_BOARD_NOT_FOUND: return visitor.visitHubbleviewContourBoardNotFound();
            case HUBBLEVIEW_REFERENCED_LINK_TYPE_NOT_FOUND: return visitor.visitHubbleviewReferencedLinkTypeNotFound();
            case HUBBLEVIEW_REFERENCED_OBJECT_TYPE_NOT_FOUND: return visitor.visitHubbleviewReferencedObjectTypeNotFound();
            case HUBBLEVIEW_REFERENCES_UNKNOWN_COMPASS_RESOURCE: return visitor.visitHubbleviewReferencesUnknownCompassResource();
            case LIBRARY_BACKING_REPOSITORY_NOT_FOUND: return visitor.visitLibraryBackingRepositoryNotFound();
            case LIBRARY_PUBLISHES_TO_SHARED_CHANNEL: return visitor.visitLibraryPublishesToSharedChannel();
            case MAGRITTE_SOURCE_PERMISSION_DENIED: return visitor.visitMagritteSourcePermissionDenied();
            case MAPPING_CONSTRAINTS_MISSING_ON_INPUT: return visitor.visitMappingConstraintsMissingOnInput();
            case MODELLING_OBJECTIVE_COMPASS_RESOURCE_PATH_NOT_FOUND: return visitor.visitModellingObjectiveCompassResourcePathNotFound();
            case MODELLING_OBJECTIVE_DEPENDENCY_COMPASS_RESOURCE_PATH_NOT_FOUND: return visitor.visitModellingObjectiveDependencyCompassResourcePathNotFound();
            case MODELLING_OBJECTIVE_REFERENCES_INEXISTENT_METRIC_DATASET: return visitor.visitModellingObjectiveReferencesInexistentMetricDataset();
            case NPM_REFERENCES_MISSING_LINK_TYPE_IDS: return visitor.visitNpmReferencesMissingLinkTypeIds();
            case NPM_REFERENCES_MISSING_OBJECT_TYPE_IDS: return visitor.visitNpmReferencesMissingObjectTypeIds();
            case OBJECTSET_UNSUPPORTED_SECURITY_RID_TYPE: return visitor.visitObjectsetUnsupportedSecurityRidType();
            case OBJECTSET_UNSUPPORTED_TYPE_SOFTLINK_SEARCHAROUND: return visitor.visitObjectsetUnsupportedTypeSoftlinkSearcharound();
            case OBJECTSET_UNSUPPORTED_TYPE_KNN: return visitor.visitObjectsetUnsupportedTypeKnn();
            case OBJECT_DATASET_MISSING_COLUMNS: return visitor.visitObjectDatasetMissingColumns();
            case OBJECT_DATASET_MISSING_SCHEMA: return visitor.visitObjectDatasetMissingSchema();
            case OBJECT_FIELD_TYPE_MISMATCH: return visitor.visitObjectFieldTypeMismatch();
            case OBJECT_UNSUPPORTED_DATASOURCE_TYPE_DATASET_V2: return visitor.visitObjectUnsupportedDatasourceTypeDatasetV2();
            case OBJECT_UNSUPPORTED_DATASOURCE_TYPE_RESTRICEDSTREAM: return visitor.visitObjectUnsupportedDatasourceTypeRestricedstream();
            case OBJECT_UNSUPPORTED_DATASOURCE_TYPE_RESTRICTEDVIEW_V2: return visitor.visitObjectUnsupportedDatasourceTypeRestrictedviewV2();
            case OBJECT_UNSUPPORTED_DATASOURCE_TYPE_MEDIA: return visitor.visitObjectUnsupportedDatasourceTypeMedia();
            case OBJECT_UNSUPPORTED_DATASOURCE_TYPE_STREAM: return visitor.visitObjectUnsupportedDatasourceTypeStream();
            case ONTOLOGYRELATION_MULITPLE_RESTRICTED_VIEWS_DEFINED_IN_TYPE_CLASSES: return visitor.visitOntologyrelationMulitpleRestrictedViewsDefinedInTypeClasses();
            case ONTOLOGYRELATION_RESTRICTED_VIEW_IN_RELATION_TYPE_CLASSES_DOES_NOT_EXIST: return visitor.visitOntologyrelationRestrictedViewInRelationTypeClassesDoesNotExist();
            case ONTOLOGY_REFERENCED_RESOURCE_DOES_NOT_EXIST: return visitor.visitOntologyReferencedResourceDoesNotExist();
            case OPUS_OBJECT_MISSING_IN_STORAGE: return visitor.visitOpusObjectMissingInStorage();
            case PHONOGRAPH_DATASET_NOT_FOUND: return visitor.visitPhonographDatasetNotFound();
            case PHONOGRAPH_WRITEBACK_DATASET_NOT_FOUND: return visitor.visitPhonographWritebackDatasetNotFound();
            case QUBIT_EXPORT_BLOCK_NOT_SUPPORTED: return visitor.visitQubitExportBlockNotSupported();
            case QUIVER_ANALYSIS_FAILED_FETCHING_PREVIEW: return visitor.visitQuiverAnalysisFailedFetchingPreview();
            case QUIVER_ANALYSIS_WITH_OBJECT_PRIMARY_KEY_FIELD: return visitor.visitQuiverAnalysisWithObjectPrimaryKeyField();
            case QUIVER_DASHBOARD_ARTIFACT_VERSION_SPECIFIED: return visitor.visitQuiverDashboardArtifactVersionSpecified();
            case QUIVER_FAILED_FETCHING_PREVIEW: return visitor.visitQuiverFailedFetchingPreview();
            case QUIVER_HAS_NEWER_VERSION: return visitor.visitQuiverHasNewerVersion();
            case QUIVER_REFERENCED_ACTION_NOT_FOUND: return visitor.visitQuiverReferencedActionNotFound();
            case REPORT_EXCEPTION_WHILE_FETCHING_PREVIEW: return visitor.visitReportExceptionWhileFetchingPreview();
            case REPORT_MISSING_CONTOUR_NODE_DEPENDENCY: return visitor.visitReportMissingContourNodeDependency();
            case REPORT_MISSING_CONTOUR_REF_DEPENDENCY: return visitor.visitReportMissingContourRefDependency();
            case REPORT_NOT_FOUND: return visitor.visitReportNotFound();
            case REPORT_PERMISSION_DENIED_ON_CONTOUR_NODE: return visitor.visitReportPermissionDeniedOnContourNode();
            case REPORT_UNEXPECTED_CONTOUR_WIDGET_STATE: return visitor.visitReportUnexpectedContourWidgetState();
            case REPORT_UNSUPPORTED_WIDGET: return visitor.visitReportUnsupportedWidget();
            case REPOSITORY_DEFAULT_BRANCH_COMMITISH_NOT_FOUND: return visitor.visitRepositoryDefaultBranchCommitishNotFound();
            case REPOSITORY_FAILED_CHECKS: return visitor.visitRepositoryFailedChecks();
            case REPOSITORY_NO_CHECKS_HAVE_RUN: return visitor.visitRepositoryNoChecksHaveRun();
            case RV_FAILED_FETCHING_PREVIEW: return visitor.visitRvFailedFetchingPreview();
            case RV_HAS_NO_POLICY: return visitor.visitRvHasNoPolicy();
            case RV_NOT_REFERENCING_DEFAULT_BRANCH: return visitor.visitRvNotReferencingDefaultBranch();
            case RV_POLICY_PERMISSION_DENIED: return visitor.visitRvPolicyPermissionDenied();
            case SCHEDULE_MULTI_PROJECT_SCOPE: return visitor.visitScheduleMultiProjectScope();
            case SCHEDULE_TARGET_DATASETS_COULD_NOT_BE_ACCESSED: return visitor.visitScheduleTargetDatasetsCouldNotBeAccessed();
            case SCHEDULE_TRIGGER_COULD_NOT_BE_ACCESSED: return visitor.visitScheduleTriggerCouldNotBeAccessed();
            case SCHEDULE_TRIGGER_COULD_NOT_BE_TEMPLATIZED: return visitor.visitScheduleTriggerCouldNotBeTemplatized();
            case SCHEDULE_USER_TOKEN_SCOPE: return visitor.visitScheduleUserTokenScope();
            case SLATE_ACTION_REFERENCE_INCORRECT_RID_FORMAT: return visitor.visitSlateActionReferenceIncorrectRidFormat();
            case SLATE_ACTION_TYPE_NOT_FOUND: return visitor.visitSlateActionTypeNotFound();
            case SLATE_DATASET_NOT_FOUND: return visitor.visitSlateDatasetNotFound();
            case SLATE_DEFAULT_PARAMETER_IS_NOT_ARRAY: return visitor.visitSlateDefaultParameterIsNotArray();
            case SLATE_DEFAULT_PARAMETER_NODE_WITHOUT_RID: return visitor.visitSlateDefaultParameterNodeWithoutRid();
            case SLATE_DEFAULT_PARAMETER_REFERENCE_INCORRECT_RID: return visitor.visitSlateDefaultParameterReferenceIncorrectRid();
            case SLATE_FAILED_TI_RETRIEVE_PHONOGRAPH_TABLE: return visitor.visitSlateFailedTiRetrievePhonographTable();
            case SLATE_FAILED_TO_GET_DATASET_SYNC: return visitor.visitSlateFailedToGetDatasetSync();
            case SLATE_FAILED_TO_RETRIEVE_PHONOGRAPH_TABLE: return visitor.visitSlateFailedToRetrievePhonographTable();
            case SLATE_FUNCTION_INCORRECT_RID_FORMAT: return visitor.visitSlateFunctionIncorrectRidFormat();
            case SLATE_FUNCTION_STRICTLY_TYPED_INPUT: return visitor.visitSlateFunctionStrictlyTypedInput();
            case SLATE_INCOMPLATE_OBJECT_CONTEXT_NODE: return visitor.visitSlateIncomplateObjectContextNode();
            case SLATE_INCOMPLETE_FUNCTION_INFO_NODE: return visitor.visitSlateIncompleteFunctionInfoNode();
            case SLATE_INCOMPLETE_FUNCTION_NODE: return visitor.visitSlateIncompleteFunctionNode();
            case SLATE_INCOMPLETE_OBJECT_SET_NODE: return visitor.visitSlateIncompleteObjectSetNode();
            case SLATE_INVALID_OBJECT_SET_RID: return visitor.visitSlateInvalidObjectSetRid();
            case SLATE_INVALID_OBJECT_SET_TEMPLATE_NODE: return visitor.visitSlateInvalidObjectSetTemplateNode();
            case SLATE_OBJECT_SET_INCORRECT_RID_FORMAT: return visitor.visitSlateObjectSetIncorrectRidFormat();
            case SLATE_OBJECT_STRICTLY_TYPED_INPUT: return visitor.visitSlateObjectStrictlyTypedInput();
            case SLATE_PARAMETER_NOT_FOUND_IN_ACTION: return visitor.visitSlateParameterNotFoundInAction();
            case SLATE_PHONOGRAPH_TABLE_NOT_FOUND: return visitor.visitSlatePhonographTableNotFound();
            case SLATE_QUERY_NO_SYNC_FOUND_FOR_TABLE_NAME: return visitor.visitSlateQueryNoSyncFoundForTableName();
            case SLATE_QUERY_PARTIAL_NO_SYNC_FOUND_FOR_TABLE: return visitor.visitSlateQueryPartialNoSyncFoundForTable();
            case SLATE_QUERY_UNKNOWN_TABLE: return visitor.visitSlateQueryUnknownTable();
            case SYNC_STATUS: return visitor.visitSyncStatus();
            case TIMESERIES_FAILED_FETCHING_PREVIEW: return visitor.visitTimeseriesFailedFetchingPreview();
            case TIMESERIES_SYNC_WITH_ROW_LEVEL_EPOCH_NAMESPACE_CONFIGURATION: return visitor.visitTimeseriesSyncWithRowLevelEpochNamespaceConfiguration();
            case VECTOR_BOARD_BASED_LOGIC_SPEC: return visitor.visitVectorBoardBasedLogicSpec();
            case VECTOR_COMPARISON_PARENT_FOLDER_MISSING: return visitor.visitVectorComparisonParentFolderMissing();
            case VECTOR_DEFAULT_BRANCH_WITH_PARENT: return visitor.visitVectorDefaultBranchWithParent();
            case VECTOR_DEFAULT_BRANCH_WRONG_TYPE: return visitor.visitVectorDefaultBranchWrongType();
            case VECTOR_DERIVED_VECTOR_DATASET: return visitor.visitVectorDerivedVectorDataset();
            case VECTOR_ENUMERATION_INFO: return visitor.visitVectorEnumerationInfo();
            case VECTOR_INVALID_ENVIRONMENT_DEPENDENCY: return visitor.visitVectorInvalidEnvironmentDependency();
            case VECTOR_JAR_OR_CONDA_PACKAGE_DEPENDENCY: return visitor.visitVectorJarOrCondaPackageDependency();
            case VECTOR_LEGACY_VECTOR_LANGUAGE: return visitor.visitVectorLegacyVectorLanguage();
            case VECTOR_NON_DEFAULT_BRANCH: return visitor.visitVectorNonDefaultBranch();
            case VECTOR_NON_DEFAULT_BRANCH_DEPENDENCY: return visitor.visitVectorNonDefaultBranchDependency();
            case VECTOR_OBJECT_INPUT: return visitor.visitVectorObjectInput();
            case VECTOR_OUTPUT_FOLDER_MISSING: return visitor.visitVectorOutputFolderMissing();
            case VECTOR_PATHS: return visitor.visitVectorPaths();
            case VECTOR_PROFILE_SPARK_AND_RID: return visitor.visitVectorProfileSparkAndRid();
            case VECTOR_PROJECT_SCOPE: return visitor.visitVectorProjectScope();
            case VECTOR_STEMMA_REPOSITORY_DEPENDENCY: return visitor.visitVectorStemmaRepositoryDependency();
            case VECTOR_TEMPLATES_COMPASS_TAG_INPUTS: return visitor.visitVectorTemplatesCompassTagInputs();
            case VECTOR_TEMPLATES_CONDA_DEPENDENCIES: return visitor.visitVectorTemplatesCondaDependencies();
            case VECTOR_TEMPLATES_OBJECT_INPUT: return visitor.visitVectorTemplatesObjectInput();
            case VECTOR_TEMPLATES_PARAMETER_CONTENT: return visitor.visitVectorTemplatesParameterContent();
            case VECTOR_TEMPLATE_DATASET_DEPENDENCY_NOT_FOUND: return visitor.visitVectorTemplateDatasetDependencyNotFound();
            case VECTOR_TIMESERIES_SYNC_INPUT: return visitor.visitVectorTimeseriesSyncInput();
            case VECTOR_WITH_TEMPLATE_GROUPS: return visitor.visitVectorWithTemplateGroups();
            case VECTOR_WRONG_DEFAULT_BRANCH: return visitor.visitVectorWrongDefaultBranch();
            case WORKSHOP_FAILED_TO_RETRIEVE_COMPASS_RESOURCE_REFERENCED_IN_VARIABLES: return visitor.visitWorkshopFailedToRetrieveCompassResourceReferencedInVariables();
            case WORKSHOP_FAILED_TO_RETRIEVE_COMPASS_SAVE_LOCATION: return visitor.visitWorkshopFailedToRetrieveCompassSaveLocation();
            case WORKSHOP_INVALID_FUNCTION_RID: return visitor.visitWorkshopInvalidFunctionRid();
            case WORKSHOP_REFERENCED_DATASETS_NOT_FOUND: return visitor.visitWorkshopReferencedDatasetsNotFound();
            case WORKSHOP_WRONG_TEMPLATE_RID_FORMAT_FOR_WIDGET: return visitor.visitWorkshopWrongTemplateRidFormatForWidget();
            // UNKNOWN shares its branch with default. A Value member added without its own case
            // here would therefore also reach visitUnknown, with that constant's text as the
            // argument, instead of failing to compile.
            case UNKNOWN:
            // For unknown instances the argument is the uppercased input kept by valueOf; for
            // example, valueOf("new_code") leads to visitUnknown("NEW_CODE").
            default: return visitor.visitUnknown(string);
        }
    }

    /**
     * Returns the same unmodifiable list on every call, so callers can iterate it freely but must
     * copy it before changing anything. Its size is the number of known codes, and it never
     * includes an UNKNOWN instance.
     */
    public static List<ArtifactIssueCode> values() {
        return values;
    }

    /**
     * Tags each instance with its case. The known members mirror the constants in the same order,
     * and UNKNOWN comes last with no constant of its own. The enum's built-in valueOf, unlike the
     * outer class's, is case-sensitive and throws IllegalArgumentException for names it lacks,
     * including lower-case spellings.
     */
    public static enum Value {
        /**
         * Member names double as the serialized text, because each constant passes the same
         * spelling as its string. Nothing here derives one from the other, so the two are kept in
         * step by hand.
         */
        ACTION_TYPE_LOG_RULES_NOT_SUPPORTED,
        ACTION_TYPE_ALLOWED_VALUES_REDACTED,
        ACTION_TYPE_COMPASS_RESOURCE_NOT_FOUND,
        ACTION_TYPE_CONDITION_REDACTED,
        ACTION_TYPE_MISSING,
        ACTION_TYPE_MISSING_MULTIPASS_GROUP,
        ACTION_TYPE_ORGANIZATION_MARKING_ID_CONDITION,
        ACTION_TYPE_REDACTED_VALUES,
        ACTION_TYPE_STATIC_OBJECT_PREFILL,
        ACTION_TYPE_USER_COMPARISON,
        ACTION_TYPE_USER_CONTEXT_VALUE_UNSUPPORTED,
        BELLASO_CIPHER_LICENSE_CHANNEL_NOT_FOUND,
        BELLASO_CIPHER_LICENSE_NOT_FOUND,
        CARBON_WORKSPACE_MISSING_OBJECT_TYPE,
        CARBON_WORKSPACE_MISSING_RESOURCE,
        CARBON_WORKSPACE_UNSUPPORTED_BLOBSTER_RID,
        CARBON_WORKSPACE_UNSUPPORTED_RESOURCE,
        CONTOUR_DASHBOARD_BOARDS_NOT_FOUND_IN_ANALYSIS,
        CONTOUR_FAILED_GETTING_DEPENDENCIES_FOR_NODE,
        CONTOUR_INVALID_BOARD,
        DATASET_LOGIC_OR_DATA_STALE,
        DATASET_SCHEMA_CHANGED,
        DATASET_TRANSFORMS_JOBSPEC_NOT_PRESENT_IN_TEMPLATE,
        DATASET_VIEW_UNSUPPORTED,
        FORM_CONTAINS_UNSUPPORTED_FIELDS,
        FORM_TYPE_NOT_SUPPORTED,
        FUNCTION_AT_VERSION_NOT_FOUND,
        FUNCTION_BACKED_BY_UNSUPPORTED_ARTIFACT_TYPE,
        FUNCTION_FETCH_FAILED,
        FUNCTION_NOT_FOUND,
        FUNCTION_REPOSITORY_NOT_FOUND,
        GENERIC_EXCEPTION,
        GENERIC_FAILED_FETCHING_PREVIEW,
        HUBBLEVIEW_CONTOUR_BOARD_NOT_FOUND,
        HUBBLEVIEW_REFERENCED_LINK_TYPE_NOT_FOUND,
        HUBBLEVIEW_REFERENCED_OBJECT_TYPE_NOT_FOUND,
        HUBBLEVIEW_REFERENCES_UNKNOWN_COMPASS_RESOURCE,
        LIBRARY_BACKING_REPOSITORY_NOT_FOUND,
        LIBRARY_PUBLISHES_TO_SHARED_CHANNEL,
        MAGRITTE_SOURCE_PERMISSION_DENIED,
        MAPPING_CONSTRAINTS_MISSING_ON_INPUT,
        MODELLING_OBJECTIVE_COMPASS_RESOURCE_PATH_NOT_FOUND,
        MODELLING_OBJECTIVE_DEPENDENCY_COMPASS_RESOURCE_PATH_NOT_FOUND,
        MODELLING_OBJECTIVE_REFERENCES_INEXISTENT_METRIC_DATASET,
        NPM_REFERENCES_MISSING_LINK_TYPE_IDS,
        NPM_REFERENCES_MISSING_OBJECT_TYPE_IDS,
        OBJECTSET_UNSUPPORTED_SECURITY_RID_TYPE,
        OBJECTSET_UNSUPPORTED_TYPE_SOFTLINK_SEARCHAROUND,
        OBJECTSET_UNSUPPORTED_TYPE_KNN,
        OBJECT_DATASET_MISSING_COLUMNS,
        OBJECT_DATASET_MISSING_SCHEMA,
        OBJECT_FIELD_TYPE_MISMATCH,
        OBJECT_UNSUPPORTED_DATASOURCE_TYPE_DATASET_V2,
        OBJECT_UNSUPPORTED_DATASOURCE_TYPE_RESTRICEDSTREAM,
        OBJECT_UNSUPPORTED_DATASOURCE_TYPE_RESTRICTEDVIEW_V2,
        OBJECT_UNSUPPORTED_DATASOURCE_TYPE_MEDIA,
        OBJECT_UNSUPPORTED_DATASOURCE_TYPE_STREAM,
        ONTOLOGYRELATION_MULITPLE_RESTRICTED_VIEWS_DEFINED_IN_TYPE_CLASSES,
        ONTOLOGYRELATION_RESTRICTED_VIEW_IN_RELATION_TYPE_CLASSES_DOES_NOT_EXIST,
        ONTOLOGY_REFERENCED_RESOURCE_DOES_NOT_EXIST,
        OPUS_OBJECT_MISSING_IN_STORAGE,
        PHONOGRAPH_DATASET_NOT_FOUND,
        PHONOGRAPH_WRITEBACK_DATASET_NOT_FOUND,
        QUBIT_EXPORT_BLOCK_NOT_SUPPORTED,
        QUIVER_ANALYSIS_FAILED_FETCHING_PREVIEW,
        QUIVER_ANALYSIS_WITH_OBJECT_PRIMARY_KEY_FIELD,
        QUIVER_DASHBOARD_ARTIFACT_VERSION_SPECIFIED,
        QUIVER_FAILED_FETCHING_PREVIEW,
        QUIVER_HAS_NEWER_VERSION,
        QUIVER_REFERENCED_ACTION_NOT_FOUND,
        REPORT_EXCEPTION_WHILE_FETCHING_PREVIEW,
        REPORT_MISSING_CONTOUR_NODE_DEPENDENCY,
        REPORT_MISSING_CONTOUR_REF_DEPENDENCY,
        REPORT_NOT_FOUND,
        REPORT_PERMISSION_DENIED_ON_CONTOUR_NODE,
        REPORT_UNEXPECTED_CONTOUR_WIDGET_STATE,
        REPORT_UNSUPPORTED_WIDGET,
        REPOSITORY_DEFAULT_BRANCH_COMMITISH_NOT_FOUND,
        REPOSITORY_FAILED_CHECKS,
        REPOSITORY_NO_CHECKS_HAVE_RUN,
        RV_FAILED_FETCHING_PREVIEW,
        RV_HAS_NO_POLICY,
        RV_NOT_REFERENCING_DEFAULT_BRANCH,
        RV_POLICY_PERMISSION_DENIED,
        SCHEDULE_MULTI_PROJECT_SCOPE,
        SCHEDULE_TARGET_DATASETS_COULD_NOT_BE_ACCESSED,
        SCHEDULE_TRIGGER_COULD_NOT_BE_ACCESSED,
        SCHEDULE_TRIGGER_COULD_NOT_BE_TEMPLATIZED,
        SCHEDULE_USER_TOKEN_SCOPE,
        SLATE_ACTION_REFERENCE_INCORRECT_RID_FORMAT,
        SLATE_ACTION_TYPE_NOT_FOUND,
        SLATE_DATASET_NOT_FOUND,
        SLATE_DEFAULT_PARAMETER_IS_NOT_ARRAY,
        SLATE_DEFAULT_PARAMETER_NODE_WITHOUT_RID,
        SLATE_DEFAULT_PARAMETER_REFERENCE_INCORRECT_RID,
        SLATE_FAILED_TI_RETRIEVE_PHONOGRAPH_TABLE,
        SLATE_FAILED_TO_GET_DATASET_SYNC,
        SLATE_FAILED_TO_RETRIEVE_PHONOGRAPH_TABLE,
        SLATE_FUNCTION_INCORRECT_RID_FORMAT,
        SLATE_FUNCTION_STRICTLY_TYPED_INPUT,
        SLATE_INCOMPLATE_OBJECT_CONTEXT_NODE,
        SLATE_INCOMPLETE_FUNCTION_INFO_NODE,
        SLATE_INCOMPLETE_FUNCTION_NODE,
        SLATE_INCOMPLETE_OBJECT_SET_NODE,
        SLATE_INVALID_OBJECT_SET_RID,
        SLATE_INVALID_OBJECT_SET_TEMPLATE_NODE,
        SLATE_OBJECT_SET_INCORRECT_RID_FORMAT,
        SLATE_OBJECT_STRICTLY_TYPED_INPUT,
        SLATE_PARAMETER_NOT_FOUND_IN_ACTION,
        SLATE_PHONOGRAPH_TABLE_NOT_FOUND,
        SLATE_QUERY_NO_SYNC_FOUND_FOR_TABLE_NAME,
        SLATE_QUERY_PARTIAL_NO_SYNC_FOUND_FOR_TABLE,
        SLATE_QUERY_UNKNOWN_TABLE,
        SYNC_STATUS,
        TIMESERIES_FAILED_FETCHING_PREVIEW,
        TIMESERIES_SYNC_WITH_ROW_LEVEL_EPOCH_NAMESPACE_CONFIGURATION,
        VECTOR_BOARD_BASED_LOGIC_SPEC,
        VECTOR_COMPARISON_PARENT_FOLDER_MISSING,
        VECTOR_DEFAULT_BRANCH_WITH_PARENT,
        VECTOR_DEFAULT_BRANCH_WRONG_TYPE,
        VECTOR_DERIVED_VECTOR_DATASET,
        VECTOR_ENUMERATION_INFO,
        VECTOR_INVALID_ENVIRONMENT_DEPENDENCY,
        VECTOR_JAR_OR_CONDA_PACKAGE_DEPENDENCY,
        VECTOR_LEGACY_VECTOR_LANGUAGE,
        VECTOR_NON_DEFAULT_BRANCH,
        VECTOR_NON_DEFAULT_BRANCH_DEPENDENCY,
        VECTOR_OBJECT_INPUT,
        VECTOR_OUTPUT_FOLDER_MISSING,
        VECTOR_PATHS,
        VECTOR_PROFILE_SPARK_AND_RID,
        VECTOR_PROJECT_SCOPE,
        VECTOR_STEMMA_REPOSITORY_DEPENDENCY,
        VECTOR_TEMPLATES_COMPASS_TAG_INPUTS,
        VECTOR_TEMPLATES_CONDA_DEPENDENCIES,
        VECTOR_TEMPLATES_OBJECT_INPUT,
        VECTOR_TEMPLATES_PARAMETER_CONTENT,
        VECTOR_TEMPLATE_DATASET_DEPENDENCY_NOT_FOUND,
        VECTOR_TIMESERIES_SYNC_INPUT,
        VECTOR_WITH_TEMPLATE_GROUPS,
        VECTOR_WRONG_DEFAULT_BRANCH,
        WORKSHOP_FAILED_TO_RETRIEVE_COMPASS_RESOURCE_REFERENCED_IN_VARIABLES,
        WORKSHOP_FAILED_TO_RETRIEVE_COMPASS_SAVE_LOCATION,
        WORKSHOP_INVALID_FUNCTION_RID,
        WORKSHOP_REFERENCED_DATASETS_NOT_FOUND,
        WORKSHOP_WRONG_TEMPLATE_RID_FORMAT_FOR_WIDGET,
        /**
         * No ArtifactIssueCode constant carries this member, and values() leaves it out. get()
         * returns it for every instance created from unrecognised text.
         */
        UNKNOWN
    }

    /**
     * Declares one method per known code plus visitUnknown, each returning T, so a single visitor
     * can compute any result type, such as a String or a Boolean. accept is the only caller shown.
     */
    public interface Visitor<T> {
        /**
         * The methods take no argument because the method itself identifies the code. A visitor
         * that needs the ArtifactIssueCode instance must keep it from the call site.
         */
        T visitActionTypeLogRulesNotSupported();

        T visitActionTypeAllowedValuesRedacted();

        T visitActionTypeCompassResourceNotFound();

        T visitActionTypeConditionRedacted();

        T visitActionTypeMissing();

        T visitActionTypeMissingMultipassGroup();

        T visitActionTypeOrganizationMarkingIdCondition();

        T visitActionTypeRedactedValues();

        T visitActionTypeStaticObjectPrefill();

        T visitActionTypeUserComparison();

        T visitActionTypeUserContextValueUnsupported();

        T visitBellasoCipherLicenseChannelNotFound();

        T visitBellasoCipherLicenseNotFound();

        T visitCarbonWorkspaceMissingObjectType();

        T visitCarbonWorkspaceMissingResource();

        T visitCarbonWorkspaceUnsupportedBlobsterRid();

        T visitCarbonWorkspaceUnsupportedResource();

        T visitContourDashboardBoardsNotFoundInAnalysis();

        T visitContourFailedGettingDependenciesForNode();

        T visitContourInvalidBoard();

        T visitDatasetLogicOrDataStale();

        T visitDatasetSchemaChanged();

        T visitDatasetTransformsJobspecNotPresentInTemplate();

        T visitDatasetViewUnsupported();

        T visitFormContainsUnsupportedFields();

        T visitFormTypeNotSupported();

        T visitFunctionAtVersionNotFound();

        T visitFunctionBackedByUnsupportedArtifactType();

        T visitFunctionFetchFailed();

        T visitFunctionNotFound();

        T visitFunctionRepositoryNotFound();

        /**
         * Like its neighbours, this method is called only when the instance's Value matches its
         * code. Mixed-case input reaches it as well, because valueOf has already mapped that text
         * to the shared constant.
         */
        T visitGenericException();

        T visitGenericFailedFetchingPreview();

        T visitHubbleviewContourBoardNotFound();

        T visitHubbleviewReferencedLinkTypeNotFound();

        T visitHubbleviewReferencedObjectTypeNotFound();

        T visitHubbleviewReferencesUnknownCompassResource();

        T visitLibraryBackingRepositoryNotFound();

        T visitLibraryPublishesToSharedChannel();

        T visitMagritteSourcePermissionDenied();

        T visitMappingConstraintsMissingOnInput();

        T visitModellingObjectiveCompassResourcePathNotFound();

        T visitModellingObjectiveDependencyCompassResourcePathNotFound();

        T visitModellingObjectiveReferencesInexistentMetricDataset();

        T visitNpmReferencesMissingLinkTypeIds();

        T visitNpmReferencesMissingObjectTypeIds();

        T visitObjectsetUnsupportedSecurityRidType();

        T visitObjectsetUnsupportedTypeSoftlinkSearcharound();

        T visitObjectsetUnsupportedTypeKnn();

        T visitObjectDatasetMissingColumns();

        T visitObjectDatasetMissingSchema();

        T visitObjectFieldTypeMismatch();

        T visitObjectUnsupportedDatasourceTypeDatasetV2();

        T visitObjectUnsupportedDatasourceTypeRestricedstream();

        T visitObjectUnsupportedDatasourceTypeRestrictedviewV2();

        T visitObjectUnsupportedDatasourceTypeMedia();

        T visitObjectUnsupportedDatasourceTypeStream();

        T visitOntologyrelationMulitpleRestrictedViewsDefinedInTypeClasses();

        T visitOntologyrelationRestrictedViewInRelationTypeClassesDoesNotExist();

        T visitOntologyReferencedResourceDoesNotExist();

        T visitOpusObjectMissingInStorage();

        T visitPhonographDatasetNotFound();

        T visitPhonographWritebackDatasetNotFound();

        T visitQubitExportBlockNotSupported();

        T visitQuiverAnalysisFailedFetchingPreview();

        T visitQuiverAnalysisWithObjectPrimaryKeyField();

        T visitQuiverDashboardArtifactVersionSpecified();

        T visitQuiverFailedFetchingPreview();

        T visitQuiverHasNewerVersion();

        T visitQuiverReferencedActionNotFound();

        T visitReportExceptionWhileFetchingPreview();

        T visitReportMissingContourNodeDependency();

        T visitReportMissingContourRefDependency();

        T visitReportNotFound();

        T visitReportPermissionDeniedOnContourNode();

        T visitReportUnexpectedContourWidgetState();

        T visitReportUnsupportedWidget();

        T visitRepositoryDefaultBranchCommitishNotFound();

        T visitRepositoryFailedChecks();

        T visitRepositoryNoChecksHaveRun();

        T visitRvFailedFetchingPreview();

        T visitRvHasNoPolicy();

        T visitRvNotReferencingDefaultBranch();

        T visitRvPolicyPermissionDenied();

        T visitScheduleMultiProjectScope();

        T visitScheduleTargetDatasetsCouldNotBeAccessed();

        T visitScheduleTriggerCouldNotBeAccessed();

        T visitScheduleTriggerCouldNotBeTemplatized();

        T visitScheduleUserTokenScope();

        T visitSlateActionReferenceIncorrectRidFormat();

        T visitSlateActionTypeNotFound();

        T visitSlateDatasetNotFound();

        T visitSlateDefaultParameterIsNotArray();

        T visitSlateDefaultParameterNodeWithoutRid();

        T visitSlateDefaultParameterReferenceIncorrectRid();

        T visitSlateFailedTiRetrievePhonographTable();

        T visitSlateFailedToGetDatasetSync();

        T visitSlateFailedToRetrievePhonographTable();

        T visitSlateFunctionIncorrectRidFormat();

        T visitSlateFunctionStrictlyTypedInput();

        T visitSlateIncomplateObjectContextNode();

        T visitSlateIncompleteFunctionInfoNode();

        T visitSlateIncompleteFunctionNode();

        T visitSlateIncompleteObjectSetNode();

        T visitSlateInvalidObjectSetRid();

        T visitSlateInvalidObjectSetTemplateNode();

        T visitSlateObjectSetIncorrectRidFormat();

        T visitSlateObjectStrictlyTypedInput();

        T visitSlateParameterNotFoundInAction();

        T visitSlatePhonographTableNotFound();

        T visitSlateQueryNoSyncFoundForTableName();

        T visitSlateQueryPartialNoSyncFoundForTable();

        T visitSlateQueryUnknownTable();

        T visitSyncStatus();

        T visitTimeseriesFailedFetchingPreview();

        T visitTimeseriesSyncWithRowLevelEpochNamespaceConfiguration();

        T visitVectorBoardBasedLogicSpec();

        T visitVectorComparisonParentFolderMissing();

        T visitVectorDefaultBranchWithParent();

        T visitVectorDefaultBranchWrongType();

        T visitVectorDerivedVectorDataset();

        T visitVectorEnumerationInfo();

        T visitVectorInvalidEnvironmentDependency();

        T visitVectorJarOrCondaPackageDependency();

        T visitVectorLegacyVectorLanguage();

        T visitVectorNonDefaultBranch();

        T visitVectorNonDefaultBranchDependency();

        T visitVectorObjectInput();

        T visitVectorOutputFolderMissing();

        T visitVectorPaths();

        T visitVectorProfileSparkAndRid();

        T visitVectorProjectScope();

        T visitVectorStemmaRepositoryDependency();

        T visitVectorTemplatesCompassTagInputs();

        T visitVectorTemplatesCondaDependencies();

        T visitVectorTemplatesObjectInput();

        T visitVectorTemplatesParameterContent();

        T visitVectorTemplateDatasetDependencyNotFound();

        T visitVectorTimeseriesSyncInput();

        T visitVectorWithTemplateGroups();

        T visitVectorWrongDefaultBranch();

        T visitWorkshopFailedToRetrieveCompassResourceReferencedInVariables();

        T visitWorkshopFailedToRetrieveCompassSaveLocation();

        T visitWorkshopInvalidFunctionRid();

        T visitWorkshopReferencedDatasetsNotFound();

        T visitWorkshopWrongTemplateRidFormatForWidget();

        /**
         * The only method that receives data: unknownType is the instance's stored text, already
         * uppercased by valueOf, so implementations see "NEW_CODE" even when the input was
         * "new_code". It is also reached for any Value member that lacks its own case in accept.
         */
        T visitUnknown(String unknownType);
    }
}
