/*
 * Abstract row holder that shows a user's avatar and nickname. The whole row is the click target,
 * and bind stores the User in the item view's tag so that a subclass's onClick can read the bound
 * user back from the clicked view.
 */
package com.aldenor.android.bach.mymusic.adapter2

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.common.info.UrlInfo
import com.aldenor.android.common.image.AsyncImageView

abstract class UserViewHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {

    private val cover: AsyncImageView = view.findViewById(R.id.ivImage)
    private val titleView: TextView = view.findViewById(R.id.tvTitle)
    private val countView: TextView = view.findViewById(R.id.tvCount)

    init {
        itemView.setOnClickListener(this)
    }

    fun bind(user: User) {
        itemView.tag = user
        cover.setUrl(user.avatarUrl.getImgUrl())
        titleView.text = user.nickname
    }
}
