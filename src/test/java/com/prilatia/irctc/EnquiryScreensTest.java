/*
 * Drives each enquiry form from the home menu and checks its result screen against the data that
 * the local railway API serves. Most tests follow one pattern: open the form, type or pick values,
 * submit, wait with awaitLoaded for the progress dialogs to close, then read the fragment in the
 * frame and its list rows. Validation tests submit without waiting, because a rejected form sends
 * no request and stays on screen with an error. The rotation test instead holds the requests and
 * runs them only after the activity has been recreated.
 */
package com.prilatia.irctc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The six enquiry screens, each run from the home menu on the railway API replacement's data.
 */
public class EnquiryScreensTest extends AppTest {

    /**
     * Train labels take the form name, then number in parentheses. The forms take the number from
     * between the parentheses, and a bare number is refused.
     */
    static final String SHIV_GANGA = "SHIV GANGA EXP ( 12559 )";
    static final String HOWRAH_RAJDHANI = "HOWRAH RAJDHANI ( 12301 )";

    @Test
    public void pnrStatusShowsTrainAndPassengers() throws Exception {
        // Opens the PNR form from the menu; the next helpers act on that form's fields.
        click(R.id.btnPNRStatus);
        type(R.id.etPNRStatus, "4215367890");
        click(R.id.btnGetPNRStatus);
        awaitLoaded();
        assertTrue(screen() instanceof PNRStatusResults);
        assertEquals("SHIV GANGA EXP(*12559)", text(R.id.tvTrainName));
        assertEquals("20-12-2026", text(R.id.tvDateSAR));
        assertEquals("Varanasi Jn (BSB) to New Delhi (NDLS)", text(R.id.tvPath));
        assertEquals("SL", text(R.id.tvClassPNR));
        assertEquals("Chart has not been prepared", text(R.id.tvChartPreparedPNR));
        // Four passengers, so position 3 is the last row.
        assertEquals(4, ((ListView) view(R.id.lvPNR)).getAdapter().getCount());
        View last = row(R.id.lvPNR, 3);
        assertEquals("Passenger 4", text(last, R.id.tvPassengerPNR));
        assertEquals("W/L 1,GNWL", text(last, R.id.tvBookingPNR));
        assertEquals("W/L 1", text(last, R.id.tvCurrentPNR));
    }

    @Test
    public void pnrFormRejectsWrongLengthAndUnknownPnrReturnsToForm() throws Exception {
        click(R.id.btnPNRStatus);
        // Five digits are refused on the spot, so no request is sent and the form stays.
        type(R.id.etPNRStatus, "42153");
        click(R.id.btnGetPNRStatus);
        assertEquals("Incorrect PNR", error(R.id.etPNRStatus));
        assertTrue(screen() instanceof PNRStatus);

        // Ten digits pass the form's check, but the server does not know this PNR, so a NOTICE
        // comes back instead of a result.
        type(R.id.etPNRStatus, "1234567890");
        click(R.id.btnGetPNRStatus);
        awaitLoaded();
        AlertDialog notice = shownAlert();
        assertNotNull(notice);
        assertEquals("NOTICE", shadowTitle(notice));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen() instanceof PNRStatus);
        // After OK the screen history in Home.listFragment is empty again.
        assertEquals(0, Home.listFragment.size());

