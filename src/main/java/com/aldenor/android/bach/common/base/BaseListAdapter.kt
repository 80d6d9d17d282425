/*
 * Empty abstract BaseAdapter subclass for list adapters to extend. It adds no members.
 */
package com.aldenor.android.bach.common.base

import android.widget.BaseAdapter

abstract class BaseListAdapter : BaseAdapter()
