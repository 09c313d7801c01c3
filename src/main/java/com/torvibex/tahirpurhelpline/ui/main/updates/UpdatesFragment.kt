/*
 * Shows one feed of city updates read from the Firestore "offers" collection, newest first by
 * "offerCreateDate", loaded page by page into a RecyclerView. Each document's "type" field decides
 * two things: the model class it is parsed into and the row layout and holder it is shown with.
 * The SnapshotParser and getItemViewType make these two choices separately, so their type strings
 * must agree. The view must exist before fetchingOfferList builds the adapter, and the adapter
 * must exist before the swipe-to-refresh listener can run. A row can be bookmarked under the
 * signed-in user's "mybookmarks" collection, a tap opens a detail screen by document id, and
 * binding an offer whose expiry date has passed deletes that offer from Firestore.
 */
package com.torvibex.tahirpurhelpline.ui.main.updates

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.paging.PagedList
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.model.Event
import com.torvibex.tahirpurhelpline.model.JobCircular
import com.torvibex.tahirpurhelpline.model.Notice
import com.torvibex.tahirpurhelpline.model.Offer
import com.torvibex.tahirpurhelpline.model.Result
import com.torvibex.tahirpurhelpline.ui.main.updates.event.UpdatesEventActivity
import com.torvibex.tahirpurhelpline.ui.main.updates.jobCircular.UpdatesJobcircularActivity
import com.torvibex.tahirpurhelpline.ui.main.updates.notice.UpdatesNoticeActivity
import com.torvibex.tahirpurhelpline.ui.main.updates.offer.UpdatesOfferActivity
import com.torvibex.tahirpurhelpline.ui.main.updates.result.UpdatesResultActivity
import com.torvibex.tahirpurhelpline.ui.privatehelpline.WorkersHelplineProfile
import com.torvibex.tahirpurhelpline.utils.TimeAgo
import com.firebase.ui.firestore.SnapshotParser
import com.firebase.ui.firestore.paging.FirestorePagingAdapter
import com.firebase.ui.firestore.paging.FirestorePagingOptions
import com.firebase.ui.firestore.paging.LoadingState
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The fragment holds one Firestore paging adapter, which is rebuilt on each onActivityCreated
 * call. The adapter and every row handler share the db and currentUser fields.
 */
class UpdatesFragment : Fragment() {

    /**
     * lateinit: it is assigned inside fetchingOfferList, and the refresh listener reads it, which
     * is why fetchingOfferList runs before that listener is set.
     */
    private lateinit var adapter: FirestorePagingAdapter<Any, RecyclerView.ViewHolder>
    /**
     * One Firestore instance serves the feed query, the bookmark writes and the deletion of
     * expired offers.
     */
    var db: FirebaseFirestore = FirebaseFirestore.getInstance()

