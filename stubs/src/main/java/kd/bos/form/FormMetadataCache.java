// Stand-in for the platform: form metadata. No designer metadata is here, so a form's caption is its form id.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

public final class FormMetadataCache {
    private FormMetadataCache() { }

    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(new LocaleString(formId));
    }
}
