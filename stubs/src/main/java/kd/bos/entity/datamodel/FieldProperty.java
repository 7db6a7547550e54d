// Stand-in for the platform: a field's metadata.
package kd.bos.entity.datamodel;

public class FieldProperty {
    private final String name;
    private final String displayName;

    public FieldProperty(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() { return name; }
    public String getDisplayName() { return displayName; }
}
