/*
 * Shows seat availability for four fixed classes (1A, 2A, 3A and SL) for the search stored as
 * extras on the host activity's intent. onCreateView reads those extras and starts one SendData
 * task per class. Each task calls checkSA off the UI thread, which queries JSONParser.getSA and
 * appends the returned status and date pairs to that class's list pair. Back on the UI thread, a
 * failed request or parse shows showErrorDialog, a response code other than 200 shows a
 * maintenance notice, and a 200 fills the class's layout with one row per date through
 * CustomAdapter. The OK button of either dialog pops the last Home.listFragment entry and replaces
 * this screen with a new search form.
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
import android.widget.TextView;

import com.prilatia.irctc.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeatAvailabilityResults extends Fragment{
    String trainNumber, travelDate, toStation, fromStation, quotaSA, classSA, trainName;
    int response;
    /**
     * Holds the last parsed reply, whichever class it belongs to.
     */
    JSONObject json ;
    TextView tvNumber,tvDetail,tvName,tvQuotaSAR,tvClassSAR,tvFromStationSAR,tvToStationSAR,tvDateSAR;
    TextView tvClassSA2,tvClassSA3,tvClassSA4;
    LinearLayout lvSAR,lvSAR1,lvSAR2,lvSAR3;
    Intent i;
    Fragment fragment;
    /**
     * Each pair is aligned by index, with status i belonging to date i. The unsuffixed pair holds
     * 1A, suffix 1 holds 2A, suffix 2 holds 3A and suffix 3 holds SL.
     */
    List<String> listSeatStatus,listDate,listSeatStatus1,listDate1,listSeatStatus2,listDate2,listSeatStatus3,listDate3;
    /**
     * Set to false by checkSA when any step of a request throws. SendData copies it into its own
     * field before the next task runs.
     */
    boolean status = true;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.seat_availability_result, container, false);
        listDate = new ArrayList<>();
        listDate1 = new ArrayList<>();
        listDate2 = new ArrayList<>();
        listDate3 = new ArrayList<>();
        listSeatStatus = new ArrayList<>();
        listSeatStatus1 = new ArrayList<>();
        listSeatStatus2 = new ArrayList<>();
        listSeatStatus3 = new ArrayList<>();
        // The keys must match the ones SeatAvailability puts on this same intent.
        i = getActivity().getIntent();
        trainNumber = i.getStringExtra("trainNumber");
        travelDate = i.getStringExtra("travelDate");
        toStation = i.getStringExtra("toStation");
        fromStation = i.getStringExtra("fromStation");
        quotaSA = i.getStringExtra("quotaSA");
        classSA = i.getStringExtra("classSA");
        tvFromStationSAR = (TextView)view.findViewById(R.id.tvFromTo);
        tvClassSAR = (TextView)view.findViewById(R.id.seat_results_class);
        tvClassSA2 = (TextView)view.findViewById(R.id.tvSAClass2A);
        tvClassSA3 = (TextView)view.findViewById(R.id.tvSAClassSL3A);
        tvClassSA4 = (TextView)view.findViewById(R.id.tcSAClassSL);
        tvName = (TextView)view.findViewById(R.id.tvNameSAR);
        // Each class has its own container: lvSAR holds 1A, lvSAR1 holds 2A, lvSAR2 holds 3A and
        // lvSAR3 holds SL.
        lvSAR = (LinearLayout) view.findViewById(R.id.lvSeatAvailability);
        lvSAR1 = (LinearLayout) view.findViewById(R.id.lvSAClass2A);
        lvSAR2 = (LinearLayout) view.findViewById(R.id.lvSAClass3A);
        lvSAR3 = (LinearLayout) view.findViewById(R.id.lvSAClassSL);
        // Four requests run as separate tasks, one per class, and each fills its own list pair and
        // layout. They share the response, trainName, json and status fields, so each task keeps
        // its own response and status as its request ends.
        new SendData("1A").execute();
        new SendData("2A").execute();
        new SendData("3A").execute();
        new SendData("SL").execute();

        return view;
    }
    /**
     * Runs on the UI thread from onPostExecute, once per class whose request did not throw. A code
     * other than 200 shows the notice, and 200 draws that class's rows.
     */
    public void setdata(String cls, int code){
        Log.d("Response", String.valueOf(code));
        // Every class that fails this way opens its own notice, so up to four can stack on screen.
        if(code != 200){
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity());
            builder.setTitle("NOTICE");
            builder.setIcon(R.drawable.info);
            builder.setMessage("RAILWAY SERVERS ARE CURRENTLY UNDER ROUTINE MAINTENANCE \nDon't Panic!! You would't be able to check PNR status anywhere on internet at this moment, please come back after 40 or 45 minutes and try to check again. If urgent - try Seat SMS service SMS 'SEAT <TRAIN Number> <DOJ(ddmmyy)> <Station from:STD code> <Station to:STD code> <class> <Quota>' to 139. \nFor example SEAT 12561 010115 0542 0571 SL G")
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id){
                                    // Pops the entry pushed by the form screen; only the first OK
                                    // does, as this screen has left by the next one.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // Throws if Home.listFragment is empty. It relies on the entry
                                    // the search form adds just before opening this screen.
                                    Home.listFragment.remove(Home.listFragment.size() - 1);
                                    fragment= new SeatAvailability();
                                    FragmentManager fragmentManager = SeatAvailabilityResults.this.getFragmentManager();
                                    fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                                }
                            })
                    .setCancelable(false);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        else{
            // Rewritten by every successful class, with the train name and number followed by two
            // spaces and the date, e.g. "X(12561)  01-01-2015".
            tvName.setText(trainName+"("+trainNumber+")  "+travelDate);
            tvFromStationSAR.setText(fromStation + " to " + toStation);
            if (cls.equals("1A")) {
                CustomAdapter customAdapter = new CustomAdapter(getActivity(), listDate, cls);
                // Clears earlier rows so a repeated call for the same class does not add them
                // twice.
                lvSAR.removeAllViews();
                for (int i = 0; i < listDate.size(); i++) {
                    // Rows go straight into a LinearLayout, so getView is called once per date
                    // with no view to reuse and no parent.
                    lvSAR.addView(customAdapter.getView(i, null, null));
                }
            } else if (cls.equals("2A")) {
                CustomAdapter customAdapter = new CustomAdapter(getActivity(), listDate1, cls);
                lvSAR1.removeAllViews();
                for (int i = 0; i < listDate1.size(); i++) {
                    lvSAR1.addView(customAdapter.getView(i, null, null));
                }
            } else if (cls.equals("3A")) {
                CustomAdapter customAdapter = new CustomAdapter(getActivity(), listDate2, cls);
                lvSAR2.removeAllViews();
                for (int i = 0; i < listDate2.size(); i++) {
                    lvSAR2.addView(customAdapter.getView(i, null, null));
                }
            } else if (cls.equals("SL")) {
                CustomAdapter customAdapter = new CustomAdapter(getActivity(), listDate3, cls);
                lvSAR3.removeAllViews();
                for (int i = 0; i < listDate3.size(); i++) {
                    lvSAR3.addView(customAdapter.getView(i, null, null));
                }
            }
        }
        ((Home)getActivity()).showAd();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;

    }
    /**
     * Runs on a background thread. For a 200 reply, it reads train_name and then appends each
     * availability entry's status and date, in array order, to the list pair chosen by cls. Any
     * exception, including a null reply or a missing key, sets response to 400 and status to
     * false. Lists left partly filled this way are never drawn, because the caller then shows the
     * error dialog instead.
     */
    public void checkSA(String cls){
        try {
            JSONParser parser = new JSONParser();
            json = parser.getSA(trainNumber, travelDate, toStation, fromStation, quotaSA, cls);
            response = json.getInt("response_code");
            if (response == 200) {
                trainName = json.getString("train_name");
                JSONArray array = json.getJSONArray("availability");
                // Status and date are added together for each entry, which keeps the two lists the
                // same length as CustomAdapter needs.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.getJSONObject(i);
                    if (cls.equals("1A")) {
                        listSeatStatus.add(entry.getString("status"));
                        listDate.add(entry.getString("date"));
                    } else if (cls.equals("2A")) {
                        listSeatStatus1.add(entry.getString("status"));
                        listDate1.add(entry.getString("date"));
                    } else if (cls.equals("3A")) {
                        listSeatStatus2.add(entry.getString("status"));
                        listDate2.add(entry.getString("date"));
                    } else if (cls.equals("SL")) {
                        listSeatStatus3.add(entry.getString("status"));
                        listDate3.add(entry.getString("date"));
                    }
                    Log.d("Json Date", String.valueOf(listDate));
                }
                Log.i("data", json.toString());
            }
        }
        catch (Exception e){
            response=400;
            // Set back to true as the next task starts, so one failed class does not fail the
            // others.
            status = false;
        }
    }
    /**
     * Shown when a class's request or parse threw. Unlike the maintenance notice, it is not made
     * non-cancelable, so dismissing it with Back leaves this screen in place.
     */
    public void showErrorDialog(){
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        builder.setTitle("NOTICE");
        builder.setIcon(R.drawable.info);
        builder.setMessage("You have entered invalid data format")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                if (!isAdded()) {
                                    return;
                                }
                                // Removes the same Home.listFragment entry as the maintenance
                                // notice does, under the same non-empty precondition.
                                Home.listFragment.remove(Home.listFragment.size()-1);
                                fragment= new SeatAvailability();
                                FragmentManager fragmentManager = getFragmentManager();
                                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Backed by one class's date list. getView looks up the status at the same position in the
     * matching status list, so both lists must be the same size. A cls outside the four codes
     * leaves the status text as the layout sets it.
     */
    private class CustomAdapter extends ArrayAdapter {
        Context context;
        List<String> dates;
        String cls;
        public CustomAdapter(Context context, List<String> dates , String cls) {
            super(context, R.layout.custom_seat_availability, dates);
            this.context = context;
            this.dates = dates;
            this.cls = cls;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, which is enough here
            // because each row is built only once.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.custom_seat_availability, parent, false);
            TextView tvDateSA= (TextView) v.findViewById(R.id.tvDateSA);
            TextView tvSeatStatusSA= (TextView) v.findViewById(R.id.tvSeatStatusSA);
            tvDateSA.setText(dates.get(position));
            if (cls.equals("1A")){
                tvSeatStatusSA.setText(listSeatStatus.get(position));
            }
            else if (cls.equals("2A")){
                tvSeatStatusSA.setText(listSeatStatus1.get(position));
            }
            else if (cls.equals("3A")){
                tvSeatStatusSA.setText(listSeatStatus2.get(position));
            }
            else if (cls.equals("SL")){
                tvSeatStatusSA.setText(listSeatStatus3.get(position));
            }
            Log.d("Date", String.valueOf(tvDateSA));
            return v;
        }
    }
    /**
     * One task per class. It copies the shared response and status into code and ok in
     * doInBackground, so onPostExecute sees this class's outcome even after later tasks have
     * changed the shared fields.
     */
    private class SendData extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private String cls;
        private int code;
        private boolean ok;
        public SendData(String cls) {
            this.cls = cls;
        }
        @Override
        protected void onPreExecute() {
            // execute() runs this on the UI thread straight away, so all four progress dialogs
            // open at once and each task dismisses only its own.
            dialog = new ProgressDialog(getActivity());
            // Recording the owner lets onPostExecute check whether the activity has been destroyed
            // before touching the dialog.
            dialog.setOwnerActivity(getActivity());
            dialog.setMessage("Please Wait...");
            dialog.setCancelable(false);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The tasks run one after another, so these fields hold this class's outcome here.
            status = true;
            checkSA(cls);
            code = response;
            ok = status;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Skips dismissing and updating the UI once the activity is gone. Once an OK has
            // replaced this fragment, only the dialog goes.
            if (!dialog.getOwnerActivity().isDestroyed()) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }
            // A thrown request shows the format error, while a completed request goes to setdata,
            // which then branches on the response code.
            if(ok) {
                setdata(cls, code);
            }
                else{
                    showErrorDialog();
                }
            super.onPostExecute(result);
            }
        }
    }
}
