package com.aldenor.android.bach.app.event

import com.aldenor.android.common.router.Page

/**
 * Posted when the vibe tab is shown (isPause false) so the page's feed plays or hides its video.
 */
class VibeVideoEvent(val page: Page, val isPause: Boolean)
