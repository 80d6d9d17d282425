/*
 * Empty event class with no fields; only its type identifies it.
 */
package com.aldenor.android.bach.common.event

class PlaceholderEventE
