// Replacement of the serveadmin mod: server settings, read from the JVM's system properties.
package com.example.serveadmin;

public final class AdminSettings {
    private AdminSettings() {}
    /** The setting's value, or the default when it is unset. */
    public static boolean flag(String key, boolean fallback) { String value = System.getProperty(key); return value == null ? fallback : Boolean.parseBoolean(value); }
}
