/*
 * Shows a train's timetable: onCreateView reads the train number from the host activity's intent
 * and starts SendData, whose background step trainScheduleResult fetches the schedule through
 * JSONParser and fills the train name, running days and seven per-stop lists. Back on the UI
 * thread, onPostExecute calls setData when parsing succeeded and showErrorDialog when it threw;
 * setData itself shows a notice when the code is not 200. The OK button of either dialog drops the
 * last Home.listFragment entry and swaps in Schedule. CustomAdapter draws one row per stop from
 * the shared lists, and the share menu item sends the summary that setData builds.
 */
package com.prilatia.irctc;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class TrainScheduleResult extends android.app.Fragment {


    TextView tvTrainName,tvTrainRunsOn;
    String trainNumber,trainName,runsOn,share;
    ListView listView;
    /**
     * Parallel per-stop lists: index i in each holds a field of the i-th entry of the route array,
     * so they must stay the same length for CustomAdapter.
     */
    List<Integer> listTrainDay, listDistance,listAvgDelay,listPFNumber;
    List<String> listFullName,listScheduleArrival,listScheduleDeparture;
    /**
     * Taken from response_code in the response body, or set to 400 when parsing throws; setData
     * shows the notice for any value but 200.
     */
    int response;
    /**
     * Cleared only when trainScheduleResult throws, which makes onPostExecute call showErrorDialog
     * instead of setData.
     */
    boolean status = true;
    Fragment fragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_train_schedule_result,container,false);
        setHasOptionsMenu(true);

        tvTrainName=(TextView)view.findViewById(R.id.tvTrianNumberTSR);
        tvTrainRunsOn=(TextView)view.findViewById(R.id.runs_on);
        // Reset to empty because trainScheduleResult appends to it; left null, the concatenation
        // would give "null MON".
        runsOn="";

        // Created before the task starts, since the worker thread appends to these lists and the
        // adapter later reads them.
        listTrainDay= new ArrayList<>();
        listDistance= new ArrayList<>();
        listAvgDelay= new ArrayList<>();
        listPFNumber= new ArrayList<>();
        listFullName= new ArrayList<>();
        listScheduleArrival= new ArrayList<>();
        listScheduleDeparture= new ArrayList<>();

        listView=(ListView)view.findViewById(R.id.lvTrainScheduleResult);

        // Null if the activity was started without this extra; it is passed unchanged to
        // checkSchedule.
        trainNumber=getActivity().getIntent().getStringExtra("trainNumber");

        // The fetch runs off the UI thread, and its results reach the views only through
        // SendData.onPostExecute.
        new SendData().execute();
        return view;
    }

    private void setData(){

        // A non-200 code with status still true means the body was read but no schedule was
        // parsed, so the lists stay empty and are not shown.
        if(response!=200) {

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setTitle("NOTICE");
            alertBuilder.setIcon(R.drawable.info);
            alertBuilder.setMessage("RAILWAY SERVERS ARE CURRENTLY UNDER ROUTINE MAINTENANCE \n"+
                    "Don't Panic!! You would't be able to check Train Schedule status anywhere on " +
                    "internet at this moment, please come back after 40 or 45 minutes and try to check again.\n" +
                    " If urgent - try TIME SMS service SMS 'TIME <Train Number>' to 139.\n" +
                    "For example TIME 14345\n"+ "or train number you entered is invalid ")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Removes the entry Home keeps for this screen before the Schedule
                            // form replaces it.
                            Home.listFragment.remove(Home.listFragment.size()-1);
                            fragment=new Schedule();
                            FragmentManager fragmentManager =getFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                        }
                    });
            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();
        }

        else {

            tvTrainName.setText(trainNumber+"-"+trainName);
            tvTrainRunsOn.setText("Runs on:"+runsOn);

            // Row count comes from the size of listTrainDay; getView reads the other lists at the
            // same position.
            CustomAdapter customAdapter= new CustomAdapter(getActivity(),listTrainDay);
            listView.setAdapter(customAdapter);

            // Set only here, so share stays null when the notice was shown instead.
            share="Train Name: "+trainName+"\n Train Number: "+trainNumber+"\n Days: "+runsOn;

        }

        ((Home) getActivity()).showAd();
    }

    //retrieve data from server and parsing from json format
    private void trainScheduleResult(){

        int count;

        try{

            JSONParser parser= new JSONParser();
            JSONObject jsonObjectResult=parser.checkSchedule(trainNumber);
            // Read and checked before "train" and "route", which a server error body lacks.
            response=jsonObjectResult.getInt("response_code");
            // Returns with status still true, so onPostExecute calls setData, which shows the
            // notice.
            if(response!=200)
                return;

            JSONObject jsonObjectTrain=jsonObjectResult.getJSONObject("train");
            trainName= jsonObjectTrain.getString("name");

            JSONArray days=jsonObjectTrain.getJSONArray("days");

            count=0;
            // Collects the day-code of each day whose runs is "Y", each with a leading space:
            // MON=Y, TUE=N, WED=Y give " MON WED", shown as "Runs on: MON WED".
            while(count<days.length()){

                JSONObject day = days.getJSONObject(count);

                if(day.getString("runs").equals("Y")){
                    runsOn= runsOn+" "+day.getString("day-code");
                }

                count++;

            }

            JSONArray route= jsonObjectResult.getJSONArray("route");

            count=0;
            while(count<route.length()){

                JSONObject jsonData=route.getJSONObject(count);

                // One append to each list per stop keeps the indices aligned; the value of "halt"
                // goes into listAvgDelay and "no" into listPFNumber.
                listPFNumber.add(jsonData.getInt("no"));
                listTrainDay.add(jsonData.getInt("day"));
                listAvgDelay.add(jsonData.getInt("halt"));
                listScheduleDeparture.add(jsonData.getString("schdep"));
                listScheduleArrival.add(jsonData.getString("scharr"));
                listDistance.add(jsonData.getInt("distance"));
                listFullName.add(jsonData.getString("fullname"));

                count++;

            }

        }catch (Exception e){
            // Any failure lands here, including a null parser result or a missing key; the lists
            // may then be partly filled but are not shown.
            response=400;
            status = false;
        }

    }

    //display error message when the schedule could not be retrieved or parsed
    public void showErrorDialog(){

        AlertDialog.Builder alertBuilder= new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle("NOTICE");
        alertBuilder.setIcon(R.drawable.info);
        alertBuilder.setMessage("You have entered invalid data format")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Same back navigation as the OK button of the notice in setData.
                        Home.listFragment.remove(Home.listFragment.size()-1);
                        fragment=new Schedule();
                        android.app.FragmentManager fragmentManager =getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    }
                });

        AlertDialog alertDialog= alertBuilder.create();
        alertDialog.show();

    }

    //share details of the fragment
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        int id=item.getItemId();

        if(id==R.id.action_share){

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, share);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }

        // The share item also falls through to the superclass, whose default returns false.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Raw ArrayAdapter over listTrainDay, used for its size; row contents come from the fragment's
     * lists.
     */
    private class CustomAdapter extends ArrayAdapter{

        Context context;
        List<Integer> trainDays;

        public CustomAdapter(Context context,List<Integer> trainDays) {
            super(context,R.layout.custom_train_schedule,trainDays);
            this.context=context;
            this.trainDays=trainDays;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater layoutInflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call rather than reusing convertView, so colours
            // set below never carry over from another stop.
            View v=layoutInflater.inflate(R.layout.custom_train_schedule,parent,false);

            TextView tvDistanceTS= (TextView)v.findViewById(R.id.tvDistanceTS);
            TextView tvTrainDayTS = (TextView)v.findViewById(R.id.tvTrainDayTS);
            TextView tvFullNameTS=(TextView)v.findViewById(R.id.tvFullNameTS);
            TextView tvScheduleArrivalTS=(TextView)v.findViewById(R.id.tvSchedulearrivalTS);
            TextView tvScheduleDepartureTS = (TextView)v.findViewById(R.id.tvScheduleDepartureTS);
            TextView avgDelay = (TextView)v.findViewById(R.id.avgDelay);
            TextView tvPF = (TextView)v.findViewById(R.id.tvPF);

            tvDistanceTS.setText(String.valueOf(listDistance.get(position)));
            tvTrainDayTS.setText(String.valueOf(listTrainDay.get(position)));
            tvFullNameTS.setText(listFullName.get(position));

            tvScheduleArrivalTS.setText(listScheduleArrival.get(position));
            // Arrival or departure text equal to "Source" turns green; other values keep the
            // layout's colour.
            if(listScheduleArrival.get(position).equals("Source"))
                tvScheduleArrivalTS.setTextColor(Color.GREEN);

            tvScheduleDepartureTS.setText(listScheduleDeparture.get(position));
            if(listScheduleDeparture.get(position).equals("Source"))
                tvScheduleDepartureTS.setTextColor(Color.GREEN);

            avgDelay.setText(String.valueOf(listAvgDelay.get(position)));
            // Negative values are green and all others, zero included, red: -5 is green, while 0
            // and 10 are red.
            if(listAvgDelay.get(position)<0)
                avgDelay.setTextColor(Color.GREEN);
            else
                avgDelay.setTextColor(Color.RED);

            tvPF.setText(String.valueOf(listPFNumber.get(position)));

            return v;
        }
    }

    private class SendData extends AsyncTask<Void,Void,Void>{

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the user waits until the background parse finishes.
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please Wait...");
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Runs on a worker thread and must not touch views, which is why display waits for
            // onPostExecute.
            trainScheduleResult();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The fragment may have left its activity, or the activity may be gone, while loading
            if (getActivity() == null || getActivity().isDestroyed())
                return;
            if (dialog.isShowing()){
                dialog.dismiss();
            }
            // true covers both a parsed schedule and a non-200 code, while false means parsing
            // threw.
            if(status)
                setData();
            else
                showErrorDialog();
        }
    }
}
