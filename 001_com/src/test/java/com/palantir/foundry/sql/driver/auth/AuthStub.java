package com.palantir.foundry.sql.driver.auth;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import local.foundrysql.stubserver.Keys;
import local.foundrysql.stubserver.StubServer;

/** One stand-in server for the auth tests, with its certificate as PEM and two OAuth clients. */
public final class AuthStub {
    public static final String CLIENT_ID = "cc-client";
    public static final String CLIENT_SECRET = "cc-secret";
    public static final String PUBLIC_CLIENT_ID = "app-client";

    public static final StubServer SERVER;
    public static final Path PEM;

    static {
        try {
            char[] password = "changeit".toCharArray();
            Path dir = Files.createTempDirectory("auth-stub");
            Path keystore = Keys.ensureKeystore(dir.resolve("stub.p12"), password);
            PEM = Keys.exportPem(keystore, password, dir.resolve("stub.pem"));
            SERVER = StubServer.start(0, keystore, password, null)
                    .addClient(CLIENT_ID, CLIENT_SECRET)
                    .addClient(PUBLIC_CLIENT_ID, "");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The driver URL of the stand-in, trusting its certificate, with more settings appended. */
    public static String url(String settings) {
        return "jdbc:foundrysql://127.0.0.1:" + SERVER.port() + "/?trustStorePath=" + PEM + settings;
    }

    private AuthStub() {}
}
