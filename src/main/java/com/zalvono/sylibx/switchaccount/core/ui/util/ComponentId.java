/*
 * Lists the login form's required views, pairing each readable name with its layout id, and checks
 * that a layout contains them. checkUiComponents starts from every constant, drops any exempted
 * ones and looks up each remaining id under the given view. It then throws one RuntimeException
 * naming all the missing views at once.
 */
package com.zalvono.sylibx.switchaccount.core.ui.util;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalvono.sylib.switchaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum ComponentId {
    ADDRESS("login_field_address", R.id.login_field_address),
    ACCOUNT("login_field_account", R.id.login_field_account),
    PASSWORD("login_field_password", R.id.login_field_password),
    HTTPS("login_field_https_checkbox", R.id.login_field_https_checkbox),
    SWITCH("login_field_switch_account", R.id.login_field_switch_account),
    SETTING("login_setting", R.id.login_setting),
    LOGIN("btn_login", R.id.btn_login);

    @NonNull public final String name;
    public final int resId;
    ComponentId(@NonNull String name, int resId){
        this.name = name;
        this.resId = resId;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View view) {
        // The cast is unchecked, so a wrong target type surfaces as a ClassCastException at the
        // caller's assignment, not here.
        return (T) view.findViewById(resId);
    }

    public static void checkUiComponents(View view, ComponentId... exceptComponents) {
        final List<ComponentId> recommendedComponents = new ArrayList<>(Arrays.asList(ComponentId.values()));

        // Null or empty exemptions leave all seven ids required; for example, exempting SETTING
        // and SWITCH leaves five to check.
        if(exceptComponents != null && exceptComponents.length > 0) {
            final List<ComponentId> exceptComponentList = new ArrayList<>(Arrays.asList(exceptComponents));
            recommendedComponents.removeAll(exceptComponentList);
        }
        final List<String> missingComponents = new ArrayList<>();
        for(ComponentId item : recommendedComponents) {
            if(item.findView(view) == null) {
                missingComponents.add(item.name);
            }
        }
        if(missingComponents.size() > 0) {
            throw new RuntimeException("Missing components : [ " + TextUtils.join(" , ", missingComponents) + " ]" + ", please check your layout xml.");
        }
    }
}
