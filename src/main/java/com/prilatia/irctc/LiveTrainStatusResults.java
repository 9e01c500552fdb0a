/*
 * Fetches the live running status of one train for a date and shows it as a list of route stops.
 * onCreateView reads the train number and date from the activity's intent and starts SendData.
 * SendData's background step runs checkTrainStatus, which fills the fields and the parallel
 * per-stop lists from two JSON replies. onPostExecute then calls setdata or showErrorDialog on the
 * UI thread. setdata either shows a notice that navigates back, or fills the header, the list
 * adapter and the text used by the share menu item.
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

public class LiveTrainStatusResults extends android.app.Fragment{
    TextView tvTrainNumber, tvTrainPosition;
    String travelDate, trainNumber, trainName,position;
    ListView listView;
    /**
     * Reply code of the running-status request. checkTrainStatus sets it to 400 when either reply
     * is null or any exception occurs, and setdata builds the list only when it is 200.
     */
    int response;
    /**
     * These lists run in parallel with the two below: index i of every list belongs to the same
     * route stop, in reply order, and the adapter reads them all by one position.
     */
    List<String> listStation, listArrivalTime, listDepartureTime, listScheduleArrived, listScheduleDeparture;
    List<Integer> listPlatformNumber, listLateMinutes;
    List <Boolean> hasDeparted;
    Intent i;
    Fragment fragment;
    String share,lastStatus;
    /**
     * Stays true unless checkTrainStatus throws. A non-200 reply still leaves it true, so that
     * case reaches setdata's notice dialog rather than showErrorDialog.
     */
    boolean status = true;
    View v;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_train_status_results_md,container,false);
        setHasOptionsMenu(true);

        listStation = new ArrayList<>();
        listScheduleArrived = new ArrayList<>();
        listScheduleDeparture = new ArrayList<>();
        listArrivalTime = new ArrayList<>();
        listDepartureTime = new ArrayList<>();
        listPlatformNumber = new ArrayList<>();
        listLateMinutes = new ArrayList<>();
        hasDeparted = new ArrayList<>();
        // Inputs arrive as extras on the hosting activity's intent, set by the screen that opened
        // this one; a missing extra reads as null.
        i = getActivity().getIntent();
        listView = (ListView) view.findViewById(R.id.lvRunningTrainStatus);
        travelDate = i.getStringExtra("travelDate");
        trainNumber = i.getStringExtra("trainNumber");
        tvTrainNumber = (TextView) view.findViewById(R.id.tvTrianNumberTSR);
        tvTrainPosition = (TextView) view.findViewById(R.id.latest_update);
        // The network calls run off the UI thread; everything that uses their result happens in
        // SendData.onPostExecute.
        new SendData().execute();

        v = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // share holds text only after setdata has handled a 200 reply.
        if (item.getItemId() == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the background thread. It asks JSONParser for the running status and for the train's
     * name, then copies the route into the parallel lists. The name falls back to empty when its
     * own reply code is not 200, whatever the status reply says.
     */
    public void checkTrainStatus() {
        try {
            JSONParser parser = new JSONParser();
            JSONObject json = parser.getRunningTrainStatus(trainNumber, travelDate);
            JSONObject nameJson = parser.getNameNumberStatus(trainNumber);
            // A null from either request is treated like a failed reply with code 400.
            if (json != null && nameJson != null) {
                if (nameJson.getInt("response_code") == 200){
                    trainName = nameJson.getJSONObject("train").getString("name");
                }
                else{
                    trainName = "";
                }
                // An error reply has no position or route, so its code is read and checked first.
                response = json.getInt("response_code");
                if (response != 200) {
                    return;
                }
                position = json.getString("position");
                JSONArray jsonArray = json.getJSONArray("route");
                // Each stop appends exactly one value to every list, so the lists keep equal
                // length. A missing key mid-loop throws into the catch and turns status false
                // instead.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject stop = jsonArray.getJSONObject(i);
                    // The label is the station name followed by its code in parentheses, as
                    // Name(CODE).
                    listStation.add(stop.getJSONObject("station_").getString("name") + "(" + stop.getString("station") + ")");
                    listArrivalTime.add(stop.getString("actarr"));
                    listDepartureTime.add(stop.getString("actdep"));
                    listScheduleArrived.add(stop.getString("scharr"));
                    listScheduleDeparture.add(stop.getString("schdep"));
                    listPlatformNumber.add(stop.getInt("no"));
                    listLateMinutes.add(stop.getInt("latemin"));
                    hasDeparted.add(stop.getBoolean("has_departed"));
                }
                Log.d("Json from server", json.toString());
            } else {
                response = 400;
            }
        } catch (Exception e) {
            // Any failure, including a missing JSON key, sets both the 400 code and status false,
            // so SendData shows showErrorDialog instead of the list.
            e.printStackTrace();
            response = 400;
            status = false;
        }
    }

    /**
     * Runs on the UI thread after the task. On a non-200 code it shows a notice whose OK button
     * leaves this screen; otherwise it fills the views. It ends by calling showAd on the activity
     * cast to Home, so the host must be a Home or the cast throws ClassCastException.
     */
    public void setdata() {
        Log.d("Response", String.valueOf(response));
        if (response != 200) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("NOTICE");
            builder.setIcon(R.drawable.info);
            builder.setMessage("RAILWAY SERVERS ARE CURRENTLY UNDER ROUTINE MAINTENANCE \nDon't Panic!! You would't be able to check Live Train Status anywhere on internet at this moment, please come back after 40 or 45 minutes and try to check again."
            ).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    {
                        // Drops the last entry of Home.listFragment, then replaces this screen
                        // with a new LiveTrainStatus. On an empty list, size() - 1 is -1 and
                        // remove throws IndexOutOfBoundsException.
                        Home.listFragment.remove(Home.listFragment.size() - 1);
                        fragment = new LiveTrainStatus();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    }
                }
            }).setCancelable(false);
            // The builder was made non-cancelable, so OK is the only way out of this notice.
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            tvTrainNumber.setText(trainNumber + " - " + trainName);
            tvTrainPosition.setText("Latest Update: "+ position);
            // The adapter uses listStation for its row count; each row reads the fragment's other
            // lists at the same position.
            CustomAdapter customAdapter = new CustomAdapter(getActivity(), listStation);
            listView.setAdapter(customAdapter);
            // Whole lists are embedded through List.toString, so each group of values appears
            // bracketed and comma-separated, such as [A, B].
            share = "Train Number: " + trainNumber + "\n Station Name: " + listStation + "\n Schedule Arrival Time: " +
                    listArrivalTime + "\n Schedule Departure Time: " + listDepartureTime;
        }
        ((Home) getActivity()).showAd();
    }

    /**
     * OK pops the saved entry the same way and goes back to LiveTrainStatus.
     */
    public void showErrorDialog() {
        // This builder keeps the default cancelable setting, so Back can close the dialog without
        // running the OK handler.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("NOTICE");
        builder.setIcon(R.drawable.info);
        builder.setMessage("You have entered invalid data format"
        ).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Home.listFragment.remove(Home.listFragment.size() - 1);
                fragment = new LiveTrainStatus();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds one row per stop from the fragment's parallel lists, not only from the stations list
     * passed in.
     */
    private class CustomAdapter extends ArrayAdapter {
        Context context;
        List<String> stations;

        public CustomAdapter(Context context, List<String> stations) {
            super(context, R.layout.custom_live_train_status_result, stations);
            this.context = context;
            this.stations = stations;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = layoutInflater.inflate(R.layout.custom_live_train_status_result, parent, false);

            TextView tvStationRTS, tvScheduleArrivalRTS, tvScheduleDepartureRTS, tvarrivalTimeRTS, tvdepartureTimeRTS, platformNumber, delay;

            tvStationRTS = (TextView) v.findViewById(R.id.tvStationRTS);

            tvScheduleArrivalRTS = (TextView) v.findViewById(R.id.tvScheduleArrivalRTS);

            tvScheduleDepartureRTS = (TextView) v.findViewById(R.id.tvScheduleDepartureRTS);

            tvarrivalTimeRTS = (TextView) v.findViewById(R.id.tvarrivalTimeRTS);

            tvdepartureTimeRTS = (TextView) v.findViewById(R.id.tvdepartureTimeRTS);

            platformNumber = (TextView) v.findViewById(R.id.tvPlatformNumber);

            delay = (TextView)v.findViewById(R.id.tvArrivalDelay);

            boolean early = false;
            // Negative late minutes mean early: the sign is dropped and the delay turns green. For
            // example, -75 gives 01:15 in green, 130 gives 02:10 in red and 0 gives 00:00 in red.
            int latemin = listLateMinutes.get(position);
            if(latemin < 0){
                latemin = latemin*-1;
                early = true;
            }
            // Hours and minutes are each padded to two digits, and hours are not capped, so 1500
            // minutes gives 25:00.
            String listLateMinuteText = String.format("%02d",latemin/60)+":"+ String.format("%02d",latemin % 60);
            tvStationRTS.setText(listStation.get(position));
            tvarrivalTimeRTS.setText(listArrivalTime.get(position));
            // Stops not yet departed get a white row background; departed rows keep the layout's
            // own background.
            if (!hasDeparted.get(position)){
                v.findViewById(R.id.back_list).setBackgroundColor(Color.WHITE);

            }
            // A time field holding the literal text Source is drawn green; the same check repeats
            // for each of the four time columns.
            if (listArrivalTime.get(position).equals("Source")) {
                tvarrivalTimeRTS.setTextColor(Color.GREEN);
            }
            tvdepartureTimeRTS.setText(listDepartureTime.get(position));

            if (listDepartureTime.get(position).equals("Source")) {
                tvdepartureTimeRTS.setTextColor(Color.GREEN);
            }

            tvScheduleArrivalRTS.setText(listScheduleArrived.get(position));

            if (listScheduleArrived.get(position).equals("Source")) {
                tvScheduleArrivalRTS.setTextColor(Color.GREEN);
            }

            tvScheduleDepartureRTS.setText(listScheduleDeparture.get(position));

            if (listScheduleDeparture.get(position).equals("Source")) {
                tvScheduleDepartureRTS.setTextColor(Color.GREEN);
            }
            platformNumber.setText(String.valueOf(listPlatformNumber.get(position)));
            delay.setText(listLateMinuteText);
            delay.setTextColor(Color.RED);
            if(early)
                delay.setTextColor(Color.GREEN);
            return v;
        }
    }

    /**
     * Runs checkTrainStatus behind a non-cancelable progress dialog and picks the result screen
     * once it returns.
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
        protected Void doInBackground(Void... params) {
            // Every field checkTrainStatus writes is read by onPostExecute only after this
            // returns, an order the AsyncTask contract guarantees.
            checkTrainStatus();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The fragment may have left its activity, or the activity may be gone, when the task
            // finishes; touching dialogs or fragments then would fail, so it returns before
            // dismissing.
            if (getActivity() == null || getActivity().isDestroyed())
                return;
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // status false means the fetch threw. Otherwise setdata chooses between the notice and
            // the list based on response.
            if (status){
                setdata();
            }
            else
                showErrorDialog();
        }
    }

}
