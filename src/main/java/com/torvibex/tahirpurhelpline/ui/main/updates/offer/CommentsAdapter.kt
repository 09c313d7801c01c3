/*
 * Binds a list of Comment objects to rows of single_comment_layout, each showing an avatar, the
 * comment text, the author's name and a relative time from TimeAgo. The adapter keeps the list it
 * was given and reads it by position, and the item count is the list's size.
 */
package com.torvibex.tahirpurhelpline.ui.main.updates.offer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.model.Comment
import com.torvibex.tahirpurhelpline.utils.TimeAgo
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class CommentsAdapter (private val comments: List<Comment>) :
    RecyclerView.Adapter<CommentsAdapter.CommentsViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentsViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.single_comment_layout, parent, false)
        return CommentsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CommentsViewHolder, position: Int) {
        val currentItem = comments[position]
        // takeIf turns an empty image string into null; Picasso makes no request for a null path
        // and shows the light color placeholder instead.
        Picasso.get()
            .load(currentItem.image?.takeIf { it.isNotEmpty() })
            .placeholder(R.color.light)
            .into(holder.imageView)
        // These two views are nullable, so a layout without those ids skips them rather than
        // failing.
        holder.content?.text = currentItem.comment
        holder.name?.text = currentItem.name
        // The comment's date time value goes through TimeAgo.getTimeAgo, and the returned text is
        // shown as is.
        val timeAgo = TimeAgo.getTimeAgo(currentItem.date.time)
        holder.timeAgo.text = timeAgo
    }

    override fun getItemCount() = comments.size

    /**
     * Looks each view up once per inflated row, so rebinding a recycled row only sets values.
     */
    class CommentsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: CircleImageView = itemView.findViewById(R.id.userImage)
        val content: TextView? = itemView.findViewById(R.id.comment)
        val name: TextView? = itemView.findViewById(R.id.userName)
        val timeAgo: TextView = itemView.findViewById(R.id.whenComment)
    }
}
