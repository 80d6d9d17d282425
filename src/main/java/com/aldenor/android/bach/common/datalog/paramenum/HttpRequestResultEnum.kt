package com.aldenor.android.bach.common.datalog.paramenum

/**
 * Outcome of a request as logged; the constant name is the logged value.
 */
enum class HttpRequestResultEnum {
    success, server_exception, no_network, login
}
