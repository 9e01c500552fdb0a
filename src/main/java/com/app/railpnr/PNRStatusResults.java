/*
 * Shows the status of the PNR that PNRStatus put on the activity's intent. onCreateView binds the
 * views, creates empty passenger lists and starts SendData. SendData's background step runs
 * checkPNR, which fetches the reply and parses it into fields and three parallel passenger lists.
 * onPostExecute then calls setData on the main thread, which fills the views and builds the share
 * text, or it shows a dialog that returns to the PNR entry screen. The share menu item sends
 * whatever share holds at that moment.
 */
package com.app.railpnr;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilatia.irctc.JSONParser;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PNRStatusResults extends Fragment {

    LinearLayout lLPNR;
    TextView tvCurrentPNR, tvTrainName, tvDatePNR, tvFromPNR, tvToPNR, tvClassPNR, tvChartPreparedPNR, tvPath, tvPassengersPNR;
    /**
     * Parallel lists filled by checkPNR: index i in each belongs to the same passenger, and both
     * CustomAdapter and the share text read them by one shared index.
     */
    List<String> listPassenger, listCoachPosition, listBookingStatus, listCurrentStatus;
    ListView listview;
    /**
     * Filled from the reply by checkPNR on the background thread and read by setData afterwards;
     * share is built only after a successful reply.
     */
    String train_num, train_name, chart_prepared, date, Class, from_station_code, from_station_name, to_station_code, to_station_name, PNR, total_passengers, results, share;
    Fragment fragment;
    AdView mAdView;
    AdRequest adRequest;

    /**
     * Holds the reply's response_code, or 400 when checkPNR gets no reply or parsing throws.
     */
    int response;
    /**
     * Cleared only when an exception reaches doInBackground; onPostExecute uses it to choose
     * between setData and showErrorDialog.
     */
    boolean status = true;
    boolean error;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pnr_status_result, container, false);

        lLPNR = (LinearLayout) view.findViewById(R.id.lLPNR);
        tvCurrentPNR = (TextView) view.findViewById(R.id.tvCurrentPNR);
        tvTrainName = (TextView) view.findViewById(R.id.tvTrainName);
        // The lists are created here, before SendData starts, so checkPNR can append to them; each
        // new view starts with them empty.
        listPassenger = new ArrayList<>();
        listCoachPosition = new ArrayList<>();
        listBookingStatus = new ArrayList<>();
        listCurrentStatus = new ArrayList<>();
        listview = (ListView) view.findViewById(R.id.lvPNR);
        tvDatePNR = (TextView) view.findViewById(R.id.tvDateSAR);
        tvFromPNR = (TextView) view.findViewById(R.id.tvFromPNR);
        tvToPNR = (TextView) view.findViewById(R.id.tvToPNR);
        tvClassPNR = (TextView) view.findViewById(R.id.tvClassPNR);
        tvChartPreparedPNR = (TextView) view.findViewById(R.id.tvChartPreparedPNR);
        tvPath = (TextView) view.findViewById(R.id.tvPath);
        PNR = getActivity().getIntent().getStringExtra("PNR");
        tvCurrentPNR.setText("PNR: " + PNR);
        new SendData().execute();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        // Shares the text built by setData; the chooser lets the user pick any app that handles
        // plain text.
        if (menu.getItemId() == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
        return super.onOptionsItemSelected(menu);
    }

    /**
     * Runs on the main thread after checkPNR and either shows the results or shows a notice whose
     * OK button returns to PNRStatus.
     */
    private void setData() {
        // Any code other than 200, including the 400 that checkPNR sets on a null reply or a parse
        // failure, and a reply whose error flag is set, shows the maintenance notice instead of
        // results.
        if (response != 200 || error) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("NOTICE");
            alertDialogBuilder.setIcon(R.drawable.info);
            alertDialogBuilder
                    .setMessage("RAILWAY SERVERS ARE CURRENTLY UNDER ROUTINE MAINTENANCE \nDon't Panic!! You would't be able to check PNR status anywhere on internet at this moment, please come back after 40 or 45 minutes and try to check again. If urgent - try PNR SMS service SMS 'PNR <10 digit PNR Number>' to 139.\nFor example PNR 1234567890\nor your PNR is invalid ")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Drops the PNRStatus entry that was pushed onto Home.listFragment
                            // before this screen opened, since the user is sent back to a new
                            // PNRStatus.
                            Home.listFragment.remove(Home.listFragment.size() - 1);
                            fragment = new PNRStatus();
                            FragmentManager fragmentManager = getFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            tvDatePNR.setText(date);
            tvFromPNR.setText(from_station_name + " (" + from_station_code + ")");
            tvToPNR.setText(to_station_name + " (" + to_station_code + ")");
            tvPath.setText(from_station_name + " (" + from_station_code + ") to " + to_station_name + " (" + to_station_code + ")");
            tvClassPNR.setText(Class);
            tvTrainName.setText(train_name + "(*" + train_num + ")");
            // The reply's flag is replaced by a sentence before the share text is built, so both
            // the view and the share text show the sentence; any value other than Y counts as not
            // prepared.
            if (chart_prepared.equals("Y"))
                chart_prepared = "Chart has been prepared";
            else
                chart_prepared = "Chart has not been prepared";
            tvChartPreparedPNR.setText(chart_prepared);
            CustomAdapter customAdapter = new CustomAdapter(getActivity(), listPassenger);
            listview.setAdapter(customAdapter);
            // For example, two passengers add the lines 'Passenger 1:<current status>' and
            // 'Passenger 2:<current status>' after the journey details, and the footer line comes
            // last.
            share = "PNR: " + PNR + "\nTrain Number: " + train_num + "\nTrain Name: " + train_name + "\nJourney Date: " + date + "\nClass: " + Class + "\nBoarding Point: " + from_station_name + "\nReserverd Upto: " + to_station_name + "\nChart Prepared: " + chart_prepared + "\n";
            for (int i = 0; i < listPassenger.size(); i++) {
                share += listPassenger.get(i) + ":" + listCurrentStatus.get(i) + "\n";
            }
            share += "shared from www.abc.xyz";
        }
        ((Home) getActivity()).showAd();
    }

    /**
     * Keeps a non-cancelable progress dialog on screen while checkPNR runs off the main thread.
     */
    private class SendData extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please Wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                checkPNR();
            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The fragment may have been detached while the request was running
            if (getActivity() == null || getActivity().isDestroyed())
                return;
            super.onPostExecute(aVoid);
            // The progress dialog is dismissed before setData or showErrorDialog opens its own
            // dialog.
            if (dialog.isShowing())
                dialog.dismiss();
            if (status)
                setData();
            else
                showErrorDialog();
        }
    }

    /**
     * Runs on the background thread and writes only fields, leaving all view updates to setData.
     */
    private void checkPNR() {
        try {
            JSONParser parser = new JSONParser();
            JSONObject json = parser.getPNRStatus(PNR);
            // A null reply from the parser is recorded as code 400, which setData treats as a
            // failed lookup.
            if (json == null)
                response = 400;
            else {
                response = json.getInt("response_code");
                error = json.getBoolean("error");
                Log.d("Result", String.valueOf(error));
                // The detail fields and passenger lists are filled only when error is false;
                // otherwise they keep their earlier values and setData shows the notice.
                if (!error) {
                    total_passengers = String.valueOf(json.getInt("total_passengers"));
                    train_num = json.getString("train_num");
                    train_name = json.getString("train_name");
                    chart_prepared = json.getString("chart_prepared");
                    date = json.getString("doj");
                    Class = json.getString("class");
                    JSONObject from_station_json = json.getJSONObject("from_station");
                    from_station_code = from_station_json.getString("code");
                    from_station_name = from_station_json.getString("name");
                    JSONObject to_station_json = json.getJSONObject("to_station");
                    to_station_code = to_station_json.getString("code");
                    to_station_name = to_station_json.getString("name");
                    Log.d("From Station", from_station_name);
                    Log.d("To Station", to_station_name);
                    JSONArray array = json.getJSONArray("passengers");
                    // Passenger labels are numbered from 1, so array index 0 becomes 'Passenger
                    // 1'; the two status lists each gain one entry per passenger, in the same
                    // order.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject passenger = array.getJSONObject(i);
                        listPassenger.add("Passenger " + (i + 1));
                        listBookingStatus.add(passenger.getString("booking_status"));
                        listCurrentStatus.add(passenger.getString("current_status"));
                    }
                    for (int j = 0; j < listPassenger.size(); j++) {
                        Log.d("List Passenger", listPassenger.get(j));
                    }
                }
            }
        } catch (Exception e) {
            response = 400;
        }
    }

    /**
     * Shown when status is false; as with the notice in setData, its OK button pops
     * Home.listFragment and goes back to a new PNRStatus.
     */
    public void showErrorDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("NOTICE");
        alertDialogBuilder.setIcon(R.drawable.info);
        alertDialogBuilder
                .setMessage("You have entered invalid data format")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Home.listFragment.remove(Home.listFragment.size() - 1);
                        fragment = new PNRStatus();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Draws one row per passenger label; the row count comes from the list given to the
     * constructor, and each row reads the three outer lists at the same position.
     */
    private class CustomAdapter extends ArrayAdapter {
        Context context;
        List<String> passengers;

        public CustomAdapter(Context context, List<String> objects) {
            super(context, R.layout.custom_pnr_results, objects);
            this.context = context;
            passengers = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.custom_pnr_results, parent, false);
            TextView tvPassengerPNR = (TextView) v.findViewById(R.id.tvPassengerPNR);
            TextView tvBooking = (TextView) v.findViewById(R.id.tvBookingPNR);
            TextView tvCurrentStatus = (TextView) v.findViewById(R.id.tvCurrentPNR);
            tvPassengerPNR.setText(listPassenger.get(position));
            tvBooking.setText(listBookingStatus.get(position));
            tvCurrentStatus.setText(listCurrentStatus.get(position));
            return v;
        }
    }
}
