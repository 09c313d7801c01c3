/*
 * Hosts the navigation graph and binds the bottom navigation bar to it. Tapping a bar item
 * switches the destination shown in the nav host fragment, and the selected item follows
 * navigation.
 */
package com.torvibex.tahirpurhelpline.ui.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.setupWithNavController
import com.torvibex.tahirpurhelpline.R
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // This must run after setContentView, because the host fragment is looked up in the
        // inflated layout.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        findViewById<BottomNavigationView>(R.id.main_bottom_nav)
                .setupWithNavController(navController)
    }
}
