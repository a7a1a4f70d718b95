/*
 * Integer ids for data-binding property names, numbered 0 to 3.
 */
package com.zalvono.dsmail;

public class BR {
  public static final int _all = 0;

  public static final int locationTitle = 1;

  public static final int recommendViewModel = 2;

  public static final int viewModel = 3;
}
