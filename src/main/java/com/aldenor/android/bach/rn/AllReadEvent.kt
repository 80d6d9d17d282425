package com.aldenor.android.bach.rn

/**
 * 所有消息已读
 */
class AllReadEvent
