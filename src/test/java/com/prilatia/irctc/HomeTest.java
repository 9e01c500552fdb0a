package com.prilatia.irctc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startShowsHomeMenu() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.frame_container) instanceof MainActivity);
        int[] ids = {R.id.btnPNRStatus, R.id.btnSeatAvailability, R.id.btnFareEnquiry, R.id.btnSchedule,
                R.id.btnStationName, R.id.btnTrainName, R.id.btnWebsite, R.id.btnRunningTrainStatus};
        String[] labels = {"PNR Status", "Seat Availability", "Fare Enquiry", "Train Schedule",
                "Trains Between Stations", "Book Tickets", "Booking Website", "Live Train Status"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], ((Button) home.findViewById(ids[i])).getText().toString());
        }
    }
}
