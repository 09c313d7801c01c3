/*
 * Lets the user look up another registered user by email and invite them to a helpline. onCreate
 * fills the shared inviteTeam record from the launching intent and saved preferences. The keyboard
 * search action runs a Firestore query on the users collection, shows the match and stores its id
 * as receiverId. The invite button then writes inviteTeam under that user's myinvites and, once
 * the write succeeds, looks up the user's device token in the Realtime Database and posts a push
 * notification through Retrofit. A search has to succeed before an invite, because only the search
 * sets receiverId.
 */
package com.torvibex.tahirpurhelpline.ui.profile.invite

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager

import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.model.Data
import com.torvibex.tahirpurhelpline.model.InviteTeam
import com.torvibex.tahirpurhelpline.model.Response
import com.torvibex.tahirpurhelpline.model.Sender
import com.torvibex.tahirpurhelpline.model.Token
import com.torvibex.tahirpurhelpline.notifications.APIService
import com.torvibex.tahirpurhelpline.notifications.Client
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_invite_team_to_helpline.*

import java.util.Date

import retrofit2.Call
import retrofit2.Callback

/**
 * The screen's state lives in inviteTeam and the Firestore handle, and both outlive each search
 * and invite.
 */
class InviteTeamToHelplineActivity : AppCompatActivity() {

