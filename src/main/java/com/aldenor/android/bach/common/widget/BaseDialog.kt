package com.aldenor.android.bach.common.widget

import android.app.Dialog
import android.content.Context

/**
 * Base of the app's plain (not bottom-anchored) dialogs: a Dialog in the given style.
 */
open class BaseDialog(context: Context, style: Int) : Dialog(context, style)
