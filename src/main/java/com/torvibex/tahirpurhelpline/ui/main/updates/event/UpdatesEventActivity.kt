/*
 * Shows one event stored as a document in the Firestore "offers" collection, picked either by the
 * "shareId" query parameter of an incoming Firebase dynamic link or by a "docId" intent extra.
 * onCreate wires the views only after that id is known. It then loads the event and its comments,
 * sets up the buttons and starts live like and unlike counts, all keyed by docId, so every handler
 * that reads docId!! relies on that setup having run. Likes are one document per user id under
 * "likes" with a boolean "like" field. Two snapshot queries count them, and their registrations
 * are kept in fields and removed in onDestroy. A strip of other events from the same poster opens
 * a fresh copy of this screen and finishes the current one.
 */
package com.torvibex.tahirpurhelpline.ui.main.updates.event

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.model.Comment
import com.torvibex.tahirpurhelpline.model.Event
import com.torvibex.tahirpurhelpline.ui.main.updates.offer.CommentsAdapter
import com.torvibex.tahirpurhelpline.ui.main.updates.offer.HomeOfferListAdapter
import com.torvibex.tahirpurhelpline.utils.CreateDynamicLink
import com.torvibex.tahirpurhelpline.utils.PhotoDetailsActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot

import de.mateware.snacky.Snacky

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_updates_event.*

import java.text.SimpleDateFormat

class UpdatesEventActivity : AppCompatActivity() {
    /**
     * Runtime permission that the ACTION_CALL intent in makePhoneCall needs; asking for it returns
     * through onRequestPermissionsResult.
     */
    private val KEY_PERMISSION_CALL = android.Manifest.permission.CALL_PHONE
    /**
     * Request code that onRequestPermissionsResult matches, to tell this permission request apart
     * from any other.
     */
    private val REQUEST_CALL: Int = 831
    /**
     * Set only when fetchingData finds the document. It stays unset until that load succeeds, so
     * share and bookmark check isInitialized before reading it.
     */
    lateinit var event: Event
    /**
     * Stays null unless the loaded event has a non-empty phone; while it is null, makePhoneCall
     * does nothing even with permission granted.
     */
    var phone: String? = null
    /**
     * Document id under "offers" that every read and write on this screen uses; if it stays null,
     * onCreate stops before wiring anything.
     */
    var docId : String? = null
    /**
     * Read from default shared preferences with an empty-string default, and stored on each new
     * comment together with userImage.
     */
    var userName: String? = null
    var userImage: String? = null
    val db = FirebaseFirestore.getInstance()
    /**
     * Up-next items in adapter order; the click callback casts the entry at the clicked position
     * to Event, so only Event objects are ever added here.
     */
    val objectList = mutableListOf<Any>()
    /**
     * currentUser is read with !! in the bookmark, comment and like handlers, so this screen
     * expects a signed-in user.
     */
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * The live comment list and like and unlike counts; each is replaced when made again and all
     * are removed when the screen is destroyed.
     */
    private var commentsListener: ListenerRegistration? = null
    private var unlikesListener: ListenerRegistration? = null
    private var likesListener: ListenerRegistration? = null

