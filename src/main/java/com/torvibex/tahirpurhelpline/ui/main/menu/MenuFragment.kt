/*
 * Shows a menu sheet whose header holds the user's photo, name and email from default shared
 * preferences, and opens the profile, about and privacy policy screens on tap. onCreateView
 * inflates the layout, reads the Firebase current user, fills the header through setUserData and
 * attaches the header click listeners. onViewCreated then wires the navigation menu on that same
 * inflated view. onDestroyView clears the host activity's support action bar before the view is
 * torn down.
 */
package com.torvibex.tahirpurhelpline.ui.main.menu

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.ui.privatehelpline.PrivacyPolicy
import com.torvibex.tahirpurhelpline.ui.profile.UserProfileActivity
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class MenuFragment : Fragment() {
    private lateinit var mFirebaseAuth: FirebaseAuth
    private var mFirebaseUser: FirebaseUser? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance when the host activity is recreated; the view and header
        // are still rebuilt in onCreateView each time.
        retainInstance = true
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_bottom_sheet_dialog, container, false)
        // Both fields are refreshed on every view creation, so they reflect the signed-in user at
        // that moment.
        mFirebaseAuth = FirebaseAuth.getInstance()
        mFirebaseUser = mFirebaseAuth.currentUser
        setUserData(view)

        // The header photo and the name below it both open the same profile screen.
        val headerImage =view.findViewById<CircleImageView>(R.id.imageView_hambugur)
        headerImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, UserProfileActivity::class.java)
                startActivity(intent)
            }

        })

        val headerName =view.findViewById<TextView>(R.id.name_hambugur)
        headerName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, UserProfileActivity::class.java)
                startActivity(intent)
            }

        })

        val offer =view.findViewById<ConstraintLayout>(R.id.offer_delivery)
        // The offer section in this layout is always hidden in this menu.
        offer.visibility = View.GONE

        return view
    }
    /**
     * Fills the header from preferences only; each key defaults to "0", and "0" means nothing is
     * saved, so that view keeps its layout content.
     */
    private fun setUserData(v:View) {
        val pref = PreferenceManager.getDefaultSharedPreferences(activity)
        val url = pref.getString("save_profile_image","0")
        // For example, with no saved image the lookup returns "0", Picasso is skipped and the
        // layout's own image stays.
        if (url !=  "0"){
            Picasso.get()
                .load(url)
                .fit()
                .into(v.findViewById<CircleImageView>(R.id.imageView_hambugur))
        }
        val userName = pref.getString("save_user_name","0")
        if (userName !=  "0"){
            v.findViewById<TextView>(R.id.name_hambugur).apply {
                text =userName
            }
        }

        val email = pref.getString("user_email","0")
        if (email !=  "0"){
            v.findViewById<TextView>(R.id.email_hambugur).apply {
                text =email
            }
        }

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has returned the view, so the menu lives in the same layout as
        // the header.
        val navigationView = view.findViewById<NavigationView>(R.id.navigation_view)
        navigationView.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId){
                    R.id.menu_about -> {
                        val intent = Intent(activity, AboutActivity::class.java)
                        startActivity(intent)
                    }
                    R.id.privacy_menu -> {
                        val intent = Intent(activity, PrivacyPolicy::class.java)
                        startActivity(intent)
                    }
                }
                // Returns true for every item, including ids with no branch, so each tap counts as
                // handled.
                return true
            }

        })
    }

    override fun onDestroyView() {
        (activity as AppCompatActivity).setSupportActionBar(null)
        super.onDestroyView()
    }
}
