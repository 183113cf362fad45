package com.qualara.charteditor.util;

/**
 * STAND-IN for the host program's licence service, which answers whether an optional feature of
 * the chart editor is licensed. The host is not part of this project; this stand-in always
 * refuses, so licensed features (the repository buttons) stay hidden.
 */
public final class HostLicense {

    private HostLicense() {
    }

    /** Is the feature licensed? Always no. */
    public static boolean isLicensed(final String feature) {
        return false;
    }
}
