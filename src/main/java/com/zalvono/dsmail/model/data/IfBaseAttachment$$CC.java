package com.zalvono.dsmail.model.data;

import android.os.Bundle;

public abstract class IfBaseAttachment$$CC {
    public static IfBaseAttachment fromBundle$$STATIC$$(Bundle bundle) {
        // Returns null when the key is absent. A value of another type fails the cast.
        return (IfBaseAttachment) bundle.getSerializable("data");
    }
}
