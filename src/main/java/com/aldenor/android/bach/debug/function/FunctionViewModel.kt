package com.aldenor.android.bach.debug.function

import android.arch.lifecycle.ViewModel

/**
 * The debug menu's view model; the menu reads and writes DebugSettings itself, so it holds nothing.
 */
class FunctionViewModel : ViewModel()
