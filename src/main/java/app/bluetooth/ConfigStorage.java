package app.bluetooth;

public enum ConfigStorage {
    INSTANCE;

    /** Prefix path. */
    private String prefix = "";

    public static ConfigStorage getInstance() {
        return INSTANCE;
    }

    /**
     * sets the prefix.
     *
     * @param value name and path
     */
    public final void setPrefix(final String value) {
        // Null or empty gives "" (no prefix); otherwise one '/' is appended, e.g. "bundle" becomes
        // "bundle/".
        this.prefix = ((value == null) || (value.length() == 0)) ? "" : value + '/';
        SdkLogger.LOG.beginEntry("ConfigStorage").appendMarker(10378).appendString(value).appendMarker(10379).flush();
    }
}
