/*
 * Shows the signed-in user's pending invites and past history, read from two Firestore
 * subcollections under the user's document and listed newest first. onCreate sets up one
 * RecyclerView per list and starts both queries. Swipe-to-refresh starts them again. Each fetch
 * empties its own list, runs its query, turns every returned document into a model object tagged
 * with its document id, and then binds a new adapter. The two queries finish independently, so
 * each callback sets the section headers from whatever the other list holds at that moment.
 */
package com.torvibex.tahirpurhelpline.ui.profile

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.model.History
import com.torvibex.tahirpurhelpline.model.InviteTeam
import com.torvibex.tahirpurhelpline.ui.profile.invite.InviteAdapter
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.android.synthetic.main.activity_user_history.*

class UserHistory : AppCompatActivity() {
    private lateinit var mAuth: FirebaseAuth
    private val db = FirebaseFirestore.getInstance()
    private var historyAdapter: HistoryAdapter? = null
    private var inviteAdapter: InviteAdapter? = null
    // Histories and invites are each created once in onCreate and reused. Every fetch clears and
    // refills the same list instance.
    private lateinit var histories: MutableList<History>
    private lateinit var invites: MutableList<InviteTeam>
    // Its uid picks the users document that both queries read from.
    private lateinit var currentUser: FirebaseUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_history)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "Notifications"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp)
        supportActionBar!!.elevation = 8f
        mAuth = FirebaseAuth.getInstance()
        // This throws if nobody is signed in, so the screen must only be opened after sign-in.
        currentUser = mAuth.currentUser!!
        histories = ArrayList()
        invites = ArrayList()
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView1.setHasFixedSize(true)
        recyclerView1.layoutManager = LinearLayoutManager(this)
        // Both queries are now in flight together and can complete in either order.
        fetchingHistories()
        fetchingInvites()
        // Each completion turns the spinner off, so it stops as soon as the first of the two
        // queries returns.
        swipe_to_refresh.setOnRefreshListener {
            fetchingInvites()
            fetchingHistories()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    // Reads users/{uid}/myhistory sorted by the historycreate field, newest first.
    private fun fetchingHistories() {
        swipe_to_refresh.isRefreshing = true
        // Clearing first and notifying the current adapter empties the visible list while the new
        // query runs, so stale rows do not stay on screen.
        if (histories.size > 0) {
            histories.clear()
            historyAdapter?.notifyDataSetChanged()
        }
        // The list was just emptied, so this check passes and the query runs on every call.
        if (histories.isEmpty()) {
            db.collection("users").document(currentUser.uid).collection("myhistory")
                .orderBy("historycreate", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener { task ->
                    swipe_to_refresh.isRefreshing = false
                    if (task.isSuccessful) {
                        for (documentSnapshot in task.result!!.documents) {
                            // The document id is not part of the mapped fields, so it is copied in
                            // by hand for later use on that document.
                            val history = documentSnapshot.toObject(History::class.java)!!
                            history.documentid = documentSnapshot.id
                            histories.add(history)
                        }
                        // The "earlier" header is only shown when invites are listed above the history
                        if (invites.isEmpty() && !histories.isEmpty()) {
                            recyclerView.visibility = View.VISIBLE
                        } else if (!invites.isEmpty() && !histories.isEmpty()) {
                            earlier_text.visibility = View.VISIBLE
                            recyclerView.visibility = View.VISIBLE
                        }
                        // A new adapter is built on every success instead of notifying the old
                        // one.
                        historyAdapter = HistoryAdapter(histories)
                        recyclerView.adapter = historyAdapter
                    } else {
                        swipe_to_refresh.isRefreshing = false
                        // On failure the list stays empty because it was cleared above.
                        Toast.makeText(this, "Failed to load history", Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }

    // Reads users/{uid}/myinvites sorted by date, newest first.
    private fun fetchingInvites() {
        swipe_to_refresh.isRefreshing = true
        if (invites.size > 0) {
            invites.clear()
            inviteAdapter?.notifyDataSetChanged()
        }
        if (invites.isEmpty()) {
            db.collection("users").document(currentUser.uid).collection("myinvites")
                .orderBy("date", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener { task ->
                    swipe_to_refresh.isRefreshing = false
                    if (task.isSuccessful) {
                        for (snapshot in task.result!!.documents) {
                            val team = snapshot.toObject(InviteTeam::class.java)!!
                            team.docId = snapshot.id
                            invites.add(team)
                        }
                        // With zero invite documents, the header and list are set to GONE, which
                        // hides a section left visible by an earlier load.
                        if (!invites.isEmpty()) {
                            invites_text.visibility = View.VISIBLE
                            recyclerView1.visibility = View.VISIBLE
                        } else {
                            invites_text.visibility = View.GONE
                            recyclerView1.visibility = View.GONE
                        }
                        // Whichever query ends last sets the "earlier" header.
                        earlier_text.visibility = if (!invites.isEmpty() && !histories.isEmpty()) View.VISIBLE else View.GONE
                        // InviteAdapter receives the activity as its first argument, along with
                        // the shared invites list.
                        inviteAdapter = InviteAdapter(this, invites)
                        recyclerView1.adapter = inviteAdapter
                    } else {
                        swipe_to_refresh.isRefreshing = false
                        Toast.makeText(this, "Failed to load invites", Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }
}
