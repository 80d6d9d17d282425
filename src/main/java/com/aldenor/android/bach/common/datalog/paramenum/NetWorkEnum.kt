package com.aldenor.android.bach.common.datalog.paramenum

/**
 * Network type of an event: Wi-Fi or any other; the constant name is the logged value.
 */
enum class NetWorkEnum {
    wifi, others
}
