/*
 * Shows a one-time onboarding pager of four slides and then hands off to GoogleSignInActivity.
 * onCreate first reads a saved flag and, if it is set, starts sign-in and finishes; otherwise it
 * fills the slide list, binds it to a ViewPager with a TabLayout indicator, and wires the buttons.
 * The Next button and the tab listener both call loadLastScreen on the final slide, which swaps
 * Next for Get Started. Get Started writes the flag, so later launches skip the slides.
 */
package com.torvibex.tahirpurhelpline.intro

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.model.ScreenItem
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.FirebaseMessaging

class IntroActivity : AppCompatActivity() {
    /**
     * Holds the page index read from the pager in the Next handler, plus one after advancing.
     */
    private var position = 0
    private var mBtnAnimation: Animation? = null
    private var screenItemList: MutableList<ScreenItem> = ArrayList()
    private var mViewPager: ViewPager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        // initialize firebase notification
        val firebaseInstance = FirebaseMessaging.getInstance()
        firebaseInstance.isAutoInitEnabled = true

        // requestWindowFeature must run before setContentView below, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // If the intro was shown before, go straight to GoogleSignInActivity
        if (restorePrefData()){
            val signInIntent:Intent = Intent(applicationContext,GoogleSignInActivity::class.java)
            startActivity(signInIntent)
            finish()
        }
        setContentView(R.layout.activity_intro)

        this.mBtnAnimation = AnimationUtils.loadAnimation(this.applicationContext, R.anim.button_animation)

        // Slides appear in the order they are added, so the last entry added becomes the page that
        // shows the Get Started button.
        this.screenItemList.add(
            ScreenItem(
                "আপনি কি দক্ষ ইলেকট্রিশিয়ান খুজছেন?",
                "বাসা/অফিস/বাড়িতে ইলেকট্রিক কাজের জন্য চাই দক্ষ ও অভিজ্ঞ ইলেক্ট্রিশিয়ান। আপনার আশেপাশে দক্ষ ও অভিজ্ঞ ইলেক্ট্রিশিয়ান হতে বেছে নিন আপনার পছন্দের ইলেক্ট্রিশিয়ান।",
                R.drawable.electrician
            )
        )

        this.screenItemList.add(
            ScreenItem(
                "গ্যাসের চুলা লিক করছে?",
                "গ্যাসের চুলা লিক থেকে শুরু করে নতুন সংযোগে চাই দক্ষ মিস্ত্রী। আপনার আশেপাশে এমন দক্ষ ও অভিজ্ঞ প্লাম্বারের তথ্য আমরা আপনাকে প্রোভাইড করছি।",
                R.drawable.plumber
            )
        )

        this.screenItemList.add(
            ScreenItem(
                "নতুন বাড়ি তৈরি করছেন?",
                "ঘর, বাড়ি, অফিস মেরামত বা নতুন তৈরি করার জন্য দরকার বিবিধ পেশার দক্ষ মানুষ। এমন বিবিধ পেশার দক্ষ মানুষের সমাহার তাহিরপুর হেল্পলাইন।",
                R.drawable.construction
            )
        )

        this.screenItemList.add(
            ScreenItem(
                "আপনার কাজকে সচল রাখতে তাহিরপুর হেল্পলাইন",
                "বিবিধ পেশার মেহনতি মানুষের সমাহার এই তাহিরপুর হেল্পলাইন। নির্মাণ, সংস্কার কিংবা আয়োজনে আপনার প্রয়োজনীয় সকল পেশার মানুষের সন্ধান দেবে তাহিরপুর হেল্পলাইন। এখন আর দক্ষ মানুষের অভাবে কাজ থেমে থাকবে না, কাজ চলবে অবিরাম...",
                R.drawable.logo
            )
        )

        val introViewPagerAdapter = IntroViewPagerAdapter(this, screenItemList)
        mViewPager = findViewById(R.id.intro_viewpager)
        mViewPager!!.adapter = introViewPagerAdapter
        val tabIndicator = findViewById<TabLayout>(R.id.tab_indicator)
        // setupWithViewPager ties tabs to pages, so swiping also selects a tab and fires the
        // listener registered below.
        tabIndicator!!.setupWithViewPager(mViewPager)

        val btnNext = findViewById<Button>(R.id.btn_next)

        btnNext!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                position = mViewPager!!.getCurrentItem()
                // With four slides, a click on index 2 moves to index 3, which equals size - 1, so
                // loadLastScreen runs.
                if (position < screenItemList.size) {

                    position++
                    mViewPager!!.setCurrentItem(position)

                }
                if (position == screenItemList.size - 1){
                    loadLastScreen()
                }
            }
        })

        val tabLayout = findViewById<TabLayout>(R.id.tab_indicator)
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Leaving the last page by swiping back restores Next, hides Get Started and shows
                // the indicator again, undoing loadLastScreen.
                if (tab.position == screenItemList.size -1 ){
                    loadLastScreen()
                }else{
                    findViewById<Button>(R.id.btn_next)!!.visibility = View.VISIBLE
                    findViewById<Button>(R.id.btn_getStarted)!!.visibility = View.INVISIBLE
                    findViewById<TabLayout>(R.id.tab_indicator)!!.visibility = View.VISIBLE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

        })

        val btnGetStarted = findViewById<Button>(R.id.btn_getStarted)
        btnGetStarted!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                //Open google SignInActivity
                val signInIntent = Intent(applicationContext, GoogleSignInActivity::class.java)
                startActivity(signInIntent)

                //save a boolean value to store if the app is opened the screen
                savePrefData()
                finish()
            }

        })

    }

    /**
     * Returns false when no value has been stored yet, so the first launch shows the intro.
     */
    fun restorePrefData(): Boolean {
        val pref = applicationContext.getSharedPreferences("mypref",MODE_PRIVATE)
        return pref.getBoolean("isIntroOpened",false)
    }

    fun savePrefData(){
        val pref = applicationContext.getSharedPreferences("mypref",MODE_PRIVATE)
        val editor = pref.edit()
        editor.putBoolean("isIntroOpened",true)
        // commit writes synchronously, so the flag is stored before finish is called.
        editor.commit()
    }

    /**
     * Called from both the Next handler and the tab listener; it hides the indicator and attaches
     * the animation loaded in onCreate to the Get Started button.
     */
    fun loadLastScreen(){
        findViewById<Button>(R.id.btn_next)!!.visibility = View.INVISIBLE
        findViewById<Button>(R.id.btn_getStarted)!!.visibility = View.VISIBLE
        findViewById<TabLayout>(R.id.tab_indicator)!!.visibility = View.INVISIBLE
        findViewById<Button>(R.id.btn_getStarted)!!.animation = this.mBtnAnimation
    }
}
