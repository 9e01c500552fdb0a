/*
 * Shows the status of one PNR taken from the host activity's intent. onCreateView binds the views
 * and starts SendData, which shows a blocking progress dialog, runs checkPNR off the main thread
 * to fill this fragment's fields and passenger lists, and then calls setData or showErrorDialog on
 * the main thread. setData either fills the views and builds the share text, or shows a notice
 * whose OK button drops the last Home.listFragment entry and puts a new PNRStatus into
 * frame_container. The share menu item sends whatever text setData last built, which stays null
 * until a load succeeds.
 */
package com.prilatia.irctc;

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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PNRStatusResults extends Fragment {

    TextView tvCurrentPNR, tvTrainName, tvDatePNR, tvFromPNR, tvToPNR, tvClassPNR, tvChartPreparedPNR, tvPath;
    LinearLayout lLPNR;
    /**
     * checkPNR appends to listPassenger, listBookingStatus and listCurrentStatus together, so
     * index i in each list is the same passenger; CustomAdapter and the share loop depend on the
     * three having equal sizes.
     */
    List<String> listPassenger, listCoachPosition, listBookingStatus, listCurrentStatus;
    String PNR, date, from_station_code, from_station_name, to_station_code, to_station_name, Class, train_name, train_num, chart_prepared, total_passengers, share;
    ListView listview;
    String results;
    /**
     * error and response are written by checkPNR on the background thread and read only by setData
     * after onPostExecute; response starts at 0.
     */
    boolean error;
    int response;
    AdView mAdView;
    AdRequest adRequest;
    /**
     * Chooses between setData and showErrorDialog in onPostExecute; only doInBackground sets it to
     * false.
     */
    boolean status = true;
    Fragment fragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pnr_status_result, container, false);
        setHasOptionsMenu(true);

        lLPNR = (LinearLayout) view.findViewById(R.id.lLPNR);
        tvCurrentPNR = (TextView) view.findViewById(R.id.tvCurrentPNR);
        tvTrainName = (TextView) view.findViewById(R.id.tvTrainName);

        // The lists are recreated here because each onCreateView also starts a new SendData that
        // appends to them, so passengers are not listed twice.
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

        // The PNR travels as an extra on the activity's intent, not as fragment arguments, so the
        // screen that opens this one must set "PNR" on that intent first.
        PNR = getActivity().getIntent().getStringExtra("PNR");

        tvCurrentPNR.setText("PNR: " + PNR);

        // This must come after the views are bound, because onPostExecute calls setData, which
        // writes into them.
        new SendData().execute();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle option menu item clicks here.
        int id = item.getItemId();

        // share is built only in setData's success branch; before that it is null.
        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
        return super.onOptionsItemSelected(item);
    }

    private void setData() {

        // checkPNR sets 400 for a null reply or any parse failure, so every failure path ends
        // here. A 200 reply whose error flag is true leaves the detail fields null, so it ends
        // here too.
        if (response != 200 || error) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("NOTICE");
            alert.setIcon(R.drawable.info);
            alert.setMessage("RAILWAY SERVERS ARE CURRENTLY UNDER ROUTINE MAINTENANCE \n" +
                    "Don't Panic!! You would't be able to check PNR status anywhere on internet at this moment, please come back after 40 or 45 minutes and try to check again. If urgent - try PNR SMS service SMS 'PNR <10 digit PNR Number>' to 139.\n" +
                    "For example PNR 1234567890\n" +
                    "or your PNR is invalid ")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Drops the last entry of the shared Home.listFragment and puts a new
                            // PNRStatus in place of this screen; this expects the list to hold at
                            // least one entry.
                            Home.listFragment.remove(Home.listFragment.size() - 1);
                            fragment = new PNRStatus();
                            FragmentManager fm_pnr = getFragmentManager();
                            fm_pnr.beginTransaction().replace(R.id.frame_container, fragment).commit();
                        }
                    });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } else {
            tvDatePNR.setText(date);
            tvFromPNR.setText(from_station_name + " (" + from_station_code + ")");
            tvToPNR.setText(to_station_name + " (" + to_station_code + ")");
            tvPath.setText(from_station_name + " (" + from_station_code + ") to " + to_station_name + " (" + to_station_code + ")");
            tvClassPNR.setText(Class);
            tvTrainName.setText(train_name + "(*" + train_num + ")");
            // Only the exact value "Y" counts as prepared; any other value, "N" included, gives
            // the not-prepared sentence. The field is overwritten so the share text below carries
            // the sentence rather than the flag.
            if (chart_prepared.equals("Y"))
                chart_prepared = "Chart has been prepared";
            else chart_prepared = "Chart has not been prepared";
            tvChartPreparedPNR.setText(chart_prepared);

            CustomAdapter customAdapter = new CustomAdapter(getActivity(), listPassenger);
            listview.setAdapter(customAdapter);
            // With a PNR of 1234567890 the text starts "PNR: 1234567890\nTrain Number: ...", one
            // labelled line per field, each ending in a newline.
            share = "PNR: " + PNR + "\nTrain Number: " + train_num + "\nTrain Name: " + train_name + "\nJourney Date: " + date + "\nClass: " + Class + "\nBoarding Point: " + from_station_name + "\nReserverd Upto: " + to_station_name + "\nChart Prepared: " + chart_prepared + "\n";

            for (int i = 0; i < listPassenger.size(); i++) {
                // Each passenger adds a line of label and current status, for example "Passenger
                // 1:CNF" when the current status is "CNF".
                share += listPassenger.get(i) + ":" + listCurrentStatus.get(i) + "\n";
            }
            share += "shared from www.abc.xyz";

        }
        ((Home) getActivity()).showAd();
    }

    private void checkPNR() {
        try {
            JSONParser parser = new JSONParser();
            // A null reply is mapped to 400, so setData shows the notice instead of reading empty
            // fields.
            JSONObject json = parser.getPNRStatus(PNR);
            if (json == null) {
                response = 400;
            } else {
                // A missing key or wrong type here or below throws, and the catch sets response to
                // 400. Fields and passengers stored before the throw keep their values, but
                // setData then ignores them because of the 400.
                response = json.getInt("response_code");
                error = json.getBoolean("error");
                Log.d("Result", String.valueOf(error));

                if (!error) {
                    // The count is stored as text only; the passenger loop below uses the array
                    // length instead.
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
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject passenger = array.getJSONObject(i);
                        // Labels are 1-based: array index 0 becomes "Passenger 1".
                        listPassenger.add("Passenger " + (i + 1));
                        listBookingStatus.add(passenger.getString("booking_status"));
                        listCurrentStatus.add(passenger.getString("current_status"));
                    }
                    for (int i = 0; i < listPassenger.size(); i++) {
                        Log.d("List Passenger", listPassenger.get(i));
                    }
                }
            }
        } catch (Exception e) {
            response = 400;
        }
    }

    /**
     * passengers only sets the row count through the superclass; getView reads the three lists of
     * the enclosing fragment by position, so all of them must be at least that long.
     */
    private class CustomAdapter extends ArrayAdapter {
        Context context;
        List<String> passengers;

        public CustomAdapter(Context context, List<String> passengers) {
            super(context, R.layout.custom_pnr_results, passengers);
            this.context = context;
            this.passengers = passengers;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated for every call and convertView is not reused, so each row is
            // built from the lists afresh.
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

    private class SendData extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user cannot leave the screen until
            // onPostExecute dismisses it.
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please Wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // checkPNR runs off the main thread and catches its own Exceptions, setting
                // response to 400, so setData is the usual place where failures show.
                checkPNR();
            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The fragment may have been detached while loading
            if (getActivity() != null && !getActivity().isDestroyed()) {
                super.onPostExecute(aVoid);
                // The dialog is dismissed before either dialog or data is shown, so only one
                // dialog stays on screen.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (status) {
                    setData();
                } else {
                    showErrorDialog();
                }
            }

        }
    }

    /**
     * Shown when status is false; its OK button goes back to PNRStatus the same way as the failure
     * notice in setData.
     */
    public void showErrorDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("NOTICE");
        alert.setIcon(R.drawable.info);
        alert.setMessage("You have entered invalid data format")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Home.listFragment.remove(Home.listFragment.size() - 1);
                        fragment = new PNRStatus();
                        FragmentManager fm_pnr = getFragmentManager();
                        fm_pnr.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

}
