package com.palantir.foundry.sql.driver.auth.oauth;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens the sign-in page for the OAuth flow.
 */
@FunctionalInterface
public interface Browser {

    void browse(URI uri) throws IOException;

    /** The user's default browser, through the desktop. */
    static Browser desktop() {
        return uri -> {
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                throw new IOException("No browser can be opened on this system");
            }
            Desktop.getDesktop().browse(uri);
        };
    }
}
