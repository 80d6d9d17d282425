package com.aldenor.android.bach.common.datalog.paramenum

/**
 * Constants are lowercase, so name() gives the string form directly.
 */
enum class RequestResultEnum {
    success,no_requst_result,no_enough_result,no_network;
}
