/*
 * Data-log event named download_success that carries a group id, empty until a caller sets it.
 */
package com.aldenor.android.bach.device.event

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class DownloadSuccessEvent : BaseDataLogEvent() {
  override val event_name: String = "download_success"
  var group_id: String = ""
}
