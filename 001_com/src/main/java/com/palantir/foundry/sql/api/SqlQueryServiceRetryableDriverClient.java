/*
 * Declares a blocking client whose getResults returns the raw, open Response for a query,
 * optionally passing a stream token; the named factory supplies the implementation.
 */
package com.palantir.foundry.sql.api;

import java.util.Optional;

import com.google.errorprone.annotations.MustBeClosed;
import com.palantir.dialogue.DialogueService;
import com.palantir.dialogue.Response;
import com.palantir.tokens.auth.AuthHeader;

@DialogueService(SqlQueryServiceRetryableDriverClientDialogueServiceFactory.class)
public interface SqlQueryServiceRetryableDriverClient {

    @MustBeClosed
    Response getResults(
        AuthHeader authHeader,
        QueryId queryId,
        Optional<String> streamToken);
}
