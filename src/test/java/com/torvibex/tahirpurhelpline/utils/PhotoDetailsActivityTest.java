/*
 * Robolectric test that tapping a result's cover image opens PhotoDetailsActivity with that
 * image's URL in the "imageurl" extra and a ScalingImageView, and that its close button finishes
 * it; the opened screen is the one Host.follow returns after the tap.
 */
package com.torvibex.tahirpurhelpline.utils;

import static com.torvibex.tahirpurhelpline.Fixtures.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Result;
import com.torvibex.tahirpurhelpline.ui.main.updates.result.UpdatesResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        Host.signIn("Rahim Uddin", "rahim@example.com");
    }

    @Test
    public void aCoverPhotoOpensFullScreenAndCloses() throws Exception {
        post("r1", new Result(), "SSC results", "Tahirpur School");
        Activity result = Host.launch(UpdatesResultActivity.class, new Intent().putExtra("docId", "r1"));
        result.findViewById(R.id.result_details_cover_image).performClick();
        Activity photo = Host.follow(result);

        assertTrue(photo instanceof PhotoDetailsActivity);
        // The expected URL carries the posted document's id, r1.
        assertEquals("https://img.example/r1.png", photo.getIntent().getStringExtra("imageurl"));
        assertTrue(photo.findViewById(R.id.scalingImage) instanceof ScalingImageView);
        photo.findViewById(R.id.close_image).performClick();
        assertTrue(photo.isFinishing());
    }
}
