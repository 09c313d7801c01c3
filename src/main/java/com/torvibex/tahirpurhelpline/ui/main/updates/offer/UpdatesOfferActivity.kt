/*
 * Shows one offer document from the Firestore "offers" collection, chosen either by a Firebase
 * dynamic link's "shareId" parameter or by a "docId" intent extra, and lets the signed-in user
 * call, like, unlike, bookmark, share and comment on it. onCreate resolves the id first. Only
 * after that does fetchingData load the offer and its comments, the click handlers get wired, and
 * checkLikedOrDisliked start the live vote counts. The loaded offer, docId and phone are shared
 * state that later clicks read, so share and bookmark do nothing until the offer has arrived.
 * Firestore snapshot listeners and a countdown Handler live as long as the screen and are torn
 * down in onDestroy.
 */
package com.torvibex.tahirpurhelpline.ui.main.updates.offer

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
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
import com.torvibex.tahirpurhelpline.model.Offer
import com.torvibex.tahirpurhelpline.ui.privatehelpline.WorkersHelplineProfile
import com.torvibex.tahirpurhelpline.utils.CreateDynamicLink
import com.torvibex.tahirpurhelpline.utils.PhotoDetailsActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.squareup.picasso.Picasso
import de.mateware.snacky.Snacky
import kotlinx.android.synthetic.main.offer_details.*
import java.text.SimpleDateFormat
import java.util.Date

class UpdatesOfferActivity : AppCompatActivity() {

    /**
     * Every read and write goes under offers/{docId}, except bookmarks, which go under
     * users/{uid}/mybookmarks.
     */
    internal val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()
    /**
     * Set only when fetchingData finds the document. Methods that read it either check
     * isInitialized first or run from click listeners registered after it is set.
     */
    internal lateinit var offer: Offer
    /**
     * userName and userImage are read from default shared preferences in onCreate, with "" as the
     * fallback, and are copied onto each new comment.
     */
    internal var userName: String? = null
    internal var userImage: String? = null
    /**
     * Null until the dynamic-link callback resolves it. Most methods use docId!!, so they must
     * only run after onCreate's success callback has found a non-null id.
     */
    internal var docId: String? = null
    /**
     * Holds the up-next offers. The adapter's click callback indexes it by position, so the list
     * and the adapter must stay the same object.
     */
    internal val objectList = mutableListOf<Any>()
    /**
     * handler and runnable are created by countDownStart and stay null when the offer has no
     * expire date, which is why onDestroy uses a safe call.
     */
    private var handler: Handler? = null
    private var runnable: Runnable? = null
    // The live comment list and like and unlike counts; each is replaced when made again and all
    // are removed, with the countdown, when the screen is destroyed.
    private var commentsListener: ListenerRegistration? = null
    private var unlikesListener: ListenerRegistration? = null
    private var likesListener: ListenerRegistration? = null
    /**
     * The permission and the request code are used as a pair; onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    private val KEY_PERMISSION_CALL = Manifest.permission.CALL_PHONE
    private val REQUEST_CALL = 8231
    /**
     * Copied from the offer only when it is non-empty. makePhonecall dials nothing while it is
     * null.
     */
    internal var phone: String? = null


    /**
     * Reading the dynamic link is asynchronous, so all setup below waits for its success callback.
     * On failure only a toast appears and no view is wired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.offer_details)

        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnFailureListener {
            Toast.makeText(this,"Failed to load link", Toast.LENGTH_SHORT).show()
        }.addOnSuccessListener { pendingDynamicLinkData ->
            if (pendingDynamicLinkData == null){
                docId = intent.getStringExtra("docId")
            }else{
                val deepLink: Uri? = pendingDynamicLinkData.link
                docId = deepLink?.getQueryParameter("shareId")
            }
            // With no id from either source, the screen stays empty and no listener or click
            // handler is set.
            if (docId != null){
                // fetchingData is called before the layout managers are set. This works because
                // its adapters are only assigned later, in Firestore callbacks on the main thread.
                fetchingData()
                val sp = PreferenceManager.getDefaultSharedPreferences(this)
                userName = sp.getString("save_user_name","")
                userImage = sp.getString("save_profile_image","")

                recyclerView.setHasFixedSize(true)
                recyclerView.layoutManager = LinearLayoutManager(this)

                upnext_recyclerview.setHasFixedSize(true)
                comment_recyclerview.setHasFixedSize(true)
                comment_recyclerview?.layoutManager = LinearLayoutManager(this)
                comment_recyclerview.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
                // The up-next list scrolls horizontally; the item and comment lists scroll
                // vertically.
                val layoutManager = LinearLayoutManager(this)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                upnext_recyclerview.layoutManager = layoutManager

                offer_details_call.setOnClickListener {
                    makePhonecall()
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
                // Registers the two count listeners kept in unlikesListener and likesListener, and
                // reads this user's own vote.
                checkLikedOrDisliked()

                write_comment.setOnEditorActionListener(editorActionListener)

                // "" is the preference fallback, so when no image is saved the layout's default
                // avatar stays.
                if (userImage != "") {
                    Picasso.get().load(userImage).placeholder(R.color.light).into(user_image)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null clears every pending countdown tick. Without this the runnable would keep
        // re-posting itself and touching views after the screen is gone.
        handler?.removeCallbacksAndMessages(null)
        commentsListener?.remove()
        unlikesListener?.remove()
        likesListener?.remove()
    }

    /**
     * This does nothing until fetchingData has assigned offer. userName, name and coverImage must
     * also be non-null, or the !! calls throw.
     */
    internal fun handleShareWithFirebaseDynamicLinks() {
        if (!::offer.isInitialized) return
        CreateDynamicLink(this,docId!!,offer.userName!!,offer.name!!,offer.coverImage!!,"tahupdates")
            .handleShareWithFirebaseDynamicLinks()
    }

