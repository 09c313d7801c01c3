package com.torvibex.tahirpurhelpline.itsupport;

import static com.torvibex.tahirpurhelpline.Fixtures.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.torvibex.tahirpurhelpline.Host;
import com.torvibex.tahirpurhelpline.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks that each of the six service entries on the IT support screen shows its name and opens a
 * details screen for that same service. The services are stored first; then each entry is tapped,
 * and follow launches the details screen it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ItSupportActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
    }

    @Test
    public void eachServiceOpensItsOwnDetails() throws Exception {
        int[] views = {R.id.android_support, R.id.web_support, R.id.marketing_support, R.id.seo_support,
                R.id.software_support, R.id.training_support};
        String[] names = {"Android design & development", "Web design & development", "Digital Marketing",
                "Content & Seo", "Software & Tools", "Training & Support"};
        for (String name : names) {
            // Document ids are each name's first three letters, such as "And" and "Web"; all six
            // differ, so none overwrites another.
            ItSupportDetailsActivityTest.service(name.substring(0, 3), name);
        }
        ItSupportActivity services = Host.launch(ItSupportActivity.class, new Intent());
        for (int i = 0; i < views.length; i++) {
            assertEquals(names[i], text(services, views[i]));
            services.findViewById(views[i]).performClick();
            // follow consumes the started intent, so the intent it handles on the next pass is the
            // one started by the next tap.
            Activity details = Host.follow(services);
            assertEquals(names[i], text(details, R.id.support_title));
            assertEquals("What " + names[i] + " offers", text(details, R.id.support_description));
        }
    }
}
