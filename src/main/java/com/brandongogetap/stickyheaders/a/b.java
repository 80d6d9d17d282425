/*
 * Declares an interface whose only method returns a list of unspecified element type.
 */
package com.brandongogetap.stickyheaders.a;

import java.util.List;

public interface b {
  List<?> b();
}
