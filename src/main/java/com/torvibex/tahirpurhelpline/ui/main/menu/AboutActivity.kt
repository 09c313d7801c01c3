package com.torvibex.tahirpurhelpline.ui.main.menu

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.torvibex.tahirpurhelpline.R

/**
 * Says what the app is, from the Menu tab's About item.
 */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
    }
}
