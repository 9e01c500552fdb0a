/*
 * Shows fare results for a query that an earlier screen left as extras on the host activity's
 * intent. onCreateView reads those extras and starts SendData, whose background step runs
 * fareEnquiry to fetch the JSON reply, rewrite the header fields and fill three parallel lists,
 * one entry per fare class. Back on the UI thread, setdata either shows the header and the fare
 * list and builds the share text, or shows a maintenance notice that returns to the input form.
 * The fields written in the background are read only after onPostExecute, so setdata depends on
 * fareEnquiry having finished first.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FareEnquiryResults extends Fragment {
    Fragment fragment;
    TextView tvTrainNumber, tvQuota, tvFrom, tvTo;
    /**
     * share is null until setdata builds it from a reply that held fares; the header fields start
     * as the raw intent extras and are rewritten by fareEnquiry.
     */
    String quotaFE, trainNumber, ageFE, travelDate, startStation, destination, share;
    Intent i;
    /**
     * Filled together in fareEnquiry, one entry each per fare class, so the same index in listName
     * and listFare refers to the same class; CustomAdapter relies on this.
     */
    List<String> listFare, listCode, listName;
    String results;
    ListView listView;
    /**
     * Holds the reply's response_code, or 400 when fetching or parsing throws; setdata shows the
     * notice only when this is not 200.
     */
    int response;
    /**
     * Stays false unless the response holds at least one fare entry and all of it is read.
     * setdata() reads it to choose between filling the list and the maintenance notice.
     */
    boolean hasFares = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fare_enquiry_results, container, false);
        // Needed so onOptionsItemSelected receives the share action from the menu.
        setHasOptionsMenu(true);
        listFare = new ArrayList<>();
        listCode = new ArrayList<>();
        listName = new ArrayList<>();

        // The query comes from the activity's intent rather than fragment arguments;
        // LiveTrainStatus stores its query the same way before switching screens.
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

        // The lists are recreated just above, so each fetch started here fills empty lists.
        new SendData().execute();

        return view;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
        return super.onOptionsItemSelected(item);
    }


    public void setdata() {
        if (hasFares) {
            // The header fields now hold the "name(number)" and "code(name)" forms that
            // fareEnquiry built, not the raw extras.
            tvTrainNumber.setText(trainNumber +"  "+travelDate);
            tvQuota.setText(quotaFE);
            tvFrom.setText(startStation+" to "+destination);
            CustomAdapter customAdapter = new CustomAdapter(getActivity(), listName, listFare);
            listView.setAdapter(customAdapter);
            // The lists enter through List.toString, so two classes A and B appear as "[A, B]",
            // and the fares likewise.
            share = "Train Name/Number: " + trainNumber + "\n Boarding Point: " +
                    startStation + "\n Reservation Upto: " + destination + "\n Date of Journey: " +
                    travelDate + "\n Seating Quota: " + quotaFE + "\n Passenger Age: " + ageFE + "\n Class: " + listName + "\nFare: " + listFare;
        } else {
            // With no fares and a 200 code nothing is shown beyond the empty layout; any other
            // code, including the 400 set on a failed fetch, brings up the notice.
            if (response != 200) {
                Log.d("Response", String.valueOf(response));
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("NOTICE");
                builder.setIcon(R.drawable.info);
                builder.setMessage("RAILWAY SERVERS ARE CURRENTLY UNDER ROUTINE MAINTENANCE \nDon't Panic!! You would't be able to check Fare status anywhere on internet at this moment, please come back after 40 or 45 minutes and try to check again.\n If urgent - try Fare SMS service SMS 'FARE <Train Number> <DOJ(ddmmyy)> <Station from:STD code> <Station to:STD code> <class> <Quota>' to 139.\nFor example FARE 12561 010115 0542 0571 SL G")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Drops the newest saved screen from Home's history before going
                                // back to the form; this expects the history to hold at least one
                                // entry, since remove(size - 1) on an empty list throws.
                                Home.listFragment.remove(Home.listFragment.size()-1);
                                fragment = new FareEnquiry();
                                FragmentManager fragmentManager = getFragmentManager();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.frame_container, fragment).commit();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                ((Home) getActivity()).showAd();

            }

        }
    }

    public void fareEnquiry() {
        try {
            JSONParser parser = new JSONParser();
            JSONObject json = parser.getFE(trainNumber, travelDate, destination, startStation, quotaFE, ageFE);
            // Read first, so a reply without response_code goes straight to the catch.
            response = json.getInt("response_code");
            JSONArray fare = json.getJSONArray("fare");
            // An empty array leaves hasFares false and every header field as it came from the
            // intent.
            if (fare.length() > 0) {
                JSONObject train = json.getJSONObject("train");
                // A train named X with number 12561 becomes "X(12561)"; quota, from and to are
                // built the same way but code first, as "code(name)".
                trainNumber = train.getString("name") + "(" + train.getString("number") + ")";
                JSONObject quota = json.getJSONObject("quota");
                quotaFE = quota.getString("code") + "(" + quota.getString("name") + ")";

                JSONObject from = json.getJSONObject("from");
                startStation = from.getString("code") + "(" + from.getString("name") + ")";
                JSONObject to = json.getJSONObject("to");
                destination = to.getString("code") + "(" + to.getString("name") + ")";

                // Each entry needs code, name and fare; a missing key throws inside the loop,
                // leaving the earlier entries in the lists while hasFares stays false.
                for (int i = 0; i < fare.length(); i++) {
                    JSONObject fareEntry = fare.getJSONObject(i);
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
        } catch (Exception e) {
            // Any failure, from the network call or a missing key, reaches setdata as code 400, so
            // the notice appears.
            response = 400;
        }
    }

    /**
     * Runs fareEnquiry off the UI thread behind a progress dialog, then calls setdata on the UI
     * thread.
     */
    private class SendData extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getActivity());
            // Not cancelable, so the dialog is still up when the fetch ends and onPostExecute goes
            // on to setdata.
            dialog.setCancelable(false);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            fareEnquiry();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Skips the UI work if the fragment has left its activity or the activity is already
            // gone, because the views and dialog belong to it.
            if (getActivity() == null || getActivity().isDestroyed()) {
                return;
            }

            super.onPostExecute(aVoid);
            // setdata runs only while the dialog is showing, which ties it to this dismissal.
            if (dialog.isShowing()) {
                dialog.dismiss();
                setdata();
            }
        }
    }

    /**
     * Row adapter: the class list backs the ArrayAdapter and so sets the row count, and each
     * position also reads the fare at the same index.
     */
    private class CustomAdapter extends ArrayAdapter {
        Context context;
        List<String> classes;
        List<String> fares;

        public CustomAdapter(Context context, List<String> classes, List<String> fares) {
            super(context, R.layout.custom_fare_enquiry_results, classes);
            this.context = context;
            this.classes = classes;
            this.fares = fares;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.custom_fare_enquiry_results, parent, false);
            TextView tvName = (TextView) v.findViewById(R.id.tvCustomNameFE);
            TextView tvFare = (TextView) v.findViewById(R.id.tvCustomFareFE);
            tvName.setText(classes.get(position));
            // The fare is prefixed with the currency string resource and a space, so a fare of
            // "200" shows as that symbol followed by " 200".
            tvFare.setText(getResources().getString(R.string.Rs) + " " + fares.get(position));
            return v;
        }
    }


}
