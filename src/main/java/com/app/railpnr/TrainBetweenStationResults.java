/*
 * Shows the trains running between two stations and lets the user open fare, seat, live-status or
 * schedule screens for any of them. onCreateView reads the station codes from the activity's
 * intent and starts SendData, whose background step checkTrainStatus fills a set of parallel lists
 * from the JSON "train" array; setdata then either shows a notice dialog or binds CustomAdapter
 * over those lists. Entry i of every list describes the same train, so the lists must be appended
 * to in step. Each row button writes extras onto the shared activity intent, pushes this fragment
 * onto Home.listFragment and replaces frame_container with the next screen.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilatia.irctc.CheckNetwork;
import com.prilatia.irctc.JSONParser;
import com.prilatia.irctc.LiveTrainStatusResults;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds both the downloaded results and the row adapters, which read the fragment's lists directly
 * rather than copies of them.
 */
public class TrainBetweenStationResults extends Fragment {


    ListView listView;
    TextView tvSNR, tvStationNumberSNR, tvStationNameSNR;
    boolean error;
    String lsDate;
    Intent i;
    Fragment fragment;
    String srcStationNameSN;
    String destStationNameSN;
    /**
     * Holds the response_code from the server, or 400 after any exception in checkTrainStatus;
     * setdata treats anything but 200 as failure.
     */
    int response;
    String results;
    /**
     * Parallel per-train lists, all indexed by the same list position; getView reads each one with
     * the row's position.
     */
    List<String> listTrainName;
    List<String> listTrainNumber;
    List<String> listDepartureTime;
    List<String> listArrivalTime;
    List<String> listBoardingPoint;
    List<String> listReservedUpto;
    List<String> listDetails;
    List<String> listClass;
    List<String> listDay;
    List<String> listRunningStatus;
    List<String> listTravelTime;
    List<String> listSeatAvailability;
    List<Double> listDistance;
    List<String> listAvailability;
    List<String> listFare;
    /**
     * Scratch accumulators for the class and day flag strings; checkTrainStatus resets each one to
     * empty after adding it to its list, so no train inherits flags from the previous one.
     */
    String Classes = "";
    String days = "";
    String seatsAvailability = "";
    String fare = "";
    boolean status = true;
//Advertisement
    AdView mAdView;
    //Advertisement
    AdRequest adRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.train_between_station_results, container, false);

        // The lists are created afresh on every onCreateView, so a recreated view starts empty
        // before SendData refills it.
        listClass = new ArrayList<>();
        listAvailability = new ArrayList<>();
        listBoardingPoint = new ArrayList<>();
        listDepartureTime = new ArrayList<>();
        listTrainName = new ArrayList<>();
        listTrainNumber = new ArrayList<>();
        listArrivalTime = new ArrayList<>();
        listReservedUpto = new ArrayList<>();
        listDetails = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.lvStationNameResults);
        listDay = new ArrayList<>();
        listRunningStatus = new ArrayList<>();
        listTravelTime = new ArrayList<>();
        listSeatAvailability = new ArrayList<>();
        listDistance = new ArrayList<>();
        listFare = new ArrayList<>();

        // The stations arrive as extras on the activity's own intent, set by the search form
        // before it replaced itself with this fragment; getStringExtra gives null if they are
        // missing.
        i = getActivity().getIntent();

        srcStationNameSN = i.getStringExtra("srcStationNameSN");
        destStationNameSN = i.getStringExtra("destStationNameSN");


        //Running AsyncClass
        new SendData().execute();

        ((TextView) view.findViewById(R.id.tvStationFromTo)).setText(srcStationNameSN + " to " + destStationNameSN);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    //Getting data from JSONParser using JSONObject
    public void checkTrainStatus() {
        // Runs on SendData's background thread and only fills lists, never touching views. Any
        // exception, whether from the network call, a null result or a missing JSON key, sets
        // response to 400; the lists may then hold the trains parsed before the failure.
        try {

            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getTrainBetweenStation(srcStationNameSN, destStationNameSN);
            // A code other than 200 without an exception leaves the lists empty and response
            // holding that code, which setdata also reports as a failure.
            response = json.getInt("response_code");
            if (response == 200) {
                JSONArray jsonArray = json.getJSONArray("train");
                Log.d("Response", String.valueOf(response));

                //traversing through jsonArray
                for (int i = 0; i < jsonArray.length(); i++) {

                    try {
                        // Pauses 200 ms per train, so a result of 10 trains keeps the progress
                        // dialog up about two seconds longer.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    JSONObject train = jsonArray.getJSONObject(i);
                    listTravelTime.add(train.getString("travel_time"));
                    listTrainNumber.add(train.getString("number"));
                    listTrainName.add(train.getString("name"));
                    listDepartureTime.add(train.getString("src_departure_time"));
                    listArrivalTime.add(train.getString("dest_arrival_time"));

                    // Stored as "Name ( CODE )" with a space inside each parenthesis; getView
                    // depends on exactly that spacing when it cuts the code back out.
                    JSONObject from = train.getJSONObject("from");
                    listBoardingPoint.add(from.getString("name") + " ( " + from.getString("code") + " )");

                    JSONObject to = train.getJSONObject("to");
                    listReservedUpto.add(to.getString("name") + " ( " + to.getString("code") + " )");

                    // Builds one flag character per class entry, '1' when "available" is "Y":
                    // entries Y, N, Y give "101". getView reads the first eight characters, so
                    // each train needs at least eight class entries.
                    JSONArray classes = train.getJSONArray("classes");
                    for (int j = 0; j < classes.length(); j++) {
                        if (classes.getJSONObject(j).getString("available").equals("Y"))
                            Classes += "1";
                        else
                            Classes += "0";
                    }
                    listClass.add(Classes);
                    Classes = "";
                    // The local JSONArray named days hides the String field, hence the explicit
                    // this.days below. Each "runs" flag adds one character, and getView reads
                    // seven of them with index 0 as Monday.
                    JSONArray days = train.getJSONArray("days");
                    for (int x = 0; x < days.length(); x++) {
                        if (days.getJSONObject(x).getString("runs").equals("Y"))
                            this.days += "1";
                        else
                            this.days += "0";
                    }
                    listDay.add(this.days);
                    this.days = "";
                    // Keeps the whole response as text; it is rewritten with the same value on
                    // every pass through the loop.
                    results = json.toString();
                }
            }
        } catch (Exception e) {
            response = 400;
        }
    }


    /**
     * Runs on the UI thread once loading ends. A failure shows a notice whose OK button goes back
     * to the search form, while success binds CustomAdapter; the ad is shown either way, and the
     * cast requires the host activity to be Home.
     */
    public void setdata() {
        if (response != 200) {
            String msg = "RAILWAY SERVERS ARE CURRENTLY UNDER ROUTINE MAINTENANCE \nDon't Panic!! You would't be able to check Train Between Station Status anywhere on internet at this moment, please come back after 40 or 45 minutes and try to check again.";
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("NOTICE");
            builder.setIcon(R.drawable.info);
            builder.setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Drops the entry that the search form pushed onto Home.listFragment before
                    // opening this screen, keeping the back stack in step with the form that is
                    // shown again.
                    Home.listFragment.remove(Home.listFragment.size() - 1);
                    fragment = new TrainBetweenStation();
                    FragmentManager fm = getFragmentManager();
                    fm.beginTransaction().replace(R.id.frame_container, fragment).commit();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // The adapter counts rows from listTrainName; every other list is read at the same
            // position, so they all need at least as many entries.
            CustomAdapter customAdapter = new CustomAdapter(getActivity(), listTrainName, new JSONParser());
            listView.setAdapter(customAdapter);
        }
        ((Home) getActivity()).showAd();
    }


    /**
     * Inflates a new row on every getView call without reusing convertView, so each row's click
     * listeners capture that row's own position and station codes.
     */
    private class CustomAdapter extends ArrayAdapter<String> {
        Context context;
        List<String> trainNames;
        JSONParser jsonParser;
        List<View> myOwnViews;

        public CustomAdapter(Context c, List<String> trainNames, JSONParser p) {
            super(c, R.layout.custom_train_between_station_result, trainNames);
            context = c;
            this.trainNames = trainNames;
            jsonParser = p;
            myOwnViews = new ArrayList<View>();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = layoutInflater.inflate(R.layout.custom_train_between_station_result, parent, false);

            TextView tvTrainName = (TextView) v.findViewById(R.id.tvTrainNameSNR);
            TextView tvDepartureTime = (TextView) v.findViewById(R.id.tvDepartureTimeSNR);
            TextView tvArrivalTime = (TextView) v.findViewById(R.id.tvArrivalTimeSNR);

            TextView tvTravelTime = (TextView) v.findViewById(R.id.tvTravelTime);
            // Index order maps the flag strings to views: weekDays runs Monday to Sunday, and
            // trainClass follows the order 3A, 2S, 3E, CC, 2A, FC, 1A, SL used for the class
            // entries.
            TextView weekDays[] = new TextView[7];
            TextView trainClass[] = new TextView[8];

            //Days Array
            weekDays[0] = (TextView)v.findViewById(R.id.tvMonday);
            weekDays[1] = (TextView)v.findViewById(R.id.tvTuesday);
            weekDays[2] = (TextView)v.findViewById(R.id.tvWednesday);
            weekDays[3] = (TextView)v.findViewById(R.id.tvThursday);
            weekDays[4] = (TextView)v.findViewById(R.id.tvFriday);
            weekDays[5] = (TextView)v.findViewById(R.id.tvSaturday);
            weekDays[6] = (TextView)v.findViewById(R.id.tvSunday);

            // For days "1010100" Monday, Wednesday and Friday turn green; a '0' leaves the
            // layout's own text colour.
            String days = listDay.get(position);
            for(int i=0;i<7;i++){
                if(days.charAt(i)=='1') {
                    weekDays[i].setTextColor(Color.GREEN);
                }
            }

            //Classes Array
            trainClass[0] = (TextView)v.findViewById(R.id.tv3AClass);
            trainClass[1] = (TextView)v.findViewById(R.id.tv2SClass);
            trainClass[2] = (TextView)v.findViewById(R.id.tv3EClass);
            trainClass[3] = (TextView)v.findViewById(R.id.tvCCClass);
            trainClass[4] = (TextView)v.findViewById(R.id.tv2AClass);
            trainClass[5] = (TextView)v.findViewById(R.id.tvFCClass);
            trainClass[6] = (TextView)v.findViewById(R.id.tv1AClass);
            trainClass[7] = (TextView)v.findViewById(R.id.tvSLClass);

            // For classes "10000001" only the 3A and SL labels turn green.
            String cls = listClass.get(position);
            for(int i=0;i<8;i++){
                if(cls.charAt(i)=='1') {
                    trainClass[i].setTextColor(Color.GREEN);
                }
            }

            String bp = listBoardingPoint.get(position);
            // Cuts the station code back out of "Name ( CODE )": indexOf("(") + 2 skips the
            // bracket and its space, and indexOf(")") - 1 drops the trailing space, so "Alpha (
            // ABC )" gives "ABC".
            final String boardingPoint = bp.substring(bp.indexOf("(") + 2, bp.indexOf(")") - 1);
            String ru = listReservedUpto.get(position);
            final String reservedUpto = ru.substring(ru.indexOf("(") + 2, ru.indexOf(")") - 1);

            tvTrainName.setText(listTrainName.get(position) + " (" + listTrainNumber.get(position) + ")");
            tvDepartureTime.setText(listDepartureTime.get(position) + " " + boardingPoint);
            tvArrivalTime.setText(listArrivalTime.get(position) + " " + reservedUpto);
            // travel_time is split on ':' as hours and minutes, so "05:30" shows "Travel Time - 05
            // hr 30 min"; a value without a colon leaves no travelTime[1].
            String travelTime[] = listTravelTime.get(position).split(":");
            tvTravelTime.setText("Travel Time - " + travelTime[0] + " hr " + travelTime[1] + " min");

            // Today's date in dd-MM-yyyy, taken when the row is bound, becomes the travel date for
            // the fare and seat buttons; a row bound before midnight keeps the earlier day.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String format = sdf.format(new Date());
            Bundle bundle = new Bundle();
            bundle.putString("date", format);
            bundle.putString("train", listTrainName.get(position) + " ( " + listTrainNumber.get(position) + " )");
            TextView btnFE = (TextView) v.findViewById(R.id.tvFEButton);
            final String date = format;
            btnFE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Fare enquiry is sent with quota fixed to GN and age to 12, plus the codes
                    // cut from the boarding and reserved-upto stations. Pushing this fragment onto
                    // Home.listFragment and setting Home.isLast lets back navigation return to
                    // these results.
                    if (CheckNetwork.isInternetAvailable(getActivity()))
                    {
                        //getting the activity's intent
                        Intent i = getActivity().getIntent();

                        //sending data
                        i.putExtra("quotaFE", "GN");
                        i.putExtra("ageFE", "12");
                        i.putExtra("trainNumber", listTrainNumber.get(position));
                        i.putExtra("travelDate", date);
                        i.putExtra("startStation", boardingPoint);
                        i.putExtra("destination", reservedUpto);
                        Fragment fragment = new FareEnquiryResults();
                        Home.listFragment.add(TrainBetweenStationResults.this);
                        Home.isLast = true;
                        FragmentManager fm = getFragmentManager();
                        fm.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    }
                    else
                    {
                        //it will show if user don't have internet
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });





            TextView btnSA = (TextView) v.findViewById(R.id.tvSeatsButton);
            btnSA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Seat availability is requested with quota GN and class fixed to 1A, using
                    // the same date and station codes as the fare button.
                    if (CheckNetwork.isInternetAvailable(getActivity()))
                    {
                        //getting the activity's intent
                        Intent i = getActivity().getIntent();

                        //sending data
                        i.putExtra("quotaSA", "GN");
                        i.putExtra("classSA", "1A");
                        i.putExtra("trainNumber",listTrainNumber.get(position));
                        i.putExtra("travelDate", date);
                        i.putExtra("fromStation", boardingPoint);
                        i.putExtra("toStation", reservedUpto);
                        Fragment fragment = new SeatAvailabilityResults();
                        Home.listFragment.add(TrainBetweenStationResults.this);
                        Home.isLast = true;
                        FragmentManager fm = getFragmentManager();
                        fm.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    }
                    else
                    {
                        //it will show if user don't have internet
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            TextView btnLS = (TextView) v.findViewById(R.id.tvLSButton);
            btnLS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CheckNetwork.isInternetAvailable(getActivity()))
                    {
                        // Live status takes its own date in yyyyMMdd, unlike the dd-MM-yyyy date
                        // the other buttons share, and is computed on the click rather than at
                        // bind time.
                        SimpleDateFormat simple_date_format2 = new SimpleDateFormat("yyyyMMdd");
                        String date = simple_date_format2.format(new Date());
                        //getting the activity's intent
                        Intent i = getActivity().getIntent();

                        //sending data
                        i.putExtra("travelDate",date);
                        i.putExtra("trainNumber",listTrainNumber.get(position));
                        Fragment fragment = new LiveTrainStatusResults();
                        Home.listFragment.add(TrainBetweenStationResults.this);
                        Home.isLast = true;
                        FragmentManager fm = getFragmentManager();
                        fm.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    }
                    else
                    {
                        //it will show if user don't have internet
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            TextView btnSchedule = (TextView) v.findViewById(R.id.tvScheduleButton);
            btnSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The schedule screen needs only the train number, so the other extras already
                    // on the shared intent are left as they are.
                    if (CheckNetwork.isInternetAvailable(getActivity()))
                    {
                        //getting the activity's intent
                        Intent i = getActivity().getIntent();

                        //sending data
                        i.putExtra("trainNumber",listTrainNumber.get(position));
                        Fragment fragment = new TrainScheduleResult();
                        Home.listFragment.add(TrainBetweenStationResults.this);
                        Home.isLast = true;
                        FragmentManager fm = getFragmentManager();
                        fm.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    }
                    else
                    {
                        //it will show if user don't have internet
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return v;
        }
    }










    /**
     * onPreExecute shows a non-cancelable dialog on the UI thread, doInBackground calls
     * checkTrainStatus off it, and onPostExecute returns to the UI thread to show the outcome.
     */
    private class SendData extends AsyncTask<Void, Void, Void> {
        //ProgressDialog
        private ProgressDialog dialog;


        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please Wait...");
            dialog.setCancelable(false);
            dialog.show();
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            checkTrainStatus();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The fragment may have left its activity, or the activity may be gone, while loading
            if (getActivity() == null || getActivity().isDestroyed())
                return;

            //dismiss the progress dialog
            if (dialog.isShowing()) {
                // setdata is called only inside this branch, so if the dialog is no longer
                // showing, neither the results nor the notice appear.
                dialog.dismiss();

                setdata();
            }

        }
    }




    /**
     * Caches each inflated row in myOwnViews by position and starts one FetchSA per row the first
     * time it is built, so a given class's seat request is made once however often the list
     * redraws.
     */
    private class CustomFareAdapter extends ArrayAdapter<String> {
        Context context;
        List<String> fares;
        List<String> classes;
        JSONParser jsonParser;
        List<View> myOwnViews;
        String trainNumber;
        String quota;
        String to;
        String from;

        public CustomFareAdapter(Context c, List<String> classes, List<String> fares, JSONParser p, String trainNumber,String to,String from,String quota) {
            super(c, R.layout.custom_fare_results, classes);
            context = c;
            this.classes = classes;
            this.fares = fares;
            jsonParser = p;
            this.trainNumber = trainNumber;
            this.quota = quota;
            this.to = to;
            this.from = from;
            myOwnViews = new ArrayList<View>();
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View v;
            // A row is inflated only when position equals the cache size, so positions must first
            // be asked for in order from 0; for example position 0 with an empty cache inflates,
            // and position 0 again returns the cached view.
            if (myOwnViews.size() == position) {
                LayoutInflater layoutInflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = layoutInflater.inflate(R.layout.custom_fare_results, parent, false);
                TextView fare = (TextView) v.findViewById(R.id.tvFare);
                TextView cls = (TextView) v.findViewById(R.id.tvClass);
                cls.setText(classes.get(position));
                fare.setText(fares.get(position));
                // Starts the seat request for this row's class; its result is written into the
                // cached view later by FetchSA.onPostExecute.
                FetchSA fetchSA = new FetchSA(position, jsonParser, trainNumber, classes.get(position),quota,to,from);
                fetchSA.execute();
                myOwnViews.add(position, v);
            } else {
                v = myOwnViews.get(position);
            }
            return v;
        }

        /**
         * Fetches the seat status of one class; the travel date is today in dd-MM-yyyy, fixed when
         * the task is constructed.
         */
        private class FetchSA extends AsyncTask<Void, Void, String> {
            JSONParser jsonParser;
            String trainNumber;
            String cls;
            int position;
            String travelDate;
            String quota;
            String to;
            String from;

            public FetchSA(int position, JSONParser p, String trainNumber,String cls,String quota,String to,String from) {

                this.position = position;
                jsonParser = p;
                this.trainNumber = trainNumber;
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                travelDate = sdf.format(new Date());
                this.cls = cls;
                this.quota = quota;
                this.to = to;
                this.from = from;
            }

            @Override
            protected String doInBackground(Void... strings) {

                JSONObject json = jsonParser.getSA(trainNumber, travelDate, to, from, quota, cls);
                try {
                    // Returns the status of the first availability entry, or an empty string when
                    // the code is not 200 or parsing throws, for example on a null result or an
                    // empty array.
                    int response = json.getInt("response_code");
                    if (response == 200) {
                        JSONArray jsonArray = json.getJSONArray("availability");
                        JSONObject first = jsonArray.getJSONObject(0);
                        return first.getString("status");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                // Looks the row up again through the cache by position. An empty status leaves the
                // seat view untouched; a status starting with "TRAIN" shows "0" and any other
                // status is shown as it is.
                TextView textView = (TextView) myOwnViews.get(position).findViewById(R.id.tvavailseat);
                if (textView != null && !s.equals("")) {

                    textView.setVisibility(View.VISIBLE);
                    if (s.startsWith("TRAIN")) {
                        textView.setText("0");
                    } else if (s.startsWith("AVAILABLE")) {
                        // Takes the second word of the status as the seat count, so "AVAILABLE 45"
                        // shows "45"; a bare "AVAILABLE" makes words[1] throw.
                        String words[] = s.split(" ");
                        String text = words[1];
                        textView.setText(text);
                        textView.setBackgroundColor(Color.GREEN);
                    } else {
                        textView.setText(s);
                    }
                }
            }
        }
    }








}
