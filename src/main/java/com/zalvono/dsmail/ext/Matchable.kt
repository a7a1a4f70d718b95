/*
 * Empty marker interface that MatchSource extends.
 */
package com.zalvono.dsmail.ext

interface Matchable
