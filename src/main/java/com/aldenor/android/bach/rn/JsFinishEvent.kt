/*
 * Event with no data, posted when JS reports it has finished.
 */
package com.aldenor.android.bach.rn

class JsFinishEvent
