/*
 * Checks the labels of the eight home menu buttons, and that showAd loads an interstitial at most
 * twice however often it is called.
 */
package com.prilatia.irctc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

public class HomeTest extends AppTest {

    @Test
    public void startShowsHomeMenu() {
        assertTrue(screen() instanceof MainActivity);
        int[] ids = {R.id.btnPNRStatus, R.id.btnSeatAvailability, R.id.btnFareEnquiry, R.id.btnSchedule,
                R.id.btnStationName, R.id.btnTrainName, R.id.btnWebsite, R.id.btnRunningTrainStatus};
        String[] labels = {"PNR Status", "Seat Availability", "Fare Enquiry", "Train Schedule",
                "Trains Between Stations", "Book Tickets", "Booking Website", "Live Train Status"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], text(ids[i]));
            // Prints each label to the test output as well.
            System.out.println("home menu: " + text(ids[i]));
        }
    }

    @Test
    public void interstitialShowsAtMostTwicePerProcess() throws Exception {
        assertTrue(view(R.id.adView) instanceof AdView);
        assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());
        // The private static field number is reset to 0 by reflection. Being static, it may
        // already have been raised by earlier tests in the same process.
        Field number = Home.class.getDeclaredField("number");
        number.setAccessible(true);
        number.setInt(null, 0);
        ShadowLog.clear();
        for (int i = 0; i < 3; i++) {
            home.showAd();
        }
        idle();
        // Three calls, yet only two loads are logged under the tag "Khpl Load".
        assertEquals(2, ShadowLog.getLogsForTag("Khpl Load").size());
    }
}
