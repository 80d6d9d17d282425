package com.aldenor.android.bach.common.share

/**
 * The player copies its lyrics link with ClipboardSharer(fragment).share(link): that is the clipboard handler.
 */
typealias ClipboardSharer = ClipboardShareHandler
