/*
 * Holds fixed build constants for this SDK: its version, a release build type with debug off, the
 * application id, and the version code and name.
 */
package cn.net.solvono.sharetracesdk;

public final class BuildInfo {
    public static final String sdkVersion = "0.0.8";
    public static final boolean debug = false;
    public static final String buildType = "release";
    public static final String applicationId  = "cn.net.solvono.sharetracesdk";
    public static final String flavor = "";
    public static final int versionCode = 1;
    public static final String versionName = "1.0.0";
}
