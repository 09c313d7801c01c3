/*
 * Shows the IT support menu and turns a click on one of its six service views into a launch of
 * ItSupportDetailsActivity. The clicked view's id selects a fixed service title, which is sent to
 * the details screen as the "name" string extra, and no other state is kept.
 */
package com.torvibex.tahirpurhelpline.itsupport

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.torvibex.tahirpurhelpline.R

class ItSupportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_it_support)
    }

    /**
     * Each branch builds the same explicit intent and differs only in its title. An id not listed
     * matches no branch, and since the when has no else, nothing opens.
     */
    fun itSupportItemClicked(view: View) {
        when(view.id){

            R.id.android_support ->{
                val intent = Intent(this, ItSupportDetailsActivity::class.java)
                // The titles are fixed English text here, not string resources.
                intent.putExtra("name","Android design & development")
                startActivity(intent)
            }
            R.id.web_support ->{
                val intent = Intent(this, ItSupportDetailsActivity::class.java)
                intent.putExtra("name","Web design & development")
                startActivity(intent)
            }
            R.id.marketing_support ->{
                val intent = Intent(this, ItSupportDetailsActivity::class.java)
                intent.putExtra("name","Digital Marketing")
                startActivity(intent)
            }
            R.id.seo_support ->{
                val intent = Intent(this, ItSupportDetailsActivity::class.java)
                intent.putExtra("name","Content & Seo")
                startActivity(intent)
            }
            R.id.software_support ->{
                val intent = Intent(this, ItSupportDetailsActivity::class.java)
                intent.putExtra("name","Software & Tools")
                startActivity(intent)
            }
            R.id.training_support ->{
                val intent = Intent(this, ItSupportDetailsActivity::class.java)
                intent.putExtra("name","Training & Support")
                startActivity(intent)
            }

        }
    }
}
