/*
 * Maps each kind of search action to the string code held in its value.
 */
package com.aldenor.android.bach.search.model

/**
 *
 *   * inputs：用户输入
 *   * correlate：联想推荐
 *   * trends：热门搜索
 *   * history：搜索历史
 *
 */
enum class ActionType(val value: String) {
    Type("inputs"),
    Suggestion("correlate"),
    Hot("trends"),
    History("history")
}
