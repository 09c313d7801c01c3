package com.torvibex.tahirpurhelpline.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks the intro screen across two runs, told apart by the isIntroOpened flag in the mypref
 * preferences. A first run shows four slides and starts nothing, and Get started sets the flag and
 * hands over to sign-in. A run with the flag already set goes to sign-in at once.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
    }

    @Test
    public void firstRunShowsTheSlidesAndGetStartedOpensSignIn() {
        IntroActivity intro = Host.launch(IntroActivity.class, new Intent());
        ViewPager pager = intro.findViewById(R.id.intro_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("আপনি কি দক্ষ ইলেকট্রিশিয়ান খুজছেন?",
                ((TextView) pager.getChildAt(0).findViewById(R.id.intro_title)).getText().toString());
        // On a first run nothing is started until the user acts.
        assertNull(shadowOf(intro).getNextStartedActivity());

        // Three taps on next move the pager from slide 0 to slide 3, the last of the four, where
        // get started replaces next.
        for (int i = 0; i < 3; i++) {
            intro.findViewById(R.id.btn_next).performClick();
            Host.settle();
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.btn_getStarted).getVisibility());
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.btn_next).getVisibility());

        intro.findViewById(R.id.btn_getStarted).performClick();
        // Tapping get started stores the flag that makes later runs skip the intro.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("mypref", Context.MODE_PRIVATE)
                .getBoolean("isIntroOpened", false));
        assertEquals(GoogleSignInActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aSecondRunSkipsTheIntro() {
        // commit writes synchronously, so the flag is stored before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("mypref", Context.MODE_PRIVATE)
                .edit().putBoolean("isIntroOpened", true).commit();
        IntroActivity intro = Host.launch(IntroActivity.class, new Intent());
        assertEquals(GoogleSignInActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
