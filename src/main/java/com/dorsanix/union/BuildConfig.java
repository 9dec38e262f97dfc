package com.dorsanix.union;

/**
 * Build settings of the union module (Gradle generated this class; this build keeps it as source).
 */
public final class BuildConfig {
    /** true: the online hosts; false: the test- hosts of UrlHelper. */
    public static final boolean ENVIRONMENT = false;
}