    /**
     * Only inflates the layout. Every lookup into the view happens later, in onActivityCreated,
     * once requireView() can return this layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_updates, container, false)

    }

    /**
     * Runs after onCreateView, so requireView() already holds the inflated layout. The steps run
     * in a fixed order: toolbar, list layout, adapter, then the refresh listener.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The toolbar from this layout becomes the host activity's support action bar. The cast
        // needs the host to be an AppCompatActivity, and the !! on the next lines relies on
        // setSupportActionBar having just installed a bar.
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
        (requireActivity() as AppCompatActivity).supportActionBar!!.setTitle("City Updates")

        // Rows stack vertically. The same RecyclerView is looked up again below, once for the
        // divider and once for attaching the adapter.
        val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(requireActivity())

        // Draws a line between the vertically stacked rows.
        val dividerItemDecoration =
            DividerItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(dividerItemDecoration)

        // Builds the query, the paging options and the adapter, then attaches the adapter to the
        // list. It must run before the refresh listener below, which reads adapter.
        fetchingOfferList()

        // A pull gesture reloads the feed from its first page. The spinner it shows is then driven
        // by onLoadingStateChanged, which turns it on for LOADING_INITIAL and off for every other
        // state.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // refresh() drops the pages loaded so far and starts a new initial load of
                    // about four documents.
                    adapter.refresh()
                }
            })

    }

    //------------------------------------------------------------------------------------------
    //Showing all Updates  adapter
    private val currentUser = FirebaseAuth.getInstance().currentUser
    /**
     * Reads every document of "offers", whatever its kind. The "type" field, not the collection,
     * tells offers apart from events, notices, results and job circulars.
     */
    private fun fetchingOfferList() {

        // Sorting on "offerCreateDate" in descending order puts the newest document first.
        // Firestore leaves out of an orderBy query any document that lacks the ordered field.
        val baseQuery: Query = db.collection("offers").orderBy(
            "offerCreateDate",
            Query.Direction.DESCENDING
        )

        // The first load asks for about 4 documents, and each later page asks for 3 as the user
        // scrolls near the end. Example: after the first load shows rows 0 to 3, the next page
        // adds rows 4 to 6. With placeholders off, itemCount counts only documents already loaded.
        val config = PagedList.Config.Builder()
            .setInitialLoadSizeHint(4)
            .setPageSize(3)
            .setEnablePlaceholders(false)
            .build()


        // The list listens while this view is started, so it hears no loads once the view is gone.
        val options = FirestorePagingOptions.Builder<Any>()
            .setLifecycleOwner(viewLifecycleOwner)
            .setQuery(baseQuery,config,SnapshotParser<Any> { snapshot ->

                val type = snapshot.get("type")
                // snapshot.get returns Any?, and == uses equals. A missing field (null) or a
                // non-string value therefore matches none of the five strings and falls to the ""
                // branch.
                if (type == "offer") {
                    // toObject fills the model from the document's fields, and the id is then set
                    // on the model by hand so the bookmark write can use it as its key. toObject
                    // returns null only for a document that does not exist, which a query result
                    // never holds.
                    val offer = snapshot.toObject(Offer::class.java)
                    offer!!.documentId = snapshot.id
                    offer
                }
                else if (type == "event") {
                    val event = snapshot.toObject(Event::class.java)
                    event!!.documentId = snapshot.id
                    event
                }
                else if (type == "notice") {
                    val notice = snapshot.toObject(Notice::class.java)
                    notice!!.documentId = snapshot.id
                    notice
                }
                else if (type == "result") {
                    val result = snapshot.toObject(Result::class.java)
                    result!!.documentId = snapshot.id
                    result
                }
                else if (type == "jobcircular") {
                    val jobCircular = snapshot.toObject(JobCircular::class.java)
                    jobCircular!!.documentId = snapshot.id
                    jobCircular
                }
                else {
                    ""
                }
            }).build()

        // View types are fixed ids from 0 to 5, and -1 for a row of an unknown or missing type. The
        // model parsed by the options above arrives as model in onBindViewHolder.
        adapter = object : FirestorePagingAdapter<Any, RecyclerView.ViewHolder>(options) {
            // View type ids. OFFER to JOBCIRCULAR follow the order of the checks in
            // getItemViewType, and they only need to differ from each other and from -1.
            private val OFFER = 0
            private val EVENT = 1
            private val NOTICE = 2
            private val RESULT = 3
            private val JOBCIRCULAR = 4
            // 5 is one past the last data type, so the loading row never shares an id with a
            // document row.
            private val VIEW_TYPE_LOADING = 5

            override fun getItemViewType(position: Int): Int {

                // getItem returns the raw snapshot, not the parsed model, so the type is read
                // again here. These strings must match the ones in the SnapshotParser above, or a
                // row gets a holder whose bind cast does not fit its model. Any other type, or none,
                // is parsed to "" and gets -1, a row that no bind case fills.
                return if (getItem(position)?.get("type") == "offer") {
                    OFFER
                } else if (getItem(position)?.get("type") == "event"
                ) {
                    EVENT
                } else if (getItem(position)?.get("type") == "notice"
                ) {
                    NOTICE
                }
                else if (getItem(position)?.get("type") == "result"
                ) {
                    RESULT
                }
                else if (getItem(position)?.get("type") == "jobcircular"
                ) {
                    JOBCIRCULAR
                }
                else if (loadingMore && position == itemCount - 1) {
                    // Reached only when the last loaded document has none of the five types while
                    // a further page is loading. itemCount counts loaded documents, and a known
                    // type at that position returns earlier. Example: with 7 rows and loadingMore
                    // set, position 6 gets this id only if its type is unknown.
                    VIEW_TYPE_LOADING
                }
                else {
                    -1
                }
            }

            // Maps each view type id to its layout and holder class. Each holder finds its child
            // views once, in its constructor, so binding only sets values.
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                return if (viewType == OFFER) {
                    val v = inflater.inflate(R.layout.offer_row_single_item, parent, false)
                    AllOffersViewHolder(v)
                } else if (viewType == EVENT) {
                    val v = inflater.inflate(R.layout.profile_event_list_row, parent, false)
                    AllEventViewHolder(v)
                } else if (viewType == NOTICE) {
                    val v = inflater.inflate(R.layout.profile_notice_list_row, parent, false)
                    AllNoticeViewHolder(v)
                }
                else if (viewType == RESULT) {
                    val v = inflater.inflate(R.layout.profile_result_list_row, parent, false)
                    AllResultViewHolder(v)
                }
                else if (viewType == JOBCIRCULAR) {
                    val v = inflater.inflate(R.layout.profile_job_circular_list_row, parent, false)
                    AllJobCircularViewHolder(v)
                }
                else if (viewType == VIEW_TYPE_LOADING) {
                    val view = inflater.inflate(R.layout.progress_row_item, parent, false)
                    ProgressViewHolder(view)
                }
                else {
                    // Ids outside 0 to 5, in practice -1, get the job circular layout and holder.
                    // Such a row is laid out like a job circular, and RecyclerView reuses it only
                    // for other rows of the same view type.
                    val v = inflater.inflate(R.layout.profile_job_circular_list_row, parent, false)
                    AllJobCircularViewHolder(v)
                }
            }

            // Set by onLoadingStateChanged: true only while LOADING_MORE is the latest state,
            // false after every other state. getItemViewType reads it when choosing the loading
            // row.
            private var loadingMore = false

            // model is what the SnapshotParser returned for this position, and each configure
            // method casts it to the class that matches the holder. The view type and the model
            // are both worked out from the same "type" field but in separate places, so they stay
            // in step only while the two string lists match.
            override fun onBindViewHolder(
                holder: RecyclerView.ViewHolder,
                position: Int,
                model: Any
            ) {
                when {
                    holder.itemViewType == OFFER -> {
                        configureOfferViewHolder(holder as AllOffersViewHolder, model)
                    }
                    holder.itemViewType == EVENT -> {
                        configureEventViewHolder(holder as AllEventViewHolder, model)
                    }
                    holder.itemViewType == NOTICE -> {
                        configureNoticeViewHolder(holder as AllNoticeViewHolder, model)
                    }
                    holder.itemViewType == RESULT -> {
                        configureResultViewHolder(holder as AllResultViewHolder, model)
                    }
                    holder.itemViewType == JOBCIRCULAR -> {
                        configureJobCircularViewHolder(holder as AllJobCircularViewHolder, model)
                    }
                    // The progress row has no model data to show. Binding only sets its spinner
                    // animating.
                    holder.itemViewType == VIEW_TYPE_LOADING -> {
                        holder as ProgressViewHolder
                        holder.progressBar.isIndeterminate = true
                    }
                }
            }

            // super keeps the library's own handling. The branches below only drive the swipe
            // spinner, loadingMore and retried.
            override fun onLoadingStateChanged(state: LoadingState) {
                super.onLoadingStateChanged(state)
                when (state) {
                    // The spinner shows only for the first page, and that includes a pull to
                    // refresh. Later pages use the loading row instead.
                    LoadingState.LOADING_INITIAL -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh)?.isRefreshing =
                            true
                        loadingMore = false
                    }
                    // A later page is loading. The spinner goes off, and loadingMore lets
                    // getItemViewType choose the loading row.
                    LoadingState.LOADING_MORE -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh)?.isRefreshing =
                            false
                        loadingMore = true
                    }
                    // Only a successful load clears retried, so the next failure after it is again
                    // retried once automatically.
                    LoadingState.LOADED -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh)?.isRefreshing =
                            false
                        loadingMore = false
                        retried = false
                    }
                    // Each error shows a toast whether or not onError retries it. The spinner and
                    // loadingMore are reset so the list stops looking busy.
                    LoadingState.ERROR -> {
                        Toast.makeText(requireActivity(), "Error Occurred!", Toast.LENGTH_SHORT)
                            .show()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh)?.isRefreshing =
                            false
                        loadingMore = false
                    }
                    // FINISHED means the query has no more documents to page in. The spinner and
                    // loadingMore are cleared as after LOADED, but retried keeps its value.
                    LoadingState.FINISHED -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh)?.isRefreshing =
                            false
                        loadingMore = false
                    }
                }
            }

            // A failed load is run again once. If that fails too, it is left for pull to refresh,
            // so a load that keeps failing does not loop.
            private var retried = false

            // Trace: the first failure sets retried and calls retry(), which runs the failed page
            // load again. If that load also fails, retried is still true and nothing more happens
            // until a LOADED state clears the flag. adapter here is the fragment's field, which
            // holds this same adapter.
            override fun onError(e: Exception) {
                super.onError(e)
                if (!retried) {
                    retried = true
                    adapter.retry()
                }
            }

            // Holder for the loading row, created only for VIEW_TYPE_LOADING.
            inner class ProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
                val progressBar: ProgressBar =
                    view.findViewById(R.id.progress_bar)
            }

            // Binds a job circular row: cover image, title, publisher and how long ago it was
            // created. It then sets a popup menu whose bookmark item copies this model into the
            // user's bookmarks. The cast throws ClassCastException for any other model, which
            // matching type strings keep from happening.
            private fun configureJobCircularViewHolder(
                holder: AllJobCircularViewHolder, model: Any
            ) {
                val jobCircular = model as JobCircular

                // Picasso shows the light colour while the cover loads, which also replaces any
                // image left over from a recycled row.
                Picasso.get().load(jobCircular.coverImage)
                    .placeholder(R.color.light)
                    .into(holder.jobcircularcoverimage)
                holder.jobcircularname.text = jobCircular.name

                holder.publishername.text = jobCircular.userName

                // The age comes from the same creation field that the feed query sorts by.
                holder.jobcirculartimeago.text = TimeAgo.getTimeAgo(jobCircular.offerCreateDate.time)

                // A new listener is set on each bind and replaces the one a recycled row had, so
                // the menu always acts on this row's model.
                holder.moreIcon.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The menu is anchored to the row's more icon and inflated from the same
                        // menu resource for all five row kinds.
                        val popupMenu = PopupMenu(requireActivity(), holder.moreIcon)
                        popupMenu.inflate(R.menu.all_offer_menu)
                        popupMenu.setOnMenuItemClickListener(object :
                            PopupMenu.OnMenuItemClickListener {
                            override fun onMenuItemClick(item: MenuItem?): Boolean {
                                item as MenuItem

                                return when (item.itemId) {
                                    R.id.offer_bookmark -> {
                                        // The bookmark goes to
                                        // users/{uid}/mybookmarks/{documentId}. set() overwrites,
                                        // so bookmarking the same item twice leaves one document
                                        // that holds the latest copy. currentUser was read when
                                        // the fragment was created, and the !! throws if nobody
                                        // was signed in then.
                                        db.collection("users").document(currentUser!!.uid)
                                            .collection("mybookmarks")
                                            .document(jobCircular.documentId).set(jobCircular)
                                            .addOnCompleteListener(object :
                                                OnCompleteListener<Void> {
                                                override fun onComplete(task: Task<Void>) {
                                                    // Only a successful write shows "Bookmarked". Any
                                                    // failure shows "Failed to add". Nothing is shown
                                                    // once the fragment has left.
                                                    if (!isAdded) return
                                                    if (task.isSuccessful) {
                                                        Toast.makeText(
                                                            requireActivity(),
                                                            "Bookmarked",
                                                            Toast.LENGTH_SHORT
                                                        ).show()
                                                    } else {
                                                        Toast.makeText(
                                                            requireActivity(),
                                                            "Failed to add",
                                                            Toast.LENGTH_SHORT
                                                        ).show()
                                                    }
                                                }
                                            })
                                        // Returning true marks the menu click as handled. The
                                        // write finishes later and reports its outcome through a
                                        // toast.
                                        true
                                    }
                                    R.id.offer_report -> {
                                        true
                                    }
                                    else -> false
                                }
                            }
                        })
                        popupMenu.show()
                    }
                })

            }

            // Binds a result row in the same way as a job circular row, using the result's own
            // view ids. Its bookmark writes the Result model under its document id.
            private fun configureResultViewHolder(
                holder: AllResultViewHolder, model: Any
            ) {
                val result = model as Result

                Picasso.get().load(result.coverImage)
                    .placeholder(R.color.light)
                    .into(holder.resultcoverimage)
                holder.resultname.text = result.name

                holder.publishername.text = result.userName

                holder.resulttimeago.text = TimeAgo.getTimeAgo(result.offerCreateDate.time)

                holder.moreIcon.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val popupMenu = PopupMenu(requireActivity(), holder.moreIcon)
                        popupMenu.inflate(R.menu.all_offer_menu)
                        popupMenu.setOnMenuItemClickListener(object :
                            PopupMenu.OnMenuItemClickListener {
                            override fun onMenuItemClick(item: MenuItem?): Boolean {
                                item as MenuItem

                                return when (item.itemId) {
                                    R.id.offer_bookmark -> {
                                        db.collection("users").document(currentUser!!.uid)
                                            .collection("mybookmarks")
                                            .document(result.documentId).set(result)
                                            .addOnCompleteListener(object :
                                                OnCompleteListener<Void> {
                                                override fun onComplete(task: Task<Void>) {
                                                    // isAdded is checked first because requireActivity()
                                                    // throws once the fragment is no longer attached to
                                                    // an activity.
                                                    if (!isAdded) return
                                                    if (task.isSuccessful) {
                                                        Toast.makeText(
                                                            requireActivity(),
                                                            "Bookmarked",
                                                            Toast.LENGTH_SHORT
                                                        ).show()
                                                    } else {
                                                        Toast.makeText(
                                                            requireActivity(),
                                                            "Failed to add",
                                                            Toast.LENGTH_SHORT
                                                        ).show()
                                                    }
                                                }
                                            })
                                        true
                                    }
                                    R.id.offer_report -> {
                                        true
                                    }
                                    else -> false
                                }
                            }
                        })
                        popupMenu.show()
                    }
                })

            }

            // Binds a notice row with the same fields and the same menu as the result and job
            // circular rows.
            private fun configureNoticeViewHolder(
                holder: AllNoticeViewHolder,
                model: Any
            ) {
                val notice = model as Notice

                Picasso.get().load(notice.coverImage)
                    .placeholder(R.color.light)
                    .into(holder.noticecoverimage)
                holder.noticename.text = notice.name

                holder.publishername.text = notice.userName

                holder.noticetimeago.text = TimeAgo.getTimeAgo(notice.offerCreateDate.time)

                holder.moreIcon.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val popupMenu = PopupMenu(requireActivity(), holder.moreIcon)
                        popupMenu.inflate(R.menu.all_offer_menu)
                        popupMenu.setOnMenuItemClickListener(object :
                            PopupMenu.OnMenuItemClickListener {
                            override fun onMenuItemClick(item: MenuItem?): Boolean {
                                item as MenuItem

                                return when (item.itemId) {
                                    R.id.offer_bookmark -> {
                                        db.collection("users").document(currentUser!!.uid)
                                            .collection("mybookmarks")
                                            .document(notice.documentId).set(notice)
                                            .addOnCompleteListener(object :
                                                OnCompleteListener<Void> {
                                                override fun onComplete(task: Task<Void>) {
                                                    if (!isAdded) return
                                                    if (task.isSuccessful) {
                                                        Toast.makeText(
                                                            requireActivity(),
                                                            "Bookmarked",
                                                            Toast.LENGTH_SHORT
                                                        ).show()
                                                    } else {
                                                        Toast.makeText(
                                                            requireActivity(),
                                                            "Failed to add",
                                                            Toast.LENGTH_SHORT
                                                        ).show()
                                                    }
                                                }
                                            })
                                        true
                                    }
                                    R.id.offer_report -> {
                                        true
                                    }
                                    else -> false
                                }
                            }
                        })
                        popupMenu.show()
                    }
                })

            }

            // Binds an event row. Unlike the other kinds, it shows the event's expiry date and
            // time instead of an age, and it never deletes the event document.
            private fun configureEventViewHolder(
                holder: AllEventViewHolder,
                model: Any
            ) {
                val event = model as Event

                Picasso.get().load(event.coverImage)
                    .placeholder(R.color.light)
                    .into(holder.eventCoverImage)
                holder.eventName.text = event.name

                holder.eventusername.text = event.userName

                // Both values are shown as stored and joined by a comma and a space. No date
                // parsing takes place.
                holder.eventdate.text = event.expireDate + ", " + event.eventTime

                holder.moreIcon.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val popupMenu = PopupMenu(requireActivity(), holder.moreIcon)
                        popupMenu.inflate(R.menu.all_offer_menu)
                        popupMenu.setOnMenuItemClickListener(object :
                            PopupMenu.OnMenuItemClickListener {
                            override fun onMenuItemClick(item: MenuItem?): Boolean {
                                item as MenuItem

                                return when (item.itemId) {
                                    R.id.offer_bookmark -> {
                                        // Same bookmark path as the other rows, keyed by the
                                        // event's document id.
                                        db.collection("users").document(currentUser!!.uid)
                                            .collection("mybookmarks")
                                            .document(event.documentId).set(event)
                                            .addOnCompleteListener(object :
                                                OnCompleteListener<Void> {
                                                override fun onComplete(task: Task<Void>) {
                                                    if (!isAdded) return
                                                    if (task.isSuccessful) {
                                                        Toast.makeText(
                                                            requireActivity(),
                                                            "Bookmarked",
                                                            Toast.LENGTH_SHORT
                                                        ).show()
                                                    } else {
                                                        Toast.makeText(
                                                            requireActivity(),
                                                            "Failed to add",
                                                            Toast.LENGTH_SHORT
                                                        ).show()
                                                    }
                                                }
                                            })
                                        true
                                    }
                                    R.id.offer_report -> {
                                        true
                                    }
                                    else -> false
                                }
                            }
                        })
                        popupMenu.show()
                    }
                })
            }

            // Binds an offer row: cover and poster images, the verified badge, names, category and
            // age. Taps on the poster image or name open the helpline profile. Binding also checks
            // the expiry date and may delete the offer document.
            private fun configureOfferViewHolder(
                holder: AllOffersViewHolder, model: Any
            ) {
                val offer = model as Offer

                Picasso.get().load(offer.coverImage).placeholder(R.color.light)
                    .into(holder.offerCoverImage)

                // The poster's profile picture loads apart from the cover. Each load has its own
                // placeholder, so a recycled row never goes on showing the previous poster.
                Picasso.get().load(offer.userProfile).placeholder(R.color.light)
                    .into(holder.userProfileImage)

                // The verified badge is loaded only for verified helplines; a recycled row's badge is
                // cleared otherwise.
                if (offer.isHelplineVerified) {
                    Picasso.get().load(R.drawable.ic_verified)
                        .into(holder.helplineVerifiedImage)
                } else {
                    // The cast picks Picasso's String overload of load, since a bare null would
                    // match several overloads. With no path, Picasso starts no request and cancels
                    // any badge load still pending for this recycled view.
                    Picasso.get().load(null as String?).into(holder.helplineVerifiedImage)
                }
                holder.offerName.text = offer.name

                holder.userName.text = offer.userName

                holder.userCategory.text = offer.category

                // The stored expireDate is parsed with the pattern "MMMM dd, yyyy" (full month
                // name, day, year) in the device's default locale and time zone. The parsed date
                // is midnight at the start of that day, so an offer counts as expired from the
                // first moment of its expiry day.
                try {
                    val sdf = SimpleDateFormat("MMMM dd, yyyy")
                    val dateObj: Date = sdf.parse(offer.expireDate)
                    if (Date().after(dateObj)) {
                        // The offer document is deleted from Firestore while its row is still
                        // bound. The paging list does not follow live changes, so the row stays on
                        // screen until the next refresh.
                        db.collection("offers").document(offer.documentId).delete()
                    }
                } catch (e: ParseException) {
                    // An unparseable expiry date keeps the offer
                }

                holder.timeAgo.text = TimeAgo.getTimeAgo(offer.offerCreateDate.time)

                // Tapping the poster image and tapping the poster name run the same check and open
                // the same profile. The helpline id is read at tap time from the model that was
                // bound to this row.
                holder.userProfileImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // contains matches the three strings anywhere in the id and with the same
                        // case, so any id that includes one of them opens nothing.
                        val helplineTypeDocId = offer.helplineDocId
                        // Only helplines other than these open a profile
                        if (helplineTypeDocId.contains("pharmacy")) {
                        } else if (helplineTypeDocId.contains("royalSpice")) {
                        } else if (helplineTypeDocId.contains("computerGallery")) {
                        } else {
                            naviagateToHelplineProfile(helplineTypeDocId, offer.categoryId)
                        }
                    }
                })

                // Mirrors the image listener above, so the poster name behaves just like the
                // poster image.
                holder.userName.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val helplineTypeDocId = offer.helplineDocId
                        // Only helplines other than these open a profile
                        if (helplineTypeDocId.contains("pharmacy")) {
                        } else if (helplineTypeDocId.contains("royalSpice")) {
                        } else if (helplineTypeDocId.contains("computerGallery")) {
                        } else {
                            naviagateToHelplineProfile(helplineTypeDocId, offer.categoryId)
                        }
                    }
                })

                // The offer's more menu matches the other rows. Its bookmark stores the Offer
                // model under the offer's document id, so the bookmark keeps the same id as the
                // feed document.
                holder.moreIcon.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val popupMenu = PopupMenu(requireActivity(), holder.moreIcon)
                        popupMenu.inflate(R.menu.all_offer_menu)
                        popupMenu.setOnMenuItemClickListener(object :
                            PopupMenu.OnMenuItemClickListener {
                            override fun onMenuItemClick(item: MenuItem?): Boolean {
                                item as MenuItem

                                return when (item.itemId) {
                                    R.id.offer_bookmark -> {
                                        db.collection("users").document(currentUser!!.uid)
                                            .collection("mybookmarks")
                                            .document(offer.documentId).set(offer)
                                            .addOnCompleteListener(object :
                                                OnCompleteListener<Void> {
                                                override fun onComplete(task: Task<Void>) {
                                                    if (!isAdded) return
                                                    if (task.isSuccessful) {
                                                        Toast.makeText(
                                                            requireActivity(),
                                                            "Bookmarked",
                                                            Toast.LENGTH_SHORT
                                                        ).show()
                                                    } else {
                                                        Toast.makeText(
                                                            requireActivity(),
                                                            "Failed to add",
                                                            Toast.LENGTH_SHORT
                                                        ).show()
                                                    }
                                                }
                                            })
                                        true
                                    }
                                    R.id.offer_report -> {
                                        true
                                    }
                                    else -> false
                                }
                            }
                        })
                        popupMenu.show()
                    }
                })
            }

            // An empty helpline id, or a poster with no category, opens nothing. Otherwise the
            // profile screen gets the helpline id under "helplineInfo" and the category under "categoryId".
            fun naviagateToHelplineProfile(helplineDocId: String, category: String?) {
                if (helplineDocId.isNotEmpty() && category != null) {
                    val intent = Intent(
                        requireActivity(),
                        WorkersHelplineProfile::class.java
                    )
                    intent.putExtra("helplineInfo", helplineDocId)
                    intent.putExtra("categoryId", category)
                    // The screen is started through the host activity rather than through the
                    // fragment.
                    requireActivity().startActivity(
                        intent
                    )
                }
            }

            // Holder for an offer row. A tap on the row outside the child views that have their
            // own listeners opens the offer's detail screen.
            inner class AllOffersViewHolder(itemView: View) :
                RecyclerView.ViewHolder(itemView), View.OnClickListener {
                val offerName: TextView = itemView.findViewById(R.id.offer_list_name)
                val userName: TextView = itemView.findViewById(R.id.offer_list_user_name)
                val userCategory: TextView = itemView.findViewById(R.id.offer_list_category)
                val timeAgo: TextView = itemView.findViewById(R.id.offer_list_timea_ago)
                val offerCoverImage: ImageView = itemView.findViewById(R.id.offer_list_cover_image)
                val moreIcon: ImageView = itemView.findViewById(R.id.offer_list_more)
                val helplineVerifiedImage: ImageView =
                    itemView.findViewById(R.id.offer_list_helpline_verified)
                val userProfileImage: CircleImageView = itemView.findViewById(R.id.offer_list_user_image)

                init {
                    itemView.setOnClickListener(this)
                }

                /**
                 * The document id is read at tap time from the snapshot at adapterPosition, not
                 * stored at bind time. The screen therefore opens for whichever document now sits
                 * at this position.
                 */
                override fun onClick(v: View) {
                    val intent =
                        Intent(requireActivity(), UpdatesOfferActivity::class.java)
                    val snapshot: DocumentSnapshot? = getItem(adapterPosition)
                    intent.putExtra("docId", snapshot?.id)
                    startActivity(intent)
                }
            }

            // Holder for an event row. A tap opens UpdatesEventActivity with the document id under
            // "docId", the same extra key that every detail screen here receives.
            inner class AllEventViewHolder(itemView: View) :
                RecyclerView.ViewHolder(itemView), View.OnClickListener {
                val eventName: TextView = itemView.findViewById(R.id.event_list_name)
                val eventusername: TextView = itemView.findViewById(R.id.event_list_username)
                val eventdate: TextView = itemView.findViewById(R.id.event_list_date)
                val eventCoverImage: ImageView = itemView.findViewById(R.id.event_list_cover_image)
                val moreIcon: ImageView = itemView.findViewById(R.id.event_list_more)

                init {
                    itemView.setOnClickListener(this)
                }

                override fun onClick(v: View) {
                    val intent = Intent(
                        requireActivity(),
                        UpdatesEventActivity::class.java
                    )
                    val snapshot: DocumentSnapshot? = getItem(adapterPosition)
                    intent.putExtra("docId", snapshot?.id)
                    startActivity(intent)
                }
            }

            // Holder for a notice row. A tap opens UpdatesNoticeActivity with the notice's
            // document id under "docId".
            inner class AllNoticeViewHolder(itemView: View) :
                RecyclerView.ViewHolder(itemView), View.OnClickListener {
                val noticename: TextView = itemView.findViewById(R.id.notice_list_name)
                val publishername: TextView = itemView.findViewById(R.id.notice_list_publisher_name)
                val noticetimeago: TextView = itemView.findViewById(R.id.notice_list_time_ago)
                val noticecoverimage: ImageView = itemView.findViewById(R.id.notice_list_cover_image)
                val moreIcon: ImageView = itemView.findViewById(R.id.notice_list_more)

                init {
                    itemView.setOnClickListener(this)
                }

                override fun onClick(v: View) {
                    val intent = Intent(
                        requireActivity(),
                        UpdatesNoticeActivity::class.java
                    )
                    val snapshot: DocumentSnapshot? = getItem(adapterPosition)
                    intent.putExtra("docId", snapshot?.id)
                    startActivity(intent)
                }
            }

            // Holder for a result row. A tap opens UpdatesResultActivity with the result's
            // document id under "docId".
            inner class AllResultViewHolder(itemView: View) :
                RecyclerView.ViewHolder(itemView), View.OnClickListener {
                val resultname: TextView = itemView.findViewById(R.id.result_list_name)
                val publishername: TextView = itemView.findViewById(R.id.result_list_publisher_name)
                val resulttimeago: TextView = itemView.findViewById(R.id.result_list_time_ago)
                val resultcoverimage: ImageView = itemView.findViewById(R.id.result_list_cover_image)
                val moreIcon: ImageView = itemView.findViewById(R.id.result_list_more)

                init {
                    itemView.setOnClickListener(this)
                }

                override fun onClick(v: View) {
                    val intent = Intent(
                        requireActivity(),
                        UpdatesResultActivity::class.java
                    )
                    val snapshot: DocumentSnapshot? = getItem(adapterPosition)
                    intent.putExtra("docId", snapshot?.id)
                    startActivity(intent)
                }
            }

            // Holder for job circular rows, also used for rows of an unknown type. A tap on such a
            // row still opens UpdatesJobcircularActivity with that document's id.
            inner class AllJobCircularViewHolder(itemView: View) :
                RecyclerView.ViewHolder(itemView), View.OnClickListener {
                val jobcircularname: TextView = itemView.findViewById(R.id.jobcircular_list_name)
                val publishername: TextView = itemView.findViewById(R.id.jobcircular_list_publisher_name)
                val jobcirculartimeago: TextView = itemView.findViewById(R.id.jobcircular_list_time_ago)
                val jobcircularcoverimage: ImageView = itemView.findViewById(R.id.jobcircular_list_cover_image)
                val moreIcon: ImageView = itemView.findViewById(R.id.jobcircular_list_more)

                init {
                    itemView.setOnClickListener(this)
                }

                override fun onClick(v: View) {
                    val intent = Intent(
                        requireActivity(),
                        UpdatesJobcircularActivity::class.java
                    )
                    val snapshot: DocumentSnapshot? = getItem(adapterPosition)
                    intent.putExtra("docId", snapshot?.id)
                    startActivity(intent)
                }
            }

        }
        // Attached last, after the options were tied to the view lifecycle. Paging starts when
        // that lifecycle is started, not at this line.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
    }
}
