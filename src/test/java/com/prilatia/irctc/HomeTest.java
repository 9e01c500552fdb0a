package com.prilatia.irctc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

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
            System.out.println("home menu: " + text(ids[i]));
        }
    }
}
