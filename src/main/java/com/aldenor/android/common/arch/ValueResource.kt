/*
 * Single-value Resource with a loaded flag and a string cursor starting at "0".
 */
package com.aldenor.android.common.arch

class ValueResource<Result>(data: Result? = null) : Resource<Result>(data) {

    var loaded = false
    var cursor = "0"

}
