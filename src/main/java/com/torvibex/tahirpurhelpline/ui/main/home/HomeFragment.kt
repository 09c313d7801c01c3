/*
 * Home screen for a signed-in user. Once its view exists, it reads the current Firebase user,
 * shows the profile picture, connects each tile and icon to another screen, and stores a token
 * from preferences under the user's uid. The picture comes from an image path cached in default
 * shared preferences. When none is cached, the user's Firestore document is fetched, its role
 * flags and profile fields are cached in those preferences, and the image is loaded from it.
 */
package com.torvibex.tahirpurhelpline.ui.main.home

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.itsupport.ItSupportActivity
import com.torvibex.tahirpurhelpline.model.Token
import com.torvibex.tahirpurhelpline.model.User
import com.torvibex.tahirpurhelpline.ui.nationalhelpline.NationalHelplinesActivity
import com.torvibex.tahirpurhelpline.ui.privatehelpline.categories.CategoriesActivity
import com.torvibex.tahirpurhelpline.ui.profile.UserHistory
import com.torvibex.tahirpurhelpline.ui.profile.UserProfileActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class HomeFragment : Fragment() {

    private var mAuth: FirebaseAuth? = null
    private var currentUser: FirebaseUser? = null
    /**
     * Set only by the Firestore fetch in setAllValues; it stays null when the cached image path is
     * used.
     */
    private var user: User? = null
    private val db = FirebaseFirestore.getInstance()
    /**
     * Holds the cached profile image path, or "0" when nothing is cached, which selects the fetch
     * branch.
     */
    private var imagePath: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // currentUser is set before the three calls because setAllValues and
        // setUpNotificationToken dereference its uid with !!, which throws if nobody is signed in.
        mAuth = FirebaseAuth.getInstance()
        currentUser = mAuth!!.currentUser
        setAllValues()
        navigateToAnotherActivity()
        setUpNotificationToken()

    }

    /**
     * Builds a Token from the preference value and writes it under the user's uid in both the
     * Firestore tokens collection and the Realtime Database Tokens node. If the preference is
     * absent, the literal "none" is stored.
     */
    private fun setUpNotificationToken() {

        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val tokenFromPrefs = prefs.getString("newtokengenerate","none")
        val token = Token(tokenFromPrefs)
        db.collection("tokens").document(currentUser!!.uid).set(token)
        // Invites read the receiver's token from the Realtime Database, keyed by uid.
        FirebaseDatabase.getInstance().getReference("Tokens").child(currentUser!!.uid).setValue(token)
    }

    /**
     * Attaches a click listener to each entry point. Seven of the eight start a separate activity,
     * while city updates navigates inside the nav graph through the generated
     * HomeFragmentDirections action.
     */
    private fun navigateToAnotherActivity() {

        requireView().findViewById<CircleImageView>(R.id.home_circler_image).setOnClickListener(View.OnClickListener {
            startActivity(Intent(activity, UserProfileActivity::class.java))
        })
        // The search icon and the private helplines tile both open CategoriesActivity.
        requireView().findViewById<ImageView>(R.id.main_screen_search).setOnClickListener(View.OnClickListener {
            startActivity(Intent(activity, CategoriesActivity::class.java))
        })
        requireView().findViewById<ImageView>(R.id.main_screen_notifications).setOnClickListener(View.OnClickListener {
            startActivity(Intent(activity, UserHistory::class.java))
        })
        requireView().findViewById<ConstraintLayout>(R.id.cityUpdatesClicked).setOnClickListener(View.OnClickListener {
            val action = HomeFragmentDirections.actionCityUpdates()
            Navigation.findNavController(requireView()).navigate(action)
        })
        // Both helpline tiles open NationalHelplinesActivity and differ only in the extra's key,
        // national_helpline_type or local_helpline_type, which tells the two cases apart.
        requireView().findViewById<ConstraintLayout>(R.id.nationalHelplinesClicked).setOnClickListener(View.OnClickListener {
            val intent = Intent(activity, NationalHelplinesActivity::class.java)
            intent.putExtra("national_helpline_type",resources.getString(R.string.nationalHelpline_text))
            startActivity(intent)
        })
        requireView().findViewById<ConstraintLayout>(R.id.localHelplinesClicked).setOnClickListener(View.OnClickListener {
            val intent = Intent(activity, NationalHelplinesActivity::class.java)
            intent.putExtra("local_helpline_type",resources.getString(R.string.localHelpline_text))
            startActivity(intent)
        })
        requireView().findViewById<ConstraintLayout>(R.id.privateHelplinesClicked).setOnClickListener(View.OnClickListener {
            startActivity(Intent(activity, CategoriesActivity::class.java))
        })
        requireView().findViewById<CardView>(R.id.number1_premium_helpline).setOnClickListener(View.OnClickListener {
            startActivity(Intent(activity, ItSupportActivity::class.java))
        })

    }

    /**
     * Branches on the cached image path: "0" triggers the Firestore read, and any other value is
     * loaded straight into the avatar.
     */
    private fun setAllValues() {
        val sharedPref= PreferenceManager.getDefaultSharedPreferences(activity)
        imagePath= sharedPref.getString("save_profile_image", "0")
        if (imagePath == "0") {
            FirebaseFirestore.getInstance().collection("users").document(currentUser!!.uid)
                .get()
                .addOnCompleteListener(OnCompleteListener<DocumentSnapshot> { task ->
                    // Home was left meanwhile: its next visit reads the document again.
                    val v = view ?: return@OnCompleteListener
                    // A failed task or a missing document leaves the avatar unchanged and caches
                    // nothing, so the next view creation fetches again.
                    if (task.isSuccessful) {
                        task.result!!.let { documentSnapshot ->
                            if (documentSnapshot.exists()) {
                                // toObject maps the snapshot onto User; the !! uses below assume
                                // it returns non-null for an existing document.
                                user = documentSnapshot.toObject(User::class.java)

                                val prefs =
                                    PreferenceManager.getDefaultSharedPreferences(activity)
                                // The same editor is reused for every key. Each apply() writes the
                                // pending changes asynchronously, so later apply calls also carry
                                // the earlier keys.
                                val editor = prefs.edit()
                                editor.putString("user_uuid", currentUser!!.uid).apply()
                                editor.putBoolean("user_is_an_admin", user!!.admin).apply()
                                editor.putBoolean("user_is_a_contributor", user!!.contributor).apply()
                                editor.putBoolean("user_is_an_editor", user!!.editor).apply()
                                editor.putBoolean("user_is_pharmacy", user!!.pharmacy).apply()
                                editor.putBoolean("user_is_computer_gallery", user!!.computerGallery).apply()
                                editor.putBoolean("user_is_royal_spice", user!!.royalSpice).apply()

                                // Only a non-null image is cached under save_profile_image. A user
                                // without one keeps the "0" default, so every return to Home
                                // repeats this fetch.
                                if (user!!.image != null) {
                                    Picasso.get().load(user!!.image)
                                        .placeholder(R.drawable.ic_account_circle_black_24dp).fit()
                                        .into(
                                            v.findViewById<CircleImageView>(R.id.home_circler_image)
                                        )
                                    editor.putString("save_profile_image", user!!.image).apply()
                                }
                                // Optional fields are cached only when present, so when a field is
                                // null, any older value under the same key is left as it was.
                                if (user!!.name != null) {
                                    editor.putString("save_user_name", user!!.name).apply()
                                }
                                if (user!!.coverimage != null) {
                                    editor.putString("save_cover_image", user!!.coverimage)
                                        .apply()
                                }
                                if (user!!.email != null) {
                                    editor.putString("user_email", user!!.email).apply()
                                }
                                if (user!!.date != null) {
                                    editor.putString("user_joined_date", user!!.date).apply()
                                }
                                // Written unconditionally, like the role flags, because putBoolean
                                // takes these as non-null Booleans from User.
                                editor.putBoolean("user_is_an_Ad_user", user!!.adUser).apply()
                            }
                        }
                    }
                })
        }else{
            // In the cached branch, the role flags and profile fields are not refreshed and keep
            // whatever the last fetch stored.
            Picasso.get()
                .load(imagePath)
                .placeholder(R.color.light).fit()
                .into(requireView().findViewById<CircleImageView>(R.id.home_circler_image), object :
                    Callback {
                    override fun onSuccess() {

                    }

                    // On failure the same path is requested once more, this time with an error
                    // drawable instead of a placeholder; a second failure only logs.
                    override fun onError(e: Exception) {
                        Picasso.get()
                            .load(imagePath)
                            .error(R.color.light)
                            .into(requireView().findViewById<CircleImageView>(R.id.home_circler_image), object :
                                Callback {
                                override fun onSuccess() {

                                }

                                override fun onError(e: Exception) {
                                    Log.v("Picasso", "Could not fetch image")
                                }
                            })

                    }
                })

        }

    }

}