    /**
     * The layout is set at once, but all view wiring waits for the dynamic link lookup to succeed,
     * so until then the buttons have no listeners. If the lookup fails, a toast shows and nothing
     * loads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_updates_event)
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnFailureListener(object: OnFailureListener{
                    override fun onFailure(e: java.lang.Exception) {
                        Toast.makeText(this@UpdatesEventActivity, "Failed to load link", Toast.LENGTH_SHORT).show()
                    }
                })
                .addOnSuccessListener(object: OnSuccessListener<PendingDynamicLinkData>{
                    override fun onSuccess(pendingDynamicLinkData: PendingDynamicLinkData?) {
                        // No pending link means a normal launch, so the id comes from the "docId"
                        // extra, which the up-next click in gettingUpNextList also sets.
                        if (pendingDynamicLinkData == null){
                            docId = intent.getStringExtra("docId")
                        }else{
                            val deepLink: Uri? = pendingDynamicLinkData.link
                            // For example, a link whose query is ?shareId=abc sets docId to abc,
                            // while a link without that parameter leaves it null.
                            docId = deepLink?.getQueryParameter("shareId")
                        }
                        // Without an id none of the setup below runs, so the screen stays empty
                        // and no click handler is attached.
                        if (docId == null) return

                            // Starts the event and comment reads first; they finish
                            // asynchronously, normally after the views below are configured.
                            fetchingData()
                            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@UpdatesEventActivity)
                            userName = sharedPreferences.getString("save_user_name", "")
                            userImage = sharedPreferences.getString("save_profile_image", "")
                            // Comments stack vertically with dividers between rows, while up-next
                            // items scroll sideways in a horizontal list.
                            upnext_recyclerview.setHasFixedSize(true)
                            comment_recyclerview.setHasFixedSize(true)
                            comment_recyclerview?.layoutManager = LinearLayoutManager(this@UpdatesEventActivity)
                            comment_recyclerview.addItemDecoration(DividerItemDecoration(this@UpdatesEventActivity, LinearLayoutManager.VERTICAL))
                            val linearLayoutManager = LinearLayoutManager(this@UpdatesEventActivity)
                            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                            upnext_recyclerview.layoutManager = linearLayoutManager
                            event_details_call.setOnClickListener {
                                makePhoneCall()
                            }
                            close_image.setOnClickListener {
                                finish()
                            }

                            click_like_button.setOnClickListener {
                                handleLikeClicked()
                            }
                            click_unlike_button.setOnClickListener {
                                handleUnLikeClicked()
                            }
                            click_bookmark_button.setOnClickListener {
                                handleBookmark()
                            }
                            click_share_button.setOnClickListener {
                                handleShareWithFirebaseDynamicLinks()
                            }

                            // Colours the vote buttons and attaches the live count listeners; it
                            // reads docId!!, which is non-null at this point.
                            checkLikedOrUnlicked()

                            write_comment.setOnEditorActionListener(editorActionListener)
                            // An empty string is the preference default, so when no image was
                            // saved the avatar view keeps whatever the layout gives it.
                            if (userImage != "") {
                                Picasso.get().load(userImage).placeholder(R.color.light).into(user_image)
                            }

                    }
                })
    }

    /**
     * Removing the three registrations stops their snapshot callbacks from writing into views of a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        commentsListener?.remove()
        unlikesListener?.remove()
        likesListener?.remove()
    }

    fun handleShareWithFirebaseDynamicLinks(){
        // A tap before the event document has loaded, or when it does not exist, does nothing.
        // Each of these fields must be non-null.
        if (!this::event.isInitialized) return
        // Passes the document id, poster name, title and cover image, plus the string "tahevents",
        // to CreateDynamicLink, which builds and shares the link.
        CreateDynamicLink(this@UpdatesEventActivity, docId!!,event.userName!!,event.name!!,event.coverImage!!, "tahevents").handleShareWithFirebaseDynamicLinks()
    }
    /**
     * Copies the whole loaded event into the current user's "mybookmarks" subcollection under the
     * same document id, so bookmarking twice overwrites the entry instead of adding a second one.
     * A tap before the event loads does nothing.
     */
    fun handleBookmark() {
        if (this::event.isInitialized){
            db.collection("users").document(auth.currentUser!!.uid)
                    .collection("mybookmarks").document(docId!!)
                    .set(event)
                    .addOnCompleteListener(object : OnCompleteListener<Void>{
                        override fun onComplete(task: Task<Void>) {
                            if (task.isSuccessful){
                                Toast.makeText(this@UpdatesEventActivity, "Bookmarked", Toast.LENGTH_SHORT).show()
                            }else{
                                Toast.makeText(this@UpdatesEventActivity, "Failed to add", Toast.LENGTH_SHORT).show()
                            }
                        }

                    })
        }
    }

