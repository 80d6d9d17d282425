/*
 * Sign-up identify log event storing region, verification_code_num and stay_time exactly as passed
 * to the constructor.
 */
package com.aldenor.android.bach.user.log

import com.aldenor.android.bach.common.datalog.datalogevents.BaseDataLogEvent

class SignUpIdentifyEvent(
    val region: String,
    val verification_code_num: Int,
    val stay_time: Long
) : BaseDataLogEvent() {
    override val event_name: String = "sign_up_identify"
}
