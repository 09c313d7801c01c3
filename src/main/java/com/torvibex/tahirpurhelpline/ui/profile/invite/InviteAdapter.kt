/*
 * Shows a list of team invites, each row with the sender's picture, a bold-formatted message and a
 * relative time, plus a join button. Pressing join runs a chain of Firestore calls: read the
 * helpline from the sender's myhelplines, copy it into the receiver's myhelplines, set the copy's
 * type to "collaborated", add an entry to the sender's myhistory, then delete the invite from the
 * receiver's myinvites. Each call starts only inside the previous call's success callback, so a
 * failure stops the chain at that step. The invite list is fixed when the adapter is built.
 */
package com.torvibex.tahirpurhelpline.ui.profile.invite

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.model.History
import com.torvibex.tahirpurhelpline.model.Helpline
import com.torvibex.tahirpurhelpline.model.InviteTeam
import com.torvibex.tahirpurhelpline.utils.TimeAgo
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.Picasso
import java.util.Date

class InviteAdapter(val context: Context, private val invites: List<InviteTeam>) :
    RecyclerView.Adapter<InviteAdapter.InviteViewHolder>() {

    /**
     * One Firestore handle shared by the join actions of every row.
     */
    val db: FirebaseFirestore = FirebaseFirestore.getInstance()

    /**
     * The views are nullable because findViewById returns null for an id missing from the layout;
     * onBindViewHolder unwraps each with !!, so a missing view throws there.
     */
    class InviteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView? = view.findViewById<ImageView>(R.id.senderImage)
        val content: TextView? = view.findViewById<TextView>(R.id.content)
        val button: Button? = view.findViewById<Button>(R.id.join_button)
        val date: TextView? = view.findViewById<TextView>(R.id.when_invite)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.single_invite_layout, parent, false)
        return InviteViewHolder(view)
    }

    override fun onBindViewHolder(holder: InviteViewHolder, position: Int) {
        val invite = invites[position]
        // senderImage must be non-null; the placeholder colour shows until the image loads.
        Picasso.get().load(invite.senderImage!!).placeholder(R.color.doc_blue_light)
            .into(holder.imageView!!)

        // For senderName "A" and helplineName "B" this gives "<b>A</b> wants to invite you in
        // <b>B</b> helpline", which fromHtml renders with both names in bold.
        val content = "<b>" + invite.senderName + "</b> wants to invite you in <b>" + invite.helplineName + "</b> helpline"

        holder.content!!.text = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY)

        // date must be non-null; its epoch milliseconds are what TimeAgo receives.
        var timeAgo = TimeAgo.getTimeAgo(invite.date!!.time)
        holder.date!!.text = timeAgo

        // The listener is replaced on every bind, so a recycled row acts on the invite it
        // currently shows.
        holder.button!!.setOnClickListener {
            //Approval to join team
            addHelplineToYourProfile(invite)
        }

    }

    /**
     * The sender's own copy of the helpline is the source, looked up by helplineId under senderId.
     */
    private fun addHelplineToYourProfile(invite: InviteTeam) {
        db.collection("users").document(invite.senderId.toString()).collection("myhelplines")
            .document(invite.helplineId.toString())
            .get()
            .addOnSuccessListener { docSnapshot ->
                var helpline: Helpline? = null
                // If the sender has no such document, helpline stays null and the chain ends
                // silently.
                if (docSnapshot.exists()) {
                    helpline = docSnapshot.toObject(Helpline::class.java)!!
                    // The snapshot id is stored in documentId before copying, so the receiver's
                    // copy carries it too.
                    helpline.documentId = docSnapshot.id

                }

                if (helpline != null) {


                    // set overwrites any document the receiver already has under the same
                    // helplineId.
                    db.collection("users").document(invite.receiverId.toString())
                        .collection("myhelplines")
                        .document(invite.helplineId.toString())
                        .set(helpline)
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                // Runs only after the copy is written, replacing whatever type
                                // value came from the sender's document.
                                db.collection("users").document(invite.receiverId.toString())
                                    .collection("myhelplines")
                                    .document(invite.helplineId.toString())
                                    .update("type", "collaborated")
                                    .addOnCompleteListener {
                                        if (it.isSuccessful) {
                                            // Record the acceptance in the sender's history, then remove the invite
                                            val preferences =
                                                PreferenceManager.getDefaultSharedPreferences(
                                                    context
                                                )
                                            // Falls back to an empty string, which yields
                                            // "<b></b>" as the name part of the history text.
                                            val userName =
                                                preferences.getString("save_user_name", "")

                                            val history = History()
                                            val name = "<b>$userName</b>"
                                            val desc =
                                                " accepted your invite to collaborate <b>${invite.helplineName}</b>"

                                            history.name = name + desc
                                            history.userImage =
                                                preferences.getString("save_profile_image", "0")
                                            // The history entry is timestamped on the device at
                                            // acceptance time.
                                            history.historycreate = Date()

                                            db.collection("users")
                                                .document(invite.senderId.toString())
                                                .collection("myhistory")
                                                .add(history)
                                                .addOnSuccessListener {
                                                    // The invite is deleted only after the history entry
                                                    // has been added.
                                                    db.collection("users")
                                                        .document(invite.receiverId.toString())
                                                        .collection("myinvites")
                                                        .document(invite.docId.toString())
                                                        .delete()
                                                }
                                        }
                                    }
                            } else {
                                // Only a failed set shows this toast; failures of the update,
                                // history or delete steps show nothing.
                                Toast.makeText(context, "Failed to add helpline", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }

                }
            }
    }

    override fun getItemCount(): Int {
        // One row per invite.
        return invites.size
    }
}