    private val db = FirebaseFirestore.getInstance()
    /**
     * One record is reused for every invite, so each send carries the last search's receiverId and
     * a freshly set date.
     */
    private var inviteTeam = InviteTeam()
    private lateinit var apiService: APIService
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_team_to_helpline)

        // Set the support ActionBar
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Get a support ActionBar corresponding to this toolbar
        val actionBar: ActionBar? = supportActionBar

        // Clear the title and enable the Up button
        actionBar!!.title = ""
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_light_black_24dp)

        // The API service is built once here and is used only to post push notifications after an
        // invite is stored.
        apiService = Client.getRetrofit("https://fcm.googleapis.com/").create(APIService::class.java)

        // The non-null assertions throw if the launching intent lacks any of these three extras,
        // so callers must always pass all of them.
        inviteTeam.helplineId = intent.getStringExtra("helplineId")!!
        inviteTeam.helplineName = intent.getStringExtra("helplineName")!!
        inviteTeam.senderId = intent.getStringExtra("senderId")!!

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // If nothing is saved yet, the image falls back to "0" and the name to an empty string,
        // and the invite stores these defaults.
        inviteTeam.senderImage = sharedPreferences.getString("save_profile_image", "0")
        inviteTeam.senderName = sharedPreferences.getString("save_user_name", "")

        // Searching starts from the keyboard's search action, not from a button.
        search_people_editText.setOnEditorActionListener(editorActionListener)

        invite_people_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                invitePeople()
            }
        })

        search_people_editText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                search_people_editText.isCursorVisible = true
            }
        })
    }
    private val editorActionListener = object : TextView.OnEditorActionListener{
        override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {

            // Returning true marks the search action as handled even when the field is empty,
            // while other actions return false and keep their default handling.
            return when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    this@InviteTeamToHelplineActivity.hideKeyboard(this@InviteTeamToHelplineActivity)
                    // Blank-field checks use the untrimmed text, and the query receives the
                    // trimmed copy.
                    if (!TextUtils.isEmpty(view!!.text)) {

                        /*** When user input is not empty then search it as an email ***/
                        var userInputEmail: String = view.text.trim().toString()

                        searchEmailInDatabaseAndRetreiveuser(userInputEmail)

                        // Clearing the field is safe here because the query already holds its own
                        // string.
                        search_people_editText.text = null
                        search_people_editText.isCursorVisible = false

                    }
                    true
                }
                else -> false
            }
        }

    }
    /*** Search team mate by email address. **/
    private fun searchEmailInDatabaseAndRetreiveuser(email: String){
        progress_bar.visibility = View.VISIBLE

        // An exact-match query on the email field, so the case and spacing of the typed email must
        // match the stored value.
        db.collection("users").whereEqualTo("email",email)
            .get()
            .addOnSuccessListener(object:OnSuccessListener<QuerySnapshot>{
                override fun onSuccess(documentSnapshots: QuerySnapshot) {

                    progress_bar.visibility = View.GONE
                    // The preview and the invite button appear only when there is at least one
                    // match, and they are hidden again on no match or on failure.
                    if(!documentSnapshots.isEmpty){
                        invite_people_layout.visibility = View.VISIBLE
                        invite_people_button.visibility = View.VISIBLE

                        // Every match overwrites the same views and receiverId, so the last
                        // document wins; for example, with two users sharing an email, the second
                        // one is the one invited.
                        documentSnapshots.forEach { ds ->
                            Picasso.get()
                                .load("${ds["image"]}")
                                .resize(100, 100)
                                .onlyScaleDown()
                                .placeholder(R.color.light)
                                .into(team_mate_image)
                            team_mate_name.text = "${ds["name"]}"
                            team_mate_email.text = "${ds["email"]}"

                            // The Firestore document id of the match becomes the invite's
                            // receiver, which invitePeople later uses as the path key.
                            inviteTeam.receiverId = ds.id
                        }
                    }else{
                        Toast.makeText(this@InviteTeamToHelplineActivity,"No user found!",Toast.LENGTH_LONG).show()
                        invite_people_layout.visibility = View.GONE
                        invite_people_button.visibility = View.GONE
                    }
                }
        }).addOnFailureListener(object : OnFailureListener{
            override fun onFailure(e: Exception) {
                Toast.makeText(this@InviteTeamToHelplineActivity,"Failed!",Toast.LENGTH_LONG).show()
                invite_people_layout.visibility = View.GONE
                invite_people_button.visibility = View.GONE
                progress_bar.visibility = View.GONE
            }
        })
    }

    /***
     * Permit user to invite team mate.
     * **/
    private fun invitePeople(){
        // This compares the sender from the intent with the receiver from the last search, so a
        // user who searches their own email cannot invite themselves.
        if(inviteTeam.senderId!! == inviteTeam.receiverId){
            Toast.makeText(this,"You can not invite yourself!",Toast.LENGTH_LONG).show()
        }else {
            progress_bar.visibility = View.VISIBLE
            // The timestamp is set just before each write, so reusing the record gives every
            // invite its own time.
            inviteTeam.date = Date()
                // document() with no id creates an auto-id document, so each tap adds a new invite
                // under users/receiverId/myinvites rather than replacing an earlier one.
                db.collection("users")
                .document(inviteTeam.receiverId.toString()).collection("myinvites")
                    .document()
                .set(inviteTeam).addOnSuccessListener(object : OnSuccessListener<Void> {
                    override fun onSuccess(aVoid: Void?) {
                        progress_bar.visibility = View.GONE
                        // The notification is sent only after the invite document is stored.
                        sendNotificationToReceiverId(inviteTeam.senderId!!,inviteTeam.receiverId!!,inviteTeam.senderName!!,inviteTeam.helplineName!!)
                        Toast.makeText(
                            this@InviteTeamToHelplineActivity,
                            "Successfully invited!", Toast.LENGTH_LONG
                        )
                            .show()
                    }
                })
        }
    }

    private fun sendNotificationToReceiverId(senderId:String,userId:String,senderName:String,helplineName:String) {

        // The text shown to the receiver is built from the sender name and helpline name saved in
        // inviteTeam.
        val message:String = "$senderName wants to invite you in $helplineName helpline"
        val tokens: DatabaseReference = FirebaseDatabase.getInstance().getReference("Tokens")
        // Keys are unique within the Tokens node, so this matches at most one child, the
        // receiver's token entry.
        val query = tokens.orderByKey().equalTo(userId)

        // The listener removes itself at the first result, so one invite sends one notification.
        query.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                query.removeEventListener(this)
                // If the receiver has no stored token, the loop does not run and no notification
                // is sent.
                for (ds in dataSnapshot.children) {
                    val token:Token = ds.getValue(Token::class.java)!!
                    // The payload bundles the sender id, message, title, receiver id, app icon
                    // resource and the "invite" type.
                    val data =Data(senderId,message,"Tahirpur Helpline",userId, R.drawable.bbroundicon,"","invite")

                    val sender = Sender(data, token.token)
                    apiService.sendNotification(sender)
                        .enqueue(object : Callback<Response?> {
                            override fun onResponse(
                                call: Call<Response?>,
                                response: retrofit2.Response<Response?>
                            ) {
                                Log.d("", "onResponse: $response")


                            }

                            override fun onFailure(call: Call<Response?>, t: Throwable) {}
                        })
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })

    }

    /** Manage back arrow navigation button. **/
    override fun onSupportNavigateUp(): Boolean {
        // Up navigation just closes this screen and returns to the one that launched it.
        finish()
        return true
    }
    /** Hide keyboard from the given activity. **/
    fun hideKeyboard(activity: Activity) {
        // The content root is used only to get a window token for the current window.
        val view = activity.findViewById<View>(android.R.id.content)
        if (view != null) {
            val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // Flag 0 hides the keyboard without any extra conditions.
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
