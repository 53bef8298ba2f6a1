/*
 * Abstract value for a schema tied to a branch, transaction and version, with an optional
 * attribution. The Immutables implementation ImmutableVersionedFoundrySchema holds the values and
 * is the type Jackson reads and writes; of() and builder() are the ways to create instances.
 */
package com.palantir.foundry.schemas.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.foundry.metadata.api.Attribution;
import com.palantir.foundry.schemas.api.types.FoundrySchema;
import com.palantir.logsafe.Unsafe;
import com.palantir.ri.ResourceIdentifier;

import java.util.Optional;

import org.immutables.value.Value;

/**
 * lazyhash computes the hash on first use and caches it. Package visibility keeps the
 * implementation class package-private, and jdkOnly limits it to JDK types.
 */
@Unsafe
@JsonSerialize(
        as = ImmutableVersionedFoundrySchema.class)
@JsonDeserialize(
        as = ImmutableVersionedFoundrySchema.class)
@JsonIgnoreProperties(
        ignoreUnknown = true)
@Value.Immutable(lazyhash = true)
@Value.Style(visibility = Value.Style.ImplementationVisibility.PACKAGE, jdkOnly = true)
public abstract class VersionedFoundrySchema {
    public abstract String getBranchId();

    public abstract ResourceIdentifier getTransactionRid();

    public abstract String getVersionId();

    public abstract FoundrySchema getSchema();

    /**
     * Empty when no attribution was supplied.
     */
    public abstract Optional<Attribution> getAttribution();

    /**
     * Always sets an attribution; to build one without it, use builder() and skip attribution.
     */
    public static VersionedFoundrySchema of(
            String branchId,
            ResourceIdentifier transactionRid,
            String versionId,
            FoundrySchema schema,
            Attribution attribution) {
        return ImmutableVersionedFoundrySchema.builder()
                .branchId(branchId)
                .transactionRid(transactionRid)
                .versionId(versionId)
                .schema(schema)
                .attribution(attribution)
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Public subclass that lets code outside this package use the package-private implementation's
     * builder.
     */
    public static final class Builder extends ImmutableVersionedFoundrySchema.Builder {}
}
