/*
 * Checks a cold start. The application class must be SsdApplication, and the launcher must open
 * the studio idle, with the timer showing the record label and the premium offers shown. Exactly
 * the two session events must be logged, in order.
 */
package com.fendaro.voicetuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fendaro.voicetuner.presentation.studio.StudioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppRun.reset();
    }

    @Test
    public void launcherOpensStudioAndPostsSessionEvents() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SsdApplication);

        Activity studio = AppRun.launch().get();

        assertTrue(studio instanceof StudioActivity);
        assertEquals(View.VISIBLE, studio.findViewById(R.id.recButton).getVisibility());
        assertEquals(studio.getString(R.string.rec), ((android.widget.TextView) studio.findViewById(R.id.timer)).getText().toString());
        assertEquals(View.VISIBLE, studio.findViewById(R.id.premium_button).getVisibility());
        assertEquals(View.VISIBLE, studio.findViewById(R.id.vip_studio).getVisibility());
        assertNotNull(studio.findViewById(R.id.seekBar));
        // Because reset cleared the log, any further event logged during start makes this exact
        // list fail.
        assertEquals(java.util.Arrays.asList("Start_Session", "Init_Balance"), AppRun.events());
    }
}
