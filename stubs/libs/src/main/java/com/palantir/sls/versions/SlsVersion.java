// Stand-in for sls-versions (com.palantir.sls.versions): a product version such as 1.2.3 or 1.2.3-rc1.
package com.palantir.sls.versions;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SlsVersion {
    // major.minor.patch, then any suffix of letters, digits, '.' and '-' (rc, snapshot, git describe).
    private static final Pattern FORMAT = Pattern.compile("^([0-9]+)\\.([0-9]+)\\.([0-9]+)([-.][0-9A-Za-z.-]+)?$");

    private final String value;
    private final int major;
    private final int minor;
    private final int patch;

    private SlsVersion(String value, int major, int minor, int patch) {
        this.value = value;
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /** Parses the version; text not starting with major.minor.patch is refused. */
    public static SlsVersion valueOf(String value) {
        Matcher matcher = FORMAT.matcher(Objects.requireNonNull(value, "value"));
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not a version: " + value);
        }
        return new SlsVersion(value, Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                Integer.parseInt(matcher.group(3)));
    }

    /** The text the version was parsed from. */
    public String getValue() {
        return value;
    }

    public int getMajorVersionNumber() {
        return major;
    }

    public int getMinorVersionNumber() {
        return minor;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SlsVersion && value.equals(((SlsVersion) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
