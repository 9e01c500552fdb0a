/*
 * Exercises moving between screens instead of what they show. Tests reach the result screens
 * through the same helpers as the enquiry tests, then press Back, the header buttons or a dialog's
 * OK. Each time they check which fragment fills the frame and how many entries Home.listFragment
 * keeps. goOffline empties the connectivity manager's active network, and CheckNetwork then
 * reports no connection. Several tests hold the background requests so they can choose when each
 * one finishes relative to a dialog. share() goes through the real options menu and reads back the
 * intent handed to the chooser.
 */
package com.prilatia.irctc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Back, home and like in the header, the booking-site buttons, the offline check, the share menu
 * and the error dialogs' way back to their forms.
 */
public class NavigationTest extends AppTest {

    @Test
    public void backWalksTheHistoryAndHomeClearsIt() throws Exception {
        click(R.id.btnPNRStatus);
        type(R.id.etPNRStatus, "4215367890");
        click(R.id.btnGetPNRStatus);
        awaitLoaded();
        assertTrue(screen() instanceof PNRStatusResults);
        // Each Back goes one step: results, then form, then menu.
        home.onBackPressed();
        idle();
        assertTrue(screen() instanceof PNRStatus);
        home.onBackPressed();
        idle();
        assertTrue(screen() instanceof MainActivity);

        click(R.id.btnSchedule);
        type(R.id.etTrainNumberS, EnquiryScreensTest.HOWRAH_RAJDHANI);
        // The field keeps focus while the header button is clicked, unlike in the next test.
        view(R.id.etTrainNumberS).requestFocus();
        click(R.id.btnGetPNRStatusS);
        awaitLoaded();
        // One history entry once the schedule result is shown; imageView9 then jumps straight to
        // the menu and empties the list.
        assertEquals(1, Home.listFragment.size());
        click(R.id.imageView9);
        assertTrue(screen() instanceof MainActivity);
        assertEquals(0, Home.listFragment.size());
    }

    @Test
    public void headerButtonsWorkWithNothingFocused() {
        // At start no view has focus, which is the case this test covers.
        assertNull(home.getCurrentFocus());
        click(R.id.imageView9);
        assertTrue(screen() instanceof MainActivity);
        click(R.id.likeButton);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.prilatia.pnr", store.getDataString());
    }

    @Test
    public void bookingSiteButtonsOpenTheSiteOrSayOffline() {
        // Both buttons open the same booking page with ACTION_VIEW.
        for (int id : new int[] {R.id.btnTrainName, R.id.btnWebsite}) {
            click(id);
            Intent site = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals("https://www.irctc.co.in/eticketing/loginHome.jsf", site.getDataString());
        }
        goOffline();
        for (int id : new int[] {R.id.btnTrainName, R.id.btnWebsite}) {
            click(id);
            // Offline, no activity is started and a toast explains why.
            assertNull(shadowOf(home).getNextStartedActivity());
            assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(screen() instanceof MainActivity);
    }

    @Test
    public void offlineSubmitStaysOnTheForm() {
        click(R.id.btnPNRStatus);
        // Going offline after opening the form shows that the check happens at submit.
        goOffline();
        type(R.id.etPNRStatus, "4215367890");
        click(R.id.btnGetPNRStatus);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof PNRStatus);
        // Nothing is pushed on the history, because the request never starts.
        assertEquals(0, Home.listFragment.size());
    }

    @Test
    public void shareSendsTheResultText() throws Exception {
        click(R.id.btnPNRStatus);
        type(R.id.etPNRStatus, "4215367890");
        click(R.id.btnGetPNRStatus);
        awaitLoaded();
        String shared = share();
        // The text is passed as the assertion message, so a failure prints the whole shared text.
        assertTrue(shared, shared.startsWith("PNR: 4215367890\nTrain Number: 12559\nTrain Name: SHIV GANGA EXP"));
        assertTrue(shared, shared.contains("Passenger 4:W/L 1\n"));

        click(R.id.imageView9);
        click(R.id.btnSchedule);
        type(R.id.etTrainNumberS, EnquiryScreensTest.HOWRAH_RAJDHANI);
        click(R.id.btnGetPNRStatusS);
        awaitLoaded();
        // The schedule share is compared exactly, including the space after each newline and the
        // two spaces after Days:.
        assertEquals("Train Name: HOWRAH RAJDHANI\n Train Number: 12301\n Days:  MON TUE WED THU FRI SAT", share());
    }

