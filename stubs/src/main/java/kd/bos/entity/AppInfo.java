// Stand-in for the platform: an app's metadata.
package kd.bos.entity;

/** An app. */
public class AppInfo {
    private final String id;

    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
