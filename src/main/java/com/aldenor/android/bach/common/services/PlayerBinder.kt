/*
 * Gives clients that bind to the player service direct access to its PlayerService instance.
 */
package com.aldenor.android.bach.common.services

import android.os.Binder

class PlayerBinder(pService: PlayerService) : Binder() {
    val service = pService
}
