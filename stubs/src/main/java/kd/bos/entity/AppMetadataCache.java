// Stand-in for the platform: app metadata.
package kd.bos.entity;

/** App info by app number; the stand-in's app id is the number. */
public class AppMetadataCache {
    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }
}
