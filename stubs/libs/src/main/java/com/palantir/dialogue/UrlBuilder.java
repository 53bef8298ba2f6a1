// Stand-in for the dialogue library (com.palantir.dialogue): builds a request URL from a base, path segments and query parameters.
package com.palantir.dialogue;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class UrlBuilder {
    private static final String HEX = "0123456789ABCDEF";

    private final StringBuilder path;
    private final List<String> query = new ArrayList<>();

    private UrlBuilder(String base) {
        this.path = new StringBuilder(base.endsWith("/") ? base.substring(0, base.length() - 1) : base);
    }

    /** A builder on the given base URL, e.g. https://host/service/api; later segments are appended. */
    public static UrlBuilder withBase(String base) {
        URI.create(base);
        return new UrlBuilder(base);
    }

    /** Appends one path segment, percent-encoded (a "/" inside it is encoded too). */
    public UrlBuilder pathSegment(String segment) {
        path.append('/').append(encode(segment, true));
        return this;
    }

    /** Adds a query parameter, percent-encoded. */
    public UrlBuilder queryParam(String name, String value) {
        query.add(encode(name, false) + "=" + encode(value, false));
        return this;
    }

    public URI build() {
        return URI.create(query.isEmpty() ? path.toString() : path + "?" + String.join("&", query));
    }

    private static String encode(String text, boolean pathSegment) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xFF);
            boolean unreserved = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '.' || c == '_' || c == '~';
            boolean segmentSafe = pathSegment && "!$&'()*+,;=:@".indexOf(c) >= 0;
            if (unreserved || segmentSafe) {
                out.append(c);
            } else {
                out.append('%').append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
            }
        }
        return out.toString();
    }
}
