package kd.wtc.wtte.common.enums.attsettle;

import kd.bos.dataentity.resource.ResManager;

/**
 * The localisable text of an enum value, loaded when asked for.
 */
public final class EnumText {

    private final String text;
    private final String resourceId;

    EnumText(String text, String resourceId) {
        this.text = text;
        this.resourceId = resourceId;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resourceId, "wtc-wtte-common");
    }
}
