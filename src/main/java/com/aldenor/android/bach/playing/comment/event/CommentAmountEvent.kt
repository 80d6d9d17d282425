package com.aldenor.android.bach.playing.comment.event

/** The comment count of track [id] changed to [count] (posted by the comments page, heard by the player). */
class CommentAmountEvent(val id: String, val count: Int)
