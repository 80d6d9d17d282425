package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

/** Stand-in for the StickyHeaders library (not served): the adapter's items, headers among them. */
public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
