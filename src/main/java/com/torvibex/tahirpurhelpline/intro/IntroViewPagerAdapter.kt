/*
 * Builds each intro page on demand from the ScreenItem at that position. The inflated view itself
 * is handed back as the page key, which isViewFromObject compares by identity and destroyItem
 * removes from the container.
 */
package com.torvibex.tahirpurhelpline.intro

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.model.ScreenItem

/**
 * One intro page per ScreenItem, in list order: its title, description and image.
 */
class IntroViewPagerAdapter(private val context: Context, private val screenItems: List<ScreenItem>) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // attachToRoot is false, so the explicit addView below is the only place the page joins
        // the container.
        val screen = LayoutInflater.from(context).inflate(R.layout.layout_screen, container, false)
        val item = screenItems[position]
        screen.findViewById<TextView>(R.id.intro_title).text = item.title
        screen.findViewById<TextView>(R.id.intro_description).text = item.desc
        screen.findViewById<ImageView>(R.id.intro_img).setImageResource(item.screenImage)
        container.addView(screen)
        return screen
    }

    /**
     * The page count follows the list, so an empty list gives no pages.
     */
    override fun getCount(): Int = screenItems.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
