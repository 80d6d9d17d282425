/*
 * Returns its string argument unchanged, as a (String) -> String function object.
 */
package com.aldenor.android.bach.common.repository

private object StringIdentityMapperTwo : (String) -> String {
    override fun invoke(p1: String) = p1
}
