/*
 * A marker type with no members that bounds what contact search filtering accepts.
 */
package com.zalvono.dsmail.util

interface Matchable