        type(R.id.etPNRStatus, "1234567890");
        // Clear empties the field without sending a request.
        click(R.id.btnPNRStatusClear);
        assertEquals("", text(R.id.etPNRStatus));
    }

    @Test
    public void seatAvailabilityShowsFourClasses() throws Exception {
        click(R.id.btnSeatAvailability);
        type(R.id.etTrainNumberSA, SHIV_GANGA);
        pickDate(R.id.etTravelDateSA, 2026, 12, 19);
        type(R.id.etFromStationSA, "Varanasi Jn (BSB)");
        type(R.id.etToStationSA, "New Delhi (NDLS)");
        click(R.id.btnGetAvailabilitySA);
        awaitLoaded();
        assertTrue(screen() instanceof SeatAvailabilityResults);
        assertEquals("SHIV GANGA EXP(12559)  19-12-2026", text(R.id.tvNameSAR));
        assertEquals("BSB to NDLS", text(R.id.tvFromTo));
        // Each class has its own list view, and free holds the status that list shows on the first
        // date.
        int[] lists = {R.id.lvSeatAvailability, R.id.lvSAClass2A, R.id.lvSAClass3A, R.id.lvSAClassSL};
        String[] free = {"AVAILABLE 2", "AVAILABLE 4", "AVAILABLE 6", "AVAILABLE 3"};
        for (int c = 0; c < lists.length; c++) {
            // These lists are LinearLayouts filled with one child per date, not adapter-backed
            // ListViews, so rows are read as children.
            LinearLayout rows = view(lists[c]);
            // Three days per class, from the picked 19th to the 21st.
            assertEquals(3, rows.getChildCount());
            assertEquals("19-12-2026", text(rows.getChildAt(0), R.id.tvDateSA));
            assertEquals("21-12-2026", text(rows.getChildAt(2), R.id.tvDateSA));
            assertEquals(free[c], text(rows.getChildAt(0), R.id.tvSeatStatusSA));
        }
        // the booking of four sleeper passengers on the 20th fills the three seats
        LinearLayout sleeper = view(R.id.lvSAClassSL);
        assertEquals("WL 2", text(sleeper.getChildAt(1), R.id.tvSeatStatusSA));
        // The first class list still shows 2 on the 20th, so the sleeper booking changes only the
        // sleeper row.
        assertEquals("AVAILABLE 2", text(((LinearLayout) view(R.id.lvSeatAvailability)).getChildAt(1), R.id.tvSeatStatusSA));
    }

    @Test
    public void seatFormRejectsStationWithoutCodeAndClears() throws Exception {
        click(R.id.btnSeatAvailability);
        type(R.id.etTrainNumberSA, SHIV_GANGA);
        // A station typed without its code in parentheses is refused before any request.
        type(R.id.etFromStationSA, "Varanasi");
        type(R.id.etToStationSA, "New Delhi (NDLS)");
        click(R.id.btnGetAvailabilitySA);
        assertEquals("Incorrect Station Name", error(R.id.etFromStationSA));
        assertTrue(screen() instanceof SeatAvailability);
        // Clear empties the train and station fields.
        click(R.id.btnClearSA);
        assertEquals("", text(R.id.etTrainNumberSA));
        assertEquals("", text(R.id.etFromStationSA));

        // a number closed before it is opened is refused; one typed without spaces keeps its digits
        type(R.id.etFromStationSA, "Varanasi Jn (BSB)");
        type(R.id.etToStationSA, "New Delhi (NDLS)");
        // After Clear the stations and the date are filled in again, so that only the train number
        // can be wrong.
        pickDate(R.id.etTravelDateSA, 2026, 12, 19);
        type(R.id.etTrainNumberSA, "12559) SHIV GANGA EXP (");
        click(R.id.btnGetAvailabilitySA);
        assertEquals("Incorrect Train Number", error(R.id.etTrainNumberSA));
        type(R.id.etTrainNumberSA, "SHIV GANGA EXP (12559)");
        click(R.id.btnGetAvailabilitySA);
        awaitLoaded();
        assertEquals("SHIV GANGA EXP(12559)  19-12-2026", text(R.id.tvNameSAR));
    }

    @Test
    public void fareEnquiryShowsClassFares() throws Exception {
        submitFareForm();
        awaitLoaded();
        assertTrue(screen() instanceof FareEnquiryResults);
        // The header joins name, number and date, separated by two spaces.
        assertEquals("SHIV GANGA EXP(12559)  20-12-2026", text(R.id.textView7));
        assertEquals("GN(GENERAL QUOTA)", text(R.id.tvLadiesQuotaFareEnquiry));
        assertEquals("BSB(Varanasi Jn) to NDLS(New Delhi)", text(R.id.tvFromFareEnquiry));
        // Four class fares; the sleeper row is the last.
        assertEquals(4, ((ListView) view(R.id.lvFareEnquiry)).getAdapter().getCount());
        View sleeper = row(R.id.lvFareEnquiry, 3);
        assertEquals("SLEEPER CLASS", text(sleeper, R.id.tvCustomNameFE));
        // 760 km at 0.65 a km
        assertEquals("Rs 494", text(sleeper, R.id.tvCustomFareFE));
    }

    /**
     * Shared by the fare test and the rotation test. It does not wait, so the caller decides
     * whether the requests run at once or stay held.
     */
    void submitFareForm() {
        click(R.id.btnFareEnquiry);
        type(R.id.etTrainNumberFE, SHIV_GANGA);
        type(R.id.etStartStationFE, "Varanasi Jn (BSB)");
        type(R.id.etDestinationFE, "New Delhi (NDLS)");
        pickDate(R.id.etTravelDate, 2026, 12, 20);
        click(R.id.btnGetAvailabilityFE);
    }

    @Test
    public void fareFormShowsItsErrors() {
        click(R.id.btnFareEnquiry);
        type(R.id.etTrainNumberFE, SHIV_GANGA);
        // With the train set but both stations empty, the start field gets the error.
        click(R.id.btnGetAvailabilityFE);
        assertEquals("Invalid data", error(R.id.etStartStationFE));

        type(R.id.etStartStationFE, "Varanasi");
        click(R.id.btnGetAvailabilityFE);
        // A start station without a code brings up a NOTICE dialog rather than a field error.
        assertEquals("NOTICE", shadowTitle(shownAlert()));

        type(R.id.etStartStationFE, "Varanasi Jn (BSB)");
        type(R.id.etDestinationFE, "New Delhi (NDLS)");
        // A bare number, without a name or parentheses, is refused on the train field.
        type(R.id.etTrainNumberFE, "12559");
        click(R.id.btnGetAvailabilityFE);
        assertEquals("Please insert train number", error(R.id.etTrainNumberFE));

        type(R.id.etTrainNumberFE, SHIV_GANGA);
        click(R.id.btnGetAvailabilityFE);
        // With everything else valid, the missing date is the last error; no request was sent, so
        // the form is still shown.
        assertEquals("Please select date", error(R.id.etTravelDate));
        assertTrue(screen() instanceof FareEnquiry);
    }

    @Test
    public void scheduleShowsRunDaysAndStops() throws Exception {
        click(R.id.btnSchedule);
        type(R.id.etTrainNumberS, "12301");
        click(R.id.btnGetPNRStatusS);
        // The bare number is refused before any request.
        assertEquals("Invalid train number", error(R.id.etTrainNumberS));

        type(R.id.etTrainNumberS, HOWRAH_RAJDHANI);
        click(R.id.btnGetPNRStatusS);
        awaitLoaded();
        assertTrue(screen() instanceof TrainScheduleResult);
        assertEquals("12301-HOWRAH RAJDHANI", text(R.id.tvTrianNumberTSR));
        assertEquals("Runs on: MON TUE WED THU FRI SAT", text(R.id.runs_on));
        // Six stops in the route.
        assertEquals(6, ((ListView) view(R.id.lvTrainScheduleResult)).getAdapter().getCount());
        View source = row(R.id.lvTrainScheduleResult, 0);
        assertEquals("Howrah Jn", text(source, R.id.tvFullNameTS));
        // The first stop shows Source in green instead of an arrival time.
        assertEquals("Source", text(source, R.id.tvSchedulearrivalTS));
        assertEquals(Color.GREEN, ((TextView) source.findViewById(R.id.tvSchedulearrivalTS)).getCurrentTextColor());
        View kanpur = row(R.id.lvTrainScheduleResult, 4);
        assertEquals("Kanpur Central", text(kanpur, R.id.tvFullNameTS));
        assertEquals("03:55", text(kanpur, R.id.tvSchedulearrivalTS));
        assertEquals("04:00", text(kanpur, R.id.tvScheduleDepartureTS));
        // The distance and day come from the stop's row in the route: Kanpur is reached on day 2.
        assertEquals("1028", text(kanpur, R.id.tvDistanceTS));
        assertEquals("2", text(kanpur, R.id.tvTrainDayTS));
    }

    @Test
    public void trainsBetweenStationsListsTrainsAndOpensTheirScreens() throws Exception {
        click(R.id.btnStationName);
        // An empty source station gives the error before the destination is checked.
        type(R.id.etSrcStationNameSN, "");
        click(R.id.btnSearchSN);
        assertEquals("Please enter Source Station", error(R.id.etSrcStationNameSN));

        type(R.id.etSrcStationNameSN, "Prayagraj Jn (PRYJ)");
        type(R.id.etDestStationNameSN, "New Delhi (NDLS)");
        click(R.id.btnSearchSN);
        awaitLoaded();
        assertTrue(screen() instanceof TrainBetweenStationResults);
        assertEquals("PRYJ to NDLS", text(R.id.tvStationFromTo));
        // Two trains; row 0 is the Rajdhani and row 1 is the Shiv Ganga.
        assertEquals(2, ((ListView) view(R.id.lvStationNameResults)).getAdapter().getCount());
        View rajdhani = row(R.id.lvStationNameResults, 0);
        assertEquals("HOWRAH RAJDHANI (12301)", text(rajdhani, R.id.tvTrainNameSNR));
        assertEquals("01:47 PRYJ", text(rajdhani, R.id.tvDepartureTimeSNR));
        assertEquals("10:00 NDLS", text(rajdhani, R.id.tvArrivalTimeSNR));
        // From 01:47 to 10:00 is 8 h 13 min, shown with two-digit hours.
        assertEquals("Travel Time - 08 hr 13 min", text(rajdhani, R.id.tvTravelTime));
        // Green marks the days the train runs and the classes it has, so Monday and 1A are green
        // while Sunday and SL are not.
        assertEquals(Color.GREEN, ((TextView) rajdhani.findViewById(R.id.tvMonday)).getCurrentTextColor());
        assertTrue(Color.GREEN != ((TextView) rajdhani.findViewById(R.id.tvSunday)).getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) rajdhani.findViewById(R.id.tv1AClass)).getCurrentTextColor());
        assertTrue(Color.GREEN != ((TextView) rajdhani.findViewById(R.id.tvSLClass)).getCurrentTextColor());

        // The four buttons of a row map in order onto the result screens they open, skipping the
        // forms.
        int[] buttons = {R.id.tvFEButton, R.id.tvSeatsButton, R.id.tvLSButton, R.id.tvScheduleButton};
        Class<?>[] opened = {FareEnquiryResults.class, SeatAvailabilityResults.class,
                LiveTrainStatusResults.class, TrainScheduleResult.class};
        for (int b = 0; b < buttons.length; b++) {
            // The row is built afresh in every round, because Back rebuilds the list screen.
            row(R.id.lvStationNameResults, 1).findViewById(buttons[b]).performClick();
            idle();
            awaitLoaded();
            assertEquals(opened[b], screen().getClass());
            // The chosen row's train number reaches the activity's intent as the trainNumber
            // extra.
            assertEquals("12559", home.getIntent().getStringExtra("trainNumber"));
            if (buttons[b] == R.id.tvLSButton) {
                // the train runs daily, so today's status lists its stops
                assertEquals(null, shownAlert());
                assertEquals("12559 - SHIV GANGA EXP", text(R.id.tvTrianNumberTSR));
                assertEquals(4, ((ListView) view(R.id.lvRunningTrainStatus)).getAdapter().getCount());
            }
            // Any NOTICE the screen raised is closed first, so that Back acts on the screen and
            // not on a dialog.
            dismissAlerts();
            // Back must return to the list each time, ready for the next button.
            home.onBackPressed();
            idle();
            awaitLoaded();
            assertTrue(screen() instanceof TrainBetweenStationResults);
        }
        // the fare and schedule screens show the row's train
        row(R.id.lvStationNameResults, 1).findViewById(R.id.tvScheduleButton).performClick();
        idle();
        awaitLoaded();
        // The schedule header now names 12559, the row's train.
        assertEquals("12559-SHIV GANGA EXP", text(R.id.tvTrianNumberTSR));
    }

    @Test
    public void liveTrainStatusShowsStopsAndDelays() throws Exception {
        click(R.id.btnRunningTrainStatus);
        type(R.id.etTrainNumberRT, HOWRAH_RAJDHANI);
        click(R.id.btnStatusRT);
        // The app's own wording for a missing date.
        assertEquals("Please travel date", error(R.id.etTravelDateRT));

        pickDate(R.id.etTravelDateRT, 2026, 12, 11);
        // The picked date is written day-month-year with dashes.
        assertEquals("11-12-2026", text(R.id.etTravelDateRT));
        click(R.id.btnStatusRT);
        awaitLoaded();
        assertTrue(screen() instanceof LiveTrainStatusResults);
        assertEquals("12301 - HOWRAH RAJDHANI", text(R.id.tvTrianNumberTSR));
        // The latest update is built from the last stop the train has passed.
        assertEquals("Latest Update: Train departed from Kanpur Central at 03:56, 4 min early.",
                text(R.id.latest_update));
        assertEquals(6, ((ListView) view(R.id.lvRunningTrainStatus)).getAdapter().getCount());
        View gaya = row(R.id.lvRunningTrainStatus, 2);
        assertEquals("Gaya Jn(GAYA)", text(gaya, R.id.tvStationRTS));
        // Gaya was due at 21:53 and came at 22:28, so the delay is 00:35 and shown in red.
        assertEquals("21:53", text(gaya, R.id.tvScheduleArrivalRTS));
        assertEquals("22:28", text(gaya, R.id.tvarrivalTimeRTS));
        assertEquals("00:35", text(gaya, R.id.tvArrivalDelay));
        assertEquals(Color.RED, ((TextView) gaya.findViewById(R.id.tvArrivalDelay)).getCurrentTextColor());
        View kanpur = row(R.id.lvRunningTrainStatus, 4);
        assertEquals("00:04", text(kanpur, R.id.tvArrivalDelay));
        // At Kanpur the 00:04 matches the 4 min early of the latest update and is shown in green.
        assertEquals(Color.GREEN, ((TextView) kanpur.findViewById(R.id.tvArrivalDelay)).getCurrentTextColor());
    }

    @Test
    public void resultsArrivingAfterARotationAreDropped() {
        // Requests stay in held, so each rotation happens while its result screen is still
        // loading.
        List<Runnable> held = holdRequests();
        submitFareForm();
        rotateThenFinish(held);

        // Every round starts from the menu, which is where the previous rotation left the app.
        click(R.id.btnSchedule);
        type(R.id.etTrainNumberS, HOWRAH_RAJDHANI);
        click(R.id.btnGetPNRStatusS);
        rotateThenFinish(held);

        click(R.id.btnRunningTrainStatus);
        type(R.id.etTrainNumberRT, HOWRAH_RAJDHANI);
        pickDate(R.id.etTravelDateRT, 2026, 12, 11);
        click(R.id.btnStatusRT);
        rotateThenFinish(held);

        click(R.id.btnStationName);
        type(R.id.etSrcStationNameSN, "Prayagraj Jn (PRYJ)");
        type(R.id.etDestStationNameSN, "New Delhi (NDLS)");
        click(R.id.btnSearchSN);
        rotateThenFinish(held);
    }

    /** Rotates while the result screen loads, then lets its requests finish on the new screen. */
    void rotateThenFinish(List<Runnable> held) {
        assertTrue(!held.isEmpty());
        // recreate() destroys Home and builds a new one, so home has to be read again before any
        // view lookup.
        controller.recreate();
        home = controller.get();
        idle();
        // Runs a copy of the list, so a request that queues another task does not upset the loop.
        for (Runnable request : new ArrayList<>(held)) {
            request.run();
        }
        // Emptied so that the next round's check only sees that round's requests.
        held.clear();
        idle();
        // The rebuilt activity shows the menu, and the late results must not replace it.
        assertTrue(screen() instanceof MainActivity);
        // no NOTICE of a screen left behind pops up over the menu
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing());
        }
    }

    static String shadowTitle(AlertDialog dialog) {
        // AlertDialog has no public getter for its title, so it is read from the Robolectric
        // shadow.
        return String.valueOf(((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle());
    }

    static void dismissAlerts() {
        // shownAlert() is asked again after each dismiss. The loop stops once the latest dialog is
        // no longer a showing alert, even if older alerts remain.
        for (AlertDialog alert = shownAlert(); alert != null; alert = shownAlert()) {
            alert.dismiss();
        }
    }
}
