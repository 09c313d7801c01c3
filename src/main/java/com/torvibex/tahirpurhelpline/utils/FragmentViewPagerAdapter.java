/*
 * Supplies the profile pager with one new fragment per position and a title from TITLES; the
 * switch order and the TITLES order must match, since the same position indexes both.
 */
package com.torvibex.tahirpurhelpline.utils;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torvibex.tahirpurhelpline.ui.profile.event.ProfileEventsFragment;
import com.torvibex.tahirpurhelpline.ui.profile.helpline.ProfileHelplinesFragment;
import com.torvibex.tahirpurhelpline.ui.profile.jobCircular.ProfileJobCircularFragment;
import com.torvibex.tahirpurhelpline.ui.profile.notice.ProfileNoticesFragment;
import com.torvibex.tahirpurhelpline.ui.profile.offer.ProfileOffersFragment;
import com.torvibex.tahirpurhelpline.ui.profile.result.ProfileResultFragment;

/**
 * The profile's tabs: the user's helplines, then their offers, events, notices, job circulars and
 * results, one fragment each, titled for the TabLayout that setupWithViewPager joins to it.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Its length is the page count, so adding a tab needs a title here and a case in getItem.
     */
    private static final String[] TITLES = {"Helplines", "Offers", "Events", "Notices", "Job Circulars", "Results"};

    public FragmentViewPagerAdapter(Context context, FragmentManager fragmentManager) {
        // Only the visible page's fragment is resumed; the others are kept no further than
        // started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the manager has no fragment for the position
        // yet, so each call returns a new instance.
        switch (position) {
            case 0:
                return new ProfileHelplinesFragment();
            case 1:
                return new ProfileOffersFragment();
            case 2:
                return new ProfileEventsFragment();
            case 3:
                return new ProfileNoticesFragment();
            case 4:
                return new ProfileJobCircularFragment();
            default:
                // Position 5, the last, falls to the default, as would any larger value.
                return new ProfileResultFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
