/*
 * Gives every Robolectric test a running Home activity whose requests go to a local railway API
 * server. The server is started once and then shared through a static field. Each test sets the
 * base-address property before building Home, so JSONParser reads the local address. The view
 * helpers look views up through home, so a test that recreates the activity must reassign it.
 * idle() runs the main looper after each UI step, and await() alternates sleeping with idling so
 * that results from background threads reach the screen.
 */
package com.prilatia.irctc;

import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import railapi.RailApi;

/**
 * Starts the railway API replacement, points JSONParser at it, and starts Home as a user would;
 * the helpers type, click, pick dates and read the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static HttpServer server;
    /**
     * Kept so that tests can recreate the activity; home must then be read again from it.
     */
    ActivityController<Home> controller;
    Home home;

    @Before
    public void startHome() throws Exception {
        if (server == null) {
            server = RailApi.start(0);
        }
        // The port is read back from the running server rather than fixed, and the trailing slash
        // matches JSONParser's paths.
        System.setProperty("railapi.base", "http://localhost:" + server.getAddress().getPort() + "/");
        // setup() drives the activity through create, start and resume before the first assertion.
        controller = Robolectric.buildActivity(Home.class).setup();
        home = controller.get();
        idle();
    }

    /** From here on the screens' background requests wait in the list until the test runs them. */
    static List<Runnable> holdRequests() {
        List<Runnable> held = new ArrayList<>();
        // From now on every AsyncTask execution only lands in the list; a test runs the tasks
        // later with run(), possibly after a rotation.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    static void idle() {
        // Runs the tasks posted to the main thread, such as fragment transactions and dialog
        // callbacks, so that their effects are visible to the next assertion.
        ShadowLooper.idleMainLooper();
    }

    <T extends View> T view(int id) {
        // Searches the whole activity, so it finds the header views as well as those of whichever
        // fragment fills the frame.
        return home.findViewById(id);
    }

    void click(int id) {
        // Idling after the click lets any fragment change the click queued take effect first.
        view(id).performClick();
        idle();
    }

    void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    CharSequence error(int id) {
        // Null when no error is set on the field.
        return ((TextView) view(id)).getError();
    }

    Fragment screen() {
        return home.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Row of a result list, as its adapter draws it. */
    View row(int listId, int position) {
        ListView list = view(listId);
        // A null convertView makes the adapter build a fresh row on each call, so rows the
        // ListView never laid out can still be read.
        return list.getAdapter().getView(position, null, list);
    }

    void pickDate(int id, int year, int month, int day) {
        click(id);
        // The date field's click is expected to open a DatePickerDialog, and that dialog to be the
        // latest one shown.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The helper takes months counting from 1 and the picker counts from 0, so pickDate(id,
        // 2026, 12, 19) sets month 11.
        dialog.updateDate(year, month - 1, day);
        // Pressing OK fires the listener that writes the chosen date into the field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits until every "Please Wait..." dialog is gone, that is until the requests are done. */
    static void awaitLoaded() throws InterruptedException {
        // Any ProgressDialog still showing counts, whichever screen opened it.
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 seconds; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The sleep lets request threads finish, and the idle that follows delivers the
            // results they posted to the main thread.
            Thread.sleep(20);
            idle();
        }
    }

    static AlertDialog shownAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it is excluded. Only the latest dialog is
        // checked, so an older alert still on screen yields null.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                ? (AlertDialog) dialog : null;
    }
}
