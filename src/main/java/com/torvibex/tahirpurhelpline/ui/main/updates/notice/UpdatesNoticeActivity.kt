/*
 * Shows one notice from the Firestore "offers" collection, with its comments, like and unlike
 * counts and a horizontal "up next" strip of other notices by the same poster. The document id
 * comes from a dynamic link's "shareId" parameter or from the intent's "docId" extra, and nothing
 * else is set up until it is known. After that, fetchingData fills the notice field, which share
 * and bookmark read, and the button handlers write to subcollections of that offer. Votes are one
 * document per user under offers/{docId}/likes, counted by two live queries that update the
 * on-screen numbers.
 */
package com.torvibex.tahirpurhelpline.ui.main.updates.notice

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView.OnEditorActionListener
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.model.Comment
import com.torvibex.tahirpurhelpline.model.Notice
import com.torvibex.tahirpurhelpline.ui.main.updates.offer.CommentsAdapter
import com.torvibex.tahirpurhelpline.ui.main.updates.offer.HomeOfferListAdapter
import com.torvibex.tahirpurhelpline.utils.CreateDynamicLink
import com.torvibex.tahirpurhelpline.utils.PhotoDetailsActivity
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.squareup.picasso.Picasso
import de.mateware.snacky.Snacky
import kotlinx.android.synthetic.main.activity_updates_notice.*
import java.text.SimpleDateFormat

class UpdatesNoticeActivity : AppCompatActivity() {

    private lateinit var notice: Notice
    private val db = FirebaseFirestore.getInstance()
    /**
     * Holds the up-next entries. The click handler casts the entry at the clicked position to
     * Notice, so only Notice objects may be added here.
     */
    val objectList: MutableList<Any> = ArrayList()
    private var phone: String? = null
    private var userName: String? = null
    private var userImage: String? = null
    /**
     * Null until the dynamic link check resolves. Every Firestore path below uses docId!!, so
     * those calls are reached only from inside the docId != null block in onCreate.
     */
    private var docId: String? = null
    private val auth = FirebaseAuth.getInstance()
    /**
     * The live comment list and like and unlike counts; each is replaced when made again and all
     * are removed when the screen is destroyed.
     */
    private var commentsListener: ListenerRegistration? = null
    private var unlikesListener: ListenerRegistration? = null
    private var likesListener: ListenerRegistration? = null

