/*
 * Checks the interstitial flow end to end: play taps on six result rows start exactly one ad
 * activity, and its close control finishes that activity.
 */
package com.cybenor.melodycapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.inmobi.ads.rendering.InMobiAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    @Test
    public void theSixthDownloadRequestShowsAnAdThatItsCloseControlCloses() throws Exception {
        MainActivity activity = ScreenDriver.start();
        ListView list = ScreenDriver.search(activity, "e");
        for (int row = 0; row < 6; row++) {
            // getNextStartedActivity removes what it returns, so a null before each tap proves
            // none of the earlier taps started an activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
            list.getAdapter().getView(row, null, list).findViewById(R.id.result_play).performClick();
        }
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(InMobiAdActivity.class.getName(), shown.getComponent().getClassName());

        InMobiAdActivity ad = Robolectric.buildActivity(InMobiAdActivity.class, shown).setup().get();
        // The close control is expected as the first child of the ad's root view inside the
        // content frame.
        ViewGroup adView = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        adView.getChildAt(0).performClick();
        assertTrue(ad.isFinishing());
        // Waits for the six requested downloads to finish so no transfer outlives the test.
        ScreenDriver.waitFor(() -> AppConfig.downloads.isEmpty());
    }
}