    /**
     * Writes the whole offer to users/{uid}/mybookmarks/{docId}. Because set overwrites,
     * bookmarking the same offer twice still leaves one document. Requires a signed-in user.
     */
    internal fun handleBookmark() {
        if (::offer.isInitialized) {
            db.collection("users").document(auth.currentUser!!.uid).collection("mybookmarks").document(docId!!)
                .set(offer).addOnCompleteListener {task ->
                    if (task.isSuccessful) {
                        Toast.makeText(this, "Bookmarked", Toast.LENGTH_SHORT).show()
                    } else Toast.makeText(this, "Failed to add", Toast.LENGTH_SHORT).show()
                }
        }
    }

    fun hideKeyboard(){
        // Uses the content view's window token, so the keyboard is hidden whichever view has
        // focus.
        val view = findViewById<View>(android.R.id.content)
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken,0)
        }
    }

    /**
     * Only the Send action is handled. It is consumed, returning true even when the box is empty;
     * any other action returns false so the default handling runs.
     */
    internal val editorActionListener =  TextView.OnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            hideKeyboard()
            if (!TextUtils.isEmpty(v!!.text)) {
                // The text is trimmed before it is stored, then the box is cleared and its cursor
                // hidden.
                addCommentToDb(v.text.trim().toString())
                write_comment.setText(null)
                write_comment.isCursorVisible = false
            }

            return@OnEditorActionListener true
        }
        false
    }

    internal fun addCommentToDb(commentText: String){
        val comment = Comment()
        // The author is the current user's uid, with the name and image taken from preferences.
        comment.userId = auth.currentUser!!.uid
        comment.name = userName
        comment.image = userImage
        comment.comment = commentText
        // add creates a document with a generated id, so each send makes a separate comment, even
        // when the text is identical.
        db.collection("offers").document(docId!!).collection("comments")
            .add(comment).addOnSuccessListener {
                // This reloads the comments newest first by "date", in place of the last listener.
                // The count and adapter change only when at least one comment exists.
                commentsListener?.remove()
                commentsListener = db.collection("offers").document(docId!!).collection("comments").orderBy("date",Query.Direction.DESCENDING)
                    .addSnapshotListener { snapshot, e ->
                        if (e!=null){
                            return@addSnapshotListener
                        }
                        // Each snapshot rebuilds the list from scratch and replaces the adapter.
                        // The count shows the number of documents, not the number that mapped to
                        // Comment.
                        val allComments: MutableList<Comment> = mutableListOf()
                        if (snapshot != null) {
                            if (!snapshot.documents.isEmpty()){
                                for (doc in snapshot.documents){
                                    val comment = doc.toObject(Comment::class.java)
                                    if (comment != null) {
                                        allComments.add(comment)
                                    }
                                }
                                comments_count_text.text = "Comments ${snapshot.documents.size}"
                                val adapter = CommentsAdapter(allComments)
                                comment_recyclerview.adapter = adapter

                            }
                        }
                    }
            }.addOnFailureListener {
                Toast.makeText(this, "Failed to add comment", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * One-time read of this user's vote at offers/{docId}/likes/{uid}. A like of true highlights
     * the thumb-up, any other stored value highlights the thumb-down, and a missing document
     * leaves the layout icons unchanged.
     */
    internal fun checkLikedOrDisliked(){
        db.collection("offers").document(docId!!).collection("likes")
            .document(auth.currentUser!!.uid).get().addOnCompleteListener {tasklikes ->
                if (tasklikes.isSuccessful){
                    val likes = tasklikes.result!!
                    if (likes.exists()){
                        if (likes.get("like") == true) {
                            like_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_up_blue_24dp))
                            unlike_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_down_white_24dp))
                        }else{
                            unlike_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_down_blue_24dp))
                            like_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_up_white_24dp))
                        }
                    }
                }
            }

        // Each query counts the vote documents whose like field is false or true. For example, 3
        // true and 1 false votes show 3 and 1, and a user who switches votes moves from one count
        // to the other.
        unlikesListener = db.collection("offers").document(docId!!).collection("likes").whereEqualTo("like", false)
            .addSnapshotListener { snapshot, e ->
                if (e!=null){
                    return@addSnapshotListener
                }
                val unlikeCount = snapshot?.documents?.size
                unlike_count.text = unlikeCount.toString()
            }

        likesListener = db.collection("offers").document(docId!!).collection("likes").whereEqualTo("like", true)
            .addSnapshotListener { snapshot, e ->
                if (e!=null){
                    return@addSnapshotListener
                }
                val likeCount = snapshot?.documents?.size
                like_count.text = likeCount.toString()
            }
    }

    /**
     * The vote document's id is the user's uid and set replaces it, so a user has at most one
     * vote; unliking after liking turns it to false. The icons change only after the write
     * succeeds.
     */
    internal fun handleUnLikeClicked(){
        val like = mapOf<String,Boolean>("like" to false)
        db.collection("offers").document(docId!!).collection("likes").document(auth.currentUser!!.uid)
            .set(like)
            .addOnSuccessListener {
                unlike_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_down_blue_24dp))
                like_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_up_white_24dp))
                // Only the unlike listener is re-created. The like listener is still live and
                // picks up the same change by itself.
                unlikesListener?.remove()
                unlikesListener = db.collection("offers").document(docId!!).collection("likes").whereEqualTo("like", false)
                    .addSnapshotListener { snapshot, e ->
                        if (e!=null){
                            return@addSnapshotListener
                        }
                        val unlikeCount = snapshot?.documents?.size
                        unlike_count.text = unlikeCount.toString()
                    }
            }
    }

    internal fun handleLikeClicked(){
        // Mirrors handleUnLikeClicked with like set to true: one vote per uid, icons swapped after
        // a successful write, and only the like listener re-created.
        val like = mapOf<String,Boolean>("like" to true)
        db.collection("offers").document(docId!!).collection("likes").document(auth.currentUser!!.uid)
            .set(like)
            .addOnSuccessListener {
                like_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_up_blue_24dp))
                unlike_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_down_white_24dp))
                likesListener?.remove()
                likesListener = db.collection("offers").document(docId!!).collection("likes").whereEqualTo("like", true)
                    .addSnapshotListener { snapshot, e ->
                        if (e!=null){
                            return@addSnapshotListener
                        }
                        val likeCount = snapshot?.documents?.size
                        like_count.text = likeCount.toString()
                    }
            }
    }

    /**
     * Loads the offer once and fills the views. Every field read with !! must be non-null in the
     * stored document; empty fields leave the layout's defaults. If the document does not exist,
     * offer stays uninitialized and share and bookmark remain no-ops.
     */
    internal fun  fetchingData(){
        // The progress bar is hidden again in both the success and the failure branch, but it
        // stays visible if the task succeeds and the document is missing.
        progressbar.visibility = View.VISIBLE
        db.collection("offers").document(docId!!).get().addOnCompleteListener {task ->
            if (task.isSuccessful){
                progressbar.visibility = View.GONE
                val doc = task.result!!
                if (doc.exists()){
                    offer = doc.toObject(Offer::class.java)!!
                    if (offer.coverImage!!.isNotEmpty()){
                        Picasso.get().load(offer.coverImage).into(offer_details_cover_image)
                    }
                    if (offer.name!!.isNotEmpty()){
                        offer_details_offer_title.text = offer.name
                    }
                    if (offer.userProfile!!.isNotEmpty()){
                        Picasso.get().load(offer.userProfile).placeholder(R.drawable.ic_account_circle_black_24dp).into(offer_details_user_image)
                    }
                    if (offer.phone!!.isNotEmpty()){
                        phone = offer.phone
                    }
                    if (offer.isHelplineVerified){
                        Picasso.get().load(R.drawable.ic_verified).into(offer_details_verified)
                    }
                    if (offer.userName!!.isNotEmpty()){
                        offer_details_user_name.text = offer.userName
                    }
                    // A non-empty category both labels the offer and starts the up-next query for
                    // offers in the same category.
                    if (offer.category!!.isNotEmpty()){
                        gettingUpNextList(offer.category!!)
                        offer_details_user_category.text = offer.category
                    }
                    if (offer.offerCreateDate!= null){
                        // Formatted with the device's default locale: "Published on " followed by
                        // the full month name, a two-digit day and a four-digit year.
                        val date  = SimpleDateFormat("MMMM dd, yyyy").format(offer.offerCreateDate)
                        offer_Details_publish_date.text = "Published on $date"
                    }

                    if (offer.description!!.isNotEmpty()){
                        offer_Details_offer_info.text = offer.description
                    }

                    // Empty terms hide constrainlayout5, and empty offer items hide
                    // constrainlayout3.
                    if (offer.terms!!.isEmpty()){
                        constrainlayout5.visibility = View.GONE
                    }else{
                        offer_details_terms_condition.text = offer.terms
                    }

                    if (offer.offerItems!!.isNotEmpty()){
                        recyclerView.adapter =  OfferItemsAdapter(offer.offerItems!!)
                    }else{
                        constrainlayout3.visibility = View.GONE
                    }

                    // expireDate has to follow the same "MMMM dd, yyyy" pattern that
                    // countDownStart parses.
                    if (offer.expireDate!!.isNotEmpty()){
                        countDownStart(offer.expireDate!!)
                    }
                    if (offer.coverImage!=null){
                        offer_details_cover_image.setOnClickListener {
                            val intent = Intent(this,PhotoDetailsActivity::class.java)
                            intent.putExtra("imageurl",offer.coverImage)
                            startActivity(intent)
                        }
                    }

                    // If helplineDocId contains any of the three listed strings, the name and
                    // picture do nothing when tapped. Other ids go to naviagateToHelplineProfile,
                    // which also checks for an empty id and a null categoryId.
                    offer_details_user_name.setOnClickListener {
                        if (offer.helplineDocId!!.contains("pharmacy")  || offer.helplineDocId!!.contains("royalSpice") ||
                            offer.helplineDocId!!.contains("computerGallery")){
                            return@setOnClickListener
                        }

                        naviagateToHelplineProfile(offer.helplineDocId!!,offer.categoryId)
                    }

                    offer_details_user_image.setOnClickListener {
                        if (offer.helplineDocId!!.contains("pharmacy")  || offer.helplineDocId!!.contains("royalSpice") ||
                            offer.helplineDocId!!.contains("computerGallery")){
                            return@setOnClickListener
                        }
                        naviagateToHelplineProfile(offer.helplineDocId!!,offer.categoryId)
                    }
                }

            }else{
                progressbar.visibility = View.GONE
                Toast.makeText(this,"Failed to load offer", Toast.LENGTH_SHORT).show()
            }
        }
        // A second, independent one-time read loads the comments newest first by "date"; comments
        // posted later arrive through the live listener in addCommentToDb. With no comments
        // nothing changes, so the count keeps its layout text.
        val list = mutableListOf<Comment>()
        db.collection("offers").document(docId!!).collection("comments").orderBy("date",Query.Direction.DESCENDING)
            .get().addOnCompleteListener { task ->
                if (task.isSuccessful){
                    val querySnapshot = task.result!!
                    if (!querySnapshot.documents.isEmpty()){
                    for (doc in querySnapshot.documents){
                        val comment = doc.toObject(Comment::class.java)
                        if (comment != null) {
                            list.add(comment)
                        }
                    }
                    comments_count_text.text = "Comments ${querySnapshot.documents.size}"
                    val adapter = CommentsAdapter(list)
                    comment_recyclerview.adapter = adapter


                    }
                }
            }


    }
    internal fun naviagateToHelplineProfile(helplineDocId: String,category: String?){
        // An empty id, or a poster with no category, opens nothing.
        if (helplineDocId.isNotEmpty() && category != null) {
            val intent = Intent(this, WorkersHelplineProfile::class.java)
            intent.putExtra("helplineInfo", helplineDocId)
            intent.putExtra("categoryId", category)
            startActivity(intent)
        }
    }



    /**
     * Loads every offer in the same category whose "type" text contains "offer"; the current offer
     * itself is included when it matches. Results are appended to objectList without clearing it
     * first.
     */
    internal fun gettingUpNextList(category: String){
        if (category.isNotEmpty()){
            db.collection("offers").whereEqualTo("category",category).get()
                .addOnSuccessListener { docs ->
                    for (doc in docs){
                        if (doc.get("type").toString().contains("offer")){
                            val off = doc.toObject(Offer::class.java)!!
                            off.documentId = doc.id
                            objectList.add(off)
                        }
                    }
                    // With nothing to show, the heading and list are hidden, though the adapter is
                    // still attached.
                    if (objectList.isEmpty()){
                        upnext?.visibility = View.GONE
                        upnext_recyclerview?.visibility = View.GONE
                    }
                    val adapter = HomeOfferListAdapter(this,objectList,object : HomeOfferListAdapter.HomeOfferListClick{
                        override fun homeOfferListItem(position: Int) {
                            // Picking an item starts a fresh copy of this screen with that offer's
                            // id and finishes this one, so Back does not return here.
                            val offer = objectList[position] as Offer
                            val intent = Intent(this@UpdatesOfferActivity,UpdatesOfferActivity::class.java)
                            intent.putExtra("docId",offer.documentId)
                            startActivity(intent)
                            finish()
                        }
                    })
                    upnext_recyclerview?.adapter = adapter
                }
        }
    }

    /**
     * CALL_PHONE is needed because ACTION_CALL dials at once instead of opening the dialler.
     * Without the permission this only requests it, and the call then comes from
     * onRequestPermissionsResult.
     */
    internal fun makePhonecall(){
        //check the run time permission
        if (ContextCompat.checkSelfPermission(this,KEY_PERMISSION_CALL) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, arrayOf(KEY_PERMISSION_CALL),REQUEST_CALL)
        }else {
            //call
            if (!phone.isNullOrEmpty()) {
                val dial = "tel:$phone"
                startActivity(Intent(Intent.ACTION_CALL, Uri.parse(dial)))
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CALL) {
            // A grant on the first entry calls makePhonecall again, which now passes the
            // permission check; a refusal or an empty result shows a warning snackbar.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makePhonecall()
            } else {
                Snacky.builder()
                    .setActivity(this)
                    .setText("Need permission to call")
                    .setDuration(Snacky.LENGTH_SHORT)
                    .warning()
                    .show()
            }
        }
    }

    /**
     * Counts down to the start of the given day, because SimpleDateFormat parses a date with no
     * time to 00:00 in the default time zone. The first tick comes after 1000 ms.
     */
    internal fun countDownStart(date: String) {
        handler = Handler()
        runnable = Runnable {
            // The runnable re-posts itself before doing any work, so the countdown keeps ticking
            // every 500 ms until the offer has expired or the screen is destroyed, even when the
            // date fails to parse.
            handler!!.postDelayed(runnable, 500)
            try {
                val sdf = SimpleDateFormat("MMMM dd, yyyy")
                val futureDate = sdf.parse(date)
                val currentDate = Date()
                // On expiry this removes the post just made above, which ends the loop.
                if (currentDate.after(futureDate)){
                    offer_details_expire_Date.text = "Expired"
                    offer_details_expire_Date.setTextColor(resources.getColor(R.color.basic_color))
                    handler!!.removeCallbacks(runnable!!)
                    return@Runnable
                }
                // Worked example: a difference of 90061000 ms gives 1 day, leaving 3661000; then 1
                // hour, leaving 61000; then 1 minute, leaving 1000; then 1 second. The text reads
                // "01d  01h  01m  01s".
                var different = futureDate.time - currentDate.time

                val secondsInMilli: Long = 1000
                val minutesInMilli = secondsInMilli * 60
                val hoursInMilli = minutesInMilli * 60
                val daysInMilli = hoursInMilli * 24

                val elapsedDays = different / daysInMilli
                different %= daysInMilli

                val elapsedHours = different / hoursInMilli
                different %= hoursInMilli

                val elapsedMinutes = different / minutesInMilli
                different %= minutesInMilli

                val elapsedSeconds = different / secondsInMilli

                offer_details_expire_Date.text = String.format("%02d", elapsedDays) + "d  " +
                        String.format("%02d", elapsedHours) + "h  " +
                        String.format("%02d", elapsedMinutes) + "m  " +
                        String.format("%02d", elapsedSeconds) + "s"

            }catch (e: Exception){
                // A parse failure prints the trace and leaves the shown text as it was.
                e.printStackTrace()
            }
        }
        handler!!.postDelayed(runnable,1000)
    }



}
