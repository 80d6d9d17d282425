package com.aldenor.android.bach.common.datalog.datalogevents.download

/**
 * Outcome of a local music sync; the constant name is the logged value.
 */
enum class SyncStatusEnum {
    no_local_tracks_found, success
}