    @Test
    public void errorDialogsReturnToTheirOwnForms() throws Exception {
        // the Howrah Rajdhani has no sleeper class, so the SL request gets the NOTICE
        click(R.id.btnSeatAvailability);
        type(R.id.etTrainNumberSA, EnquiryScreensTest.HOWRAH_RAJDHANI);
        pickDate(R.id.etTravelDateSA, 2026, 12, 19);
        type(R.id.etFromStationSA, "Howrah Jn (HWH)");
        type(R.id.etToStationSA, "New Delhi (NDLS)");
        click(R.id.btnGetAvailabilitySA);
        awaitLoaded();
        // OK takes the app back to the seat form and leaves no history behind.
        pressOk();
        assertTrue(screen() instanceof SeatAvailability);
        assertEquals(0, Home.listFragment.size());

        // the Howrah Rajdhani does not run on Sundays
        click(R.id.imageView9);
        click(R.id.btnRunningTrainStatus);
        type(R.id.etTrainNumberRT, EnquiryScreensTest.HOWRAH_RAJDHANI);
        // The picked date is a Sunday.
        pickDate(R.id.etTravelDateRT, 2026, 12, 13);
        click(R.id.btnStatusRT);
        awaitLoaded();
        // The message comes from the shadow, which records it for the test to read.
        assertTrue(String.valueOf(shadowOf(shownAlert()).getMessage()).startsWith("RAILWAY SERVERS"));
        pressOk();
        assertTrue(screen() instanceof LiveTrainStatus);
        assertEquals(0, Home.listFragment.size());
    }

    @Test
    public void seatNoticesGoBackOnceAndLateClassesStayAway() {
        // the Shiv Ganga does not call at Howrah, so every class gets the NOTICE
        List<Runnable> held = holdRequests();
        click(R.id.btnSeatAvailability);
        fillSeatFormFromHowrah();
        click(R.id.btnGetAvailabilitySA);
        // One request per class, matching the four class lists on the result screen.
        assertEquals(4, held.size());
        held.get(0).run();
        idle();
        // The first class's NOTICE is answered before the other three requests finish.
        pressOk();
        // the other classes finish on the form that OK went back to
        for (Runnable request : held.subList(1, 4)) {
            request.run();
        }
        idle();
        assertTrue(screen() instanceof SeatAvailability);
        // No alert and no progress dialog is left showing.
        assertEquals(0, showing(AlertDialog.class) + showing(ProgressDialog.class));

        // all four NOTICEs are up before the first OK
        fillSeatFormFromHowrah();
        click(R.id.btnGetAvailabilitySA);
        // held is never cleared, so the second submit's four requests sit at positions 4 to 7.
        for (Runnable request : held.subList(4, 8)) {
            request.run();
        }
        idle();
        assertEquals(4, showing(AlertDialog.class));
        // Every NOTICE is answered in turn, yet the app still lands on the form and not behind it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle();
            }
        }
        assertTrue(screen() instanceof SeatAvailability);
        assertEquals(0, Home.listFragment.size());
    }

    void fillSeatFormFromHowrah() {
        type(R.id.etTrainNumberSA, EnquiryScreensTest.SHIV_GANGA);
        pickDate(R.id.etTravelDateSA, 2026, 12, 19);
        type(R.id.etFromStationSA, "Howrah Jn (HWH)");
        type(R.id.etToStationSA, "New Delhi (NDLS)");
    }

    /** Dialogs of that kind, alerts not counting progress dialogs, that are on the screen. */
    static int showing(Class<? extends Dialog> kind) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            boolean progress = dialog instanceof ProgressDialog;
            // The equality test means alerts exclude progress dialogs and ProgressDialog.class
            // counts only those; showing(AlertDialog.class) with four NOTICEs and one progress
            // dialog up gives 4.
            if (kind.isInstance(dialog) && (kind == ProgressDialog.class) == progress && dialog.isShowing()) {
                count++;
            }
        }
        return count;
    }

    void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network CheckNetwork.isInternetAvailable returns false, so the app acts
        // as if offline.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    void pressOk() {
        AlertDialog dialog = shownAlert();
        // Fails here, rather than with a NullPointerException, when no alert is showing.
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the options menu, picks Share and returns the text handed to the chooser. */
    String share() {
        Menu menu = new RoboMenu(home);
        // The menu is built by the activity's own options-menu code, so the Share item must exist
        // there.
        home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.findItem(R.id.action_share);
        assertNotNull(item);
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, whose text is the shared result.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
