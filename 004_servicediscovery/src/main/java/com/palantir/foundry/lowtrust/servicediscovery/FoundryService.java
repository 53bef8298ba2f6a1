/*
 * Models a service name as an open set: 85 shared instances stand for the known names, and further
 * instances are created on demand for any other text, so an unrecognised name parses and
 * serialises instead of failing. valueOf is also Jackson's creator. It upper-cases its input, then
 * returns either the matching shared constant or a new instance tagged UNKNOWN that keeps the
 * upper-cased text. toString, which is Jackson's value, writes that text back out, so names
 * survive a JSON round trip. Callers branch on an instance in one of two ways: a plain switch over
 * get(), or accept with a Visitor, whose method is chosen from the stored Value. Visitor.builder()
 * returns a staged builder that requires one handler per name, in the Value enum's declaration
 * order, plus an unknown-name policy before build() can be called.
 */
package com.palantir.foundry.lowtrust.servicediscovery;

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
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@Immutable
public final class FoundryService {

    /**
     * Only the static constants and valueOf's default branch call this. Each known Value is paired
     * with exactly one shared constant, so any instance whose value is not UNKNOWN is that
     * constant itself; this is what lets equals rely on identity for known names. No argument
     * checks run here, because the constants pass literals and valueOf passes a string it has
     * already null-checked and upper-cased.
     */
    private FoundryService(
            @Nonnull @Safe Value value,
            @Nonnull @Safe String string) {
        // value decides which branch accept takes. string is what toString writes, what hashCode
        // hashes and what visitUnknown receives, so the two fields together are the whole state of
        // an instance.
        this.value = value;
        this.string = string;
    }

    /**
     * Returns the enum tag so callers can use a plain switch. Every unrecognised name reports
     * UNKNOWN: valueOf("zeta").get() is Value.UNKNOWN, and the name itself is then only available
     * through toString. A switch over this result therefore needs an UNKNOWN or default arm to
     * cover such input.
     */
    public Value get() {
        return value;
    }

    /**
     * Jackson writes an instance as this bare string. Known constants write their own name.
     * Unknown instances write the upper-cased input, so valueOf("Zeta") serialises as "ZETA", not
     * in the casing it arrived with. Reading that output back through valueOf gives an instance
     * equal to the one written, so a round trip keeps unrecognised names intact apart from case.
     */
    @Override
    @JsonValue
    public String toString() {
        return string;
    }

    /**
     * A known constant can only match through the identity test, because the second branch
     * requires this.value to be UNKNOWN. valueOf returns the shared constant for every casing of a
     * known name, so valueOf("kafka").equals(KAFKA) holds because both are the same object.
     * Unknown instances are new objects on each parse, so they compare by text: valueOf("zeta")
     * and valueOf("ZETA") both hold "ZETA" and are equal though not identical. A null argument
     * fails the instanceof test, so the result is false.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other)
                || ((value == Value.UNKNOWN) && (other instanceof FoundryService)
                        && string.equals(((FoundryService) other).string));
    }

    /**
     * Hashes only the string, which keeps hashCode consistent with equals. Equal unknown instances
     * share the same text, and each known constant hashes its own distinct name. Instances can
     * therefore serve as keys in hash maps and sets, and two parses of the same unknown name land
     * in one entry.
     */
    @Override
    public int hashCode() {
        return string.hashCode();
    }

