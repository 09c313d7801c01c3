/*
 * Shows one image full screen, loaded by Picasso from the URL passed in the "imageurl" extra. A
 * close icon finishes the activity, and on Lollipop or later the status bar is tinted with
 * R.color.intro_title.
 */
package com.torvibex.tahirpurhelpline.utils

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.torvibex.tahirpurhelpline.R
import com.squareup.picasso.Picasso

class PhotoDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prescription_photo_details)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = getWindow()
            // The window must draw system bar backgrounds and the translucent status flag must be
            // cleared, or the colour set below is not shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.setStatusBarColor(resources.getColor(R.color.intro_title))
        }
        val back = findViewById<ImageView>(R.id.close_image)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        val url = getIntent().getStringExtra("imageurl")
        // Without the extra, no load is started and the image view stays empty.
        if (url != null) {
            val requestCreator = Picasso.get().load(url)
            val scalingImageView = findViewById<ScalingImageView>(R.id.scalingImage)
            // Picasso loads asynchronously.
            requestCreator.into(scalingImageView)
        }
    }
}
