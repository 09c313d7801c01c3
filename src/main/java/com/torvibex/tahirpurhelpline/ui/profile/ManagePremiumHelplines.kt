/*
 * Screen from which a user flagged as admin in shared preferences picks an update type and opens
 * the matching add/edit screen for the IT Support helpline. onCreate sets the toolbar with an up
 * button. When the flag is set, it also reveals the dashboard, wires the portfolio button and
 * fills a spinner with five labels. The spinner's listener stores the current label in a shared
 * one-element array, and the submit button passes that label to premiumHelplineCreateUpdates. That
 * method chooses the target activity and its extras.
 */
package com.torvibex.tahirpurhelpline.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.PreferenceManager

import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.itsupport.AddItSupportPortfolioActivity
import com.torvibex.tahirpurhelpline.ui.profile.event.AddEditEvents
import com.torvibex.tahirpurhelpline.ui.profile.jobCircular.AddEditJobCircular
import com.torvibex.tahirpurhelpline.ui.profile.notice.AddEditNotices
import com.torvibex.tahirpurhelpline.ui.profile.offer.AddEditOffers
import com.torvibex.tahirpurhelpline.ui.profile.result.AddEditResult

class ManagePremiumHelplines : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_premium_helplines)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // showing the back button in action bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Set here in code, this title replaces whatever title the action bar had.
        supportActionBar?.title = "Premium Helplines"

        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing key reads as false, so the dashboard stays as laid out and no listeners are
        // attached.
        if (pref.getBoolean("user_is_an_admin", false)) {
            findViewById<ConstraintLayout>(R.id.it_support_dashboard).visibility = View.VISIBLE
            // Uses a safe call because the layout may not hold this divider view.
            findViewById<View>(R.id.vieww)?.visibility = View.VISIBLE

            findViewById<Button>(R.id.add_portfolio).apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity(Intent(this@ManagePremiumHelplines,
                            AddItSupportPortfolioActivity::class.java))
                    }
                })
            }

            val createItem = arrayOf("Offer","Event","Notice","Job Circular","Result")
            val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, createItem)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            findViewById<Spinner>(R.id.it_support_spinner).adapter = adapter
            // A one-element array used as a holder that the spinner listener writes and the submit
            // click reads when tapped.
            val updateName = arrayOf("")
            findViewById<Spinner>(R.id.it_support_spinner).onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>,
                    selectedItemView: View, position: Int, id: Long,
                ) {
                    // For example, picking position 3 stores "Job Circular".
                    updateName[0] = parentView.getItemAtPosition(position).toString()
                }
                override fun onNothingSelected(parentView: AdapterView<*>?) {
                }
            }

            findViewById<TextView>(R.id.submit_itsupport_updates).apply {
                setOnClickListener {
                    // The photo is an android.resource URI for the app's own ic_itsupport
                    // drawable, and the helpline id is fixed to "itsupport".
                    premiumHelplineCreateUpdates(
                        "android.resource://${this@ManagePremiumHelplines.packageName}/drawable/ic_itsupport",
                        "IT Support", "IT Support", "itsupport",updateName[0])
                }
            }
        }

        if (pref.getBoolean("user_is_pharmacy", false)){

        }

    }

    private fun premiumHelplineCreateUpdates(photo:String, name:String, category:String, helplineId:String, updateName:String) {
        // Branches are tried in the order Offer, Event, Notice, Job Circular, Result, and the
        // first label contained in updateName wins. Each spinner label matches only its own
        // branch, and a name matching none starts nothing.
        if (updateName.contains("Offer")){
            val intent = Intent(this, AddEditOffers::class.java)
            intent.putExtra("helplineId", helplineId)
            intent.putExtra("profilePic", photo)
            intent.putExtra("username", name)
            // The phone extra is the fixed string "01" in every branch.
            intent.putExtra("phone", "01")
            intent.putExtra("category", category)
            // Only the offer screen gets the tier flags: basic, star and business are false and
            // verified is true.
            intent.putExtra("basic",false)
            intent.putExtra("star",false)
            intent.putExtra("business",false)
            intent.putExtra("verified",true)
            startActivity(intent)
        }

        else if (updateName.contains("Event")){
            // The event, notice, job circular and result screens receive just helplineId, username
            // and phone.
            val intent = Intent(this, AddEditEvents::class.java)
            intent.putExtra("helplineId", helplineId)
            intent.putExtra("username", name)
            intent.putExtra("phone", "01")
            startActivity(intent)
        }

        else if (updateName.contains("Notice")){
            val intent = Intent(this, AddEditNotices::class.java)
            intent.putExtra("helplineId", helplineId)
            intent.putExtra("username", name)
            intent.putExtra("phone", "01")
            startActivity(intent)
        }

        else if (updateName.contains("Job Circular")){
            val intent = Intent(this, AddEditJobCircular::class.java)
            intent.putExtra("helplineId", helplineId)
            intent.putExtra("username", name)
            intent.putExtra("phone", "01")
            startActivity(intent)
        }

        else if (updateName.contains("Result")){
            val intent = Intent(this, AddEditResult::class.java)
            intent.putExtra("helplineId", helplineId)
            intent.putExtra("username", name)
            intent.putExtra("phone", "01")
            startActivity(intent)
        }

    }

    /**
     * Finishing returns to the previous activity on the back stack rather than to a declared
     * parent.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
