// Stand-in for the remote services of the driver: makes its TLS keystore and certificate with the JDK's keytool.
package local.foundrysql.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Runs the JDK's keytool (from java.home) the way README and the StubServer comment show. */
public final class Keys {
    public static final String ALIAS = "stub";

    private Keys() {}

    /**
     * Makes a PKCS12 keystore with a self-signed RSA key for 127.0.0.1 and localhost, if the file does not exist.
     * Same as: {@code keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost
     * -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore <path> -storepass <pw> -keypass <pw>}.
     */
    public static Path ensureKeystore(Path keystore, char[] password) throws IOException {
        if (Files.exists(keystore)) {
            return keystore;
        }
        if (keystore.toAbsolutePath().getParent() != null) {
            Files.createDirectories(keystore.toAbsolutePath().getParent());
        }
        String pw = new String(password);
        keytool(List.of("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keystore.toString(), "-storepass", pw, "-keypass", pw));
        return keystore;
    }

    /**
     * Writes the certificate as PEM (for the driver's trustStorePath). Same as: {@code keytool -exportcert -rfc
     * -alias stub -keystore <path> -storepass <pw> -file <pem>}.
     */
    public static Path exportPem(Path keystore, char[] password, Path pem) throws IOException {
        Files.deleteIfExists(pem);
        keytool(List.of("-exportcert", "-rfc", "-alias", ALIAS, "-keystore", keystore.toString(),
                "-storepass", new String(password), "-file", pem.toString()));
        return pem;
    }

    private static void keytool(List<String> args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(args);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool " + args.get(0) + " failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while running keytool", e);
        }
    }
}