    private val KEY_PERMISSION_CALL = Manifest.permission.CALL_PHONE
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult handles only results
     * that carry this code.
     */
    private val REQUEST_CALL = 831

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_updates_notice)

        // The success callback gets null data when the screen was opened by a plain intent rather
        // than a link. On failure only a toast is shown, and no data or button is set up.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnFailureListener {
                Toast.makeText(
                    this@UpdatesNoticeActivity, "Failed to load link", Toast.LENGTH_SHORT
                ).show()
            }
            .addOnSuccessListener { pendingDynamicLinkData ->
                // The notice id comes either from the shared link or from the launching intent
                if (pendingDynamicLinkData == null) {
                    docId = intent.getStringExtra("docId")
                } else {
                    docId = pendingDynamicLinkData.link?.getQueryParameter("shareId")
                }

                if(docId != null){
                    fetchingData()
                    // Name and image default to "" when never saved; the "" check further down
                    // skips loading an empty image URL.
                    val sharedPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
                    userName = sharedPrefs.getString("save_user_name","")
                    userImage = sharedPrefs.getString("save_profile_image","")
                    upnext_recyclerview.setHasFixedSize(true)
                    comment_recyclerview.setHasFixedSize(true)
                    comment_recyclerview?.layoutManager = LinearLayoutManager(this)
                    comment_recyclerview.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
                    val layoutManager = LinearLayoutManager(this)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    upnext_recyclerview.layoutManager = layoutManager

                    notice_details_call.setOnClickListener {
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
                    // Needs a signed-in user, since the vote document is keyed by the current uid.
                    checkLikedOrUnlicked()
                    write_comment.setOnEditorActionListener(editorActionListener)

                    if (userImage != ""){
                        Picasso.get().load(userImage).placeholder(R.color.light).into(user_image)
                    }
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        commentsListener?.remove()
        unlikesListener?.remove()
        likesListener?.remove()
    }

    /**
     * Returns true for the send action, which marks the event as handled. Every other action
     * returns false, so the keyboard's default handling still runs.
     */
    private val editorActionListener = OnEditorActionListener { v, actionId, _ ->
        when (actionId){

            EditorInfo.IME_ACTION_SEND -> {
                hideKeyboard()
                // The text is trimmed before saving, and the field is then cleared and its cursor
                // hidden.
                if (!TextUtils.isEmpty(v!!.text)){
                    val comment = v.text.trim().toString()
                    addCommentToDb(comment)
                    write_comment.setText(null)
                    write_comment.isCursorVisible = false
                }
                true
            }
            else -> {
                false
            }
        }
    }
    private fun handleShareWithFirebaseDynamicLinks() {
        // This needs notice to be loaded. A tap before fetchingData has filled it, or when the
        // notice does not exist, does nothing.
        if (!::notice.isInitialized) return
        // All four values must be non-null, because each is forced with !!.
        CreateDynamicLink(this,docId!!,notice.userName!!,notice.name!!,notice.coverImage!! ,"tahnotices").handleShareWithFirebaseDynamicLinks()
    }

    private fun handleBookmark() {
        // The bookmark stores a copy of the notice at users/{uid}/mybookmarks/{docId}. Bookmarking
        // again overwrites the same document instead of adding a duplicate. A signed-in user is
        // required. A tap before the notice has loaded, or when it does not exist, does nothing.
        if (!::notice.isInitialized) return
        db.collection("users").document(auth.currentUser!!.uid).collection("mybookmarks").document(docId!!).set(notice)
            .addOnCompleteListener {
                if (it.isSuccessful){
                    Toast.makeText(this,"Bookmarked",Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(this,"Failed to add",Toast.LENGTH_SHORT).show()
                }
            }
    }

    fun hideKeyboard() {
        // The window token of the root content view is used so the keyboard closes no matter which
        // child has focus.
        val view = this.findViewById<View>(android.R.id.content)
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun addCommentToDb(comment: String) {
        val commentObj = Comment()
        // A signed-in user is required; the comment carries the name and image read from
        // preferences in onCreate.
        commentObj.userId = auth.currentUser!!.uid
        commentObj.name = userName
        commentObj.image = userImage
        commentObj.comment = comment
        // Comments live under offers/{docId}/comments. After a successful add, a live listener
        // ordered by date, in place of the last one, rebuilds the list and the count.
        db.collection("offers").document(docId!!).collection("comments").add(commentObj).addOnSuccessListener {
            commentsListener?.remove()
            commentsListener = db.collection("offers").document(docId!!).collection("comments").orderBy("date",Query.Direction.DESCENDING).addSnapshotListener{ value, error ->
                if (error != null){
                    return@addSnapshotListener
                }
                val comments: MutableList<Comment> = ArrayList()
                // The count and adapter change only when at least one comment exists. Each
                // snapshot builds a new CommentsAdapter rather than updating the old one.
                if (value != null) {
                    if (!value.documents.isEmpty()) {
                        for (doc in value.documents) {
                            val com = doc.toObject(Comment::class.java)
                            if (com != null) {
                                comments.add(com)
                            }
                        }
                        comments_count_text.text = "Comments ${value.documents.size}"
                        val commentsAdapter = CommentsAdapter(comments)
                        comment_recyclerview.adapter = commentsAdapter

                    }
                }
            }
        }.addOnFailureListener{
            Toast.makeText(this,"Failed to add comment",Toast.LENGTH_SHORT).show()
        }
    }

    private fun checkLikedOrUnlicked() {
        // Reads only this user's vote to pick the highlighted icon: a stored like of true
        // highlights thumbs up, any other stored value highlights thumbs down, and a missing
        // document leaves the layout's icons.
        db.collection("offers").document(docId!!).collection("likes").document(auth.currentUser!!.uid).get().addOnCompleteListener {
            if (it.isSuccessful){
                if (it.result!!.exists()){
                    if (it.result!!.get("like") == true){
                        like_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_up_blue_24dp))
                        unlike_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_down_white_24dp))
                    }else{
                        unlike_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_down_blue_24dp))
                        like_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_up_white_24dp))
                    }
                }
            }
        }

        // Each vote document holds a single boolean, so a user is counted by at most one of these
        // two queries. For example, three documents with true and one with false show 3 likes and
        // 1 unlike.
        unlikesListener = db.collection("offers").document(docId!!).collection("likes").whereEqualTo("like",false).addSnapshotListener{ value, error ->
            if(error != null){
                return@addSnapshotListener
            }
            val unlikes = value?.documents?.size
            unlike_count.text = "$unlikes"
        }

        likesListener = db.collection("offers").document(docId!!).collection("likes").whereEqualTo("like",true).addSnapshotListener{ value, error ->
            if(error != null){
                return@addSnapshotListener
            }
            val like = value?.documents?.size
            like_count.text = "$like"
        }
    }

    private fun handleUnLikeClicked() {

        // set replaces the user's whole vote document. An earlier like becomes an unlike, so the
        // like query drops this user and its count falls by one on its own.
        val data = mapOf("like" to false)
        db.collection("offers").document(docId!!).collection("likes").document(auth.currentUser!!.uid).set(data).addOnSuccessListener {
            unlike_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_down_blue_24dp))
            like_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_up_white_24dp))
            // Only the unlike listener is recreated here; the like listener keeps running and
            // reports the change from its own snapshot.
            unlikesListener?.remove()
            unlikesListener = db.collection("offers").document(docId!!).collection("likes").whereEqualTo("like",false).addSnapshotListener{ value, error ->
                if(error != null){
                    return@addSnapshotListener
                }
                val unlikes = value?.documents?.size
                unlike_count.text = "$unlikes"
            }
        }
    }

    private fun handleLikeClicked() {
        // Mirror of handleUnLikeClicked: it writes true for this user and recreates only the like
        // listener.
        val data = mapOf("like" to true)
        db.collection("offers").document(docId!!).collection("likes").document(auth.currentUser!!.uid).set(data).addOnSuccessListener {
            like_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_up_blue_24dp))
            unlike_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_down_white_24dp))
            likesListener?.remove()
            likesListener = db.collection("offers").document(docId!!).collection("likes").whereEqualTo("like",true).addSnapshotListener{ value, error ->
                if(error != null){
                    return@addSnapshotListener
                }
                val like = value?.documents?.size
                like_count.text = "$like"
            }
        }
    }

    private fun fetchingData() {

        // Two reads start here in parallel: the notice document and a one-time, date-descending
        // read of its comments. Either may finish first.
        progressbar.visibility = View.VISIBLE
        db.collection("offers").document(docId!!).get().addOnCompleteListener { task ->
            if(task.isSuccessful){
                progressbar.visibility = View.GONE
                if (task.result!!.exists()){
                    // This is the only place notice is assigned. Share and bookmark check
                    // isInitialized first, so they do nothing when the document is missing or
                    // still loading.
                    notice = task.result!!.toObject(Notice::class.java)!!
                    if (notice.coverImage.isNotEmpty()){
                        Picasso.get().load(notice.coverImage).into(notice_details_cover_image)
                    }
                    if (notice.name.isNotEmpty()){
                        notice_details_notice_title.text = notice.name
                    }
                    if (notice.phone.isNotEmpty()){
                        phone = notice.phone
                    }
                    if (notice.userName.isNotEmpty()){
                        posted_by.text = "Posted by ${notice.userName}"
                        // The up-next list is fetched only after the poster's name is known,
                        // because it queries offers by that name.
                        gettingUpNextList(notice.userName)
                    }
                   if(notice.coverImage != null){
                       notice_details_cover_image.setOnClickListener {
                           val intent = Intent(this, PhotoDetailsActivity::class.java)
                           intent.putExtra("imageurl",notice.coverImage)
                           startActivity(intent)
                       }
                   }
                    // The publish date is shown only when a create date exists and the expire date
                    // is non-empty. The pattern writes the full month name, a two-digit day and a
                    // four-digit year.
                    if (notice.offerCreateDate != null && notice.expireDate.isNotEmpty()){
                        val timestamp = notice.offerCreateDate
                        val simpleDateFormat = SimpleDateFormat("MMMM dd, yyyy")
                        val formatDate = simpleDateFormat.format(timestamp)
                        notice_Details_publish_date.text = "Published on $formatDate"
                    }
                    if (notice.description.isNotEmpty()){
                        notice_Details_notice_info.text = notice.description
                    }
                    if (notice.expireDate.isNotEmpty()){
                        notice_date.text = notice.expireDate
                    }

                }
            }else{
                progressbar.visibility = View.GONE
                Toast.makeText(this,"Failed to load event",Toast.LENGTH_SHORT).show()
            }
        }
        // With zero comments, the count text and the list keep their layout defaults.
        val comments: MutableList<Comment> = ArrayList()
        db.collection("offers").document(docId!!).collection("comments").orderBy("date",Query.Direction.DESCENDING).get().addOnCompleteListener {
            if(it.isSuccessful){
                if(!it.result!!.documents.isEmpty()){
                    for(doc in it.result!!.documents){
                        val com = doc.toObject(Comment::class.java)
                        if (com != null) {
                            comments.add(com)
                        }
                    }
                    comments_count_text.text = "Comments ${it.result!!.documents.size}"
                    val commentsAdapter = CommentsAdapter(comments)
                    comment_recyclerview.adapter = commentsAdapter

                }
            }
        }
    }

    private fun gettingUpNextList(userName: String) {

        if (userName.isNotEmpty()){
            // The query matches every offer with this userName, including the notice on screen.
            db.collection("offers").whereEqualTo("userName",userName).get()
                .addOnSuccessListener { snapshot: QuerySnapshot ->
                    for (doc in snapshot) {
                        // doc.get returns null when "type" is absent, and null.toString() gives
                        // "null", so such documents are skipped rather than failing.
                        if (doc.get("type").toString().contains("notice")) {
                            val offer = doc.toObject(Notice::class.java)
                            // The document id is copied onto the object so a click can open that
                            // notice.
                            offer.documentId = doc.id
                            objectList.add(offer)
                        }
                    }
                    // When nothing matched, the header and list are hidden; the empty adapter is
                    // still attached.
                    if(objectList.isEmpty()){
                        upnext?.visibility = View.GONE
                        upnext_recyclerview?.visibility = View.GONE
                    }
                    val homeOfferListAdapter = HomeOfferListAdapter(this,
                        objectList,
                        object : HomeOfferListAdapter.HomeOfferListClick {
                            override fun homeOfferListItem(pos: Int) {
                                val offer: Notice =  objectList[pos] as Notice
                                // Opens a fresh copy of this screen for the chosen notice and
                                // finishes the current one, so the current screen's onDestroy
                                // removes its listeners.
                                val intent = Intent(this@UpdatesNoticeActivity, UpdatesNoticeActivity::class.java)
                                intent.putExtra("docId", offer.documentId)
                                startActivity(intent)
                                finish()
                            }
                        })

                    upnext_recyclerview?.adapter = homeOfferListAdapter
                }
        }


    }

    private fun makePhoneCall() {
        // Without CALL_PHONE it only asks for the permission; the call itself starts from
        // onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this,KEY_PERMISSION_CALL) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, arrayOf(KEY_PERMISSION_CALL), REQUEST_CALL)

        }else{
            // phone is set only when the notice had a non-empty number, so a tap before loading,
            // or on a notice with no number, places no call.
            phone?.let {
                val dial = "tel:$phone"
                startActivity(Intent(Intent.ACTION_CALL, Uri.parse(dial)))
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CALL){
            // When the permission is granted this calls makePhoneCall again, which now takes the
            // calling branch. A denial or an empty result shows a warning instead.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                makePhoneCall()
            }else{
                Snacky.builder()
                    .setActivity(this)
                    .setText("Need permission to call")
                    .setDuration(Snackbar.LENGTH_SHORT)
                    .warning()
                    .show()
            }
        }
    }
}
