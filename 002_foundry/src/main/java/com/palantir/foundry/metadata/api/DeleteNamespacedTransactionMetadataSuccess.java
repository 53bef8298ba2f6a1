/*
 * Represents an empty success result as one shared instance: the constructor is private, of()
 * always returns INSTANCE, and the parameterless PROPERTIES creator lets Jackson map any JSON
 * object onto it, ignoring unknown keys.
 */
package com.palantir.foundry.metadata.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.logsafe.Safe;

@JsonSerialize
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings({"deprecation"})
@Safe
public final class DeleteNamespacedTransactionMetadataSuccess {
    private DeleteNamespacedTransactionMetadataSuccess() {}

    @Override
    @Safe
    public String toString() {
        return "DeleteNamespacedTransactionMetadataSuccess{}";
    }

    // The only instance, so any two results of of() are identical.
    private static final DeleteNamespacedTransactionMetadataSuccess INSTANCE =
            new DeleteNamespacedTransactionMetadataSuccess();

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public static DeleteNamespacedTransactionMetadataSuccess of() {
        return INSTANCE;
    }
}
