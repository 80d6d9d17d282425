/*
 * Shows users in a RecyclerView with a single row layout. setUsers replaces the list and addUsers
 * appends to it, and both rebind everything. bindUser stores each User in its row's tag. The
 * holder's click reads that User back and reports it, with its list index, to the listener set by
 * setListener.
 */
package com.aldenor.android.bach.mymusic.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.db.User
import com.aldenor.android.bach.mymusic.adapter2.UserViewHolder
import com.aldenor.android.bach.search.list.ArtistListPage

class UserListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val users = ArrayList<com.aldenor.android.bach.common.db.User>()
    private var listener: ArtistListPage.ArtistPageListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createUserHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from createUserHolder, so this cast matches what onCreateViewHolder
        // returns.
        bindUser(holder as UserHolder, position)
    }

    fun setListener(listener: ArtistListPage.ArtistPageListener) {
        this.listener = listener
    }

    fun setUsers(users: List<com.aldenor.android.bach.common.db.User>) {
        this.users.clear()
        this.users.addAll(users)
        notifyDataSetChanged()
    }

    fun addUsers(data: List<com.aldenor.android.bach.common.db.User>) {
        this.users.addAll(data)
        // Although only items were appended, the whole list is rebound.
        notifyDataSetChanged()
    }

    fun createUserHolder(parent: ViewGroup, viewType: Int): UserHolder {
        val view = inflater.inflate(R.layout.page_list_item_user, parent, false)
        return UserHolder(view)
    }

    fun bindUser(holder: UserHolder, position: Int) {
        val user = users[position]
        // The tag carries the User itself rather than the position, and the click handler reads it
        // back.
        holder.itemView.tag = user
        holder.bind(user)
    }

    inner class UserHolder(view: View) : UserViewHolder(view) {
        override fun onClick(v: View?) {
            if (v != null) {
                val user = v.tag as User
                // indexOf returns the first equal user, so with duplicates the earlier index is
                // reported, and it gives -1 if the user is no longer in the list.
                listener?.onUserClick(user, users.indexOf(user))
            }
        }
    }

}
