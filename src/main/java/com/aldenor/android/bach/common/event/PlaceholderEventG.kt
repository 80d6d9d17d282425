/*
 * Empty event class with no members; receivers can distinguish it only by type.
 */
package com.aldenor.android.bach.common.event

class PlaceholderEventG