    /**
     * In DELEGATING mode Jackson passes the whole JSON string value to this factory. The JSON text
     * "actions" therefore deserialises to the ACTIONS constant, and an unrecognised text yields an
     * UNKNOWN instance rather than a parse error.
     */
    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING)
    public static FoundryService valueOf(@Nonnull @Safe String value) {
        // Rejects null up front with a named message, before toUpperCase would dereference it.
        // logsafe's checkNotNull throws with that message and otherwise returns its argument
        // unchanged.
        Preconditions.checkNotNull(value, "value cannot be null");
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        // The string switch compares the whole upper-cased text for equality, so the order of
        // cases has no effect and a longer name never matches a shorter case by prefix. Each hit
        // returns the shared constant, so repeated parses of a known name yield the identical
        // object. Adding a name takes all of the following: a case here, a Value constant, a
        // static instance, an entry in values, a case in accept, a Visitor method and a builder
        // stage. Without the case here, the name parses as UNKNOWN.
        switch (upperCasedValue) {
            // First known name. "actions", "Actions" and "ACTIONS" all reach this case after
            // upper-casing, and all return the same object.
            case "ACTIONS":
                return FoundryService.ACTIONS;
            // Underscores are kept exactly as given. "api_gateway" matches here, but "api-gateway"
            // and "apiGateway" upper-case to "API-GATEWAY" and "APIGATEWAY", match no case and
            // become unknown instances.
            case "API_GATEWAY":
                return FoundryService.API_GATEWAY;
            case "ARTIFACTS":
                return FoundryService.ARTIFACTS;
            case "ASSET_SERVER":
                return FoundryService.ASSET_SERVER;
            case "BELLASO":
                return FoundryService.BELLASO;
            case "CATALOG":
                return FoundryService.CATALOG;
            case "CI_PROXY":
                return FoundryService.CI_PROXY;
            case "CODE":
                return FoundryService.CODE;
            case "CODEX_HUB":
                return FoundryService.CODEX_HUB;
            case "COMPASS":
                return FoundryService.COMPASS;
            case "COMPASS_BLOBSTER":
                return FoundryService.COMPASS_BLOBSTER;
            case "CONDA_REPOSITORY_PROXY":
                return FoundryService.CONDA_REPOSITORY_PROXY;
            // The four CONDA_REPOSITORY_PROXY variants differ only by suffix. Whole-string
            // matching sends "conda_repository_proxy_authz" here and not to the plain
            // CONDA_REPOSITORY_PROXY case above.
            case "CONDA_REPOSITORY_PROXY_AUTHZ":
                return FoundryService.CONDA_REPOSITORY_PROXY_AUTHZ;
            case "CONDA_REPOSITORY_PROXY_PUBLIC":
                return FoundryService.CONDA_REPOSITORY_PROXY_PUBLIC;
            // Suffix order matters. "CONDA_REPOSITORY_PROXY_AUTHZ_PUBLIC" matches this case, but
            // "conda_repository_proxy_public_authz" matches none and becomes an unknown instance
            // holding "CONDA_REPOSITORY_PROXY_PUBLIC_AUTHZ".
            case "CONDA_REPOSITORY_PROXY_AUTHZ_PUBLIC":
                return FoundryService.CONDA_REPOSITORY_PROXY_AUTHZ_PUBLIC;
            case "CONDA_SERVICE":
                return FoundryService.CONDA_SERVICE;
            case "CONTOUR_DISPATCH":
                return FoundryService.CONTOUR_DISPATCH;
            case "CONTROL_PANEL":
                return FoundryService.CONTROL_PANEL;
            case "CORDITE":
                return FoundryService.CORDITE;
            case "DATA_HEALTH":
                return FoundryService.DATA_HEALTH;
            case "EDDIE":
                return FoundryService.EDDIE;
            case "EDDIE_LOGIC_EXECUTOR":
                return FoundryService.EDDIE_LOGIC_EXECUTOR;
            case "EDDIE_PLANNER":
                return FoundryService.EDDIE_PLANNER;
            case "EDGE_PACKAGER":
                return FoundryService.EDGE_PACKAGER;
            case "EDITS":
                return FoundryService.EDITS;
            case "EGRESS_PROXY":
                return FoundryService.EGRESS_PROXY;
            case "FLINK_CLUSTER_MANAGER":
                return FoundryService.FLINK_CLUSTER_MANAGER;
            case "FOUNDRY_CONTAINER_SERVICE":
                return FoundryService.FOUNDRY_CONTAINER_SERVICE;
            case "FOUNDRY_DATA_PROXY":
                return FoundryService.FOUNDRY_DATA_PROXY;
            case "FOUNDRY_ICEBERG":
                return FoundryService.FOUNDRY_ICEBERG;
            // FOUNDRY_ICEBERG_API and FOUNDRY_ICEBERG above are separate constants.
            // "foundry_iceberg_api" lands only here and is never confused with the shorter name.
            case "FOUNDRY_ICEBERG_API":
                return FoundryService.FOUNDRY_ICEBERG_API;
            case "FOUNDRY_METADATA":
                return FoundryService.FOUNDRY_METADATA;
            case "FOUNDRY_MIO":
                return FoundryService.FOUNDRY_MIO;
            case "FOUNDRY_ML":
                return FoundryService.FOUNDRY_ML;
            case "FOUNDRY_ML_LIVE":
                return FoundryService.FOUNDRY_ML_LIVE;
            case "FOUNDRY_OQL":
                return FoundryService.FOUNDRY_OQL;
            case "FOUNDRY_RECORDS":
                return FoundryService.FOUNDRY_RECORDS;
            case "FOUNDRY_REPORT":
                return FoundryService.FOUNDRY_REPORT;
            case "FOUNDRY_SEARCH":
                return FoundryService.FOUNDRY_SEARCH;
            case "FOUNDRY_SQL_SERVER":
                return FoundryService.FOUNDRY_SQL_SERVER;
            case "FOUNDRY_TELEMETRY_SERVICE":
                return FoundryService.FOUNDRY_TELEMETRY_SERVICE;
            case "FUNCTION_EXECUTOR":
                return FoundryService.FUNCTION_EXECUTOR;
            case "FUNCTION_REGISTRY":
                return FoundryService.FUNCTION_REGISTRY;
            case "FUSION":
                return FoundryService.FUSION;
            case "GUARDIAN":
                return FoundryService.GUARDIAN;
            case "JEMMA":
                return FoundryService.JEMMA;
            case "JIGSAW":
                return FoundryService.JIGSAW;
            case "KAFKA":
                return FoundryService.KAFKA;
            case "LANGUAGE_MODEL_SERVICE":
                return FoundryService.LANGUAGE_MODEL_SERVICE;
            case "LOG_RECEIVER":
                return FoundryService.LOG_RECEIVER;
            case "MAVEN_REPOSITORY_PROXY":
                return FoundryService.MAVEN_REPOSITORY_PROXY;
            case "MAVEN_REPOSITORY_PROXY_AUTHZ":
                return FoundryService.MAVEN_REPOSITORY_PROXY_AUTHZ;
            // MAGRITTE_COORDINATOR sits after the two MAVEN cases, matching its place in the Value
            // enum. Its position in a string switch has no effect on matching, but the builder
            // stages do follow this order.
            case "MAGRITTE_COORDINATOR":
                return FoundryService.MAGRITTE_COORDINATOR;
            case "MODELS_SERVICE":
                return FoundryService.MODELS_SERVICE;
            case "MULTIPASS":
                return FoundryService.MULTIPASS;
            case "NOTEPAD":
                return FoundryService.NOTEPAD;
            case "NOTIFICATIONS":
                return FoundryService.NOTIFICATIONS;
            case "OBJECT_SET_SERVICE":
                return FoundryService.OBJECT_SET_SERVICE;
            case "OBJECTS_DATA_FUNNEL":
                return FoundryService.OBJECTS_DATA_FUNNEL;
            case "ONTOLOGY_METADATA":
                return FoundryService.ONTOLOGY_METADATA;
            case "OPUS_SERVER":
                return FoundryService.OPUS_SERVER;
            // ROSETTA comes before ON_PREM_PROXY here, as in the Value enum; the staged builder
            // asks for the ROSETTA handler first too.
            case "ROSETTA":
                return FoundryService.ROSETTA;
            case "ON_PREM_PROXY":
                return FoundryService.ON_PREM_PROXY;
            case "PRUNING":
                return FoundryService.PRUNING;
            case "REPOSITORY_BOOTSTRAPPER":
                return FoundryService.REPOSITORY_BOOTSTRAPPER;
            case "RUBIX_EGRESS_CONNECT_PROXY":
                return FoundryService.RUBIX_EGRESS_CONNECT_PROXY;
            case "RESOURCE_POLICY_MANAGER":
                return FoundryService.RESOURCE_POLICY_MANAGER;
            // Digits pass through upper-casing unchanged, so "s3_proxy" becomes "S3_PROXY" and
            // matches this case.
            case "S3_PROXY":
                return FoundryService.S3_PROXY;
            case "SHRINKWRAP_SERVICE":
                return FoundryService.SHRINKWRAP_SERVICE;
            case "SPARK_CONFIGURATION_SERVICE":
                return FoundryService.SPARK_CONFIGURATION_SERVICE;
            case "STEMMA":
                return FoundryService.STEMMA;
            case "STEMMA_GIT":
                return FoundryService.STEMMA_GIT;
            case "STEMMA_PULL_REQUEST":
                return FoundryService.STEMMA_PULL_REQUEST;
            case "STEMMA_WORK_STATE":
                return FoundryService.STEMMA_WORK_STATE;
            case "STREAM_CATALOG":
                return FoundryService.STREAM_CATALOG;
            case "STREAM_PROXY":
                return FoundryService.STREAM_PROXY;
            case "TABLES":
                return FoundryService.TABLES;
            case "THIRD_PARTY_APPLICATION_SERVICE":
                return FoundryService.THIRD_PARTY_APPLICATION_SERVICE;
            case "TRANSFORMS_WORKER":
                return FoundryService.TRANSFORMS_WORKER;
            // "tiles2" and "TILES2" both land here. "tiles_2" does not, and parses as an unknown
            // instance holding "TILES_2".
            case "TILES2":
                return FoundryService.TILES2;
            case "TRAX_HELM":
                return FoundryService.TRAX_HELM;
            case "USER_CODE_MAVEN_REPOSITORY_PROXY":
                return FoundryService.USER_CODE_MAVEN_REPOSITORY_PROXY;
            // The longest known name. Its shorter prefix, USER_CODE_MAVEN_REPOSITORY_PROXY, has
            // its own case just above, and exact matching keeps the two apart.
            case "USER_CODE_MAVEN_REPOSITORY_PROXY_AUTHZ":
                return FoundryService.USER_CODE_MAVEN_REPOSITORY_PROXY_AUTHZ;
            case "WEBHOOKS":
                return FoundryService.WEBHOOKS;
            case "WIDGET_REGISTRY":
                return FoundryService.WIDGET_REGISTRY;
            // Reached for any text that, once upper-cased, is not exactly one of the 85 known
            // names.
            default:
                // Builds a new object on every call, with no cache. Two parses of "zeta" therefore
                // give two distinct instances that are equal and share a hash code. The stored
                // text is the upper-cased form, so the caller's original casing is lost from here
                // on.
                return new FoundryService(Value.UNKNOWN, upperCasedValue);
        }
    }

    /**
     * Double dispatch: routes on the stored Value to the matching visitor method and returns that
     * method's result unchanged. For example, KAFKA.accept(v) returns v.visitKafka(), while
     * valueOf("zeta").accept(v) returns v.visitUnknown("ZETA"). A null visitor throws a
     * NullPointerException as soon as a branch calls it, and any exception the visitor throws
     * propagates to the caller.
     */
    public <T> T accept(Visitor<T> visitor) {
        // Every Value constant except UNKNOWN has its own case below, so the default arm is
        // reached only by instances built in valueOf's default branch.
        switch (value) {
            // Each case calls exactly one visitor method and returns at once, so no case falls
            // through to the next.
            case ACTIONS:
                return visitor.visitActions();
            case API_GATEWAY:
                return visitor.visitApiGateway();
            case ARTIFACTS:
                return visitor.visitArtifacts();
            case ASSET_SERVER:
                return visitor.visitAssetServer();
            case BELLASO:
                return visitor.visitBellaso();
            case CATALOG:
                return visitor.visitCatalog();
            case CI_PROXY:
                return visitor.visitCiProxy();
            case CODE:
                return visitor.visitCode();
            case CODEX_HUB:
                return visitor.visitCodexHub();
            case COMPASS:
                return visitor.visitCompass();
            case COMPASS_BLOBSTER:
                return visitor.visitCompassBlobster();
            case CONDA_REPOSITORY_PROXY:
                return visitor.visitCondaRepositoryProxy();
            case CONDA_REPOSITORY_PROXY_AUTHZ:
                return visitor.visitCondaRepositoryProxyAuthz();
            case CONDA_REPOSITORY_PROXY_PUBLIC:
                return visitor.visitCondaRepositoryProxyPublic();
            case CONDA_REPOSITORY_PROXY_AUTHZ_PUBLIC:
                return visitor.visitCondaRepositoryProxyAuthzPublic();
            case CONDA_SERVICE:
                return visitor.visitCondaService();
            case CONTOUR_DISPATCH:
                return visitor.visitContourDispatch();
            case CONTROL_PANEL:
                return visitor.visitControlPanel();
            case CORDITE:
                return visitor.visitCordite();
            case DATA_HEALTH:
                return visitor.visitDataHealth();
            case EDDIE:
                return visitor.visitEddie();
            case EDDIE_LOGIC_EXECUTOR:
                return visitor.visitEddieLogicExecutor();
            case EDDIE_PLANNER:
                return visitor.visitEddiePlanner();
            case EDGE_PACKAGER:
                return visitor.visitEdgePackager();
            case EDITS:
                return visitor.visitEdits();
            case EGRESS_PROXY:
                return visitor.visitEgressProxy();
            case FLINK_CLUSTER_MANAGER:
                return visitor.visitFlinkClusterManager();
            case FOUNDRY_CONTAINER_SERVICE:
                return visitor.visitFoundryContainerService();
            case FOUNDRY_DATA_PROXY:
                return visitor.visitFoundryDataProxy();
            case FOUNDRY_ICEBERG:
                return visitor.visitFoundryIceberg();
            case FOUNDRY_ICEBERG_API:
                return visitor.visitFoundryIcebergApi();
            case FOUNDRY_METADATA:
                return visitor.visitFoundryMetadata();
            case FOUNDRY_MIO:
                return visitor.visitFoundryMio();
            case FOUNDRY_ML:
                return visitor.visitFoundryMl();
            case FOUNDRY_ML_LIVE:
                return visitor.visitFoundryMlLive();
            case FOUNDRY_OQL:
                return visitor.visitFoundryOql();
            case FOUNDRY_RECORDS:
                return visitor.visitFoundryRecords();
            case FOUNDRY_REPORT:
                return visitor.visitFoundryReport();
            case FOUNDRY_SEARCH:
                return visitor.visitFoundrySearch();
            case FOUNDRY_SQL_SERVER:
                return visitor.visitFoundrySqlServer();
            case FOUNDRY_TELEMETRY_SERVICE:
                return visitor.visitFoundryTelemetryService();
            case FUNCTION_EXECUTOR:
                return visitor.visitFunctionExecutor();
            case FUNCTION_REGISTRY:
                return visitor.visitFunctionRegistry();
            case FUSION:
                return visitor.visitFusion();
            case GUARDIAN:
                return visitor.visitGuardian();
            case JEMMA:
                return visitor.visitJemma();
            case JIGSAW:
                return visitor.visitJigsaw();
            case KAFKA:
                return visitor.visitKafka();
            case LANGUAGE_MODEL_SERVICE:
                return visitor.visitLanguageModelService();
            case LOG_RECEIVER:
                return visitor.visitLogReceiver();
            case MAVEN_REPOSITORY_PROXY:
                return visitor.visitMavenRepositoryProxy();
            case MAVEN_REPOSITORY_PROXY_AUTHZ:
                return visitor.visitMavenRepositoryProxyAuthz();
            case MAGRITTE_COORDINATOR:
                return visitor.visitMagritteCoordinator();
            case MODELS_SERVICE:
                return visitor.visitModelsService();
            case MULTIPASS:
                return visitor.visitMultipass();
            case NOTEPAD:
                return visitor.visitNotepad();
            case NOTIFICATIONS:
                return visitor.visitNotifications();
            case OBJECT_SET_SERVICE:
                return visitor.visitObjectSetService();
            case OBJECTS_DATA_FUNNEL:
                return visitor.visitObjectsDataFunnel();
            case ONTOLOGY_METADATA:
                return visitor.visitOntologyMetadata();
            case OPUS_SERVER:
                return visitor.visitOpusServer();
            case ROSETTA:
                return visitor.visitRosetta();
            case ON_PREM_PROXY:
                return visitor.visitOnPremProxy();
            case PRUNING:
                return visitor.visitPruning();
            case REPOSITORY_BOOTSTRAPPER:
                return visitor.visitRepositoryBootstrapper();
            case RUBIX_EGRESS_CONNECT_PROXY:
                return visitor.visitRubixEgressConnectProxy();
            case RESOURCE_POLICY_MANAGER:
                return visitor.visitResourcePolicyManager();
            case S3_PROXY:
                return visitor.visitS3Proxy();
            case SHRINKWRAP_SERVICE:
                return visitor.visitShrinkwrapService();
            case SPARK_CONFIGURATION_SERVICE:
                return visitor.visitSparkConfigurationService();
            case STEMMA:
                return visitor.visitStemma();
            case STEMMA_GIT:
                return visitor.visitStemmaGit();
            case STEMMA_PULL_REQUEST:
                return visitor.visitStemmaPullRequest();
            case STEMMA_WORK_STATE:
                return visitor.visitStemmaWorkState();
            case STREAM_CATALOG:
                return visitor.visitStreamCatalog();
            case STREAM_PROXY:
                return visitor.visitStreamProxy();
            case TABLES:
                return visitor.visitTables();
            case THIRD_PARTY_APPLICATION_SERVICE:
                return visitor.visitThirdPartyApplicationService();
            case TRANSFORMS_WORKER:
                return visitor.visitTransformsWorker();
            case TILES2:
                return visitor.visitTiles2();
            case TRAX_HELM:
                return visitor.visitTraxHelm();
            case USER_CODE_MAVEN_REPOSITORY_PROXY:
                return visitor.visitUserCodeMavenRepositoryProxy();
            case USER_CODE_MAVEN_REPOSITORY_PROXY_AUTHZ:
                return visitor.visitUserCodeMavenRepositoryProxyAuthz();
            case WEBHOOKS:
                return visitor.visitWebhooks();
            case WIDGET_REGISTRY:
                return visitor.visitWidgetRegistry();
            // Hands the visitor the stored upper-cased text, which is the only record of which
            // unrecognised name was parsed.
            default:
                return visitor.visitUnknown(string);
        }
    }

    /**
     * Returns the same shared list on every call: the 85 known constants in Value order. It
     * contains neither UNKNOWN nor any instance made by valueOf's default branch. The list is
     * unmodifiable, so add, remove and set throw UnsupportedOperationException.
     */
    public static List<FoundryService> values() {
        return values;
    }

    /**
     * Each known constant is created once during class initialisation. It pairs a Value with a
     * string equal to its own name, which is the text valueOf matches and toString writes. The
     * identity of these objects matters, because equals relies on it for every known name.
     */
    public static final FoundryService ACTIONS = new FoundryService(Value.ACTIONS, "ACTIONS");

    /**
     * Second entry in values and in the builder chain, right after ACTIONS;
     * values().indexOf(API_GATEWAY) is 1, which equals API_GATEWAY.get().ordinal().
     */
    public static final FoundryService API_GATEWAY = new FoundryService(Value.API_GATEWAY, "API_GATEWAY");

    public static final FoundryService ARTIFACTS = new FoundryService(Value.ARTIFACTS, "ARTIFACTS");

    public static final FoundryService ASSET_SERVER = new FoundryService(Value.ASSET_SERVER, "ASSET_SERVER");

    public static final FoundryService BELLASO = new FoundryService(Value.BELLASO, "BELLASO");

    public static final FoundryService CATALOG = new FoundryService(Value.CATALOG, "CATALOG");

    public static final FoundryService CI_PROXY = new FoundryService(Value.CI_PROXY, "CI_PROXY");

    public static final FoundryService CODE = new FoundryService(Value.CODE, "CODE");

    public static final FoundryService CODEX_HUB = new FoundryService(Value.CODEX_HUB, "CODEX_HUB");

    public static final FoundryService COMPASS = new FoundryService(Value.COMPASS, "COMPASS");

    /**
     * Distinct from COMPASS. accept sends this constant to visitCompassBlobster and never to
     * visitCompass, and the two do not compare equal.
     */
    public static final FoundryService COMPASS_BLOBSTER = new FoundryService(Value.COMPASS_BLOBSTER, "COMPASS_BLOBSTER");

    /**
     * First of the four CONDA_REPOSITORY_PROXY variants, declared in the order plain, AUTHZ,
     * PUBLIC, AUTHZ_PUBLIC. values and the builder stages keep the same order.
     */
    public static final FoundryService CONDA_REPOSITORY_PROXY = new FoundryService(Value.CONDA_REPOSITORY_PROXY, "CONDA_REPOSITORY_PROXY");

    public static final FoundryService CONDA_REPOSITORY_PROXY_AUTHZ = new FoundryService(Value.CONDA_REPOSITORY_PROXY_AUTHZ, "CONDA_REPOSITORY_PROXY_AUTHZ");

    public static final FoundryService CONDA_REPOSITORY_PROXY_PUBLIC = new FoundryService(Value.CONDA_REPOSITORY_PROXY_PUBLIC, "CONDA_REPOSITORY_PROXY_PUBLIC");

    /**
     * Last of the CONDA_REPOSITORY_PROXY variants and its own constant, even though its name
     * contains both the AUTHZ and the PUBLIC suffix.
     */
    public static final FoundryService CONDA_REPOSITORY_PROXY_AUTHZ_PUBLIC = new FoundryService(Value.CONDA_REPOSITORY_PROXY_AUTHZ_PUBLIC, "CONDA_REPOSITORY_PROXY_AUTHZ_PUBLIC");

    /**
     * CONDA_SERVICE shares only a prefix with the repository-proxy constants and has its own
     * Value, case and handler.
     */
    public static final FoundryService CONDA_SERVICE = new FoundryService(Value.CONDA_SERVICE, "CONDA_SERVICE");

    public static final FoundryService CONTOUR_DISPATCH = new FoundryService(Value.CONTOUR_DISPATCH, "CONTOUR_DISPATCH");

    public static final FoundryService CONTROL_PANEL = new FoundryService(Value.CONTROL_PANEL, "CONTROL_PANEL");

    public static final FoundryService CORDITE = new FoundryService(Value.CORDITE, "CORDITE");

    public static final FoundryService DATA_HEALTH = new FoundryService(Value.DATA_HEALTH, "DATA_HEALTH");

    /**
     * EDDIE, EDDIE_LOGIC_EXECUTOR and EDDIE_PLANNER are three unrelated constants. accept on this
     * one calls only visitEddie.
     */
    public static final FoundryService EDDIE = new FoundryService(Value.EDDIE, "EDDIE");

    public static final FoundryService EDDIE_LOGIC_EXECUTOR = new FoundryService(Value.EDDIE_LOGIC_EXECUTOR, "EDDIE_LOGIC_EXECUTOR");

    public static final FoundryService EDDIE_PLANNER = new FoundryService(Value.EDDIE_PLANNER, "EDDIE_PLANNER");

    public static final FoundryService EDGE_PACKAGER = new FoundryService(Value.EDGE_PACKAGER, "EDGE_PACKAGER");

    public static final FoundryService EDITS = new FoundryService(Value.EDITS, "EDITS");

    public static final FoundryService EGRESS_PROXY = new FoundryService(Value.EGRESS_PROXY, "EGRESS_PROXY");

    public static final FoundryService FLINK_CLUSTER_MANAGER = new FoundryService(Value.FLINK_CLUSTER_MANAGER, "FLINK_CLUSTER_MANAGER");

    public static final FoundryService FOUNDRY_CONTAINER_SERVICE = new FoundryService(Value.FOUNDRY_CONTAINER_SERVICE, "FOUNDRY_CONTAINER_SERVICE");

    public static final FoundryService FOUNDRY_DATA_PROXY = new FoundryService(Value.FOUNDRY_DATA_PROXY, "FOUNDRY_DATA_PROXY");

    /**
     * FOUNDRY_ICEBERG has ordinal 29, and FOUNDRY_ICEBERG_API follows at 30. Both positions hold
     * in values as well.
     */
    public static final FoundryService FOUNDRY_ICEBERG = new FoundryService(Value.FOUNDRY_ICEBERG, "FOUNDRY_ICEBERG");

    public static final FoundryService FOUNDRY_ICEBERG_API = new FoundryService(Value.FOUNDRY_ICEBERG_API, "FOUNDRY_ICEBERG_API");

    public static final FoundryService FOUNDRY_METADATA = new FoundryService(Value.FOUNDRY_METADATA, "FOUNDRY_METADATA");

    public static final FoundryService FOUNDRY_MIO = new FoundryService(Value.FOUNDRY_MIO, "FOUNDRY_MIO");

    public static final FoundryService FOUNDRY_ML = new FoundryService(Value.FOUNDRY_ML, "FOUNDRY_ML");

    public static final FoundryService FOUNDRY_ML_LIVE = new FoundryService(Value.FOUNDRY_ML_LIVE, "FOUNDRY_ML_LIVE");

    public static final FoundryService FOUNDRY_OQL = new FoundryService(Value.FOUNDRY_OQL, "FOUNDRY_OQL");

    public static final FoundryService FOUNDRY_RECORDS = new FoundryService(Value.FOUNDRY_RECORDS, "FOUNDRY_RECORDS");

    public static final FoundryService FOUNDRY_REPORT = new FoundryService(Value.FOUNDRY_REPORT, "FOUNDRY_REPORT");

    public static final FoundryService FOUNDRY_SEARCH = new FoundryService(Value.FOUNDRY_SEARCH, "FOUNDRY_SEARCH");

    public static final FoundryService FOUNDRY_SQL_SERVER = new FoundryService(Value.FOUNDRY_SQL_SERVER, "FOUNDRY_SQL_SERVER");

    public static final FoundryService FOUNDRY_TELEMETRY_SERVICE = new FoundryService(Value.FOUNDRY_TELEMETRY_SERVICE, "FOUNDRY_TELEMETRY_SERVICE");

    public static final FoundryService FUNCTION_EXECUTOR = new FoundryService(Value.FUNCTION_EXECUTOR, "FUNCTION_EXECUTOR");

    public static final FoundryService FUNCTION_REGISTRY = new FoundryService(Value.FUNCTION_REGISTRY, "FUNCTION_REGISTRY");

    public static final FoundryService FUSION = new FoundryService(Value.FUSION, "FUSION");

    public static final FoundryService GUARDIAN = new FoundryService(Value.GUARDIAN, "GUARDIAN");

    public static final FoundryService JEMMA = new FoundryService(Value.JEMMA, "JEMMA");

    public static final FoundryService JIGSAW = new FoundryService(Value.JIGSAW, "JIGSAW");

    /**
     * values().indexOf(KAFKA) is 47, its zero-based position in the Value enum;
     * KAFKA.get().ordinal() gives the same number.
     */
    public static final FoundryService KAFKA = new FoundryService(Value.KAFKA, "KAFKA");

    public static final FoundryService LANGUAGE_MODEL_SERVICE = new FoundryService(Value.LANGUAGE_MODEL_SERVICE, "LANGUAGE_MODEL_SERVICE");

    public static final FoundryService LOG_RECEIVER = new FoundryService(Value.LOG_RECEIVER, "LOG_RECEIVER");

    public static final FoundryService MAVEN_REPOSITORY_PROXY = new FoundryService(Value.MAVEN_REPOSITORY_PROXY, "MAVEN_REPOSITORY_PROXY");

    /**
     * Ordinal 51. The builder stage after this one is MAGRITTE_COORDINATOR, not MODELS_SERVICE.
     */
    public static final FoundryService MAVEN_REPOSITORY_PROXY_AUTHZ = new FoundryService(Value.MAVEN_REPOSITORY_PROXY_AUTHZ, "MAVEN_REPOSITORY_PROXY_AUTHZ");

    /**
     * Declared after the MAVEN constants rather than in strict alphabetical order, at ordinal 52.
     * Its Value, values entry and builder stage all use this position.
     */
    public static final FoundryService MAGRITTE_COORDINATOR = new FoundryService(Value.MAGRITTE_COORDINATOR, "MAGRITTE_COORDINATOR");

    public static final FoundryService MODELS_SERVICE = new FoundryService(Value.MODELS_SERVICE, "MODELS_SERVICE");

    public static final FoundryService MULTIPASS = new FoundryService(Value.MULTIPASS, "MULTIPASS");

    public static final FoundryService NOTEPAD = new FoundryService(Value.NOTEPAD, "NOTEPAD");

    public static final FoundryService NOTIFICATIONS = new FoundryService(Value.NOTIFICATIONS, "NOTIFICATIONS");

    public static final FoundryService OBJECT_SET_SERVICE = new FoundryService(Value.OBJECT_SET_SERVICE, "OBJECT_SET_SERVICE");

    public static final FoundryService OBJECTS_DATA_FUNNEL = new FoundryService(Value.OBJECTS_DATA_FUNNEL, "OBJECTS_DATA_FUNNEL");

    public static final FoundryService ONTOLOGY_METADATA = new FoundryService(Value.ONTOLOGY_METADATA, "ONTOLOGY_METADATA");

    public static final FoundryService OPUS_SERVER = new FoundryService(Value.OPUS_SERVER, "OPUS_SERVER");

    /**
     * ROSETTA, at ordinal 61, comes before ON_PREM_PROXY at 62. Callers filling the staged builder
     * must give the ROSETTA handler first.
     */
    public static final FoundryService ROSETTA = new FoundryService(Value.ROSETTA, "ROSETTA");

    public static final FoundryService ON_PREM_PROXY = new FoundryService(Value.ON_PREM_PROXY, "ON_PREM_PROXY");

    public static final FoundryService PRUNING = new FoundryService(Value.PRUNING, "PRUNING");

    public static final FoundryService REPOSITORY_BOOTSTRAPPER = new FoundryService(Value.REPOSITORY_BOOTSTRAPPER, "REPOSITORY_BOOTSTRAPPER");

    /**
     * RUBIX_EGRESS_CONNECT_PROXY, at ordinal 65, comes before RESOURCE_POLICY_MANAGER at 66 in
     * every ordered list here.
     */
    public static final FoundryService RUBIX_EGRESS_CONNECT_PROXY = new FoundryService(Value.RUBIX_EGRESS_CONNECT_PROXY, "RUBIX_EGRESS_CONNECT_PROXY");

    public static final FoundryService RESOURCE_POLICY_MANAGER = new FoundryService(Value.RESOURCE_POLICY_MANAGER, "RESOURCE_POLICY_MANAGER");

    /**
     * toString writes "S3_PROXY", and valueOf matches "s3_proxy" in any casing to this instance.
     */
    public static final FoundryService S3_PROXY = new FoundryService(Value.S3_PROXY, "S3_PROXY");

    public static final FoundryService SHRINKWRAP_SERVICE = new FoundryService(Value.SHRINKWRAP_SERVICE, "SHRINKWRAP_SERVICE");

    public static final FoundryService SPARK_CONFIGURATION_SERVICE = new FoundryService(Value.SPARK_CONFIGURATION_SERVICE, "SPARK_CONFIGURATION_SERVICE");

    public static final FoundryService STEMMA = new FoundryService(Value.STEMMA, "STEMMA");

    public static final FoundryService STEMMA_GIT = new FoundryService(Value.STEMMA_GIT, "STEMMA_GIT");

    public static final FoundryService STEMMA_PULL_REQUEST = new FoundryService(Value.STEMMA_PULL_REQUEST, "STEMMA_PULL_REQUEST");

    public static final FoundryService STEMMA_WORK_STATE = new FoundryService(Value.STEMMA_WORK_STATE, "STEMMA_WORK_STATE");

    public static final FoundryService STREAM_CATALOG = new FoundryService(Value.STREAM_CATALOG, "STREAM_CATALOG");

    public static final FoundryService STREAM_PROXY = new FoundryService(Value.STREAM_PROXY, "STREAM_PROXY");

    public static final FoundryService TABLES = new FoundryService(Value.TABLES, "TABLES");

    public static final FoundryService THIRD_PARTY_APPLICATION_SERVICE = new FoundryService(Value.THIRD_PARTY_APPLICATION_SERVICE, "THIRD_PARTY_APPLICATION_SERVICE");

    public static final FoundryService TRANSFORMS_WORKER = new FoundryService(Value.TRANSFORMS_WORKER, "TRANSFORMS_WORKER");

    /**
     * TILES2 follows TRANSFORMS_WORKER, so its ordinal is 79, and the builder asks for it just
     * before TRAX_HELM.
     */
    public static final FoundryService TILES2 = new FoundryService(Value.TILES2, "TILES2");

    public static final FoundryService TRAX_HELM = new FoundryService(Value.TRAX_HELM, "TRAX_HELM");

    public static final FoundryService USER_CODE_MAVEN_REPOSITORY_PROXY = new FoundryService(Value.USER_CODE_MAVEN_REPOSITORY_PROXY, "USER_CODE_MAVEN_REPOSITORY_PROXY");

    public static final FoundryService USER_CODE_MAVEN_REPOSITORY_PROXY_AUTHZ = new FoundryService(Value.USER_CODE_MAVEN_REPOSITORY_PROXY_AUTHZ, "USER_CODE_MAVEN_REPOSITORY_PROXY_AUTHZ");

    public static final FoundryService WEBHOOKS = new FoundryService(Value.WEBHOOKS, "WEBHOOKS");

    /**
     * Last known constant, at ordinal 84. It and every constant above must stay declared before
     * the values list, because static fields initialise in textual order.
     */
    public static final FoundryService WIDGET_REGISTRY = new FoundryService(Value.WIDGET_REGISTRY, "WIDGET_REGISTRY");

    /**
     * UNKNOWN only for instances from valueOf's default branch. Every other Value belongs to
     * exactly one static constant.
     */
    private final Value value;

    /**
     * Always upper case: constants hold their upper-case literal names, and valueOf stores text
     * upper-cased with Locale.ROOT. This field is the sole input to hashCode, and to equals for
     * unknown instances.
     */
    private final String string;

    /**
     * Built after all 85 constants above, because static initialisers run top to bottom; declared
     * earlier, the list would capture nulls. Arrays.asList gives a fixed-size view and the
     * unmodifiable wrapper also blocks set, so the list cannot change after class initialisation.
     */
    private static final List<FoundryService> values = Collections.unmodifiableList(
            Arrays.asList(
                    ACTIONS,
                    API_GATEWAY,
                    ARTIFACTS,
                    ASSET_SERVER,
                    BELLASO,
                    CATALOG,
                    CI_PROXY,
                    CODE,
                    CODEX_HUB,
                    COMPASS,
                    COMPASS_BLOBSTER,
                    CONDA_REPOSITORY_PROXY,
                    CONDA_REPOSITORY_PROXY_AUTHZ,
                    CONDA_REPOSITORY_PROXY_PUBLIC,
                    CONDA_REPOSITORY_PROXY_AUTHZ_PUBLIC,
                    CONDA_SERVICE,
                    CONTOUR_DISPATCH,
                    CONTROL_PANEL,
                    CORDITE,
                    DATA_HEALTH,
                    EDDIE,
                    EDDIE_LOGIC_EXECUTOR,
                    EDDIE_PLANNER,
                    EDGE_PACKAGER,
                    EDITS,
                    EGRESS_PROXY,
                    FLINK_CLUSTER_MANAGER,
                    FOUNDRY_CONTAINER_SERVICE,
                    FOUNDRY_DATA_PROXY,
                    FOUNDRY_ICEBERG,
                    FOUNDRY_ICEBERG_API,
                    FOUNDRY_METADATA,
                    FOUNDRY_MIO,
                    FOUNDRY_ML,
                    FOUNDRY_ML_LIVE,
                    FOUNDRY_OQL,
                    FOUNDRY_RECORDS,
                    FOUNDRY_REPORT,
                    FOUNDRY_SEARCH,
                    FOUNDRY_SQL_SERVER,
                    FOUNDRY_TELEMETRY_SERVICE,
                    FUNCTION_EXECUTOR,
                    FUNCTION_REGISTRY,
                    FUSION,
                    GUARDIAN,
                    JEMMA,
                    JIGSAW,
                    KAFKA,
                    LANGUAGE_MODEL_SERVICE,
                    LOG_RECEIVER,
                    MAVEN_REPOSITORY_PROXY,
                    MAVEN_REPOSITORY_PROXY_AUTHZ,
                    MAGRITTE_COORDINATOR,
                    MODELS_SERVICE,
                    MULTIPASS,
                    NOTEPAD,
                    NOTIFICATIONS,
                    OBJECT_SET_SERVICE,
                    OBJECTS_DATA_FUNNEL,
                    ONTOLOGY_METADATA,
                    OPUS_SERVER,
                    ROSETTA,
                    ON_PREM_PROXY,
                    PRUNING,
                    REPOSITORY_BOOTSTRAPPER,
                    RUBIX_EGRESS_CONNECT_PROXY,
                    RESOURCE_POLICY_MANAGER,
                    S3_PROXY,
                    SHRINKWRAP_SERVICE,
                    SPARK_CONFIGURATION_SERVICE,
                    STEMMA,
                    STEMMA_GIT,
                    STEMMA_PULL_REQUEST,
                    STEMMA_WORK_STATE,
                    STREAM_CATALOG,
                    STREAM_PROXY,
                    TABLES,
                    THIRD_PARTY_APPLICATION_SERVICE,
                    TRANSFORMS_WORKER,
                    TILES2,
                    TRAX_HELM,
                    USER_CODE_MAVEN_REPOSITORY_PROXY,
                    USER_CODE_MAVEN_REPOSITORY_PROXY_AUTHZ,
                    WEBHOOKS,
                    WIDGET_REGISTRY));

    /**
     * 86 tags: one per known constant, in the same order as the constants, plus UNKNOWN last for
     * any unrecognised name. Ordinals follow declaration order, so ACTIONS is 0 and
     * WIDGET_REGISTRY is 84, and reordering entries changes every later ordinal. The values list
     * and the builder stages are written out separately, so they keep their own order unless
     * edited too.
     */
    public enum Value {
        ACTIONS, API_GATEWAY, ARTIFACTS, ASSET_SERVER, BELLASO, CATALOG, CI_PROXY, CODE, CODEX_HUB, COMPASS, COMPASS_BLOBSTER, CONDA_REPOSITORY_PROXY, CONDA_REPOSITORY_PROXY_AUTHZ, CONDA_REPOSITORY_PROXY_PUBLIC, CONDA_REPOSITORY_PROXY_AUTHZ_PUBLIC, CONDA_SERVICE, CONTOUR_DISPATCH, CONTROL_PANEL, CORDITE, DATA_HEALTH, EDDIE, EDDIE_LOGIC_EXECUTOR, EDDIE_PLANNER, EDGE_PACKAGER, EDITS, EGRESS_PROXY, FLINK_CLUSTER_MANAGER, FOUNDRY_CONTAINER_SERVICE, FOUNDRY_DATA_PROXY, FOUNDRY_ICEBERG, FOUNDRY_ICEBERG_API, FOUNDRY_METADATA, FOUNDRY_MIO, FOUNDRY_ML, FOUNDRY_ML_LIVE, FOUNDRY_OQL, FOUNDRY_RECORDS, FOUNDRY_REPORT, FOUNDRY_SEARCH, FOUNDRY_SQL_SERVER, FOUNDRY_TELEMETRY_SERVICE, FUNCTION_EXECUTOR, FUNCTION_REGISTRY, FUSION, GUARDIAN, JEMMA, JIGSAW, KAFKA, LANGUAGE_MODEL_SERVICE, LOG_RECEIVER, MAVEN_REPOSITORY_PROXY, MAVEN_REPOSITORY_PROXY_AUTHZ, MAGRITTE_COORDINATOR, MODELS_SERVICE, MULTIPASS, NOTEPAD, NOTIFICATIONS, OBJECT_SET_SERVICE, OBJECTS_DATA_FUNNEL, ONTOLOGY_METADATA, OPUS_SERVER, ROSETTA, ON_PREM_PROXY, PRUNING, REPOSITORY_BOOTSTRAPPER, RUBIX_EGRESS_CONNECT_PROXY, RESOURCE_POLICY_MANAGER, S3_PROXY, SHRINKWRAP_SERVICE, SPARK_CONFIGURATION_SERVICE, STEMMA, STEMMA_GIT, STEMMA_PULL_REQUEST, STEMMA_WORK_STATE, STREAM_CATALOG, STREAM_PROXY, TABLES, THIRD_PARTY_APPLICATION_SERVICE, TRANSFORMS_WORKER, TILES2, TRAX_HELM, USER_CODE_MAVEN_REPOSITORY_PROXY, USER_CODE_MAVEN_REPOSITORY_PROXY_AUTHZ, WEBHOOKS, WIDGET_REGISTRY, UNKNOWN
    }

    /**
     * Callback set for accept: 85 no-argument methods, one per known name, plus visitUnknown for
     * everything else. A direct implementation must define all 86, so adding a name here breaks
     * each such implementation at compile time. That break points at every place that needs a new
     * branch.
     */
    public interface Visitor<T> {
        /**
         * Called by accept only for the ACTIONS constant. The result type T is chosen by whoever
         * implements or builds the visitor.
         */
        T visitActions();

        T visitApiGateway();

        T visitArtifacts();

        T visitAssetServer();

        T visitBellaso();

        T visitCatalog();

        T visitCiProxy();

        T visitCode();

        T visitCodexHub();

        T visitCompass();

        T visitCompassBlobster();

        /**
         * Reached only for the plain CONDA_REPOSITORY_PROXY constant. The AUTHZ and PUBLIC
         * variants have their own methods just below.
         */
        T visitCondaRepositoryProxy();

        T visitCondaRepositoryProxyAuthz();

        T visitCondaRepositoryProxyPublic();

        T visitCondaRepositoryProxyAuthzPublic();

        T visitCondaService();

        T visitContourDispatch();

        T visitControlPanel();

        T visitCordite();

        T visitDataHealth();

        T visitEddie();

        T visitEddieLogicExecutor();

        T visitEddiePlanner();

        T visitEdgePackager();

        T visitEdits();

        T visitEgressProxy();

        T visitFlinkClusterManager();

        T visitFoundryContainerService();

        T visitFoundryDataProxy();

        /**
         * Called for FOUNDRY_ICEBERG only; FOUNDRY_ICEBERG_API goes to the next method.
         */
        T visitFoundryIceberg();

        T visitFoundryIcebergApi();

        T visitFoundryMetadata();

        T visitFoundryMio();

        T visitFoundryMl();

        T visitFoundryMlLive();

        T visitFoundryOql();

        T visitFoundryRecords();

        T visitFoundryReport();

        T visitFoundrySearch();

        T visitFoundrySqlServer();

        T visitFoundryTelemetryService();

        T visitFunctionExecutor();

        T visitFunctionRegistry();

        T visitFusion();

        T visitGuardian();

        T visitJemma();

        T visitJigsaw();

        T visitKafka();

        T visitLanguageModelService();

        T visitLogReceiver();

        T visitMavenRepositoryProxy();

        T visitMavenRepositoryProxyAuthz();

        /**
         * Declared after the two MAVEN methods, following the Value order rather than the
         * alphabet.
         */
        T visitMagritteCoordinator();

        T visitModelsService();

        T visitMultipass();

        T visitNotepad();

        T visitNotifications();

        T visitObjectSetService();

        T visitObjectsDataFunnel();

        T visitOntologyMetadata();

        T visitOpusServer();

        /**
         * ROSETTA's method precedes visitOnPremProxy here, mirroring the enum.
         */
        T visitRosetta();

        T visitOnPremProxy();

        T visitPruning();

        T visitRepositoryBootstrapper();

        T visitRubixEgressConnectProxy();

        T visitResourcePolicyManager();

        T visitS3Proxy();

        T visitShrinkwrapService();

        T visitSparkConfigurationService();

        T visitStemma();

        T visitStemmaGit();

        T visitStemmaPullRequest();

        T visitStemmaWorkState();

        T visitStreamCatalog();

        T visitStreamProxy();

        T visitTables();

        T visitThirdPartyApplicationService();

        T visitTransformsWorker();

        /**
         * TILES2's method sits between visitTransformsWorker and visitTraxHelm, as in the Value
         * enum.
         */
        T visitTiles2();

        T visitTraxHelm();

        T visitUserCodeMavenRepositoryProxy();

        T visitUserCodeMavenRepositoryProxyAuthz();

        T visitWebhooks();

        /**
         * Last method for a known name. Anything valueOf did not recognise goes to visitUnknown
         * instead.
         */
        T visitWidgetRegistry();

        /**
         * Receives the upper-cased text that valueOf stored, e.g. "ZETA" for the input "zeta". It
         * is the only method here that takes an argument.
         */
        T visitUnknown(String unknownType);

        /**
         * Starts a new staged builder on each call. Its static type exposes only visitActions, so
         * handlers must be given in the fixed stage order and none can be skipped.
         */
        static <T> ActionsStageVisitorBuilder<T> builder() {
            return new FoundryService.VisitorBuilder<>();
        }
    }

    /**
     * One mutable object plays every stage. Each setter stores its handler and returns this, typed
     * as the next stage interface, so the compiler allows exactly one path: 86 handler calls, then
     * build. The fields are plain, non-final and unsynchronised, so sharing one builder across
     * threads while filling it needs outside synchronisation.
     */
    private static final class VisitorBuilder<T> implements
            ActionsStageVisitorBuilder<T>,
            ApiGatewayStageVisitorBuilder<T>,
            ArtifactsStageVisitorBuilder<T>,
            AssetServerStageVisitorBuilder<T>,
            BellasoStageVisitorBuilder<T>,
            CatalogStageVisitorBuilder<T>,
            CiProxyStageVisitorBuilder<T>,
            CodeStageVisitorBuilder<T>,
            CodexHubStageVisitorBuilder<T>,
            CompassStageVisitorBuilder<T>,
            CompassBlobsterStageVisitorBuilder<T>,
            CondaRepositoryProxyStageVisitorBuilder<T>,
            CondaRepositoryProxyAuthzStageVisitorBuilder<T>,
            CondaRepositoryProxyPublicStageVisitorBuilder<T>,
            CondaRepositoryProxyAuthzPublicStageVisitorBuilder<T>,
            CondaServiceStageVisitorBuilder<T>,
            ContourDispatchStageVisitorBuilder<T>,
            ControlPanelStageVisitorBuilder<T>,
            CorditeStageVisitorBuilder<T>,
            DataHealthStageVisitorBuilder<T>,
            EddieStageVisitorBuilder<T>,
            EddieLogicExecutorStageVisitorBuilder<T>,
            EddiePlannerStageVisitorBuilder<T>,
            EdgePackagerStageVisitorBuilder<T>,
            EditsStageVisitorBuilder<T>,
            EgressProxyStageVisitorBuilder<T>,
            FlinkClusterManagerStageVisitorBuilder<T>,
            FoundryContainerServiceStageVisitorBuilder<T>,
            FoundryDataProxyStageVisitorBuilder<T>,
            FoundryIcebergStageVisitorBuilder<T>,
            FoundryIcebergApiStageVisitorBuilder<T>,
            FoundryMetadataStageVisitorBuilder<T>,
            FoundryMioStageVisitorBuilder<T>,
            FoundryMlStageVisitorBuilder<T>,
            FoundryMlLiveStageVisitorBuilder<T>,
            FoundryOqlStageVisitorBuilder<T>,
            FoundryRecordsStageVisitorBuilder<T>,
            FoundryReportStageVisitorBuilder<T>,
            FoundrySearchStageVisitorBuilder<T>,
            FoundrySqlServerStageVisitorBuilder<T>,
            FoundryTelemetryServiceStageVisitorBuilder<T>,
            FunctionExecutorStageVisitorBuilder<T>,
            FunctionRegistryStageVisitorBuilder<T>,
            FusionStageVisitorBuilder<T>,
            GuardianStageVisitorBuilder<T>,
            JemmaStageVisitorBuilder<T>,
            JigsawStageVisitorBuilder<T>,
            KafkaStageVisitorBuilder<T>,
            LanguageModelServiceStageVisitorBuilder<T>,
            LogReceiverStageVisitorBuilder<T>,
            MavenRepositoryProxyStageVisitorBuilder<T>,
            MavenRepositoryProxyAuthzStageVisitorBuilder<T>,
            MagritteCoordinatorStageVisitorBuilder<T>,
            ModelsServiceStageVisitorBuilder<T>,
            MultipassStageVisitorBuilder<T>,
            NotepadStageVisitorBuilder<T>,
            NotificationsStageVisitorBuilder<T>,
            ObjectSetServiceStageVisitorBuilder<T>,
            ObjectsDataFunnelStageVisitorBuilder<T>,
            OntologyMetadataStageVisitorBuilder<T>,
            OpusServerStageVisitorBuilder<T>,
            RosettaStageVisitorBuilder<T>,
            OnPremProxyStageVisitorBuilder<T>,
            PruningStageVisitorBuilder<T>,
            RepositoryBootstrapperStageVisitorBuilder<T>,
            RubixEgressConnectProxyStageVisitorBuilder<T>,
            ResourcePolicyManagerStageVisitorBuilder<T>,
            S3ProxyStageVisitorBuilder<T>,
            ShrinkwrapServiceStageVisitorBuilder<T>,
            SparkConfigurationServiceStageVisitorBuilder<T>,
            StemmaStageVisitorBuilder<T>,
            StemmaGitStageVisitorBuilder<T>,
            StemmaPullRequestStageVisitorBuilder<T>,
            StemmaWorkStateStageVisitorBuilder<T>,
            StreamCatalogStageVisitorBuilder<T>,
            StreamProxyStageVisitorBuilder<T>,
            TablesStageVisitorBuilder<T>,
            ThirdPartyApplicationServiceStageVisitorBuilder<T>,
            TransformsWorkerStageVisitorBuilder<T>,
            Tiles2StageVisitorBuilder<T>,
            TraxHelmStageVisitorBuilder<T>,
            UserCodeMavenRepositoryProxyStageVisitorBuilder<T>,
            UserCodeMavenRepositoryProxyAuthzStageVisitorBuilder<T>,
            WebhooksStageVisitorBuilder<T>,
            WidgetRegistryStageVisitorBuilder<T>,
            UnknownStageVisitorBuilder<T>,
            Completed_StageVisitorBuilder<T> {

        // Each supplier field stays null until its setter runs. build reads them all once. The
        // supplier itself runs each time the built visitor's matching method is called, not at
        // build time.
        private Supplier<T> actionsVisitor;

        private Supplier<T> apiGatewayVisitor;

        private Supplier<T> artifactsVisitor;

        private Supplier<T> assetServerVisitor;

        private Supplier<T> bellasoVisitor;

        private Supplier<T> catalogVisitor;

        private Supplier<T> ciProxyVisitor;

        private Supplier<T> codeVisitor;

        private Supplier<T> codexHubVisitor;

        private Supplier<T> compassVisitor;

        private Supplier<T> compassBlobsterVisitor;

        // Set at stage 12 and kept separate from the three suffixed conda-proxy handlers that
        // follow.
        private Supplier<T> condaRepositoryProxyVisitor;

        private Supplier<T> condaRepositoryProxyAuthzVisitor;

        private Supplier<T> condaRepositoryProxyPublicVisitor;

        private Supplier<T> condaRepositoryProxyAuthzPublicVisitor;

        private Supplier<T> condaServiceVisitor;

        private Supplier<T> contourDispatchVisitor;

        private Supplier<T> controlPanelVisitor;

        private Supplier<T> corditeVisitor;

        private Supplier<T> dataHealthVisitor;

        private Supplier<T> eddieVisitor;

        private Supplier<T> eddieLogicExecutorVisitor;

        private Supplier<T> eddiePlannerVisitor;

        private Supplier<T> edgePackagerVisitor;

        private Supplier<T> editsVisitor;

        private Supplier<T> egressProxyVisitor;

        private Supplier<T> flinkClusterManagerVisitor;

        private Supplier<T> foundryContainerServiceVisitor;

        private Supplier<T> foundryDataProxyVisitor;

        private Supplier<T> foundryIcebergVisitor;

        private Supplier<T> foundryIcebergApiVisitor;

        private Supplier<T> foundryMetadataVisitor;

        private Supplier<T> foundryMioVisitor;

        private Supplier<T> foundryMlVisitor;

        private Supplier<T> foundryMlLiveVisitor;

        private Supplier<T> foundryOqlVisitor;

        private Supplier<T> foundryRecordsVisitor;

        private Supplier<T> foundryReportVisitor;

        private Supplier<T> foundrySearchVisitor;

        private Supplier<T> foundrySqlServerVisitor;

        private Supplier<T> foundryTelemetryServiceVisitor;

        private Supplier<T> functionExecutorVisitor;

        private Supplier<T> functionRegistryVisitor;

        private Supplier<T> fusionVisitor;

        private Supplier<T> guardianVisitor;

        private Supplier<T> jemmaVisitor;

        private Supplier<T> jigsawVisitor;

        private Supplier<T> kafkaVisitor;

        private Supplier<T> languageModelServiceVisitor;

        private Supplier<T> logReceiverVisitor;

        private Supplier<T> mavenRepositoryProxyVisitor;

        private Supplier<T> mavenRepositoryProxyAuthzVisitor;

        // Filled at stage 53, after both MAVEN handlers, following the Value order.
        private Supplier<T> magritteCoordinatorVisitor;

        private Supplier<T> modelsServiceVisitor;

        private Supplier<T> multipassVisitor;

        private Supplier<T> notepadVisitor;

        private Supplier<T> notificationsVisitor;

        private Supplier<T> objectSetServiceVisitor;

        private Supplier<T> objectsDataFunnelVisitor;

        private Supplier<T> ontologyMetadataVisitor;

        private Supplier<T> opusServerVisitor;

        // Filled at stage 62, before onPremProxyVisitor.
        private Supplier<T> rosettaVisitor;

        private Supplier<T> onPremProxyVisitor;

        private Supplier<T> pruningVisitor;

        private Supplier<T> repositoryBootstrapperVisitor;

        private Supplier<T> rubixEgressConnectProxyVisitor;

        private Supplier<T> resourcePolicyManagerVisitor;

        private Supplier<T> s3ProxyVisitor;

        private Supplier<T> shrinkwrapServiceVisitor;

        private Supplier<T> sparkConfigurationServiceVisitor;

        private Supplier<T> stemmaVisitor;

        private Supplier<T> stemmaGitVisitor;

        private Supplier<T> stemmaPullRequestVisitor;

        private Supplier<T> stemmaWorkStateVisitor;

        private Supplier<T> streamCatalogVisitor;

        private Supplier<T> streamProxyVisitor;

        private Supplier<T> tablesVisitor;

        private Supplier<T> thirdPartyApplicationServiceVisitor;

        private Supplier<T> transformsWorkerVisitor;

        // Filled at stage 80, between transformsWorkerVisitor and traxHelmVisitor.
        private Supplier<T> tiles2Visitor;

        private Supplier<T> traxHelmVisitor;

        private Supplier<T> userCodeMavenRepositoryProxyVisitor;

        private Supplier<T> userCodeMavenRepositoryProxyAuthzVisitor;

        private Supplier<T> webhooksVisitor;

        // Last supplier field. Once it is set, only the unknown-name policy remains before build.
        private Supplier<T> widgetRegistryVisitor;

        // Takes the upper-cased unknown name. It is set either by visitUnknown, to a caller's
        // function, or by throwOnUnknown, to a function that always throws.
        private java.util.function.Function<@Safe String, T> unknownVisitor;

        // Stage 1 of 86. A null handler is rejected here, while the visitor is being built, rather
        // than surfacing as a NullPointerException only when an ACTIONS value is visited.
        // Returning this as ApiGatewayStageVisitorBuilder exposes only the next setter.
        @Override
        public ApiGatewayStageVisitorBuilder<T> visitActions(
                @Nonnull Supplier<T> actionsVisitor) {
            // checkNotNull returns its argument when it is non-null, so the check and the store
            // happen in one expression, and a failed check leaves the field unchanged.
            this.actionsVisitor = Preconditions.checkNotNull(actionsVisitor,
                    "actionsVisitor cannot be null");
            // Returns the same builder object; only its static type advances to the next stage.
            return this;
        }

        // Stage 2: the API_GATEWAY handler, after which ARTIFACTS is the only call the returned
        // type allows.
        @Override
        public ArtifactsStageVisitorBuilder<T> visitApiGateway(
                @Nonnull Supplier<T> apiGatewayVisitor) {
            this.apiGatewayVisitor = Preconditions.checkNotNull(apiGatewayVisitor,
                    "apiGatewayVisitor cannot be null");
            return this;
        }

        @Override
        public AssetServerStageVisitorBuilder<T> visitArtifacts(
                @Nonnull Supplier<T> artifactsVisitor) {
            this.artifactsVisitor = Preconditions.checkNotNull(artifactsVisitor,
                    "artifactsVisitor cannot be null");
            return this;
        }

        // Stage 4. After ASSET_SERVER the chain continues with BELLASO and then CATALOG.
        @Override
        public BellasoStageVisitorBuilder<T> visitAssetServer(
                @Nonnull Supplier<T> assetServerVisitor) {
            this.assetServerVisitor = Preconditions.checkNotNull(assetServerVisitor,
                    "assetServerVisitor cannot be null");
            return this;
        }

        @Override
        public CatalogStageVisitorBuilder<T> visitBellaso(
                @Nonnull Supplier<T> bellasoVisitor) {
            this.bellasoVisitor = Preconditions.checkNotNull(bellasoVisitor,
                    "bellasoVisitor cannot be null");
            return this;
        }

        @Override
        public CiProxyStageVisitorBuilder<T> visitCatalog(
                @Nonnull Supplier<T> catalogVisitor) {
            this.catalogVisitor = Preconditions.checkNotNull(catalogVisitor,
                    "catalogVisitor cannot be null");
            return this;
        }

        // Stage 7. The next stage is CODE, and CODEX_HUB follows it.
        @Override
        public CodeStageVisitorBuilder<T> visitCiProxy(
                @Nonnull Supplier<T> ciProxyVisitor) {
            this.ciProxyVisitor = Preconditions.checkNotNull(ciProxyVisitor,
                    "ciProxyVisitor cannot be null");
            return this;
        }

        @Override
        public CodexHubStageVisitorBuilder<T> visitCode(
                @Nonnull Supplier<T> codeVisitor) {
            this.codeVisitor = Preconditions.checkNotNull(codeVisitor,
                    "codeVisitor cannot be null");
            return this;
        }

        @Override
        public CompassStageVisitorBuilder<T> visitCodexHub(
                @Nonnull Supplier<T> codexHubVisitor) {
            this.codexHubVisitor = Preconditions.checkNotNull(codexHubVisitor,
                    "codexHubVisitor cannot be null");
            return this;
        }

        @Override
        public CompassBlobsterStageVisitorBuilder<T> visitCompass(
                @Nonnull Supplier<T> compassVisitor) {
            this.compassVisitor = Preconditions.checkNotNull(compassVisitor,
                    "compassVisitor cannot be null");
            return this;
        }

        // Stage 11. The next four stages are the CONDA_REPOSITORY_PROXY variants, in enum order.
        @Override
        public CondaRepositoryProxyStageVisitorBuilder<T> visitCompassBlobster(
                @Nonnull Supplier<T> compassBlobsterVisitor) {
            this.compassBlobsterVisitor = Preconditions.checkNotNull(compassBlobsterVisitor,
                    "compassBlobsterVisitor cannot be null");
            return this;
        }

        // Stage 12, the plain conda repository proxy. The returned type asks for the AUTHZ variant
        // next.
        @Override
        public CondaRepositoryProxyAuthzStageVisitorBuilder<T> visitCondaRepositoryProxy(
                @Nonnull Supplier<T> condaRepositoryProxyVisitor) {
            this.condaRepositoryProxyVisitor = Preconditions.checkNotNull(condaRepositoryProxyVisitor,
                    "condaRepositoryProxyVisitor cannot be null");
            return this;
        }

        // Stage 13. The PUBLIC variant comes next, not AUTHZ_PUBLIC.
        @Override
        public CondaRepositoryProxyPublicStageVisitorBuilder<T> visitCondaRepositoryProxyAuthz(
                @Nonnull Supplier<T> condaRepositoryProxyAuthzVisitor) {
            this.condaRepositoryProxyAuthzVisitor = Preconditions.checkNotNull(condaRepositoryProxyAuthzVisitor,
                    "condaRepositoryProxyAuthzVisitor cannot be null");
            return this;
        }

        // Stage 14. The combined AUTHZ_PUBLIC variant is asked for last, matching its place in the
        // enum.
        @Override
        public CondaRepositoryProxyAuthzPublicStageVisitorBuilder<T> visitCondaRepositoryProxyPublic(
                @Nonnull Supplier<T> condaRepositoryProxyPublicVisitor) {
            this.condaRepositoryProxyPublicVisitor = Preconditions.checkNotNull(condaRepositoryProxyPublicVisitor,
                    "condaRepositoryProxyPublicVisitor cannot be null");
            return this;
        }

        // Stage 15 closes the conda-proxy group and hands on to CONDA_SERVICE.
        @Override
        public CondaServiceStageVisitorBuilder<T> visitCondaRepositoryProxyAuthzPublic(
                @Nonnull Supplier<T> condaRepositoryProxyAuthzPublicVisitor) {
            this.condaRepositoryProxyAuthzPublicVisitor = Preconditions.checkNotNull(condaRepositoryProxyAuthzPublicVisitor,
                    "condaRepositoryProxyAuthzPublicVisitor cannot be null");
            return this;
        }

        @Override
        public ContourDispatchStageVisitorBuilder<T> visitCondaService(
                @Nonnull Supplier<T> condaServiceVisitor) {
            this.condaServiceVisitor = Preconditions.checkNotNull(condaServiceVisitor,
                    "condaServiceVisitor cannot be null");
            return this;
        }

        @Override
        public ControlPanelStageVisitorBuilder<T> visitContourDispatch(
                @Nonnull Supplier<T> contourDispatchVisitor) {
            this.contourDispatchVisitor = Preconditions.checkNotNull(contourDispatchVisitor,
                    "contourDispatchVisitor cannot be null");
            return this;
        }

        @Override
        public CorditeStageVisitorBuilder<T> visitControlPanel(
                @Nonnull Supplier<T> controlPanelVisitor) {
            this.controlPanelVisitor = Preconditions.checkNotNull(controlPanelVisitor,
                    "controlPanelVisitor cannot be null");
            return this;
        }

        @Override
        public DataHealthStageVisitorBuilder<T> visitCordite(
                @Nonnull Supplier<T> corditeVisitor) {
            this.corditeVisitor = Preconditions.checkNotNull(corditeVisitor,
                    "corditeVisitor cannot be null");
            return this;
        }

        // Stage 20. The three EDDIE stages follow.
        @Override
        public EddieStageVisitorBuilder<T> visitDataHealth(
                @Nonnull Supplier<T> dataHealthVisitor) {
            this.dataHealthVisitor = Preconditions.checkNotNull(dataHealthVisitor,
                    "dataHealthVisitor cannot be null");
            return this;
        }

        @Override
        public EddieLogicExecutorStageVisitorBuilder<T> visitEddie(
                @Nonnull Supplier<T> eddieVisitor) {
            this.eddieVisitor = Preconditions.checkNotNull(eddieVisitor,
                    "eddieVisitor cannot be null");
            return this;
        }

        @Override
        public EddiePlannerStageVisitorBuilder<T> visitEddieLogicExecutor(
                @Nonnull Supplier<T> eddieLogicExecutorVisitor) {
            this.eddieLogicExecutorVisitor = Preconditions.checkNotNull(eddieLogicExecutorVisitor,
                    "eddieLogicExecutorVisitor cannot be null");
            return this;
        }

        @Override
        public EdgePackagerStageVisitorBuilder<T> visitEddiePlanner(
                @Nonnull Supplier<T> eddiePlannerVisitor) {
            this.eddiePlannerVisitor = Preconditions.checkNotNull(eddiePlannerVisitor,
                    "eddiePlannerVisitor cannot be null");
            return this;
        }

        @Override
        public EditsStageVisitorBuilder<T> visitEdgePackager(
                @Nonnull Supplier<T> edgePackagerVisitor) {
            this.edgePackagerVisitor = Preconditions.checkNotNull(edgePackagerVisitor,
                    "edgePackagerVisitor cannot be null");
            return this;
        }

        @Override
        public EgressProxyStageVisitorBuilder<T> visitEdits(
                @Nonnull Supplier<T> editsVisitor) {
            this.editsVisitor = Preconditions.checkNotNull(editsVisitor,
                    "editsVisitor cannot be null");
            return this;
        }

        // Stage 26. FLINK_CLUSTER_MANAGER follows, and then the FOUNDRY_ group.
        @Override
        public FlinkClusterManagerStageVisitorBuilder<T> visitEgressProxy(
                @Nonnull Supplier<T> egressProxyVisitor) {
            this.egressProxyVisitor = Preconditions.checkNotNull(egressProxyVisitor,
                    "egressProxyVisitor cannot be null");
            return this;
        }

        @Override
        public FoundryContainerServiceStageVisitorBuilder<T> visitFlinkClusterManager(
                @Nonnull Supplier<T> flinkClusterManagerVisitor) {
            this.flinkClusterManagerVisitor = Preconditions.checkNotNull(flinkClusterManagerVisitor,
                    "flinkClusterManagerVisitor cannot be null");
            return this;
        }

        @Override
        public FoundryDataProxyStageVisitorBuilder<T> visitFoundryContainerService(
                @Nonnull Supplier<T> foundryContainerServiceVisitor) {
            this.foundryContainerServiceVisitor = Preconditions.checkNotNull(foundryContainerServiceVisitor,
                    "foundryContainerServiceVisitor cannot be null");
            return this;
        }

        @Override
        public FoundryIcebergStageVisitorBuilder<T> visitFoundryDataProxy(
                @Nonnull Supplier<T> foundryDataProxyVisitor) {
            this.foundryDataProxyVisitor = Preconditions.checkNotNull(foundryDataProxyVisitor,
                    "foundryDataProxyVisitor cannot be null");
            return this;
        }

        // Stage 30. FOUNDRY_ICEBERG_API is the next call, at stage 31.
        @Override
        public FoundryIcebergApiStageVisitorBuilder<T> visitFoundryIceberg(
                @Nonnull Supplier<T> foundryIcebergVisitor) {
            this.foundryIcebergVisitor = Preconditions.checkNotNull(foundryIcebergVisitor,
                    "foundryIcebergVisitor cannot be null");
            return this;
        }

        @Override
        public FoundryMetadataStageVisitorBuilder<T> visitFoundryIcebergApi(
                @Nonnull Supplier<T> foundryIcebergApiVisitor) {
            this.foundryIcebergApiVisitor = Preconditions.checkNotNull(foundryIcebergApiVisitor,
                    "foundryIcebergApiVisitor cannot be null");
            return this;
        }

        @Override
        public FoundryMioStageVisitorBuilder<T> visitFoundryMetadata(
                @Nonnull Supplier<T> foundryMetadataVisitor) {
            this.foundryMetadataVisitor = Preconditions.checkNotNull(foundryMetadataVisitor,
                    "foundryMetadataVisitor cannot be null");
            return this;
        }

        @Override
        public FoundryMlStageVisitorBuilder<T> visitFoundryMio(
                @Nonnull Supplier<T> foundryMioVisitor) {
            this.foundryMioVisitor = Preconditions.checkNotNull(foundryMioVisitor,
                    "foundryMioVisitor cannot be null");
            return this;
        }

        @Override
        public FoundryMlLiveStageVisitorBuilder<T> visitFoundryMl(
                @Nonnull Supplier<T> foundryMlVisitor) {
            this.foundryMlVisitor = Preconditions.checkNotNull(foundryMlVisitor,
                    "foundryMlVisitor cannot be null");
            return this;
        }

        @Override
        public FoundryOqlStageVisitorBuilder<T> visitFoundryMlLive(
                @Nonnull Supplier<T> foundryMlLiveVisitor) {
            this.foundryMlLiveVisitor = Preconditions.checkNotNull(foundryMlLiveVisitor,
                    "foundryMlLiveVisitor cannot be null");
            return this;
        }

        @Override
        public FoundryRecordsStageVisitorBuilder<T> visitFoundryOql(
                @Nonnull Supplier<T> foundryOqlVisitor) {
            this.foundryOqlVisitor = Preconditions.checkNotNull(foundryOqlVisitor,
                    "foundryOqlVisitor cannot be null");
            return this;
        }

        @Override
        public FoundryReportStageVisitorBuilder<T> visitFoundryRecords(
                @Nonnull Supplier<T> foundryRecordsVisitor) {
            this.foundryRecordsVisitor = Preconditions.checkNotNull(foundryRecordsVisitor,
                    "foundryRecordsVisitor cannot be null");
            return this;
        }

        @Override
        public FoundrySearchStageVisitorBuilder<T> visitFoundryReport(
                @Nonnull Supplier<T> foundryReportVisitor) {
            this.foundryReportVisitor = Preconditions.checkNotNull(foundryReportVisitor,
                    "foundryReportVisitor cannot be null");
            return this;
        }

        @Override
        public FoundrySqlServerStageVisitorBuilder<T> visitFoundrySearch(
                @Nonnull Supplier<T> foundrySearchVisitor) {
            this.foundrySearchVisitor = Preconditions.checkNotNull(foundrySearchVisitor,
                    "foundrySearchVisitor cannot be null");
            return this;
        }

        @Override
        public FoundryTelemetryServiceStageVisitorBuilder<T> visitFoundrySqlServer(
                @Nonnull Supplier<T> foundrySqlServerVisitor) {
            this.foundrySqlServerVisitor = Preconditions.checkNotNull(foundrySqlServerVisitor,
                    "foundrySqlServerVisitor cannot be null");
            return this;
        }

        // Stage 41, the last FOUNDRY_ stage. FUNCTION_EXECUTOR follows.
        @Override
        public FunctionExecutorStageVisitorBuilder<T> visitFoundryTelemetryService(
                @Nonnull Supplier<T> foundryTelemetryServiceVisitor) {
            this.foundryTelemetryServiceVisitor = Preconditions.checkNotNull(foundryTelemetryServiceVisitor,
                    "foundryTelemetryServiceVisitor cannot be null");
            return this;
        }

        @Override
        public FunctionRegistryStageVisitorBuilder<T> visitFunctionExecutor(
                @Nonnull Supplier<T> functionExecutorVisitor) {
            this.functionExecutorVisitor = Preconditions.checkNotNull(functionExecutorVisitor,
                    "functionExecutorVisitor cannot be null");
            return this;
        }

        @Override
        public FusionStageVisitorBuilder<T> visitFunctionRegistry(
                @Nonnull Supplier<T> functionRegistryVisitor) {
            this.functionRegistryVisitor = Preconditions.checkNotNull(functionRegistryVisitor,
                    "functionRegistryVisitor cannot be null");
            return this;
        }

        @Override
        public GuardianStageVisitorBuilder<T> visitFusion(
                @Nonnull Supplier<T> fusionVisitor) {
            this.fusionVisitor = Preconditions.checkNotNull(fusionVisitor,
                    "fusionVisitor cannot be null");
            return this;
        }

        @Override
        public JemmaStageVisitorBuilder<T> visitGuardian(
                @Nonnull Supplier<T> guardianVisitor) {
            this.guardianVisitor = Preconditions.checkNotNull(guardianVisitor,
                    "guardianVisitor cannot be null");
            return this;
        }

        @Override
        public JigsawStageVisitorBuilder<T> visitJemma(
                @Nonnull Supplier<T> jemmaVisitor) {
            this.jemmaVisitor = Preconditions.checkNotNull(jemmaVisitor,
                    "jemmaVisitor cannot be null");
            return this;
        }

        @Override
        public KafkaStageVisitorBuilder<T> visitJigsaw(
                @Nonnull Supplier<T> jigsawVisitor) {
            this.jigsawVisitor = Preconditions.checkNotNull(jigsawVisitor,
                    "jigsawVisitor cannot be null");
            return this;
        }

        // Stage 48. Its handler answers KAFKA.accept, whose Value ordinal is 47.
        @Override
        public LanguageModelServiceStageVisitorBuilder<T> visitKafka(
                @Nonnull Supplier<T> kafkaVisitor) {
            this.kafkaVisitor = Preconditions.checkNotNull(kafkaVisitor,
                    "kafkaVisitor cannot be null");
            return this;
        }

        @Override
        public LogReceiverStageVisitorBuilder<T> visitLanguageModelService(
                @Nonnull Supplier<T> languageModelServiceVisitor) {
            this.languageModelServiceVisitor = Preconditions.checkNotNull(languageModelServiceVisitor,
                    "languageModelServiceVisitor cannot be null");
            return this;
        }

        @Override
        public MavenRepositoryProxyStageVisitorBuilder<T> visitLogReceiver(
                @Nonnull Supplier<T> logReceiverVisitor) {
            this.logReceiverVisitor = Preconditions.checkNotNull(logReceiverVisitor,
                    "logReceiverVisitor cannot be null");
            return this;
        }

        // Stage 51. The next stage is the MAVEN AUTHZ variant.
        @Override
        public MavenRepositoryProxyAuthzStageVisitorBuilder<T> visitMavenRepositoryProxy(
                @Nonnull Supplier<T> mavenRepositoryProxyVisitor) {
            this.mavenRepositoryProxyVisitor = Preconditions.checkNotNull(mavenRepositoryProxyVisitor,
                    "mavenRepositoryProxyVisitor cannot be null");
            return this;
        }

        // Stage 52. The next stage is MAGRITTE_COORDINATOR, out of alphabetical order but in Value
        // order.
        @Override
        public MagritteCoordinatorStageVisitorBuilder<T> visitMavenRepositoryProxyAuthz(
                @Nonnull Supplier<T> mavenRepositoryProxyAuthzVisitor) {
            this.mavenRepositoryProxyAuthzVisitor = Preconditions.checkNotNull(mavenRepositoryProxyAuthzVisitor,
                    "mavenRepositoryProxyAuthzVisitor cannot be null");
            return this;
        }

        // Stage 53. MODELS_SERVICE follows.
        @Override
        public ModelsServiceStageVisitorBuilder<T> visitMagritteCoordinator(
                @Nonnull Supplier<T> magritteCoordinatorVisitor) {
            this.magritteCoordinatorVisitor = Preconditions.checkNotNull(magritteCoordinatorVisitor,
                    "magritteCoordinatorVisitor cannot be null");
            return this;
        }

        @Override
        public MultipassStageVisitorBuilder<T> visitModelsService(
                @Nonnull Supplier<T> modelsServiceVisitor) {
            this.modelsServiceVisitor = Preconditions.checkNotNull(modelsServiceVisitor,
                    "modelsServiceVisitor cannot be null");
            return this;
        }

        @Override
        public NotepadStageVisitorBuilder<T> visitMultipass(
                @Nonnull Supplier<T> multipassVisitor) {
            this.multipassVisitor = Preconditions.checkNotNull(multipassVisitor,
                    "multipassVisitor cannot be null");
            return this;
        }

        @Override
        public NotificationsStageVisitorBuilder<T> visitNotepad(
                @Nonnull Supplier<T> notepadVisitor) {
            this.notepadVisitor = Preconditions.checkNotNull(notepadVisitor,
                    "notepadVisitor cannot be null");
            return this;
        }

        @Override
        public ObjectSetServiceStageVisitorBuilder<T> visitNotifications(
                @Nonnull Supplier<T> notificationsVisitor) {
            this.notificationsVisitor = Preconditions.checkNotNull(notificationsVisitor,
                    "notificationsVisitor cannot be null");
            return this;
        }

        @Override
        public ObjectsDataFunnelStageVisitorBuilder<T> visitObjectSetService(
                @Nonnull Supplier<T> objectSetServiceVisitor) {
            this.objectSetServiceVisitor = Preconditions.checkNotNull(objectSetServiceVisitor,
                    "objectSetServiceVisitor cannot be null");
            return this;
        }

        @Override
        public OntologyMetadataStageVisitorBuilder<T> visitObjectsDataFunnel(
                @Nonnull Supplier<T> objectsDataFunnelVisitor) {
            this.objectsDataFunnelVisitor = Preconditions.checkNotNull(objectsDataFunnelVisitor,
                    "objectsDataFunnelVisitor cannot be null");
            return this;
        }

        @Override
        public OpusServerStageVisitorBuilder<T> visitOntologyMetadata(
                @Nonnull Supplier<T> ontologyMetadataVisitor) {
            this.ontologyMetadataVisitor = Preconditions.checkNotNull(ontologyMetadataVisitor,
                    "ontologyMetadataVisitor cannot be null");
            return this;
        }

        // Stage 61. The next call is ROSETTA, not ON_PREM_PROXY.
        @Override
        public RosettaStageVisitorBuilder<T> visitOpusServer(
                @Nonnull Supplier<T> opusServerVisitor) {
            this.opusServerVisitor = Preconditions.checkNotNull(opusServerVisitor,
                    "opusServerVisitor cannot be null");
            return this;
        }

        // Stage 62. ON_PREM_PROXY follows at stage 63.
        @Override
        public OnPremProxyStageVisitorBuilder<T> visitRosetta(
                @Nonnull Supplier<T> rosettaVisitor) {
            this.rosettaVisitor = Preconditions.checkNotNull(rosettaVisitor,
                    "rosettaVisitor cannot be null");
            return this;
        }

        // Stage 63. PRUNING follows.
        @Override
        public PruningStageVisitorBuilder<T> visitOnPremProxy(
                @Nonnull Supplier<T> onPremProxyVisitor) {
            this.onPremProxyVisitor = Preconditions.checkNotNull(onPremProxyVisitor,
                    "onPremProxyVisitor cannot be null");
            return this;
        }

        @Override
        public RepositoryBootstrapperStageVisitorBuilder<T> visitPruning(
                @Nonnull Supplier<T> pruningVisitor) {
            this.pruningVisitor = Preconditions.checkNotNull(pruningVisitor,
                    "pruningVisitor cannot be null");
            return this;
        }

        // Stage 65. The next call is RUBIX_EGRESS_CONNECT_PROXY, ahead of RESOURCE_POLICY_MANAGER.
        @Override
        public RubixEgressConnectProxyStageVisitorBuilder<T> visitRepositoryBootstrapper(
                @Nonnull Supplier<T> repositoryBootstrapperVisitor) {
            this.repositoryBootstrapperVisitor = Preconditions.checkNotNull(repositoryBootstrapperVisitor,
                    "repositoryBootstrapperVisitor cannot be null");
            return this;
        }

        // Stage 66. RESOURCE_POLICY_MANAGER follows at stage 67.
        @Override
        public ResourcePolicyManagerStageVisitorBuilder<T> visitRubixEgressConnectProxy(
                @Nonnull Supplier<T> rubixEgressConnectProxyVisitor) {
            this.rubixEgressConnectProxyVisitor = Preconditions.checkNotNull(rubixEgressConnectProxyVisitor,
                    "rubixEgressConnectProxyVisitor cannot be null");
            return this;
        }

        // Stage 67. Then S3_PROXY.
        @Override
        public S3ProxyStageVisitorBuilder<T> visitResourcePolicyManager(
                @Nonnull Supplier<T> resourcePolicyManagerVisitor) {
            this.resourcePolicyManagerVisitor = Preconditions.checkNotNull(resourcePolicyManagerVisitor,
                    "resourcePolicyManagerVisitor cannot be null");
            return this;
        }

        @Override
        public ShrinkwrapServiceStageVisitorBuilder<T> visitS3Proxy(
                @Nonnull Supplier<T> s3ProxyVisitor) {
            this.s3ProxyVisitor = Preconditions.checkNotNull(s3ProxyVisitor,
                    "s3ProxyVisitor cannot be null");
            return this;
        }

        @Override
        public SparkConfigurationServiceStageVisitorBuilder<T> visitShrinkwrapService(
                @Nonnull Supplier<T> shrinkwrapServiceVisitor) {
            this.shrinkwrapServiceVisitor = Preconditions.checkNotNull(shrinkwrapServiceVisitor,
                    "shrinkwrapServiceVisitor cannot be null");
            return this;
        }

        @Override
        public StemmaStageVisitorBuilder<T> visitSparkConfigurationService(
                @Nonnull Supplier<T> sparkConfigurationServiceVisitor) {
            this.sparkConfigurationServiceVisitor = Preconditions.checkNotNull(sparkConfigurationServiceVisitor,
                    "sparkConfigurationServiceVisitor cannot be null");
            return this;
        }

        @Override
        public StemmaGitStageVisitorBuilder<T> visitStemma(
                @Nonnull Supplier<T> stemmaVisitor) {
            this.stemmaVisitor = Preconditions.checkNotNull(stemmaVisitor,
                    "stemmaVisitor cannot be null");
            return this;
        }

        @Override
        public StemmaPullRequestStageVisitorBuilder<T> visitStemmaGit(
                @Nonnull Supplier<T> stemmaGitVisitor) {
            this.stemmaGitVisitor = Preconditions.checkNotNull(stemmaGitVisitor,
                    "stemmaGitVisitor cannot be null");
            return this;
        }

        @Override
        public StemmaWorkStateStageVisitorBuilder<T> visitStemmaPullRequest(
                @Nonnull Supplier<T> stemmaPullRequestVisitor) {
            this.stemmaPullRequestVisitor = Preconditions.checkNotNull(stemmaPullRequestVisitor,
                    "stemmaPullRequestVisitor cannot be null");
            return this;
        }

        @Override
        public StreamCatalogStageVisitorBuilder<T> visitStemmaWorkState(
                @Nonnull Supplier<T> stemmaWorkStateVisitor) {
            this.stemmaWorkStateVisitor = Preconditions.checkNotNull(stemmaWorkStateVisitor,
                    "stemmaWorkStateVisitor cannot be null");
            return this;
        }

        @Override
        public StreamProxyStageVisitorBuilder<T> visitStreamCatalog(
                @Nonnull Supplier<T> streamCatalogVisitor) {
            this.streamCatalogVisitor = Preconditions.checkNotNull(streamCatalogVisitor,
                    "streamCatalogVisitor cannot be null");
            return this;
        }

        @Override
        public TablesStageVisitorBuilder<T> visitStreamProxy(
                @Nonnull Supplier<T> streamProxyVisitor) {
            this.streamProxyVisitor = Preconditions.checkNotNull(streamProxyVisitor,
                    "streamProxyVisitor cannot be null");
            return this;
        }

        @Override
        public ThirdPartyApplicationServiceStageVisitorBuilder<T> visitTables(
                @Nonnull Supplier<T> tablesVisitor) {
            this.tablesVisitor = Preconditions.checkNotNull(tablesVisitor,
                    "tablesVisitor cannot be null");
            return this;
        }

        @Override
        public TransformsWorkerStageVisitorBuilder<T> visitThirdPartyApplicationService(
                @Nonnull Supplier<T> thirdPartyApplicationServiceVisitor) {
            this.thirdPartyApplicationServiceVisitor = Preconditions.checkNotNull(thirdPartyApplicationServiceVisitor,
                    "thirdPartyApplicationServiceVisitor cannot be null");
            return this;
        }

        // Stage 79. TILES2 is the next call, before TRAX_HELM.
        @Override
        public Tiles2StageVisitorBuilder<T> visitTransformsWorker(
                @Nonnull Supplier<T> transformsWorkerVisitor) {
            this.transformsWorkerVisitor = Preconditions.checkNotNull(transformsWorkerVisitor,
                    "transformsWorkerVisitor cannot be null");
            return this;
        }

        // Stage 80. TRAX_HELM follows.
        @Override
        public TraxHelmStageVisitorBuilder<T> visitTiles2(
                @Nonnull Supplier<T> tiles2Visitor) {
            this.tiles2Visitor = Preconditions.checkNotNull(tiles2Visitor,
                    "tiles2Visitor cannot be null");
            return this;
        }

        @Override
        public UserCodeMavenRepositoryProxyStageVisitorBuilder<T> visitTraxHelm(
                @Nonnull Supplier<T> traxHelmVisitor) {
            this.traxHelmVisitor = Preconditions.checkNotNull(traxHelmVisitor,
                    "traxHelmVisitor cannot be null");
            return this;
        }

        @Override
        public UserCodeMavenRepositoryProxyAuthzStageVisitorBuilder<T> visitUserCodeMavenRepositoryProxy(
                @Nonnull Supplier<T> userCodeMavenRepositoryProxyVisitor) {
            this.userCodeMavenRepositoryProxyVisitor = Preconditions.checkNotNull(userCodeMavenRepositoryProxyVisitor,
                    "userCodeMavenRepositoryProxyVisitor cannot be null");
            return this;
        }

        // Stage 83, the last of the maven-proxy handlers. WEBHOOKS follows.
        @Override
        public WebhooksStageVisitorBuilder<T> visitUserCodeMavenRepositoryProxyAuthz(
                @Nonnull Supplier<T> userCodeMavenRepositoryProxyAuthzVisitor) {
            this.userCodeMavenRepositoryProxyAuthzVisitor = Preconditions.checkNotNull(userCodeMavenRepositoryProxyAuthzVisitor,
                    "userCodeMavenRepositoryProxyAuthzVisitor cannot be null");
            return this;
        }

        @Override
        public WidgetRegistryStageVisitorBuilder<T> visitWebhooks(
                @Nonnull Supplier<T> webhooksVisitor) {
            this.webhooksVisitor = Preconditions.checkNotNull(webhooksVisitor,
                    "webhooksVisitor cannot be null");
            return this;
        }

        // Stage 85, the last known name. The returned UnknownStageVisitorBuilder offers two ways
        // to finish.
        @Override
        public UnknownStageVisitorBuilder<T> visitWidgetRegistry(
                @Nonnull Supplier<T> widgetRegistryVisitor) {
            this.widgetRegistryVisitor = Preconditions.checkNotNull(widgetRegistryVisitor,
                    "widgetRegistryVisitor cannot be null");
            return this;
        }

        // Stage 86, first option. The function receives the upper-cased unknown name, e.g. "ZETA",
        // and its result is returned from accept. A null function is rejected here. Afterwards
        // build is the only call left.
        @Override
        public Completed_StageVisitorBuilder<T> visitUnknown(
                @Nonnull java.util.function.Function< @Safe String, T> unknownVisitor) {
            this.unknownVisitor = Preconditions.checkNotNull(unknownVisitor,
                    "unknownVisitor cannot be null");
            return this;
        }

        // Stage 86, second option: no handler is stored for unknown names, only a function that
        // fails on them. A visitor built this way returns normally for all 85 known constants and
        // throws for every unknown instance.
        @Override
        public Completed_StageVisitorBuilder<T> throwOnUnknown() {
            // The lambda's body only throws, so it fits Function<String, T> for any T without
            // producing a value.
            this.unknownVisitor = unknownType -> {
                // SafeArg marks the unknown name as log-safe, so logsafe-aware logging can show
                // it. For the input "zeta" the exception carries unknownType=ZETA.
                throw new SafeIllegalArgumentException("Unknown variant of the 'FoundryService' union",
                        SafeArg.of("unknownType", unknownType));
            };
            return this;
        }

        // Turns the stored handlers into a Visitor. Reaching this method through the stage chain
        // means every handler was stored by a null-checked setter, so no further checks are made
        // here.
        @Override
        public Visitor<T> build() {
            // Copies every field into a local before creating the anonymous visitor. The visitor's
            // methods read these locals, so a caller who keeps an earlier stage reference and
            // calls its setter again after build does not change this visitor. Calling build twice
            // gives two visitors, each with the handlers present at its own call.
            Supplier<T> localActionsVisitor = actionsVisitor;
            Supplier<T> localApiGatewayVisitor = apiGatewayVisitor;
            Supplier<T> localArtifactsVisitor = artifactsVisitor;
            Supplier<T> localAssetServerVisitor = assetServerVisitor;
            Supplier<T> localBellasoVisitor = bellasoVisitor;
            Supplier<T> localCatalogVisitor = catalogVisitor;
            Supplier<T> localCiProxyVisitor = ciProxyVisitor;
            Supplier<T> localCodeVisitor = codeVisitor;
            Supplier<T> localCodexHubVisitor = codexHubVisitor;
            Supplier<T> localCompassVisitor = compassVisitor;
            Supplier<T> localCompassBlobsterVisitor = compassBlobsterVisitor;
            Supplier<T> localCondaRepositoryProxyVisitor = condaRepositoryProxyVisitor;
            Supplier<T> localCondaRepositoryProxyAuthzVisitor = condaRepositoryProxyAuthzVisitor;
            Supplier<T> localCondaRepositoryProxyPublicVisitor = condaRepositoryProxyPublicVisitor;
            Supplier<T> localCondaRepositoryProxyAuthzPublicVisitor = condaRepositoryProxyAuthzPublicVisitor;
            Supplier<T> localCondaServiceVisitor = condaServiceVisitor;
            Supplier<T> localContourDispatchVisitor = contourDispatchVisitor;
            Supplier<T> localControlPanelVisitor = controlPanelVisitor;
            Supplier<T> localCorditeVisitor = corditeVisitor;
            Supplier<T> localDataHealthVisitor = dataHealthVisitor;
            Supplier<T> localEddieVisitor = eddieVisitor;
            Supplier<T> localEddieLogicExecutorVisitor = eddieLogicExecutorVisitor;
            Supplier<T> localEddiePlannerVisitor = eddiePlannerVisitor;
            Supplier<T> localEdgePackagerVisitor = edgePackagerVisitor;
            Supplier<T> localEditsVisitor = editsVisitor;
            Supplier<T> localEgressProxyVisitor = egressProxyVisitor;
            Supplier<T> localFlinkClusterManagerVisitor = flinkClusterManagerVisitor;
            Supplier<T> localFoundryContainerServiceVisitor = foundryContainerServiceVisitor;
            Supplier<T> localFoundryDataProxyVisitor = foundryDataProxyVisitor;
            Supplier<T> localFoundryIcebergVisitor = foundryIcebergVisitor;
            Supplier<T> localFoundryIcebergApiVisitor = foundryIcebergApiVisitor;
            Supplier<T> localFoundryMetadataVisitor = foundryMetadataVisitor;
            Supplier<T> localFoundryMioVisitor = foundryMioVisitor;
            Supplier<T> localFoundryMlVisitor = foundryMlVisitor;
            Supplier<T> localFoundryMlLiveVisitor = foundryMlLiveVisitor;
            Supplier<T> localFoundryOqlVisitor = foundryOqlVisitor;
            Supplier<T> localFoundryRecordsVisitor = foundryRecordsVisitor;
            Supplier<T> localFoundryReportVisitor = foundryReportVisitor;
            Supplier<T> localFoundrySearchVisitor = foundrySearchVisitor;
            Supplier<T> localFoundrySqlServerVisitor = foundrySqlServerVisitor;
            Supplier<T> localFoundryTelemetryServiceVisitor = foundryTelemetryServiceVisitor;
            Supplier<T> localFunctionExecutorVisitor = functionExecutorVisitor;
            Supplier<T> localFunctionRegistryVisitor = functionRegistryVisitor;
            Supplier<T> localFusionVisitor = fusionVisitor;
            Supplier<T> localGuardianVisitor = guardianVisitor;
            Supplier<T> localJemmaVisitor = jemmaVisitor;
            Supplier<T> localJigsawVisitor = jigsawVisitor;
            Supplier<T> localKafkaVisitor = kafkaVisitor;
            Supplier<T> localLanguageModelServiceVisitor = languageModelServiceVisitor;
            Supplier<T> localLogReceiverVisitor = logReceiverVisitor;
            Supplier<T> localMavenRepositoryProxyVisitor = mavenRepositoryProxyVisitor;
            Supplier<T> localMavenRepositoryProxyAuthzVisitor = mavenRepositoryProxyAuthzVisitor;
            Supplier<T> localMagritteCoordinatorVisitor = magritteCoordinatorVisitor;
            Supplier<T> localModelsServiceVisitor = modelsServiceVisitor;
            Supplier<T> localMultipassVisitor = multipassVisitor;
            Supplier<T> localNotepadVisitor = notepadVisitor;
            Supplier<T> localNotificationsVisitor = notificationsVisitor;
            Supplier<T> localObjectSetServiceVisitor = objectSetServiceVisitor;
            Supplier<T> localObjectsDataFunnelVisitor = objectsDataFunnelVisitor;
            Supplier<T> localOntologyMetadataVisitor = ontologyMetadataVisitor;
            Supplier<T> localOpusServerVisitor = opusServerVisitor;
            Supplier<T> localRosettaVisitor = rosettaVisitor;
            Supplier<T> localOnPremProxyVisitor = onPremProxyVisitor;
            Supplier<T> localPruningVisitor = pruningVisitor;
            Supplier<T> localRepositoryBootstrapperVisitor = repositoryBootstrapperVisitor;
            Supplier<T> localRubixEgressConnectProxyVisitor = rubixEgressConnectProxyVisitor;
            Supplier<T> localResourcePolicyManagerVisitor = resourcePolicyManagerVisitor;
            Supplier<T> localS3ProxyVisitor = s3ProxyVisitor;
            Supplier<T> localShrinkwrapServiceVisitor = shrinkwrapServiceVisitor;
            Supplier<T> localSparkConfigurationServiceVisitor = sparkConfigurationServiceVisitor;
            Supplier<T> localStemmaVisitor = stemmaVisitor;
            Supplier<T> localStemmaGitVisitor = stemmaGitVisitor;
            Supplier<T> localStemmaPullRequestVisitor = stemmaPullRequestVisitor;
            Supplier<T> localStemmaWorkStateVisitor = stemmaWorkStateVisitor;
            Supplier<T> localStreamCatalogVisitor = streamCatalogVisitor;
            Supplier<T> localStreamProxyVisitor = streamProxyVisitor;
            Supplier<T> localTablesVisitor = tablesVisitor;
            Supplier<T> localThirdPartyApplicationServiceVisitor = thirdPartyApplicationServiceVisitor;
            Supplier<T> localTransformsWorkerVisitor = transformsWorkerVisitor;
            Supplier<T> localTiles2Visitor = tiles2Visitor;
            Supplier<T> localTraxHelmVisitor = traxHelmVisitor;
            Supplier<T> localUserCodeMavenRepositoryProxyVisitor = userCodeMavenRepositoryProxyVisitor;
            Supplier<T> localUserCodeMavenRepositoryProxyAuthzVisitor = userCodeMavenRepositoryProxyAuthzVisitor;
            Supplier<T> localWebhooksVisitor = webhooksVisitor;
            Supplier<T> localWidgetRegistryVisitor = widgetRegistryVisitor;
            // The unknown handler is copied like the suppliers. For a builder finished with
            // throwOnUnknown it is the throwing lambda.
            java.util.function.Function<@Safe String, T> localUnknownVisitor = unknownVisitor;
            // Each method below forwards to its captured handler and adds no logic of its own.
            return new Visitor<T>() {
                // Calls the supplier anew on every visit, so a supplier that allocates or has side
                // effects does so once per accept call; no result is cached.
                @Override
                public T visitActions() {
                    return localActionsVisitor.get();
                }

                @Override
                public T visitApiGateway() {
                    return localApiGatewayVisitor.get();
                }

                @Override
                public T visitArtifacts() {
                    return localArtifactsVisitor.get();
                }

                @Override
                public T visitAssetServer() {
                    return localAssetServerVisitor.get();
                }

                @Override
                public T visitBellaso() {
                    return localBellasoVisitor.get();
                }

                @Override
                public T visitCatalog() {
                    return localCatalogVisitor.get();
                }

                @Override
                public T visitCiProxy() {
                    return localCiProxyVisitor.get();
                }

                @Override
                public T visitCode() {
                    return localCodeVisitor.get();
                }

                @Override
                public T visitCodexHub() {
                    return localCodexHubVisitor.get();
                }

                @Override
                public T visitCompass() {
                    return localCompassVisitor.get();
                }

                @Override
                public T visitCompassBlobster() {
                    return localCompassBlobsterVisitor.get();
                }

                // Answers only the plain CONDA_REPOSITORY_PROXY constant. Its three suffixed
                // variants use the separate locals in the next three methods.
                @Override
                public T visitCondaRepositoryProxy() {
                    return localCondaRepositoryProxyVisitor.get();
                }

                @Override
                public T visitCondaRepositoryProxyAuthz() {
                    return localCondaRepositoryProxyAuthzVisitor.get();
                }

                @Override
                public T visitCondaRepositoryProxyPublic() {
                    return localCondaRepositoryProxyPublicVisitor.get();
                }

                @Override
                public T visitCondaRepositoryProxyAuthzPublic() {
                    return localCondaRepositoryProxyAuthzPublicVisitor.get();
                }

                @Override
                public T visitCondaService() {
                    return localCondaServiceVisitor.get();
                }

                @Override
                public T visitContourDispatch() {
                    return localContourDispatchVisitor.get();
                }

                @Override
                public T visitControlPanel() {
                    return localControlPanelVisitor.get();
                }

                @Override
                public T visitCordite() {
                    return localCorditeVisitor.get();
                }

                @Override
                public T visitDataHealth() {
                    return localDataHealthVisitor.get();
                }

                @Override
                public T visitEddie() {
                    return localEddieVisitor.get();
                }

                @Override
                public T visitEddieLogicExecutor() {
                    return localEddieLogicExecutorVisitor.get();
                }

                @Override
                public T visitEddiePlanner() {
                    return localEddiePlannerVisitor.get();
                }

                @Override
                public T visitEdgePackager() {
                    return localEdgePackagerVisitor.get();
                }

                @Override
                public T visitEdits() {
                    return localEditsVisitor.get();
                }

                @Override
                public T visitEgressProxy() {
                    return localEgressProxyVisitor.get();
                }

                @Override
                public T visitFlinkClusterManager() {
                    return localFlinkClusterManagerVisitor.get();
                }

                @Override
                public T visitFoundryContainerService() {
                    return localFoundryContainerServiceVisitor.get();
                }

                @Override
                public T visitFoundryDataProxy() {
                    return localFoundryDataProxyVisitor.get();
                }

                @Override
                public T visitFoundryIceberg() {
                    return localFoundryIcebergVisitor.get();
                }

                @Override
                public T visitFoundryIcebergApi() {
                    return localFoundryIcebergApiVisitor.get();
                }

                @Override
                public T visitFoundryMetadata() {
                    return localFoundryMetadataVisitor.get();
                }

                @Override
                public T visitFoundryMio() {
                    return localFoundryMioVisitor.get();
                }

                @Override
                public T visitFoundryMl() {
                    return localFoundryMlVisitor.get();
                }

                @Override
                public T visitFoundryMlLive() {
                    return localFoundryMlLiveVisitor.get();
                }

                @Override
                public T visitFoundryOql() {
                    return localFoundryOqlVisitor.get();
                }

                @Override
                public T visitFoundryRecords() {
                    return localFoundryRecordsVisitor.get();
                }

                @Override
                public T visitFoundryReport() {
                    return localFoundryReportVisitor.get();
                }

                @Override
                public T visitFoundrySearch() {
                    return localFoundrySearchVisitor.get();
                }

                @Override
                public T visitFoundrySqlServer() {
                    return localFoundrySqlServerVisitor.get();
                }

                @Override
                public T visitFoundryTelemetryService() {
                    return localFoundryTelemetryServiceVisitor.get();
                }

                @Override
                public T visitFunctionExecutor() {
                    return localFunctionExecutorVisitor.get();
                }

                @Override
                public T visitFunctionRegistry() {
                    return localFunctionRegistryVisitor.get();
                }

                @Override
                public T visitFusion() {
                    return localFusionVisitor.get();
                }

                @Override
                public T visitGuardian() {
                    return localGuardianVisitor.get();
                }

                @Override
                public T visitJemma() {
                    return localJemmaVisitor.get();
                }

                @Override
                public T visitJigsaw() {
                    return localJigsawVisitor.get();
                }

                // Given visitKafka(() -> "k") on the builder, KAFKA.accept(visitor) returns "k",
                // and it calls the supplier again on each later accept.
                @Override
                public T visitKafka() {
                    return localKafkaVisitor.get();
                }

                @Override
                public T visitLanguageModelService() {
                    return localLanguageModelServiceVisitor.get();
                }

                @Override
                public T visitLogReceiver() {
                    return localLogReceiverVisitor.get();
                }

                @Override
                public T visitMavenRepositoryProxy() {
                    return localMavenRepositoryProxyVisitor.get();
                }

                @Override
                public T visitMavenRepositoryProxyAuthz() {
                    return localMavenRepositoryProxyAuthzVisitor.get();
                }

                // Uses the handler given at stage 53, right after the MAVEN handlers.
                @Override
                public T visitMagritteCoordinator() {
                    return localMagritteCoordinatorVisitor.get();
                }

                @Override
                public T visitModelsService() {
                    return localModelsServiceVisitor.get();
                }

                @Override
                public T visitMultipass() {
                    return localMultipassVisitor.get();
                }

                @Override
                public T visitNotepad() {
                    return localNotepadVisitor.get();
                }

                @Override
                public T visitNotifications() {
                    return localNotificationsVisitor.get();
                }

                @Override
                public T visitObjectSetService() {
                    return localObjectSetServiceVisitor.get();
                }

                @Override
                public T visitObjectsDataFunnel() {
                    return localObjectsDataFunnelVisitor.get();
                }

                @Override
                public T visitOntologyMetadata() {
                    return localOntologyMetadataVisitor.get();
                }

                @Override
                public T visitOpusServer() {
                    return localOpusServerVisitor.get();
                }

                // Uses the handler from stage 62; ON_PREM_PROXY's handler, from stage 63, is used
                // just below.
                @Override
                public T visitRosetta() {
                    return localRosettaVisitor.get();
                }

                @Override
                public T visitOnPremProxy() {
                    return localOnPremProxyVisitor.get();
                }

                @Override
                public T visitPruning() {
                    return localPruningVisitor.get();
                }

                @Override
                public T visitRepositoryBootstrapper() {
                    return localRepositoryBootstrapperVisitor.get();
                }

                @Override
                public T visitRubixEgressConnectProxy() {
                    return localRubixEgressConnectProxyVisitor.get();
                }

                @Override
                public T visitResourcePolicyManager() {
                    return localResourcePolicyManagerVisitor.get();
                }

                @Override
                public T visitS3Proxy() {
                    return localS3ProxyVisitor.get();
                }

                @Override
                public T visitShrinkwrapService() {
                    return localShrinkwrapServiceVisitor.get();
                }

                @Override
                public T visitSparkConfigurationService() {
                    return localSparkConfigurationServiceVisitor.get();
                }

                @Override
                public T visitStemma() {
                    return localStemmaVisitor.get();
                }

                @Override
                public T visitStemmaGit() {
                    return localStemmaGitVisitor.get();
                }

                @Override
                public T visitStemmaPullRequest() {
                    return localStemmaPullRequestVisitor.get();
                }

                @Override
                public T visitStemmaWorkState() {
                    return localStemmaWorkStateVisitor.get();
                }

                @Override
                public T visitStreamCatalog() {
                    return localStreamCatalogVisitor.get();
                }

                @Override
                public T visitStreamProxy() {
                    return localStreamProxyVisitor.get();
                }

                @Override
                public T visitTables() {
                    return localTablesVisitor.get();
                }

                @Override
                public T visitThirdPartyApplicationService() {
                    return localThirdPartyApplicationServiceVisitor.get();
                }

                @Override
                public T visitTransformsWorker() {
                    return localTransformsWorkerVisitor.get();
                }

                // Serves TILES2 with the handler given between TRANSFORMS_WORKER and TRAX_HELM.
                @Override
                public T visitTiles2() {
                    return localTiles2Visitor.get();
                }

                @Override
                public T visitTraxHelm() {
                    return localTraxHelmVisitor.get();
                }

                @Override
                public T visitUserCodeMavenRepositoryProxy() {
                    return localUserCodeMavenRepositoryProxyVisitor.get();
                }

                @Override
                public T visitUserCodeMavenRepositoryProxyAuthz() {
                    return localUserCodeMavenRepositoryProxyAuthzVisitor.get();
                }

                @Override
                public T visitWebhooks() {
                    return localWebhooksVisitor.get();
                }

                @Override
                public T visitWidgetRegistry() {
                    // Last known-name method. Anything else arrives at visitUnknown below.
                    return localWidgetRegistryVisitor.get();
                }

                // Applies the unknown handler to the upper-cased name. A caller's function gets
                // "ZETA" for the input "zeta"; the throwOnUnknown lambda throws
                // SafeIllegalArgumentException instead of returning.
                @Override
                public T visitUnknown(String unknownType) {
                    return localUnknownVisitor.apply(unknownType);
                }
            };
        }
    }

    /**
     * First stage, the only one that builder() exposes. Each stage interface below declares a
     * single setter whose return type is the next stage, and this is how the order is enforced at
     * compile time. The chain has 85 supplier stages, one unknown-name stage and a completed
     * stage.
     */
    public interface ActionsStageVisitorBuilder<T> {
        ApiGatewayStageVisitorBuilder<T> visitActions(@Nonnull Supplier<T> actionsVisitor);
    }

    public interface ApiGatewayStageVisitorBuilder<T> {
        ArtifactsStageVisitorBuilder<T> visitApiGateway(@Nonnull Supplier<T> apiGatewayVisitor);
    }

    public interface ArtifactsStageVisitorBuilder<T> {
        AssetServerStageVisitorBuilder<T> visitArtifacts(@Nonnull Supplier<T> artifactsVisitor);
    }

    public interface AssetServerStageVisitorBuilder<T> {
        BellasoStageVisitorBuilder<T> visitAssetServer(@Nonnull Supplier<T> assetServerVisitor);
    }

    public interface BellasoStageVisitorBuilder<T> {
        CatalogStageVisitorBuilder<T> visitBellaso(@Nonnull Supplier<T> bellasoVisitor);
    }

    public interface CatalogStageVisitorBuilder<T> {
        CiProxyStageVisitorBuilder<T> visitCatalog(@Nonnull Supplier<T> catalogVisitor);
    }

    public interface CiProxyStageVisitorBuilder<T> {
        CodeStageVisitorBuilder<T> visitCiProxy(@Nonnull Supplier<T> ciProxyVisitor);
    }

    public interface CodeStageVisitorBuilder<T> {
        CodexHubStageVisitorBuilder<T> visitCode(@Nonnull Supplier<T> codeVisitor);
    }

    public interface CodexHubStageVisitorBuilder<T> {
        CompassStageVisitorBuilder<T> visitCodexHub(@Nonnull Supplier<T> codexHubVisitor);
    }

    public interface CompassStageVisitorBuilder<T> {
        CompassBlobsterStageVisitorBuilder<T> visitCompass(@Nonnull Supplier<T> compassVisitor);
    }

    public interface CompassBlobsterStageVisitorBuilder<T> {
        CondaRepositoryProxyStageVisitorBuilder<T> visitCompassBlobster(@Nonnull Supplier<T> compassBlobsterVisitor);
    }

    public interface CondaRepositoryProxyStageVisitorBuilder<T> {
        CondaRepositoryProxyAuthzStageVisitorBuilder<T> visitCondaRepositoryProxy(@Nonnull Supplier<T> condaRepositoryProxyVisitor);
    }

    /**
     * Reached only after the plain conda-proxy handler. It leads to the PUBLIC variant's stage.
     */
    public interface CondaRepositoryProxyAuthzStageVisitorBuilder<T> {
        CondaRepositoryProxyPublicStageVisitorBuilder<T> visitCondaRepositoryProxyAuthz(@Nonnull Supplier<T> condaRepositoryProxyAuthzVisitor);
    }

    /**
     * Leads to the AUTHZ_PUBLIC stage, which in turn leads to CONDA_SERVICE.
     */
    public interface CondaRepositoryProxyPublicStageVisitorBuilder<T> {
        CondaRepositoryProxyAuthzPublicStageVisitorBuilder<T> visitCondaRepositoryProxyPublic(@Nonnull Supplier<T> condaRepositoryProxyPublicVisitor);
    }

    /**
     * Last conda-proxy stage. Its setter's return type moves the chain on to CONDA_SERVICE.
     */
    public interface CondaRepositoryProxyAuthzPublicStageVisitorBuilder<T> {
        CondaServiceStageVisitorBuilder<T> visitCondaRepositoryProxyAuthzPublic(@Nonnull Supplier<T> condaRepositoryProxyAuthzPublicVisitor);
    }

    public interface CondaServiceStageVisitorBuilder<T> {
        ContourDispatchStageVisitorBuilder<T> visitCondaService(@Nonnull Supplier<T> condaServiceVisitor);
    }

    public interface ContourDispatchStageVisitorBuilder<T> {
        ControlPanelStageVisitorBuilder<T> visitContourDispatch(@Nonnull Supplier<T> contourDispatchVisitor);
    }

    public interface ControlPanelStageVisitorBuilder<T> {
        CorditeStageVisitorBuilder<T> visitControlPanel(@Nonnull Supplier<T> controlPanelVisitor);
    }

    public interface CorditeStageVisitorBuilder<T> {
        DataHealthStageVisitorBuilder<T> visitCordite(@Nonnull Supplier<T> corditeVisitor);
    }

    public interface DataHealthStageVisitorBuilder<T> {
        EddieStageVisitorBuilder<T> visitDataHealth(@Nonnull Supplier<T> dataHealthVisitor);
    }

    public interface EddieStageVisitorBuilder<T> {
        EddieLogicExecutorStageVisitorBuilder<T> visitEddie(@Nonnull Supplier<T> eddieVisitor);
    }

    public interface EddieLogicExecutorStageVisitorBuilder<T> {
        EddiePlannerStageVisitorBuilder<T> visitEddieLogicExecutor(@Nonnull Supplier<T> eddieLogicExecutorVisitor);
    }

    public interface EddiePlannerStageVisitorBuilder<T> {
        EdgePackagerStageVisitorBuilder<T> visitEddiePlanner(@Nonnull Supplier<T> eddiePlannerVisitor);
    }

    public interface EdgePackagerStageVisitorBuilder<T> {
        EditsStageVisitorBuilder<T> visitEdgePackager(@Nonnull Supplier<T> edgePackagerVisitor);
    }

    public interface EditsStageVisitorBuilder<T> {
        EgressProxyStageVisitorBuilder<T> visitEdits(@Nonnull Supplier<T> editsVisitor);
    }

    public interface EgressProxyStageVisitorBuilder<T> {
        FlinkClusterManagerStageVisitorBuilder<T> visitEgressProxy(@Nonnull Supplier<T> egressProxyVisitor);
    }

    public interface FlinkClusterManagerStageVisitorBuilder<T> {
        FoundryContainerServiceStageVisitorBuilder<T> visitFlinkClusterManager(@Nonnull Supplier<T> flinkClusterManagerVisitor);
    }

    public interface FoundryContainerServiceStageVisitorBuilder<T> {
        FoundryDataProxyStageVisitorBuilder<T> visitFoundryContainerService(@Nonnull Supplier<T> foundryContainerServiceVisitor);
    }

    public interface FoundryDataProxyStageVisitorBuilder<T> {
        FoundryIcebergStageVisitorBuilder<T> visitFoundryDataProxy(@Nonnull Supplier<T> foundryDataProxyVisitor);
    }

    public interface FoundryIcebergStageVisitorBuilder<T> {
        FoundryIcebergApiStageVisitorBuilder<T> visitFoundryIceberg(@Nonnull Supplier<T> foundryIcebergVisitor);
    }

    public interface FoundryIcebergApiStageVisitorBuilder<T> {
        FoundryMetadataStageVisitorBuilder<T> visitFoundryIcebergApi(@Nonnull Supplier<T> foundryIcebergApiVisitor);
    }

    public interface FoundryMetadataStageVisitorBuilder<T> {
        FoundryMioStageVisitorBuilder<T> visitFoundryMetadata(@Nonnull Supplier<T> foundryMetadataVisitor);
    }

    public interface FoundryMioStageVisitorBuilder<T> {
        FoundryMlStageVisitorBuilder<T> visitFoundryMio(@Nonnull Supplier<T> foundryMioVisitor);
    }

    public interface FoundryMlStageVisitorBuilder<T> {
        FoundryMlLiveStageVisitorBuilder<T> visitFoundryMl(@Nonnull Supplier<T> foundryMlVisitor);
    }

    public interface FoundryMlLiveStageVisitorBuilder<T> {
        FoundryOqlStageVisitorBuilder<T> visitFoundryMlLive(@Nonnull Supplier<T> foundryMlLiveVisitor);
    }

    public interface FoundryOqlStageVisitorBuilder<T> {
        FoundryRecordsStageVisitorBuilder<T> visitFoundryOql(@Nonnull Supplier<T> foundryOqlVisitor);
    }

    public interface FoundryRecordsStageVisitorBuilder<T> {
        FoundryReportStageVisitorBuilder<T> visitFoundryRecords(@Nonnull Supplier<T> foundryRecordsVisitor);
    }

    public interface FoundryReportStageVisitorBuilder<T> {
        FoundrySearchStageVisitorBuilder<T> visitFoundryReport(@Nonnull Supplier<T> foundryReportVisitor);
    }

    public interface FoundrySearchStageVisitorBuilder<T> {
        FoundrySqlServerStageVisitorBuilder<T> visitFoundrySearch(@Nonnull Supplier<T> foundrySearchVisitor);
    }

    public interface FoundrySqlServerStageVisitorBuilder<T> {
        FoundryTelemetryServiceStageVisitorBuilder<T> visitFoundrySqlServer(@Nonnull Supplier<T> foundrySqlServerVisitor);
    }

    public interface FoundryTelemetryServiceStageVisitorBuilder<T> {
        FunctionExecutorStageVisitorBuilder<T> visitFoundryTelemetryService(@Nonnull Supplier<T> foundryTelemetryServiceVisitor);
    }

    public interface FunctionExecutorStageVisitorBuilder<T> {
        FunctionRegistryStageVisitorBuilder<T> visitFunctionExecutor(@Nonnull Supplier<T> functionExecutorVisitor);
    }

    public interface FunctionRegistryStageVisitorBuilder<T> {
        FusionStageVisitorBuilder<T> visitFunctionRegistry(@Nonnull Supplier<T> functionRegistryVisitor);
    }

    public interface FusionStageVisitorBuilder<T> {
        GuardianStageVisitorBuilder<T> visitFusion(@Nonnull Supplier<T> fusionVisitor);
    }

    public interface GuardianStageVisitorBuilder<T> {
        JemmaStageVisitorBuilder<T> visitGuardian(@Nonnull Supplier<T> guardianVisitor);
    }

    public interface JemmaStageVisitorBuilder<T> {
        JigsawStageVisitorBuilder<T> visitJemma(@Nonnull Supplier<T> jemmaVisitor);
    }

    public interface JigsawStageVisitorBuilder<T> {
        KafkaStageVisitorBuilder<T> visitJigsaw(@Nonnull Supplier<T> jigsawVisitor);
    }

    public interface KafkaStageVisitorBuilder<T> {
        LanguageModelServiceStageVisitorBuilder<T> visitKafka(@Nonnull Supplier<T> kafkaVisitor);
    }

    public interface LanguageModelServiceStageVisitorBuilder<T> {
        LogReceiverStageVisitorBuilder<T> visitLanguageModelService(@Nonnull Supplier<T> languageModelServiceVisitor);
    }

    public interface LogReceiverStageVisitorBuilder<T> {
        MavenRepositoryProxyStageVisitorBuilder<T> visitLogReceiver(@Nonnull Supplier<T> logReceiverVisitor);
    }

    public interface MavenRepositoryProxyStageVisitorBuilder<T> {
        MavenRepositoryProxyAuthzStageVisitorBuilder<T> visitMavenRepositoryProxy(@Nonnull Supplier<T> mavenRepositoryProxyVisitor);
    }

    /**
     * Its setter returns the MAGRITTE_COORDINATOR stage, keeping the Value order rather than the
     * alphabetical one.
     */
    public interface MavenRepositoryProxyAuthzStageVisitorBuilder<T> {
        MagritteCoordinatorStageVisitorBuilder<T> visitMavenRepositoryProxyAuthz(@Nonnull Supplier<T> mavenRepositoryProxyAuthzVisitor);
    }

    public interface MagritteCoordinatorStageVisitorBuilder<T> {
        ModelsServiceStageVisitorBuilder<T> visitMagritteCoordinator(@Nonnull Supplier<T> magritteCoordinatorVisitor);
    }

    public interface ModelsServiceStageVisitorBuilder<T> {
        MultipassStageVisitorBuilder<T> visitModelsService(@Nonnull Supplier<T> modelsServiceVisitor);
    }

    public interface MultipassStageVisitorBuilder<T> {
        NotepadStageVisitorBuilder<T> visitMultipass(@Nonnull Supplier<T> multipassVisitor);
    }

    public interface NotepadStageVisitorBuilder<T> {
        NotificationsStageVisitorBuilder<T> visitNotepad(@Nonnull Supplier<T> notepadVisitor);
    }

    public interface NotificationsStageVisitorBuilder<T> {
        ObjectSetServiceStageVisitorBuilder<T> visitNotifications(@Nonnull Supplier<T> notificationsVisitor);
    }

    public interface ObjectSetServiceStageVisitorBuilder<T> {
        ObjectsDataFunnelStageVisitorBuilder<T> visitObjectSetService(@Nonnull Supplier<T> objectSetServiceVisitor);
    }

    public interface ObjectsDataFunnelStageVisitorBuilder<T> {
        OntologyMetadataStageVisitorBuilder<T> visitObjectsDataFunnel(@Nonnull Supplier<T> objectsDataFunnelVisitor);
    }

    public interface OntologyMetadataStageVisitorBuilder<T> {
        OpusServerStageVisitorBuilder<T> visitOntologyMetadata(@Nonnull Supplier<T> ontologyMetadataVisitor);
    }

    /**
     * Leads to the ROSETTA stage; ON_PREM_PROXY comes one stage later.
     */
    public interface OpusServerStageVisitorBuilder<T> {
        RosettaStageVisitorBuilder<T> visitOpusServer(@Nonnull Supplier<T> opusServerVisitor);
    }

    /**
     * Reached from OPUS_SERVER; it leads to ON_PREM_PROXY.
     */
    public interface RosettaStageVisitorBuilder<T> {
        OnPremProxyStageVisitorBuilder<T> visitRosetta(@Nonnull Supplier<T> rosettaVisitor);
    }

    public interface OnPremProxyStageVisitorBuilder<T> {
        PruningStageVisitorBuilder<T> visitOnPremProxy(@Nonnull Supplier<T> onPremProxyVisitor);
    }

    public interface PruningStageVisitorBuilder<T> {
        RepositoryBootstrapperStageVisitorBuilder<T> visitPruning(@Nonnull Supplier<T> pruningVisitor);
    }

    public interface RepositoryBootstrapperStageVisitorBuilder<T> {
        RubixEgressConnectProxyStageVisitorBuilder<T> visitRepositoryBootstrapper(@Nonnull Supplier<T> repositoryBootstrapperVisitor);
    }

    /**
     * Sits before the RESOURCE_POLICY_MANAGER stage, as in the enum.
     */
    public interface RubixEgressConnectProxyStageVisitorBuilder<T> {
        ResourcePolicyManagerStageVisitorBuilder<T> visitRubixEgressConnectProxy(@Nonnull Supplier<T> rubixEgressConnectProxyVisitor);
    }

    public interface ResourcePolicyManagerStageVisitorBuilder<T> {
        S3ProxyStageVisitorBuilder<T> visitResourcePolicyManager(@Nonnull Supplier<T> resourcePolicyManagerVisitor);
    }

    public interface S3ProxyStageVisitorBuilder<T> {
        ShrinkwrapServiceStageVisitorBuilder<T> visitS3Proxy(@Nonnull Supplier<T> s3ProxyVisitor);
    }

    public interface ShrinkwrapServiceStageVisitorBuilder<T> {
        SparkConfigurationServiceStageVisitorBuilder<T> visitShrinkwrapService(@Nonnull Supplier<T> shrinkwrapServiceVisitor);
    }

    public interface SparkConfigurationServiceStageVisitorBuilder<T> {
        StemmaStageVisitorBuilder<T> visitSparkConfigurationService(@Nonnull Supplier<T> sparkConfigurationServiceVisitor);
    }

    public interface StemmaStageVisitorBuilder<T> {
        StemmaGitStageVisitorBuilder<T> visitStemma(@Nonnull Supplier<T> stemmaVisitor);
    }

    public interface StemmaGitStageVisitorBuilder<T> {
        StemmaPullRequestStageVisitorBuilder<T> visitStemmaGit(@Nonnull Supplier<T> stemmaGitVisitor);
    }

    public interface StemmaPullRequestStageVisitorBuilder<T> {
        StemmaWorkStateStageVisitorBuilder<T> visitStemmaPullRequest(@Nonnull Supplier<T> stemmaPullRequestVisitor);
    }

    public interface StemmaWorkStateStageVisitorBuilder<T> {
        StreamCatalogStageVisitorBuilder<T> visitStemmaWorkState(@Nonnull Supplier<T> stemmaWorkStateVisitor);
    }

    public interface StreamCatalogStageVisitorBuilder<T> {
        StreamProxyStageVisitorBuilder<T> visitStreamCatalog(@Nonnull Supplier<T> streamCatalogVisitor);
    }

    public interface StreamProxyStageVisitorBuilder<T> {
        TablesStageVisitorBuilder<T> visitStreamProxy(@Nonnull Supplier<T> streamProxyVisitor);
    }

    public interface TablesStageVisitorBuilder<T> {
        ThirdPartyApplicationServiceStageVisitorBuilder<T> visitTables(@Nonnull Supplier<T> tablesVisitor);
    }

    public interface ThirdPartyApplicationServiceStageVisitorBuilder<T> {
        TransformsWorkerStageVisitorBuilder<T> visitThirdPartyApplicationService(@Nonnull Supplier<T> thirdPartyApplicationServiceVisitor);
    }

    /**
     * Leads to TILES2, whose stage then leads to TRAX_HELM.
     */
    public interface TransformsWorkerStageVisitorBuilder<T> {
        Tiles2StageVisitorBuilder<T> visitTransformsWorker(@Nonnull Supplier<T> transformsWorkerVisitor);
    }

    /**
     * Reached only from TRANSFORMS_WORKER; it leads to TRAX_HELM.
     */
    public interface Tiles2StageVisitorBuilder<T> {
        TraxHelmStageVisitorBuilder<T> visitTiles2(@Nonnull Supplier<T> tiles2Visitor);
    }

    public interface TraxHelmStageVisitorBuilder<T> {
        UserCodeMavenRepositoryProxyStageVisitorBuilder<T> visitTraxHelm(@Nonnull Supplier<T> traxHelmVisitor);
    }

    public interface UserCodeMavenRepositoryProxyStageVisitorBuilder<T> {
        UserCodeMavenRepositoryProxyAuthzStageVisitorBuilder<T> visitUserCodeMavenRepositoryProxy(@Nonnull Supplier<T> userCodeMavenRepositoryProxyVisitor);
    }

    public interface UserCodeMavenRepositoryProxyAuthzStageVisitorBuilder<T> {
        WebhooksStageVisitorBuilder<T> visitUserCodeMavenRepositoryProxyAuthz(@Nonnull Supplier<T> userCodeMavenRepositoryProxyAuthzVisitor);
    }

    public interface WebhooksStageVisitorBuilder<T> {
        WidgetRegistryStageVisitorBuilder<T> visitWebhooks(@Nonnull Supplier<T> webhooksVisitor);
    }

    /**
     * Last supplier stage. Its setter hands over to the unknown-name stage.
     */
    public interface WidgetRegistryStageVisitorBuilder<T> {
        UnknownStageVisitorBuilder<T> visitWidgetRegistry(@Nonnull Supplier<T> widgetRegistryVisitor);
    }

    /**
     * The only stage with two exits: handle unknown names with a function, or make them throw.
     * Either way the next stage offers only build.
     */
    public interface UnknownStageVisitorBuilder<T> {
        Completed_StageVisitorBuilder<T> visitUnknown(@Nonnull java.util.function.Function< @Safe String, T> unknownVisitor);

        /**
         * This does not handle unknown values gracefully but fails if the data does not match a known type
         */
        Completed_StageVisitorBuilder<T> throwOnUnknown();
    }

    /**
     * Final stage. build may be called more than once, and each call returns a new visitor from
     * the handlers as they stand at that moment.
     */
    public interface Completed_StageVisitorBuilder<T> {
        Visitor<T> build();
    }
}
