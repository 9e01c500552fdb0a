/*
 * Shows the fares for the query that FareEnquiry left as extras on the activity's Intent.
 * onCreateView reads those extras and starts SendData. SendData shows a blocking progress dialog
 * and runs fareEnquiry off the main thread to fetch and parse the reply into the lists and header
 * fields. It then calls setdata on the main thread, which fills the screen or shows a maintenance
 * notice. The share menu item sends the text that setdata builds.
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
import android.widget.ListView;
import android.widget.TextView;

import com.prilatia.irctc.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FareEnquiryResults extends Fragment {
    /**
     * trainNumber, quotaFE, startStation and destination start as the raw extras, and fareEnquiry
     * overwrites them with display forms from the reply. share stays null until setdata has shown
     * fares.
     */
    String trainNumber, travelDate, quotaFE, ageFE, destination, startStation, share;
    int response;
    List<String> listFare, listCode, listName;
    Intent i;
    TextView tvTrainNumber, tvQuota, tvFrom;
    boolean hasFares = false;
    ListView listView;
    Fragment fragment;
    String results;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fare_enquiry_results, container, false);
        listFare = new ArrayList<String>();
        listCode = new ArrayList<String>();
        listName = new ArrayList<String>();
        // This is the Intent FareEnquiry wrote to. A missing extra reads as null and is passed to
        // the request unchanged.
        i = getActivity().getIntent();
        tvTrainNumber = (TextView) view.findViewById(R.id.textView7);
        tvQuota = (TextView) view.findViewById(R.id.tvLadiesQuotaFareEnquiry);
        tvFrom = (TextView) view.findViewById(R.id.tvFromFareEnquiry);
        listView = (ListView) view.findViewById(R.id.lvFareEnquiry);

        trainNumber = i.getStringExtra("trainNumber");
        destination = i.getStringExtra("destination");
        startStation = i.getStringExtra("startStation");
        travelDate = i.getStringExtra("travelDate");
        quotaFE = i.getStringExtra("quotaFE");
        ageFE = i.getStringExtra("ageFE");

        // The lists are created anew just above, so a repeated onCreateView sends the request
        // again without appending to older results.
        new SendData().execute();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the share item is acted on here. Every item is then passed on to the default
        // handling.
        if (item.getItemId() == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, share);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }

        return super.onOptionsItemSelected(item);
    }

    public void setdata() {
        // hasFares is set only when the reply had at least one fare, all read. With no fares, the
        // notice shows only if response is not 200, so a 200 reply with no fares shows nothing at
        // all.
        if (hasFares) {
            // Uses the values fareEnquiry rewrote, such as the train as name(number) and the quota
            // as code(name).
            tvTrainNumber.setText(trainNumber + "  " + travelDate);
            tvQuota.setText(quotaFE);
            tvFrom.setText(startStation + " to " + destination);

            CustomAdapter customAdapter = new CustomAdapter(getActivity(), listName, listFare);
            listView.setAdapter(customAdapter);

            // The lists print through List.toString, so classes and fares appear as bracketed,
            // comma-separated lists in matching order, such as "[A, B]".
            share = "Train Name/Number: " + trainNumber + "\n Boarding Point: "
                    + startStation + "\n Reservation Upto: " + destination + "\n Date of Journey: " + travelDate + "\n Seating Quota: " + quotaFE
                    + "\n Passenger Age: " + ageFE + "\n Class: " + listName + "\nFare: " + listFare;
        } else {
            if (response != 200) {

                Log.d("Response", String.valueOf(response));
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("NOTICE");
                builder.setIcon(R.drawable.info);
                builder.setMessage("RAILWAY SERVERS ARE CURRENTLY UNDER ROUTINE MAINTENANCE \nDon't Panic!! You would't be able to check Fare status anywhere on internet at this moment, please come back after 40 or 45 minutes and try to check again.\n If urgent - try Fare SMS service SMS 'FARE <Train Number> <DOJ(ddmmyy)> <Station from:STD code> <Station to:STD code> <class> <Quota>' to 139.\nFor example FARE 12561 010115 0542 0571 SL G")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // This removes the last history entry, the form FareEnquiry pushed
                                // before opening this screen, and then shows a new FareEnquiry.
                                // Home.isLast is left set.
                                Home.listFragment.remove(Home.listFragment.size() - 1);
                                fragment = new FareEnquiry();
                                FragmentManager frgManager = getFragmentManager();
                                frgManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                ((Home) getActivity()).showAd();
            }

        }
    }

    /**
     * Builds one row per class name with its fare. The two lists are filled in step by
     * fareEnquiry, so index i in each belongs to the same fare entry.
     */
    private class CustomAdapter extends ArrayAdapter {
        Context context;
        List<String> classes, fares;

        public CustomAdapter(Context context, List<String> classes, List<String> fares) {
            // classes is the adapter's data, so the row count follows the class list. fares
            // must be at least as long, or get(position) throws.
            super(context, R.layout.custom_fare_enquiry_results, classes);
            this.context = context;
            this.classes = classes;
            this.fares = fares;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = layoutInflater.inflate(R.layout.custom_fare_enquiry_results, parent, false);

            TextView tvName = (TextView) v.findViewById(R.id.tvCustomNameFE);
            TextView tvFare = (TextView) v.findViewById(R.id.tvCustomFareFE);

            tvName.setText(classes.get(position));
            // R.string.Rs is read through the enclosing fragment's resources and is placed before
            // the fare text with one space.
            tvFare.setText(getResources().getString(R.string.Rs) + " " + fares.get(position));

            return v;
        }
    }

    /**
     * Runs on the SendData worker thread. Any exception, such as a missing reply, a missing key or
     * a non-numeric response_code, sets response to 400, so setdata shows the notice. An empty
     * fare array leaves response as received and hasFares false.
     */
    public void fareEnquiry() {
        try {
            JSONParser parser = new JSONParser();
            JSONObject json = parser.getFE(trainNumber, travelDate, destination, startStation, quotaFE, ageFE);
            response = json.getInt("response_code");
            JSONArray fare = json.getJSONArray("fare");

            // The train, quota, from and to objects are read only when at least one fare exists,
            // so an empty reply may omit them without error.
            if (fare.length() > 0) {

                JSONObject train = json.getJSONObject("train");
                // For example, name "ABC" and number "12345" give "ABC(12345)", with no space
                // before the parenthesis.
                trainNumber = train.getString("name") + "(" + train.getString("number") + ")";

                JSONObject quota = json.getJSONObject("quota");
                quotaFE = quota.getString("code") + "(" + quota.getString("name") + ")";

                JSONObject from = json.getJSONObject("from");
                startStation = from.getString("code") + "(" + from.getString("name") + ")";

                JSONObject to = json.getJSONObject("to");
                destination = to.getString("code") + "(" + to.getString("name") + ")";

                // This loop variable i shadows the Intent field of the same name.
                for (int i = 0; i < fare.length(); i++) {
                    JSONObject fareEntry = fare.getJSONObject(i);

                    // Entries are added in reply order. If a later entry lacks a key, the earlier
                    // ones stay in the lists, but hasFares stays false, so none are shown.
                    listCode.add(fareEntry.getString("code"));
                    listName.add(fareEntry.getString("name"));
                    listFare.add(fareEntry.getString("fare"));

                    Log.d("code", fareEntry.getString("code"));
                    Log.d("Name", fareEntry.getString("name"));
                    Log.d("Fare", fareEntry.getString("fare"));

                }
                // Set only once every field and fare entry is read, so a partial reply shows the
                // notice.
                hasFares = true;
            }
        } catch (Exception ex) {

            response = 400;
        }

    }

    private class SendData extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // fareEnquiry writes fields and lists on the worker thread. AsyncTask runs
            // onPostExecute on the main thread after this returns, so setdata sees those writes.
            fareEnquiry();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // This skips work if the fragment was detached or the activity is gone. isDestroyed
            // needs API 17 or later.
            if (getActivity() != null && !getActivity().isDestroyed()) {
                super.onPostExecute(result);
                // setdata runs only together with the dismissal, when the dialog is still showing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    setdata();
                }
            }
        }
    }
}
