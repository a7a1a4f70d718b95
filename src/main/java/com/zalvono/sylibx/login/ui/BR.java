/*
 * Integer ids for the bindable variables, used by setVariable dispatch and by the mapper's
 * id-to-name table.
 */
package com.zalvono.sylibx.login.ui;

/**
 * DataBinding attr id.
 */
public class BR {
    public static final int _all = 0;
    public static final int locationTitle = 1;
    public static final int recommendViewModel = 2;
    public static final int viewModel = 3;
}
