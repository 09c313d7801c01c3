/*
 * Shows one record from the Firestore "offers" collection, found by the "shareId" query parameter
 * of a pending dynamic link or else by the "docId" intent extra. Setup runs only once an id is
 * known. fetchingData then loads the record into result, which sharing and bookmarking rely on. It
 * also reads the comments once and lists the same poster's other result records. Each user's vote
 * is one document under offers/{docId}/likes/{uid} holding a boolean "like", and two live queries
 * count the true and false votes. Most methods force-unwrap docId and the signed-in user, so they
 * must run after the id is set.
 */
package com.torvibex.tahirpurhelpline.ui.main.updates.result

import android.Manifest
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
import com.torvibex.tahirpurhelpline.model.Result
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
import com.squareup.picasso.Picasso
import de.mateware.snacky.Snacky
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_updates_result.*

class UpdatesResultActivity : AppCompatActivity() {

    // This permission lets ACTION_CALL place the call directly. REQUEST_CALL is the code that
    // onRequestPermissionsResult matches to resume the call.
    private val KEY_PERMISSION_CALL = Manifest.permission.CALL_PHONE
    private val REQUEST_CALL = 831
    // Set by fetchingData only when the record's phone is non-empty. makePhoneCall dials only when
    // this is non-null.
    var phone: String? = null
    val db = FirebaseFirestore.getInstance()
    // Filled with the up-next Result records by gettingUpNextList and handed to
    // HomeOfferListAdapter. The click callback casts the item at the clicked position back to
    // Result, so only Result objects may be added here.
    val objectList = mutableListOf<Any>()
    // Null until the dynamic-link lookup finishes. Every listener and query below is created
    // inside that success callback after a non-null check, which is what makes the later docId!!
    // uses hold.
    var docId: String? = null
    // Read from default shared preferences under "save_user_name" and "save_profile_image", with
    // "" when absent. Both are copied onto each comment this user writes.
    var userName: String? = null
    var userImage: String? = null
    private val auth = FirebaseAuth.getInstance()
    // Assigned only when the offer document exists. Sharing and bookmarking check isInitialized
    // before they read it.
    lateinit var result: Result
    // The live comment list and like and unlike counts; each is replaced when made again and all
    // are removed when the screen is destroyed.
    private var commentsListener: ListenerRegistration? = null
    private var unlikesListener: ListenerRegistration? = null
    private var likesListener: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_updates_result)
        // The lookup runs on the launching intent. A plain launch that carries no dynamic link
        // succeeds with null data, which sends control to the intent-extra branch. On failure only
        // a toast appears, and no button is wired.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    Toast.makeText(
                        this@UpdatesResultActivity,
                        "Failed to load link",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
            .addOnSuccessListener(object : OnSuccessListener<PendingDynamicLinkData?> {
                override fun onSuccess(pendingDynamicLinkData: PendingDynamicLinkData?) {
                    // The document id comes from a shared dynamic link, otherwise from the launching intent
                    docId = when {
                        pendingDynamicLinkData != null -> pendingDynamicLinkData.link?.getQueryParameter(
                            "shareId"
                        )
                        else -> {
                            intent.getStringExtra("docId")
                        }
                    }
                    // Without an id nothing is loaded and no click listener is set, so the layout
                    // stays as inflated.
                    if (docId != null) {
                        fetchingData()
                        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                            this@UpdatesResultActivity
                        )
                        userName = sharedPreferences.getString("save_user_name", "")
                        userImage = sharedPreferences.getString("save_profile_image", "")

                        // Comments scroll vertically with dividers between rows. The up-next list
                        // scrolls horizontally.
                        upnext_recyclerview.setHasFixedSize(true)
                        comment_recyclerview.setHasFixedSize(true)
                        comment_recyclerview?.layoutManager =
                            LinearLayoutManager(this@UpdatesResultActivity)
                        comment_recyclerview.addItemDecoration(
                            DividerItemDecoration(
                                this@UpdatesResultActivity,
                                DividerItemDecoration.VERTICAL
                            )
                        )
                        val horizontalLayoutManager =
                            LinearLayoutManager(this@UpdatesResultActivity)
                        horizontalLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                        upnext_recyclerview.layoutManager = horizontalLayoutManager

                        result_details_call.setOnClickListener {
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
                        // Sets the like and unlike icons from this user's vote and starts the two
                        // live vote counts.
                        checkLikedOrUnlicked()
                        write_comment.setOnEditorActionListener(editorActionListener)

                        // Skips the profile picture when none is stored, leaving the layout's own
                        // image.
                        if (userImage != "") {
                            Picasso.get()
                                .load(userImage)
                                .placeholder(R.color.light)
                                .into(user_image)
                        }

                    }
                }
            })
    }

    // Removing the three registrations stops Firestore callbacks from writing to the views of a
    // destroyed screen.
    override fun onDestroy() {
        super.onDestroy()
        commentsListener?.remove()
        unlikesListener?.remove()
        likesListener?.remove()
    }

    // Does nothing until fetchingData has set result, since result is lateinit and its userName,
    // name and coverImage are all force-unwrapped here. The last argument passes "tahresults"
    // through to CreateDynamicLink.
    fun handleShareWithFirebaseDynamicLinks() {
        if (!::result.isInitialized) return
        // docId!! holds here because result is only assigned by fetchingData, which runs after
        // docId is non-null.
        CreateDynamicLink(
            this,
            docId!!,
            result.userName!!,
            result.name!!,
            result.coverImage!!,
            "tahresults"
        ).handleShareWithFirebaseDynamicLinks()
    }

    fun handleBookmark() {
        // A tap before the result has loaded, or when it does not exist, does nothing.
        if (!::result.isInitialized) return
        result?.let {
            // Copies the whole Result into users/{uid}/mybookmarks/{docId}. Because set overwrites
            // the document keyed by docId, bookmarking the same record twice still leaves one
            // entry.
            db.collection("users").document(auth.currentUser!!.uid).collection("mybookmarks")
                .document(docId!!)
                .set(it).addOnCompleteListener(object :
                    OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        if (task.isSuccessful) {
                            Toast.makeText(this@UpdatesResultActivity, "Bookmarked", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            Toast.makeText(this@UpdatesResultActivity, "Failed to add", Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                })
        }

    }

    // Uses the window token of the root content view. If that view cannot be found, the keyboard
    // is left as is.
    fun hideKeyboard() {
        val view = this.findViewById<View>(android.R.id.content)
        if (view != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    // Handles only the keyboard's send action and returns true to consume it. Any other action
    // returns false so the default handling runs.
    private val editorActionListener = object :TextView.OnEditorActionListener{
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            return when (actionId) {
                EditorInfo.IME_ACTION_SEND -> {
                    hideKeyboard()
                    // The emptiness check is on the raw text, and the stored text is the trimmed
                    // version. After sending, the field is cleared and its cursor hidden.
                    if(!TextUtils.isEmpty(v!!.text)){
                        addCommentToDb(v.text.trim().toString())
                        write_comment.setText(null)
                        write_comment.isCursorVisible = false
                    }
                    true
                }
                else -> return false
            }
        }

    }

    // The author fields come from the signed-in uid and the profile name and image read in
    // onCreate. On failure a toast appears and the field has already been cleared.
    fun addCommentToDb(commentText: String) {
        val comment = Comment()
        comment.userId = auth.currentUser!!.uid
        comment.name = userName
        comment.image = userImage
        comment.comment = commentText
        // After the write succeeds, a live listener on the comments ordered by date, newest first,
        // replaces the last one and rebuilds the adapter on every change. An empty snapshot leaves
        // the count and the list as they were.
        db.collection("offers").document(docId!!).collection("comments").add(comment)
            .addOnSuccessListener(object : OnSuccessListener<DocumentReference> {
                override fun onSuccess(documentReference: DocumentReference?) {
                    commentsListener?.remove()
                    commentsListener = db.collection("offers").document(docId!!).collection("comments")
                        .orderBy(
                            "date",
                            Query.Direction.DESCENDING
                        ).addSnapshotListener(object : EventListener<QuerySnapshot> {
                            override fun onEvent(
                                querySnapshot: QuerySnapshot?,
                                e: FirebaseFirestoreException?
                            ) {
                                // On an error the list and count keep whatever they last showed.
                                if (e != null) {
                                    return
                                }
                                val commentList = mutableListOf<Comment>()
                                if (querySnapshot != null) {
                                    if (!querySnapshot.documents.isEmpty()) {
                                        for (doc in querySnapshot!!.documents) {
                                            val comment = doc.toObject(Comment::class.java)
                                            if (comment != null) {
                                                commentList.add(comment)
                                            }
                                        }
                                        // The count uses every document in the snapshot, including
                                        // any that failed to convert. For example, 3 documents
                                        // give "Comments 3" even if only 2 rows appear.
                                        comments_count_text.text =
                                            "Comments ${querySnapshot!!.documents.size}"
                                        val commentsAdapter = CommentsAdapter(commentList)
                                        comment_recyclerview.adapter = commentsAdapter
                                    }
                                }
                            }
                        })
                }
            }).addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    Toast.makeText(
                        this@UpdatesResultActivity,
                        "Failed to add comment",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    // A one-time read of this user's vote sets the icons. A true "like" gives a blue thumb-up and
    // a white thumb-down. Any other stored value, including a missing field, gives the reverse. If
    // the user never voted, or the read fails, the icons stay as laid out.
    fun checkLikedOrUnlicked() {

        db.collection("offers").document(docId!!)
            .collection("likes").document(auth.currentUser!!.uid).get()
            .addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot> {
                override fun onComplete(task: Task<DocumentSnapshot>) {
                    if (task.isSuccessful) {
                        if (task.result!!.exists()) {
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
        // Each user owns one vote document, so the two counts split the voters. For example, 5
        // voters with 3 true and 2 false show 3 likes and 2 unlikes. A switched vote moves one
        // from one count to the other.
        unlikesListener = db.collection("offers").document(docId!!)
            .collection("likes").whereEqualTo("like", false)
            .addSnapshotListener(
                object : EventListener<QuerySnapshot> {
                    override fun onEvent(
                        querySnapshot: QuerySnapshot?,
                        e: FirebaseFirestoreException?
                    ) {
                        if (e != null) {
                            return
                        }
                        val unlike = querySnapshot?.documents?.size
                        unlike_count.text = unlike.toString()
                    }
                })
        likesListener = db.collection("offers").document(docId!!)
            .collection("likes").whereEqualTo("like", true)
            .addSnapshotListener(
                object : EventListener<QuerySnapshot> {
                    override fun onEvent(
                        querySnapshot: QuerySnapshot?,
                        e: FirebaseFirestoreException?
                    ) {
                        if (e != null) {
                            return
                        }
                        val like = querySnapshot?.documents?.size
                        like_count.text = like.toString()
                    }
                })
    }

    // set replaces this user's vote document, so repeated taps still count the user once. The
    // icons change only after the write succeeds. The unlike listener is then re-registered,
    // replacing the one from checkLikedOrUnlicked. The like count drops through its own live query
    // as this document leaves the true set.
    fun handleUnLikeClicked() {

        val like = mapOf("like" to false)
        db.collection("offers").document(docId!!)
            .collection("likes").document(auth.currentUser!!.uid)
            .set(like).addOnSuccessListener {
                unlike_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_down_blue_24dp))
                like_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_up_white_24dp))
                unlikesListener?.remove()
                unlikesListener = db.collection("offers").document(docId!!)
                    .collection("likes").whereEqualTo("like", false)
                    .addSnapshotListener(
                        object : EventListener<QuerySnapshot> {
                            override fun onEvent(
                                querySnapshot: QuerySnapshot?,
                                e: FirebaseFirestoreException?
                            ) {
                                if (e != null) {
                                    return
                                }
                                val unlike = querySnapshot?.documents?.size
                                unlike_count.text = unlike.toString()
                            }
                        })

            }
    }

    // Mirror of handleUnLikeClicked with "like" set to true. The like listener is replaced, and
    // the unlike count updates through its existing live query.
    fun handleLikeClicked() {

        val like = mapOf("like" to true)
        db.collection("offers").document(docId!!)
            .collection("likes").document(auth.currentUser!!.uid)
            .set(like).addOnSuccessListener {
                like_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_up_blue_24dp))
                unlike_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_down_white_24dp))
                likesListener?.remove()
                likesListener = db.collection("offers").document(docId!!)
                    .collection("likes").whereEqualTo("like", true)
                    .addSnapshotListener(
                        object : EventListener<QuerySnapshot> {
                            override fun onEvent(
                                querySnapshot: QuerySnapshot?,
                                e: FirebaseFirestoreException?
                            ) {
                                if (e != null) {
                                    return
                                }
                                val like = querySnapshot?.documents?.size
                                like_count.text = like.toString()
                            }
                        })
            }
    }

    // Starts two independent reads, the offer document and its comments, and their callbacks may
    // finish in either order. The progress bar is shown until the document read completes, and
    // both branches hide it.
    fun fetchingData() {
        progressbar.visibility = View.VISIBLE
        db.collection("offers").document(docId!!).get()
            .addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot?> {
                override fun onComplete(task: Task<DocumentSnapshot?>) {
                    if (task.isSuccessful) {
                        progressbar.visibility = View.GONE
                        val documentSnapshot = task.result
                        // A missing document shows no message and leaves result unassigned, so
                        // share and bookmark keep doing nothing.
                        if (documentSnapshot!!.exists()) {
                            result = documentSnapshot.toObject(Result::class.java)!!
                            // Each field is written only when non-empty, otherwise the layout's
                            // default content stays.
                            if (result.coverImage.length > 0) {
                                Picasso.get()
                                    .load(result.coverImage)
                                    .into(result_details_cover_image)
                            }

                            if (result.name.length > 0) {
                                result_details_result_title.text = result.name
                            }
                            if (result.phone.length > 0) {
                                phone = result.phone
                            }
                            // The up-next query needs the poster's name, so it starts only from
                            // here.
                            if (result.userName.length > 0) {
                                posted_by.text = "Posted by ${result.userName}"
                                gettingUpNextList(result.userName)

                            }
                            if (result.coverImage != null) {
                                // Tapping the cover opens PhotoDetailsActivity with the image
                                // address in the "imageurl" extra.
                                result_details_cover_image.setOnClickListener(object :
                                    View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        val intent = Intent(
                                            this@UpdatesResultActivity,
                                            PhotoDetailsActivity::class.java
                                        )
                                        intent.putExtra("imageurl", result.coverImage)
                                        startActivity(intent)
                                    }
                                })
                            }
                            if (result.offerCreateDate != null) {
                                val date = result.offerCreateDate
                                // Formats as the full month name, a two-digit day and a four-digit
                                // year, in the device's default locale.
                                val dateformat = SimpleDateFormat("MMMM dd, yyyy")
                                val dateText = dateformat.format(date)
                                result_Details_publish_date.text = "Published on $dateText"
                            }
                            if (result.description.length > 0) {
                                result_Details_result_info.text = result.description
                            }
                        }
                    } else {
                        progressbar.visibility = View.GONE
                        Toast.makeText(
                            this@UpdatesResultActivity,
                            "Failed to load event",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
        // This read happens once. Comments from other users appear live only after this user adds
        // one, because only addCommentToDb registers the snapshot listener.
        val commentList = mutableListOf<Comment>()
        db.collection("offers").document(docId!!).collection("comments")
            .orderBy(
                "date",
                Query.Direction.DESCENDING
            )
            .get().addOnCompleteListener(object : OnCompleteListener<QuerySnapshot?> {
                override fun onComplete(task: Task<QuerySnapshot?>) {
                    if (task.isSuccessful) {
                        // With no comments the count text and list keep their layout defaults.
                        if (!task.result!!.documents.isEmpty()) {
                            for (doc in task.result!!.documents) {
                                val comment = doc.toObject(Comment::class.java)
                                if (comment != null) {
                                    commentList.add(comment)
                                }
                            }
                            comments_count_text.text =
                                "Comments ${task.result!!.documents.size}"
                            val commentsAdapter = CommentsAdapter(commentList)
                            comment_recyclerview.adapter = commentsAdapter

                        }
                    }
                }
            })
    }

    // Finds every offer with this exact userName and keeps those whose "type" field, as a string,
    // contains "result". The query does not exclude the current record, so it also shows up in the
    // list.
    fun gettingUpNextList(username: String) {
        if (username.length > 0) {
            db.collection("offers").whereEqualTo(
                "userName",
                username
            ).get().addOnSuccessListener(
                object : OnSuccessListener<QuerySnapshot> {
                    override fun onSuccess(documentSnapshotList: QuerySnapshot?) {
                        for (snapshot in documentSnapshotList!!) {
                            if (snapshot.get("type").toString().contains("result")) {
                                val result = snapshot.toObject(Result::class.java)
                                // The Firestore id is stored on each item because the click
                                // handler opens the record by this id.
                                result.documentId = snapshot.id
                                objectList.add(result)
                            }
                        }
                        // Hides both the heading and the list when no record matched.
                        if (objectList.isEmpty()) {
                            upnext?.visibility = View.GONE
                            upnext_recyclerview?.visibility = View.GONE
                        }
                        val offerAdapter = HomeOfferListAdapter(
                            this@UpdatesResultActivity,
                            objectList,
                            object : HomeOfferListAdapter.HomeOfferListClick {
                                // Opens the chosen record in a new instance of this screen by its
                                // "docId" extra and finishes this one, so moving along the list
                                // does not grow the back stack.
                                override fun homeOfferListItem(position: Int) {
                                    val result = objectList[position] as Result
                                    val intent = Intent(
                                        this@UpdatesResultActivity,
                                        UpdatesResultActivity::class.java
                                    )
                                    intent.putExtra("docId", result.documentId)
                                    startActivity(intent)
                                    finish()
                                }

                            })
                        upnext_recyclerview?.adapter = offerAdapter

                    }
                }
            )
        }
    }

    // Without the permission it only asks, and a grant in onRequestPermissionsResult calls this
    // again. With the permission it dials only when fetchingData stored a phone number, and
    // otherwise does nothing.
    fun makePhoneCall() {
        if (ContextCompat.checkSelfPermission(this, KEY_PERMISSION_CALL)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(KEY_PERMISSION_CALL), REQUEST_CALL)

        } else {
            if (phone != null) {
                val phoneNumber = "tel:$phone"
                val intent = Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber))
                startActivity(intent)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CALL -> {
                // An empty result array means the request was cancelled. Cancelled and denied
                // requests both show the warning snackbar and place no call.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makePhoneCall()
                } else {
                    Snacky.builder().setActivity(this@UpdatesResultActivity)
                        .setText("Need permission to call").setDuration(Snacky.LENGTH_SHORT)
                        .warning().show()
                }
            }
        }
    }
}