    /**
     * Reacts only to the keyboard's send action and returns true to consume it. Any other action
     * returns false so the text view's default handling runs.
     */
    private val editorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                hideKeyboard()
                // Empty input still hides the keyboard but writes nothing. Text made only of
                // spaces passes this check and is sent as an empty string after trim.
                if (!TextUtils.isEmpty(v!!.text)) {
                    val commentText = v.text.trim().toString()

                    addCommentToDb(commentText)
                    // The box is cleared right away, without waiting for the add to finish.
                    write_comment.text = null
                    write_comment.isCursorVisible = false

                }
                return true
            }
            return false
        }


    }
    /**
     * Uses the window token of the content root, so the keyboard hides whichever view has focus.
     */
    fun hideKeyboard() {
        val view = this@UpdatesEventActivity.findViewById<View>(android.R.id.content)
        if (view != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
    /**
     * Adds a new auto-id document under the event's "comments" subcollection with the user id, the
     * saved name and image, and the text. A failure shows a toast; a success switches the list to
     * live updates.
     */
    fun addCommentToDb(commentText: String){
        val comment = Comment()
        comment.userId = auth.currentUser!!.uid
        comment.name = userName
        comment.image = userImage
        comment.comment = commentText

        db.collection("offers").document(docId!!).collection("comments")
                .add(comment)
                .addOnSuccessListener(object : OnSuccessListener<DocumentReference>{
                    override fun onSuccess(documentReference: DocumentReference) {
                        // Each successful add attaches a live listener in place of the last one,
                        // ordered newest first by date. Every snapshot it delivers replaces the list
                        // adapter.
                        commentsListener?.remove()
                        commentsListener = db.collection("offers").document(docId!!).collection("comments").orderBy("date", Query.Direction.DESCENDING)
                                .addSnapshotListener(object : EventListener<QuerySnapshot>{
                                    override fun onEvent(
                                            documentsSnapshot: QuerySnapshot?,
                                            exception: FirebaseFirestoreException?
                                    ) {
                                        // A listener error leaves the previous list and count on
                                        // screen.
                                        if (exception != null) return
                                        val commentList = mutableListOf<Comment>()

                                        if (documentsSnapshot != null){
                                            // An empty snapshot leaves the count text and adapter
                                            // as they were, so the last shown comments stay
                                            // visible.
                                            if (!documentsSnapshot.documents.isEmpty()){
                                                for (documentSnapshot in documentsSnapshot.documents){
                                                    val comment = documentSnapshot.toObject(Comment::class.java)
                                                    if (comment != null) {
                                                        commentList.add(comment)
                                                    }
                                                }
                                                comments_count_text.text = "Comments ${documentsSnapshot.documents.size}"
                                                val commentsAdapter = CommentsAdapter(commentList)
                                                // A new adapter on every snapshot redraws the whole
                                                // list from the fresh documents.
                                                comment_recyclerview.adapter = commentsAdapter
                                            }
                                        }

                                    }

                                })
                    }

                })
                .addOnFailureListener(object : OnFailureListener{
                    override fun onFailure(e: java.lang.Exception) {
                        Toast.makeText(this@UpdatesEventActivity, "Failed to add comment", Toast.LENGTH_SHORT).show()

                    }

                })


    }
    /**
     * Reads the user's own like document once to colour the buttons, then starts the two live
     * count queries. A missing document leaves both icons as laid out; "like" true gives a blue
     * thumb up, and anything else gives a blue thumb down.
     */
    fun checkLikedOrUnlicked(){
        db.collection("offers").document(docId!!).collection("likes").document(auth.currentUser!!.uid)
                .get()
                .addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot>{
                    override fun onComplete(task: Task<DocumentSnapshot>) {
                        if (task.isSuccessful){
                            if (task.result!!.exists()) {
                                // Comparing with true also sends a missing or non-boolean "like"
                                // field to the unlike branch.
                                if (task.result!!.get("like") == true) {
                                    like_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_up_blue_24dp))
                                    unlike_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_down_white_24dp))
                                } else {
                                    unlike_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_down_blue_24dp))
                                    like_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_up_white_24dp))
                                }
                            }
                        }
                    }
                })
        // show unlike count
        unlikesListener = db.collection("offers").document(docId!!).collection("likes").whereEqualTo("like", false)
                .addSnapshotListener(object : EventListener<QuerySnapshot>{
                    override fun onEvent(
                            documentsSnapshot: QuerySnapshot?,
                            exception: FirebaseFirestoreException?
                    ) {
                        if (exception != null) return
                        // For example, three users with like false and five with like true show 3
                        // here and 5 in like_count.
                        val unlikes = documentsSnapshot?.documents?.size
                        unlike_count.text = unlikes.toString()

                    }

                })

        // show like count
        likesListener = db.collection("offers").document(docId!!).collection("likes").whereEqualTo("like", true)
                .addSnapshotListener(object : EventListener<QuerySnapshot>{
                    override fun onEvent(
                            documentsSnapshot: QuerySnapshot?,
                            exception: FirebaseFirestoreException?
                    ) {
                        if (exception != null) return
                        // Each user has exactly one document, so switching a vote moves that user
                        // from one query's count to the other's.
                        val likes = documentsSnapshot?.documents?.size
                        like_count.text = likes.toString()
                    }

                })


    }

    /**
     * Overwrites the user's like document with like false, so each user holds at most one vote.
     * The icons change only after the write succeeds, so a failed write leaves the screen
     * unchanged.
     */
    fun handleUnLikeClicked(){
        val unlike: Map<String, Any> = mapOf("like" to false)
        db.collection("offers").document(docId!!).collection("likes").document(auth.currentUser!!.uid)
                .set(unlike)
                .addOnSuccessListener(object : OnSuccessListener<Void>{
                    override fun onSuccess(aVoid: Void?) {
                        unlike_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_down_blue_24dp))
                        like_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_up_white_24dp))
                        // show unlike count
                        unlikesListener?.remove()
                        unlikesListener = db.collection("offers").document(docId!!).collection("likes").whereEqualTo("like", false)
                                .addSnapshotListener(object : EventListener<QuerySnapshot>{
                                    override fun onEvent(
                                            documentsSnapshot: QuerySnapshot?,
                                            exception: FirebaseFirestoreException?
                                    ) {
                                        if (exception != null) return
                                        val unlikes = documentsSnapshot?.documents?.size
                                        unlike_count.text = unlikes.toString()

                                    }

                                })
                    }

                })

    }
    /**
     * Mirrors handleUnLikeClicked with like true; the set replaces any earlier unlike from this
     * user.
     */
    fun handleLikeClicked(){
        val like : Map<String, Any> = mapOf("like" to true)
        db.collection("offers").document(docId!!).collection("likes").document(auth.currentUser!!.uid)
                .set(like)
                .addOnSuccessListener(object : OnSuccessListener<Void>{
                    override fun onSuccess(aVoid: Void?) {
                        like_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_up_blue_24dp))
                        unlike_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_down_white_24dp))
                        // show like count
                        likesListener?.remove()
                        likesListener = db.collection("offers").document(docId!!).collection("likes").whereEqualTo("like", true)
                                .addSnapshotListener(object : EventListener<QuerySnapshot>{
                                    override fun onEvent(
                                            documentsSnapshot: QuerySnapshot?,
                                            exception: FirebaseFirestoreException?
                                    ) {
                                        if (exception != null) return
                                        val likes = documentsSnapshot?.documents?.size
                                        like_count.text = likes.toString()
                                    }

                                })
                    }

                })

    }
    /**
     * Runs two independent reads at once. One gets the event document, which fills the header and
     * starts the up-next query. The other gets a one-time, newest-first comment list that stays
     * static until a comment is posted, when addCommentToDb attaches a live listener.
     */
    fun fetchingData() {
        // The spinner follows only the event read; the comment read never touches it.
        progressbar.visibility = View.VISIBLE
        db.collection("offers").document(docId!!).get()
                .addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot> {
                    override fun onComplete(task: Task<DocumentSnapshot>) {
                        if (task.isSuccessful) {
                            progressbar.visibility = View.GONE
                            // A missing document hides the spinner but leaves event unset, so
                            // share and bookmark taps then do nothing.
                            if (task.result!!.exists()) {
                                // Each field is checked with isNotEmpty before it is shown, so a
                                // blank value leaves the layout's own text in place.
                                event = task.result!!.toObject(Event::class.java)!!
                                if (event.coverImage.isNotEmpty()) {
                                    Picasso.get().load(event.coverImage)
                                            .into(event_details_cover_image)
                                }
                                if (event.name.isNotEmpty()) {
                                    event_details_event_title.text = event.name
                                }
                                if (event.phone.isNotEmpty()) {
                                    // A blank phone leaves phone null, so the call button does
                                    // nothing after permission is granted.
                                    phone = event.phone
                                }
                                if (event.userName.isNotEmpty()) {
                                    posted_by.text = "Posted by ${event.userName}"
                                    // The up-next query runs only when the poster name is known,
                                    // because it matches offers by that name.
                                    gettingUpNextList(event.userName)
                                }
                                if (event.coverImage != null) {
                                    // Tapping the cover opens PhotoDetailsActivity with the image
                                    // URL in the "imageurl" extra.
                                    event_details_cover_image.setOnClickListener(object: View.OnClickListener{
                                        override fun onClick(v: View?) {
                                            val intent = Intent(this@UpdatesEventActivity, PhotoDetailsActivity::class.java)
                                            intent.putExtra("imageurl", event.coverImage)
                                            startActivity(intent)

                                        }

                                    })
                                }
                                // The publish date shows only when an expiry date is also set. The
                                // pattern gives the full month name, a two-digit day and a
                                // four-digit year, with the month name in the device's default
                                // locale.
                                if (event.offerCreateDate != null && event.expireDate.isNotEmpty()) {
                                    val myDate = event.offerCreateDate
                                    val date  = SimpleDateFormat("MMMM dd, yyyy").format(myDate)
                                    event_Details_publish_date.text = "Published on $date"

                                }
                                if (event.description.isNotEmpty()) {
                                    event_Details_event_info.text = event.description
                                }
                                if (event.expireDate.isNotEmpty()){
                                    event_date.text = event.expireDate
                                }
                            }
                        } else {
                            progressbar.visibility = View.GONE
                            Toast.makeText(this@UpdatesEventActivity, "Failed to load event", Toast.LENGTH_SHORT).show()
                        }
                    }
                })

        // load comments
        val commentList = mutableListOf<Comment>()
        // Newest comments come first by the "date" field. A failed read or zero comments leaves
        // the count text and list as laid out.
        db.collection("offers").document(docId!!).collection("comments").orderBy("date", Query.Direction.DESCENDING).get()
                .addOnCompleteListener(object : OnCompleteListener<QuerySnapshot>{
                    override fun onComplete( commentSnapshot: Task<QuerySnapshot>) {
                        if (commentSnapshot.isSuccessful){
                            if (!commentSnapshot.result!!.documents.isEmpty()){
                                for (documentSnapshot in commentSnapshot.result!!.documents){
                                    val comment = documentSnapshot.toObject(Comment::class.java)
                                    if (comment != null) {
                                        commentList.add(comment)
                                    }
                                }
                                comments_count_text.text = "Comments ${commentSnapshot.result!!.documents.size}"
                                val commentsAdapter = CommentsAdapter(commentList)
                                comment_recyclerview.adapter = commentsAdapter
                            }

                        }
                    }

                })
    }
    /**
     * Collects into objectList every "offers" document with the same userName whose "type" text
     * contains "event", so "event" or any longer text holding it matches. A missing type turns
     * into the text "null" and is skipped.
     */
    fun gettingUpNextList(user: String){
        if (user.isNotEmpty()){
            db.collection("offers").whereEqualTo("userName", user).get()
                    .addOnSuccessListener(object : OnSuccessListener<QuerySnapshot>{
                        override fun onSuccess(querySnapshot: QuerySnapshot) {
                            for (documentSnapshot in querySnapshot){
                                if (documentSnapshot.get("type").toString().contains("event")){
                                    val eventObject = documentSnapshot.toObject(Event::class.java)
                                    // The snapshot id is kept because the click handler passes it
                                    // on as the "docId" extra.
                                    eventObject.documentId = documentSnapshot.id
                                    objectList.add(eventObject)
                                }
                            }
                            // With no matches the heading and strip are hidden, but an empty
                            // adapter is still attached below.
                            if (objectList.isEmpty()){
                                this@UpdatesEventActivity.upnext?.visibility = View.GONE
                                this@UpdatesEventActivity.upnext_recyclerview?.visibility = View.GONE
                            }
                            val click = object : HomeOfferListAdapter.HomeOfferListClick {
                                override fun homeOfferListItem(position: Int) {
                                    val event = objectList[position] as Event
                                    // Opening a new copy and finishing this one means Back from
                                    // the next event goes past this one to whatever came before
                                    // it.
                                    val intent = Intent(this@UpdatesEventActivity, UpdatesEventActivity::class.java)
                                    intent.putExtra("docId", event.documentId)
                                    startActivity(intent)
                                    finish()
                                }

                            }
                            val homeOfferListAdapter = HomeOfferListAdapter(this@UpdatesEventActivity, objectList, click)
                            this@UpdatesEventActivity.upnext_recyclerview?.adapter = homeOfferListAdapter
                        }

                    })
        }
    }
    /**
     * Without permission it only asks. The call then starts from onRequestPermissionsResult when
     * the grant arrives, which calls back in here and passes the check.
     */
    fun makePhoneCall() {
        if (ContextCompat.checkSelfPermission(this, KEY_PERMISSION_CALL) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(KEY_PERMISSION_CALL), REQUEST_CALL)
        } else {
            if (phone != null){
                // For example, a phone of 12345 gives the URI tel:12345, which ACTION_CALL dials
                // directly instead of opening the dialer first.
                val dial = "tel:$phone"
                startActivity(Intent(Intent.ACTION_CALL, Uri.parse(dial)))
            }
        }
    }

    /**
     * Reads only the first result, since a single permission is requested. A denial, or a
     * cancelled dialog that returns empty results, shows a warning snackbar.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CALL) {
            if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                makePhoneCall()
            } else {
                Snacky.builder().setActivity(this).setText("Need permission to call").setDuration(Snacky.LENGTH_SHORT).warning().show()
            }
        }
    }

}
