/*
 * Event carrying a single QUALITY value and nothing else.
 */
package com.aldenor.android.bach.common.event

import com.aldenor.android.bach.common.info.QUALITY

class QualityEvent(val quality: QUALITY)
