package com.aldenor.android.bach.app.event

import com.aldenor.android.common.router.Page

/**
 * Asks the page named here to refresh (the feed page scrolls to its top and reloads).
 */
class PageRefreshEvent(val page: Page)
