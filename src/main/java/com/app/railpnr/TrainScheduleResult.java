/*
 * Shows the stop-by-stop schedule of one train, whose number is read from the hosting activity's
 * intent. onCreateView sets up the views and empty lists, then starts SendData, whose background
 * step runs trainScheduleResult to fetch the JSON through JSONParser and fill trainName, runsOn
 * and the route lists. Back on the UI thread, onPostExecute either shows an error dialog or calls
 * setData, which shows a notice for a non-200 code or binds the lists through CustomAdapter. The
 * share text built in setData is what the share menu item sends.
 */
package com.app.railpnr;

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

import com.prilatia.irctc.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainScheduleResult extends Fragment {
    ListView listView;
    TextView tvTrainName,tvTrainRunsOn;

    String trainName;
    String trainNumber;
    /**
     * Holds response_code from the reply, or 400 when fetching or parsing throws.
     */
    int response;
    String runsOn;
    /**
     * Stays null until setData shows a result; the share action sends whatever it holds at that
     * moment.
     */
    String share;
    /**
     * Set to false only in trainScheduleResult's catch; onPostExecute uses it to choose between
     * setData and showErrorDialog.
     */
    boolean status = true;

    Fragment fragment;

    /**
     * These seven lists are parallel: index i in each describes the same route stop, filled
     * together in one loop pass and read together in CustomAdapter.getView.
     */
    List<Integer> listDistance;
    List<Integer> listTrainDay;
    List<Integer> listAvgDelay;
    List<Integer> listPFNumber;

    List<String> listFullName;
    List<String> listScheduleArrival;
    List<String> listScheduleDeparture;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.activity_train_schedule_result,container,false);
        tvTrainName = (TextView) view.findViewById(R.id.tvTrianNumberTSR);
        tvTrainRunsOn = (TextView) view.findViewById(R.id.runs_on);

        // Must start empty rather than null, because trainScheduleResult appends with +=, and
        // appending to null would put the text "null" at the front.
        runsOn="";

        // The lists exist before the task starts, since the background step adds to them.
        listTrainDay = new ArrayList<>();

        listDistance = new ArrayList<>();
        listAvgDelay = new ArrayList<>();
        listPFNumber = new ArrayList<>();

        listFullName = new ArrayList<>();
        listScheduleArrival = new ArrayList<>();
        listScheduleDeparture = new ArrayList<>();

        listView = (ListView) view.findViewById(R.id.lvTrainScheduleResult);
        // If the extra is absent, trainNumber is null and is passed to checkSchedule as it is.
        trainNumber = getActivity().getIntent().getStringExtra("trainNumber");

        // Started last, after every list and view it writes to or reads from has been set.
        new SendData().execute();

		return view;
	}
    /**
     * Shows a blocking progress dialog, does the fetch off the main thread, then picks the result
     * or error path.
     */
    private class SendData extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please Wait...");
            // Not cancelable, so the user cannot get past it while the lists are still being
            // filled.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Fetch and parse the schedule off the UI thread
            trainScheduleResult();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The fragment may have left its activity, or the activity may be gone, while loading
            if (getActivity() == null || getActivity().isDestroyed())
                return;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // A server reply with a non-200 code keeps status true and is handled inside setData;
            // only a thrown exception reaches showErrorDialog.
            if(status) {

                setData();
            }else{
                showErrorDialog();
            }
        }
    }

    /**
     * Ends by casting the activity to Home to call showAd, so the host activity must be a Home or
     * the cast throws.
     */
    private void setData()
    {
        if(response != 200)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("NOTICE");
            builder.setIcon(R.drawable.info);
            //Setting message manually and performing action on button click
            builder.setMessage("RAILWAY SERVERS ARE CURRENTLY UNDER ROUTINE MAINTENANCE \nDon't Panic!! You would't be able to check Train Schedule status anywhere on internet at this moment, please come back after 40 or 45 minutes and try to check again.\n If urgent - try TIME SMS service SMS 'TIME <Train Number>' to 139.\nFor example TIME 14345\nor train number you entered is invalid ")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Drops the last saved entry from Home.listFragment and goes back to a
                            // new Schedule screen.
                            Home.listFragment.remove(Home.listFragment.size()-1);
                            fragment = new Schedule();
                            FragmentManager fm = getFragmentManager();
                            fm.beginTransaction().replace(R.id.frame_container,fragment).commit();

                        }
                    });

            //Creating dialog box
            AlertDialog alert = builder.create();
            alert.show();
        }else{
            // For train number 12345 named N, the header reads "12345-N".
            tvTrainName.setText(trainNumber+"-"+trainName);
            tvTrainRunsOn.setText("Runs on:" + runsOn);
            // The row count follows listTrainDay. The other lists have the same length because
            // each loop pass adds to all of them, and a pass that throws routes to showErrorDialog
            // instead of here.
            CustomAdapter customAdapter = new CustomAdapter(getActivity(),listTrainDay);
            listView.setAdapter(customAdapter);

            // Plain text with the name, number and running days on separate lines.
            share = "Train Name: "+trainName+"\n Train Number: "+trainNumber+"\n Days: "+runsOn;

        }

        ((Home)getActivity()).showAd();

    }

    /**
     * Builds one row per route stop from the fragment's parallel lists, indexed by position.
     */
    private class CustomAdapter extends ArrayAdapter {
        List<Integer> trainDays;
        Context context;

        public CustomAdapter(Context context, List<Integer> trainDays) {
            super(context, R.layout.custom_train_schedule, trainDays);
            this.context = context;
            this.trainDays = trainDays;

        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call; convertView is not reused.
            final View v = inflater.inflate(R.layout.custom_train_schedule, parent, false);

            TextView tvDistanceTS = (TextView)v.findViewById(R.id.tvDistanceTS);
            TextView tvTrainDayTS = (TextView)v.findViewById(R.id.tvTrainDayTS);
            TextView tvFullNameTS = (TextView)v.findViewById(R.id.tvFullNameTS);
            TextView tvScheduleArrivalTS = (TextView)v.findViewById(R.id.tvSchedulearrivalTS);
            TextView tvScheduleDepartureTS =(TextView)v.findViewById(R.id.tvScheduleDepartureTS);
            TextView avgDelay =(TextView)v.findViewById(R.id.avgDelay);
            TextView tvPF =(TextView)v.findViewById(R.id.tvPF);

            tvDistanceTS.setText(String.valueOf(listDistance.get(position)));
            tvTrainDayTS.setText(String.valueOf(listTrainDay.get(position)));
            tvFullNameTS.setText(listFullName.get(position));
            tvScheduleArrivalTS.setText(listScheduleArrival.get(position));
            // The text "Source" is shown in green in both the arrival and departure columns.
            if(listScheduleArrival.get(position).equals("Source"))
            {
                tvScheduleArrivalTS.setTextColor(Color.GREEN);
            }
            tvScheduleDepartureTS.setText(listScheduleDeparture.get(position));
            if(listScheduleDeparture.get(position).equals("Source"))
            {
                tvScheduleDepartureTS.setTextColor(Color.GREEN);
            }
            avgDelay.setText(String.valueOf(listAvgDelay.get(position)));
            // Negative values show green; zero and positive values show red, for example -5 is
            // green and 0 is red.
            if(listAvgDelay.get(position) < 0)
            {
                avgDelay.setTextColor(Color.GREEN);
            }else{
                avgDelay.setTextColor(Color.RED);
            }

            tvPF.setText(String.valueOf(listPFNumber.get(position)));

            return v;
        }

    }

    /**
     * Runs on the background thread. Any exception, including a missing key or a null reply, lands
     * in the catch.
     */
    private void trainScheduleResult()
    {
        try {
            JSONParser parser = new JSONParser();
            JSONObject json = parser.checkSchedule(trainNumber);

            response = json.getInt("response_code");
            // An error reply has no train or route, so it ends here with its code
            if (response != 200)
                return;

            JSONObject trainObject = json.getJSONObject("train");
            trainName = trainObject.getString("name");

            JSONArray jsonArray = trainObject.getJSONArray("days");
            // Each day whose "runs" is "Y" adds a space and its day-code, so codes A and B give "
            // A B".
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject day = jsonArray.getJSONObject(i);
                if (day.getString("runs").equals("Y")) {
                    runsOn += " "+day.getString("day-code");
                }
            }

            JSONArray array = json.getJSONArray("route");
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject object = array.getJSONObject(i);
                listPFNumber.add(object.getInt("no"));
                listTrainDay.add(object.getInt("day"));

                // The "halt" value is what fills the average-delay column.
                listAvgDelay.add(object.getInt("halt"));

                listScheduleDeparture.add(object.getString("schdep"));
                listScheduleArrival.add(object.getString("scharr"));
                listDistance.add(object.getInt("distance"));

                listFullName.add(object.getString("fullname"));
            }

        }catch (Exception e)
        {
          // With 400 the code is no longer 200, and status false sends onPostExecute to
          // showErrorDialog.
          response = 400;
          status = false;
        }
    }

    /**
     * Shown when fetching or parsing failed. OK does the same return to Schedule as the notice in
     * setData.
     */
    public void showErrorDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("NOTICE");
        builder.setIcon(R.drawable.info);
        //Setting message manually and performing action on button click
        builder.setMessage("You have entered invalid data format")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Home.listFragment.remove(Home.listFragment.size()-1);
                        fragment = new Schedule();
                        FragmentManager fm = getFragmentManager();
                        fm.beginTransaction().replace(R.id.frame_container,fragment).commit();

                    }
                });

        //Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // share is still null if setData never built a result.
        if(id == R.id.action_share)
        {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));

        }

        // Falls through to super even after handling share.
        return super.onOptionsItemSelected(item);
    }

}
