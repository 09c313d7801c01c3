/*
 * Shows one job circular from the Firestore "offers" collection, with its comments, live like and
 * unlike counts, bookmark, share and call actions, and a sideways "up next" list of circulars by
 * the same poster. onCreate first works out the document id, taken from a pending dynamic link's
 * "shareId" query parameter or else from the "docId" extra. Only when an id is found does it wire
 * the views and start fetchingData and checkLikedOrUnlicked. fetchingData fills jobcircular and
 * phone, which the share, bookmark and call actions read later, and starts the up-next query. Each
 * like, unlike or comment write replaces its own snapshot listener, and onDestroy removes all
 * three.
 */
package com.torvibex.tahirpurhelpline.ui.main.updates.jobCircular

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
import com.torvibex.tahirpurhelpline.model.JobCircular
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
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot

import com.squareup.picasso.Picasso

import de.mateware.snacky.Snacky

import kotlinx.android.synthetic.main.activity_updates_jobcircular.*

import java.text.SimpleDateFormat

class UpdatesJobcircularActivity : AppCompatActivity() {
    /**
     * Runtime permission needed before an ACTION_CALL intent; makePhoneCall checks it on every
     * tap.
     */
    private val KEY_PERMISSION_CALL = Manifest.permission.CALL_PHONE
    /**
     * Request code that onRequestPermissionsResult matches to know the result belongs to the call
     * request.
     */
    private val REQUEST_CALL = 831
    /**
     * Id of the circular's document under "offers". It is set once in the dynamic-link callback
     * and read with !! by every Firestore path after that, so those methods may only run once it
     * is set.
     */
    private var docId : String? = null
    /**
     * Stays null until fetchingData finds a non-empty phone on the circular; while it is null,
     * makePhoneCall dials nothing.
     */
    private var phone : String? = null
    val db = FirebaseFirestore.getInstance()
    /**
     * The current user's name and profile image, read from default shared preferences with "" as
     * the fallback and copied into each new comment.
     */
    private var userName : String? = null
    private var userImage : String? = null
    /**
     * Assigned only in fetchingData, so code that uses it outside that callback checks
     * isInitialized first.
     */
    private lateinit var jobcircular : JobCircular
    /**
     * Items for the up-next list, typed as Any for HomeOfferListAdapter and cast back to
     * JobCircular on click; items are only ever appended.
     */
    val objectList = mutableListOf<Any>()
    /**
     * The live comment list and like and unlike counts; each is replaced when made again and all
     * are removed when the screen is destroyed.
     */
    private var commentsListener: ListenerRegistration? = null
    private var unlikesListener: ListenerRegistration? = null
    private var likesListener: ListenerRegistration? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_updates_jobcircular)
        // Resolves the launching intent as a dynamic link. The success callback gets null data
        // when the screen was opened normally, so both entry paths pass through it and all view
        // setup waits for it.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnFailureListener(object :OnFailureListener
            {
                override fun onFailure(e: Exception)
                {
                    // On failure docId is never set, so no view is wired and the screen shows only
                    // its layout and this toast.
                    Toast.makeText(this@UpdatesJobcircularActivity,"Failed to load link",Toast.LENGTH_SHORT).show()
                }

            })
            .addOnSuccessListener(object :OnSuccessListener<PendingDynamicLinkData>
            {
                override fun onSuccess(data: PendingDynamicLinkData?)
                {
                    if (data == null)
                    {
                        // In-app launches, such as an up-next click in gettingUpNextList, pass the
                        // id in this extra.
                        docId = intent.getStringExtra("docId")



                    }else
                    {
                        val deepLink = data.link
                        // A shared link carries the id in its "shareId" query parameter; a link
                        // without it leaves docId null and skips the setup below.
                        docId = deepLink?.getQueryParameter("shareId")





                    }
                    // Everything in this block reads docId with !!, which is why all of it sits
                    // behind this check.
                    if (docId !=null)
                    {
                        fetchingData()
                        // Missing keys give "", so a user with no saved profile posts comments
                        // with an empty name and image.
                        val preference = PreferenceManager.getDefaultSharedPreferences(this@UpdatesJobcircularActivity)
                        userImage = preference.getString("save_profile_image","")
                        userName = preference.getString("save_user_name","")


                        upnext_recyclerview.setHasFixedSize(true)
                        comment_recyclerview.setHasFixedSize(true)

                        comment_recyclerview?.layoutManager = LinearLayoutManager(
                            this@UpdatesJobcircularActivity
                        )
                        comment_recyclerview.addItemDecoration(
                            DividerItemDecoration(
                                this@UpdatesJobcircularActivity,
                                DividerItemDecoration.VERTICAL
                            )
                        )



                        // Up-next cards scroll horizontally, while comments use the vertical
                        // manager set above.
                        val layoutManager = LinearLayoutManager(this@UpdatesJobcircularActivity)
                        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                        upnext_recyclerview.layoutManager = layoutManager


                        // Tapping before fetchingData has set phone can still ask for the
                        // permission, but it dials nothing.
                        jobcircuclar_details_call.setOnClickListener(object :View.OnClickListener
                        {
                            override fun onClick(v: View?)
                            {
                                makePhoneCall()
                            }
                        })

                        close_image.setOnClickListener(object :View.OnClickListener
                        {
                            override fun onClick(v: View?)
                            {
                                finish()
                            }
                        })

                        click_like_button.setOnClickListener(object :View.OnClickListener
                        {
                            override fun onClick(v: View?)
                            {
                                handleLikeClicked()
                            }
                        })

                        click_unlike_button.setOnClickListener(object :View.OnClickListener
                        {
                            override fun onClick(v: View?)
                            {
                                handleUnLikeClicked()
                            }
                        })

                        click_bookmark_button.setOnClickListener(object :View.OnClickListener
                        {
                            override fun onClick(v: View?)
                            {
                                handleBookmark()
                            }
                        })

                        click_share_button.setOnClickListener(object :View.OnClickListener
                        {
                            override fun onClick(v: View?)
                            {
                                handleShareWithFirebaseDynamicLinks()
                            }
                        })
                        // Shows the user's own vote and attaches the live like and unlike
                        // counters; the click handlers later replace these listeners instead of
                        // adding more.
                        checkLikedOrUnlicked()

                        // Comments are sent from the keyboard's send action; there is no send
                        // button.
                        write_comment.setOnEditorActionListener(editorActionListener)

                        // With no saved profile image the placeholder from the layout stays.
                        if (userImage !="")
                        {
                            Picasso.get().load(userImage).placeholder(R.color.light).into(user_image)
                        }

                    }



                }
            })




    }

    override fun onDestroy() {
        super.onDestroy()
        // Firestore snapshot listeners keep running until removed, so without these calls they
        // would keep writing into the views of a destroyed activity.
        commentsListener?.remove()
        unlikesListener?.remove()
        likesListener?.remove()
    }

    /**
     * The like lookup and every write use auth.currentUser!!.uid, so the screen expects a
     * signed-in user; with none, those calls throw.
     */
    private val auth = FirebaseAuth.getInstance()


    private fun handleShareWithFirebaseDynamicLinks() {
       // Needs the fetched circular: jobcircular is lateinit and is assigned only in fetchingData,
       // so a tap before it loads, or when it failed, does nothing. Its userName, name and
       // coverImage are read with !!.
       if (!::jobcircular.isInitialized) return
       CreateDynamicLink(this@UpdatesJobcircularActivity,docId!!,jobcircular.userName!!,jobcircular.name!!,jobcircular.coverImage!!,"tahjobcirculars").handleShareWithFirebaseDynamicLinks()
    }





    private fun handleBookmark() {
        // A tap before the circular loads, or when it failed, does nothing.
        if (!::jobcircular.isInitialized) return
        jobcircular?.let {
            // Writes the whole circular under users/{uid}/mybookmarks, using the circular's own id
            // as the document id, so bookmarking it again overwrites the same entry rather than
            // adding a second one.
            db.collection("users").document(auth.currentUser!!.uid).collection("mybookmarks").document(docId!!).set(it).addOnCompleteListener(object :OnCompleteListener<Void>
            {
                override fun onComplete(task: Task<Void>)
                {
                    if (task.isSuccessful)
                    {
                        Toast.makeText(this@UpdatesJobcircularActivity,"Bookmarked",Toast.LENGTH_SHORT).show()
                    }else
                    {
                        Toast.makeText(this@UpdatesJobcircularActivity,"Failed to add",Toast.LENGTH_SHORT).show()
                    }
                }

            })
        }
    }


    /**
     * Handles and consumes only IME_ACTION_SEND by returning true; other actions return false so
     * the editor's default handling runs.
     */
    private val editorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            return when (actionId) {
                EditorInfo.IME_ACTION_SEND -> {
                    // The keyboard hides on send even when the field is empty and nothing is
                    // posted.
                    hideKeyboard()
                    if (!TextUtils.isEmpty(v!!.text)) {

                        // Surrounding whitespace is trimmed before the text is stored.
                        val comment = v.text.trim().toString()

                        addCommentToDb(comment)

                        // The field is cleared right away, before the write completes, so if the
                        // write fails the user sees the toast but the typed text is gone.
                        write_comment.setText(null)

                        write_comment.isCursorVisible = false

                    }
                    true
                }

                else -> false
            }
        }
    }


    fun hideKeyboard() {
        // Uses the window token of the root content view, which hides the keyboard for whichever
        // field in this window has focus.
        val view = findViewById<View>(android.R.id.content)
        if (view != null) {
            val inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * The comment is added with a generated id under offers/{docId}/comments. Only after the write
     * succeeds is a live listener attached in place of the last one, ordered by "date" newest
     * first. That listener rebuilds the list on every change.
     */
    private fun addCommentToDb(comment: String) {
        val commentObj = Comment()
        commentObj.userId = auth.currentUser!!.uid
        commentObj.name = userName
        commentObj.image = userImage
        commentObj.comment = comment
        db.collection("offers").document(docId!!).collection("comments").add(commentObj).addOnSuccessListener { documentReference ->
            commentsListener?.remove()
            commentsListener = db.collection("offers").document(docId!!).collection("comments").orderBy(
                "date",
                Query.Direction.DESCENDING
            ).addSnapshotListener(object : EventListener<QuerySnapshot> {
                override fun onEvent(
                        querySnapshot: QuerySnapshot?,
                        e: FirebaseFirestoreException?
                ) {
                    // On a listener error the list and count already shown stay as they are.
                    if (e != null) {
                        return
                    }

                    val comments = mutableListOf<Comment>()
                    if (querySnapshot != null) {
                        // An empty snapshot leaves the previous list and count on screen.
                        if (!querySnapshot.documents.isEmpty()) {
                            for (document in querySnapshot.documents) {
                                val comment: Comment? = document.toObject(Comment::class.java)
                                comment?.also {
                                    comments.add(it)
                                }
                            }
                            // The count is the number of documents in the snapshot; for example,
                            // five comments show "Comments 5".
                            comments_count_text!!.text =
                                    "Comments " + querySnapshot.documents.size.toString()
                            // A new adapter is built from the full list on every change rather
                            // than updating the old one.
                            val adapter = CommentsAdapter(comments)
                            comment_recyclerview?.adapter = adapter
                        }
                    }
                }
            })
        }.addOnFailureListener { e ->
            Toast.makeText(
                    this@UpdatesJobcircularActivity,
                    "Failed to add comment",
                    Toast.LENGTH_SHORT
            ).show()
        }
    }


    private fun checkLikedOrUnlicked() {

        // Reads likes/{uid}. Each user has one vote document, so a user counts at most once, and a
        // later vote overwrites an earlier one.
        db.collection("offers").document(docId!!).collection("likes")
                .document(auth.currentUser!!.uid).get().addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot> {
                    override fun onComplete(task: Task<DocumentSnapshot>) {

                        if (task.isSuccessful) {

                            val document = task.result!!

                            // No document means the user has not voted yet, so the icons keep
                            // their layout defaults.
                            if (document.exists()) {
                                // get returns Any?, so only a stored boolean true shows the liked
                                // state; false or any other value shows the unliked state.
                                if (document.get("like") == true) {
                                    like_image.setImageDrawable(
                                            resources.getDrawable(
                                                    R.drawable.ic_thumb_up_blue_24dp
                                            )
                                    )
                                    unlike_image.setImageDrawable(
                                            resources.getDrawable(
                                                    R.drawable.ic_thumb_down_white_24dp
                                            )
                                    )


                                } else {
                                    unlike_image.setImageDrawable(
                                            resources.getDrawable(
                                                    R.drawable.ic_thumb_down_blue_24dp
                                            )
                                    )
                                    like_image.setImageDrawable(
                                            resources.getDrawable(
                                                    R.drawable.ic_thumb_up_white_24dp
                                            )
                                    )
                                }
                            }


                        }



                    }


                })


                // Counts are document counts. For example, three users with like=false and two
                // with like=true show 3 here and 2 in the like counter below.
                unlikesListener = db.collection("offers").document(docId!!).collection("likes")
                .whereEqualTo(
                        "like",
                        false
                ).addSnapshotListener(object : EventListener<QuerySnapshot> {
                    override fun onEvent(querySnapshot: QuerySnapshot?, e: FirebaseFirestoreException?)
                    {
                        if (e != null)
                        {
                            return
                        }
                        val unlikeCount = querySnapshot?.documents?.size


                        unlike_count.text = unlikeCount.toString()


                    }

                })



        // This listener lives until handleLikeClicked replaces it. Because it is live, a user
        // switching to unlike also lowers the like count through it.
        likesListener = db.collection("offers").document(docId!!).collection("likes").whereEqualTo(
                "like",
                true
        ).addSnapshotListener(object : EventListener<QuerySnapshot> {
            override fun onEvent(querySnapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {

                if (e != null) {
                    return
                }

                val likeCount = querySnapshot?.documents?.size

                like_count.text = likeCount.toString()



            }

        })


    }

    private fun handleUnLikeClicked() {

        // set replaces the user's whole vote document, so switching from like to unlike moves the
        // single vote instead of adding one.
        val model = mapOf("like" to false)

        // The icons change only after the write succeeds; a failed write leaves the screen
        // unchanged with no message.
        db.collection("offers").document(docId!!).collection("likes")
            .document(auth.currentUser!!.uid).set(model)
                .addOnSuccessListener { v ->
                    unlike_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_down_blue_24dp))
                    like_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_up_white_24dp))

                    // The old listener is removed before the new one is attached, so only one
                    // listener updates unlike_count.
                    unlikesListener?.remove()
                    unlikesListener = db.collection("offers").document(docId!!).collection("likes")
                        .whereEqualTo(
                                "like",
                                false
                        ).addSnapshotListener(object : EventListener<QuerySnapshot> {
                            override fun onEvent(querySnapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {

                                if (e != null)
                                {
                                    return
                                }

                                val count = querySnapshot?.documents?.size


                                unlike_count.text = count.toString()

                            }


                        })


                }
    }

    private fun handleLikeClicked() {

        // Mirrors handleUnLikeClicked with like=true: the user's vote document is overwritten, and
        // the icons and like listener are refreshed only on success.
        val model = mapOf("like" to true)

        db.collection("offers").document(docId!!).collection("likes")
            .document(auth.currentUser!!.uid).set(model)
                .addOnSuccessListener { v ->
                    like_image.setImageDrawable(resources.getDrawable(R.drawable.ic_thumb_up_blue_24dp))
                    unlike_image.setImageDrawable(
                            resources.getDrawable(
                                    R.drawable.ic_thumb_down_white_24dp
                            )
                    )

                    // The old listener is removed first, so like_count has a single listener
                    // writing to it.
                    likesListener?.remove()
                    likesListener = db.collection("offers").document(docId!!).collection("likes")
                        .whereEqualTo(
                                "like",
                                true
                        ).addSnapshotListener(object : EventListener<QuerySnapshot> {
                            override fun onEvent(querySnapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {

                                if (e != null)
                                {
                                    return
                                }

                                val count = querySnapshot?.documents?.size


                                like_count.text = count.toString()

                            }


                        })


                }


    }



    private fun  fetchingData()
    {
        // The spinner shows until the document read completes. It is hidden on both success and
        // failure, but a document that does not exist hides it with no message.
        progressbar.visibility= View.VISIBLE
        db.collection("offers").document(docId!!).get().addOnCompleteListener(object :OnCompleteListener<DocumentSnapshot>
        {
            override fun onComplete(task: Task<DocumentSnapshot>)
            {
                if (task.isSuccessful)
                {
                    progressbar.visibility= View.GONE

                    val document = task.result

                    if (document!!.exists())
                    {
                        // A circular that exists but cannot be mapped to JobCircular throws here
                        // because of !!.
                        jobcircular = document.toObject(JobCircular::class.java)!!

                        jobcircular?.let {

                            // coverImage, name, phone, userName, description and expireDate are
                            // each read with !!, so a circular missing any of them throws while
                            // this block runs.
                            if (jobcircular.coverImage!!.isNotEmpty())
                            {
                                Picasso.get().load(jobcircular.coverImage).into(jobcircular_details_cover_image)
                            }
                            if (jobcircular.name!!.isNotEmpty())
                            {
                                jobcircular_details_jobcircular_title.text = jobcircular.name
                            }
                            if (jobcircular.phone!!.isNotEmpty())
                            {
                                phone = jobcircular.phone
                            }

                            if (jobcircular.userName!!.isNotEmpty())
                            {
                                posted_by.text = "Posted by "+jobcircular.userName
                                // The up-next list loads only when the poster name is non-empty,
                                // and it matches offers by that name.
                                gettingUpNextList(jobcircular.userName!!)
                            }


                            if (jobcircular.coverImage!=null)
                            {
                                jobcircular_details_cover_image.setOnClickListener(object :View.OnClickListener
                                {
                                    override fun onClick(v: View?)
                                    {
                                        val intent =  Intent(this@UpdatesJobcircularActivity,PhotoDetailsActivity::class.java)
                                        intent.putExtra("imageurl",jobcircular.coverImage)
                                        startActivity(intent)

                                    }
                                })
                            }
                            // The publish date shows only when offerCreateDate is set and
                            // expireDate is non-empty. The pattern gives the full month name, a
                            // two-digit day and a four-digit year in the device locale.
                            if (jobcircular.offerCreateDate!=null && jobcircular.expireDate!!.isNotEmpty())
                            {
                                val date = jobcircular.offerCreateDate
                                val newDate = SimpleDateFormat("MMMM dd, yyyy").format(date)

                                jobcircular_Details_publish_date.text = "Published on " + newDate
                            }
                            if (jobcircular.description!!.isNotEmpty())
                            {
                                jobcircular_Details_jobcircular_info.text = jobcircular.description
                            }

                            if (jobcircular.expireDate!!.isNotEmpty())
                            {
                                // The expiry is shown as the stored string, without any parsing or
                                // formatting.
                                jobcircular_date.text = jobcircular.expireDate
                            }




                        }


                    }

                }else
                {
                    progressbar.visibility= View.GONE
                    Toast.makeText(this@UpdatesJobcircularActivity,"Failed to load event",Toast.LENGTH_SHORT).show()

                }

            }

        })


        // One-time read so existing comments show on open. The live comment listener starts only
        // after this user posts a comment from this screen.
        val comments = ArrayList<Comment>()
        db.collection("offers").document(docId!!).collection("comments").orderBy("date",
            Query.Direction.DESCENDING).get().addOnCompleteListener(object:OnCompleteListener<QuerySnapshot>{
                override fun onComplete(task: Task<QuerySnapshot>) {
                    if (task.isSuccessful){
                        val queryDocumentSnapshots = task.result!!
                        // With no comments, the count text and the list keep their layout
                        // defaults.
                        if (!queryDocumentSnapshots.documents.isEmpty()) {
                            for (document in queryDocumentSnapshots.documents) {
                                val comment: Comment? = document.toObject(Comment::class.java)
                                comment?.also {
                                    comments.add(it)
                                }
                            }
                            // Uses the size of the result, so seven comment documents show
                            // "Comments 7".
                            comments_count_text!!.text =
                                    "Comments " + task.result!!.documents.size.toString()
                            val adapter = CommentsAdapter(comments)
                            comment_recyclerview?.adapter = adapter
                        }
                    }
                }

            })


    }


    private fun gettingUpNextList(userName : String) {

        if (userName.isNotEmpty()) {
            // Matches every offer posted under this name, whatever its type; the loop below keeps
            // only job circulars.
            db.collection("offers").whereEqualTo("userName", userName).get().addOnSuccessListener(
                object : OnSuccessListener<QuerySnapshot> {
                    override fun onSuccess(documentSnapshotList: QuerySnapshot?) {

                        for (snapshot in documentSnapshotList!!) {

                            // The type is turned into a string and tested with contains, so any
                            // type whose text includes "jobcircular" passes, and a missing type
                            // becomes "null" and is skipped. The circular on screen also matches
                            // if its type passes.
                            if (snapshot.get("type").toString().contains("jobcircular"))
                            {
                                val jobcircular = snapshot.toObject(JobCircular::class.java)
                                jobcircular.documentId = snapshot.id
                                 objectList.add(jobcircular)
                            }

                        }


                        // With no matches the header and list are hidden, but an adapter with the
                        // empty list is still attached below.
                        if (objectList.isEmpty()) {
                            upnext?.visibility = View.GONE
                            upnext_recyclerview?.visibility = View.GONE
                        }

                        val homeOfferListClick = object : HomeOfferListAdapter.HomeOfferListClick {
                            override fun homeOfferListItem(position: Int) {

                                // The position indexes objectList, which holds only JobCircular
                                // items, so this cast matches what was added above.
                                val item = objectList.get(position) as JobCircular

                                val intent = Intent(
                                        this@UpdatesJobcircularActivity,
                                        UpdatesJobcircularActivity::class.java
                                )
                                // The new instance reads this extra because it has no dynamic
                                // link, and finish stops the back stack from growing with each hop
                                // through the list.
                                intent.putExtra("docId", item.documentId)
                                startActivity(intent)
                                finish()

                            }
                        }

                        val adapter =
                            HomeOfferListAdapter(this@UpdatesJobcircularActivity, objectList, homeOfferListClick)
                        upnext_recyclerview?.adapter = adapter
                    }

                })
        }

    }

    private fun makePhoneCall()
    {
        if (ContextCompat.checkSelfPermission(this@UpdatesJobcircularActivity,KEY_PERMISSION_CALL) !=
            PackageManager.PERMISSION_GRANTED)
        {
            // The answer arrives in onRequestPermissionsResult, which calls makePhoneCall again if
            // the user grants it.
            ActivityCompat.requestPermissions(this@UpdatesJobcircularActivity,arrayOf(KEY_PERMISSION_CALL),REQUEST_CALL)
        }else
        {
            phone?.let {
                val dial = "tel:$phone"
                // ACTION_CALL places the call straight away without the dialer's confirmation,
                // which is why CALL_PHONE must be granted first.
                startActivity(Intent(Intent.ACTION_CALL,Uri.parse(dial)))
            }
        }

    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CALL)
        {
            // grantResults can be empty when the request is interrupted; only index 0 is checked
            // because a single permission was requested.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                makePhoneCall()
            }else
            {
                // A denial shows only this warning; the call is not tried again until the button
                // is tapped again.
                Snacky.builder()
                        .setActivity(this@UpdatesJobcircularActivity)
                        .setText("Need permission to call")
                        .setDuration(Snacky.LENGTH_SHORT)
                        .warning()
                        .show()
            }
        }
    }
}
