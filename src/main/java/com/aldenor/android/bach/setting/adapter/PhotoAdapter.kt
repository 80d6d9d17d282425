/*
 * Shows a list of picked images, each with a delete button, and reports taps to an optional
 * listener by row position. setPhotos replaces the backing list and redraws every row.
 * onBindViewHolder writes the row position into the tags of the row, the photo and the delete
 * view. The holder's shared click handler reads that tag back and calls the matching listener
 * method with it.
 */
package com.aldenor.android.bach.setting.adapter

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.aldenor.android.bach.R
import com.lzy.imagepicker.bean.ImageItem

/**
 * Photo pick adapter
 * @property listener OnPhotoActionListener?
 */
class PhotoAdapter(context: Context, val listener: OnPhotoActionListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Backing list that getItemCount and onBindViewHolder index into; change it through setPhotos
     * so the RecyclerView is notified.
     */
    val photos: ArrayList<ImageItem> = ArrayList()

    interface OnPhotoActionListener {
        /**
         * Called when photo view clicked
         * @param position Int
         */
        fun onPhotoClick(position: Int)

        /**
         * Called when delete button clicked
         * @param position Int
         */
        fun onDeleteClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PhotoViewHolder(inflater.inflate(R.layout.feed_photo_item, parent, false))
    }

    override fun getItemCount(): Int = photos.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PhotoAdapter.PhotoViewHolder -> {
                val photo = photos[position]
                holder.photoView.setImageURI(Uri.fromFile(photo.path))

                // All three views carry the same position, so whichever one is clicked reports its
                // own row.
                holder.itemView.tag = position
                holder.photoView.tag = position
                holder.deleteView.tag = position
            }
        }
    }

    /**
     * Refills the existing list in place rather than swapping the reference, then rebinds every
     * row; an empty list leaves no rows.
     */
    fun setPhotos(items: List<ImageItem>) {
        this.photos.clear()
        this.photos.addAll(items)
        notifyDataSetChanged()
    }

    inner class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val photoView: ImageView = view.findViewById<ImageView>(R.id.ivPhoto)
        val deleteView: ImageView = view.findViewById<ImageView>(R.id.ivDelete)

        init {
            photoView.setOnClickListener(this)
            deleteView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // The position is the one written at bind time, not looked up from the holder at click
            // time.
            val position = v.tag as Int
            // The clicked view is matched by equality against this holder's two views; any other
            // view falls through and nothing is reported.
            when (v) {
                photoView -> {
                    listener?.onPhotoClick(position)
                }
                deleteView -> {
                    listener?.onDeleteClick(position)
                }
            }
        }
    }
}
