package com.prilatia.irctc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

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
        home.onBackPressed();
        idle();
        assertTrue(screen() instanceof PNRStatus);
        home.onBackPressed();
        idle();
        assertTrue(screen() instanceof MainActivity);

        click(R.id.btnSchedule);
        type(R.id.etTrainNumberS, EnquiryScreensTest.HOWRAH_RAJDHANI);
        view(R.id.etTrainNumberS).requestFocus();
        click(R.id.btnGetPNRStatusS);
        awaitLoaded();
        assertEquals(1, Home.listFragment.size());
        click(R.id.imageView9);
        assertTrue(screen() instanceof MainActivity);
        assertEquals(0, Home.listFragment.size());
    }

    @Test
    public void headerButtonsWorkWithNothingFocused() {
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
        for (int id : new int[] {R.id.btnTrainName, R.id.btnWebsite}) {
            click(id);
            Intent site = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals("https://www.irctc.co.in/eticketing/loginHome.jsf", site.getDataString());
        }
        goOffline();
        for (int id : new int[] {R.id.btnTrainName, R.id.btnWebsite}) {
            click(id);
            assertNull(shadowOf(home).getNextStartedActivity());
            assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(screen() instanceof MainActivity);
    }

    @Test
    public void offlineSubmitStaysOnTheForm() {
        click(R.id.btnPNRStatus);
        goOffline();
        type(R.id.etPNRStatus, "4215367890");
        click(R.id.btnGetPNRStatus);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof PNRStatus);
        assertEquals(0, Home.listFragment.size());
    }

    @Test
    public void shareSendsTheResultText() throws Exception {
        click(R.id.btnPNRStatus);
        type(R.id.etPNRStatus, "4215367890");
        click(R.id.btnGetPNRStatus);
        awaitLoaded();
        String shared = share();
        assertTrue(shared, shared.startsWith("PNR: 4215367890\nTrain Number: 12559\nTrain Name: SHIV GANGA EXP"));
        assertTrue(shared, shared.contains("Passenger 4:W/L 1\n"));

        click(R.id.imageView9);
        click(R.id.btnSchedule);
        type(R.id.etTrainNumberS, EnquiryScreensTest.HOWRAH_RAJDHANI);
        click(R.id.btnGetPNRStatusS);
        awaitLoaded();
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
        pressOk();
        assertTrue(screen() instanceof SeatAvailability);
        assertEquals(0, Home.listFragment.size());

        // the Howrah Rajdhani does not run on Sundays
        click(R.id.imageView9);
        click(R.id.btnRunningTrainStatus);
        type(R.id.etTrainNumberRT, EnquiryScreensTest.HOWRAH_RAJDHANI);
        pickDate(R.id.etTravelDateRT, 2026, 12, 13);
        click(R.id.btnStatusRT);
        awaitLoaded();
        pressOk();
        assertTrue(screen() instanceof LiveTrainStatus);
        assertEquals(0, Home.listFragment.size());
    }

    void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    void pressOk() {
        AlertDialog dialog = shownAlert();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the options menu, picks Share and returns the text handed to the chooser. */
    String share() {
        Menu menu = new RoboMenu(home);
        home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.findItem(R.id.action_share);
        assertNotNull(item);
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
