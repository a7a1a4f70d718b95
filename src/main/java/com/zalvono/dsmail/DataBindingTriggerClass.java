/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalvono.dsmail;

public class DataBindingTriggerClass {
}
