package com.brandongogetap.stickyheaders.exposed;

/** Stand-in for the StickyHeaders library (com.brandongogetap:stickyheaders, not served): marks an item that is a header. */
public interface StickyHeader {
}
