/*
 * Shows seat availability, one block per class, for the search the form left as extras on the
 * hosting activity's Intent. Four SendData tasks, for 1A, 2A, 3A and SL, each call checkSA in the
 * background, which fetches through JSONParser.getSA and fills that class's own date and status
 * lists. The shared response and status fields hand the outcome back to the task. On the main
 * thread each task then draws its rows through CustomAdapter, shows a maintenance notice for a
 * non-200 code, or shows an input-error notice when fetching or parsing threw. Either notice's OK
 * pops Home.listFragment and returns to a new SeatAvailability.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeatAvailabilityResults extends Fragment {

    /**
     * Set by every successful request, and every successful class rewrites the header with it.
     */
    String trainName;
    String trainNumber;
    String travelDate;
    String toStation;
    String fromStation;
    String quotaSA;
    String classSA;
    JSONObject json;
    /**
     * The lists come in date and status pairs per class: no suffix for 1A, 1 for 2A, 2 for 3A and
     * 3 for SL. checkSA appends to both lists of a pair for each entry, so position n in one
     * matches position n in the other.
     */
    List<String> listSeatStatus;
    List<String> listSeatStatus1;
    List<String> listSeatStatus2;
    List<String> listSeatStatus3;
    List<String> listDate;
    List<String> listDate1;
    List<String> listDate2;
    List<String> listDate3;
    TextView tvNumber;
    TextView tvName;
    TextView tvFromStationSAR;
    TextView tvToStationSAR;
    TextView tvDateSAR;
    TextView tvQuotaSAR;
    TextView tvClassSAR;
    TextView tvClassSA2;
    TextView tvClassSA3;
    TextView tvClassSA4;
    TextView tvDetail;
    /**
     * Written by checkSA and copied into the task straight after. It becomes 400 when anything in
     * the request or its parsing throws.
     */
    int response;
    Intent i;
    /**
     * Rows are added straight into these layouts, one layout per class in the same order as the
     * list pairs.
     */
    LinearLayout lvSAR;
    LinearLayout lvSAR1;
    LinearLayout lvSAR2;
    LinearLayout lvSAR3;
    Fragment fragment;

    @Nullable
    @Override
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
        // These are the extras the form put on this same activity's Intent just before swapping
        // fragments.
        i = getActivity().getIntent();
        trainNumber = i.getStringExtra("trainNumber");
        travelDate = i.getStringExtra("travelDate");
        toStation = i.getStringExtra("toStation");
        fromStation = i.getStringExtra("fromStation");
        quotaSA = i.getStringExtra("quotaSA");
        classSA = i.getStringExtra("classSA");
        tvFromStationSAR = (TextView) view.findViewById(R.id.tvFromTo);
        tvClassSAR = (TextView) view.findViewById(R.id.seat_results_class);
        tvClassSA2 = (TextView) view.findViewById(R.id.tvSAClass2A);
        tvClassSA3 = (TextView) view.findViewById(R.id.tvSAClassSL3A);
        tvClassSA4 = (TextView) view.findViewById(R.id.tcSAClassSL);
        tvName = (TextView) view.findViewById(R.id.tvNameSAR);
        lvSAR = (LinearLayout) view.findViewById(R.id.lvSeatAvailability);
        lvSAR1 = (LinearLayout) view.findViewById(R.id.lvSAClass2A);
        lvSAR2 = (LinearLayout) view.findViewById(R.id.lvSAClass3A);
        lvSAR3 = (LinearLayout) view.findViewById(R.id.lvSAClassSL);
        // Each task shows its own progress dialog, so several can be stacked until each task
        // dismisses its own.
        new SendData("1A").execute();
        new SendData("2A").execute();
        new SendData("3A").execute();
        new SendData("SL").execute();
        return view;
    }

    /**
     * Written by the request that is running; each task keeps its own copy of it and of response,
     * since the requests run one after another.
     */
    boolean status = true;

    /**
     * Runs on the main thread after one class request ends, with that request's own code.
     */
    public void setdata(String cls, int code) {
        Log.d("Response", String.valueOf(code));
        // A code other than 200 here means the request and parsing did not throw but the server
        // did not report 200. For example, a response_code of 503 lands in this branch, while a
        // thrown exception leads to showErrorDialog instead.
        if (code != 200) {
            // The notice is built non-cancelable, so it can be closed only through OK, which
            // leaves this screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("NOTICE");
            builder.setIcon(R.drawable.info);
            builder.setMessage("RAILWAY SERVERS ARE CURRENTLY UNDER ROUTINE MAINTENANCE \nDon't Panic!! You would't be able to check PNR status anywhere on internet at this moment, please come back after 40 or 45 minutes and try to check again. If urgent - try Seat SMS service SMS 'SEAT <TRAIN Number> <DOJ(ddmmyy)> <Station from:STD code> <Station to:STD code> <class> <Quota>' to 139. \nFor example SEAT 12561 010115 0542 0571 SL G")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the first OK goes back; by the next one this screen has left.
                            if (!isAdded()) {
                                return;
                            }
                            // Removes the entry the form pushed before navigating, then goes back
                            // to the seat form.
                            Home.listFragment.remove(Home.listFragment.size() - 1);
                            fragment = new SeatAvailability();
                            FragmentManager fragmentManager = getFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                        }
                    })
                    .setCancelable(false);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            // Built from the extras and the latest trainName, so repeated successful classes write
            // the same header.
            tvName.setText(trainName + "(" + trainNumber + ")  " + travelDate);
            tvFromStationSAR.setText(fromStation + " to " + toStation);
            // The class picks which list pair and which layout get the rows. A class outside the
            // four leaves the rows unchanged.
            if (cls.equals("1A")) {
                CustomAdapter customAdapter = new CustomAdapter(getActivity(), listDate, cls);
                // Clearing first stops a second call for the same class from adding duplicate
                // rows. With an empty list the block is simply left empty.
                lvSAR.removeAllViews();
                for (int i = 0; i < listDate.size(); i++) {
                    // getView is called directly with a null parent, so each row is inflated fresh
                    // and addView gives it the layout's default params.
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
        ((Home) getActivity()).showAd();
    }

    /**
     * Returns true for any menu item without acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Used only as a row factory: setdata calls getView for each index and never attaches the
     * adapter to a list view. The dates list sets the row count, and the status comes from the
     * matching status list at the same index, chosen by cls.
     */
    private class CustomAdapter extends ArrayAdapter {
        Context context;
        List<String> dates;
        String cls;

        public CustomAdapter(Context context, List<String> dates, String cls) {
            super(context, R.layout.custom_seat_availability, dates);
            this.context = context;
            this.dates = dates;
            this.cls = cls;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a new row on every call and ignores convertView, which setdata never
            // passes.
            View v = inflater.inflate(R.layout.custom_seat_availability, parent, false);
            TextView tvDateSA = (TextView) v.findViewById(R.id.tvDateSA);
            TextView tvSeatStatusSA = (TextView) v.findViewById(R.id.tvSeatStatusSA);
            tvDateSA.setText(dates.get(position));
            if (cls.equals("1A")) {
                tvSeatStatusSA.setText(listSeatStatus.get(position));
            } else if (cls.equals("2A")) {
                tvSeatStatusSA.setText(listSeatStatus1.get(position));
            } else if (cls.equals("3A")) {
                tvSeatStatusSA.setText(listSeatStatus2.get(position));
            } else if (cls.equals("SL")) {
                tvSeatStatusSA.setText(listSeatStatus3.get(position));
            }
            Log.d("Date", String.valueOf(tvDateSA));
            return v;
        }
    }

    /**
     * Runs on the worker thread. On 200 it takes train_name and walks availability, appending each
     * entry's status and date to the list pair for cls. Any other code leaves the lists alone and
     * keeps status true. Any throw, such as a null result or a missing key, sets response 400 and
     * status false, and entries already appended stay in the lists.
     */
    public void checkSA(String cls) {
        try {
            JSONParser parser = new JSONParser();
            json = parser.getSA(trainNumber, travelDate, toStation, fromStation, quotaSA, cls);
            response = json.getInt("response_code");
            if (response == 200) {
                trainName = json.getString("train_name");
                JSONArray availability = json.getJSONArray("availability");
                for (int i = 0; i < availability.length(); i++) {
                    JSONObject entry = availability.getJSONObject(i);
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
        } catch (Exception e) {
            response = 400;
            status = false;
        }
    }

    /**
     * One task per class: cls picks the list pair, and code and ok hold this task's copy of the
     * shared response and status so that onPostExecute sees its own outcome.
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
            dialog = new ProgressDialog(getActivity());
            // The owner activity is recorded so onPostExecute can check whether it was destroyed
            // before touching the UI.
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
            // Skips all UI work once the activity is gone, including dismissing the dialog. Once
            // an OK has replaced this fragment, only the dialog goes.
            if (!dialog.getOwnerActivity().isDestroyed()) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }
                // ok is false only when checkSA threw, which leads to the input-error notice. When
                // ok is true, a non-200 code still gets the maintenance notice from setdata.
                if (ok) {
                    setdata(cls, code);
                } else {
                    showErrorDialog();
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Shown once per failed class, so several can stack. Unlike the maintenance notice it stays
     * cancelable, and closing it with back leaves the results screen and Home.listFragment as they
     * are.
     */
    public void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("NOTICE");
        builder.setIcon(R.drawable.info);
        builder.setMessage("You have entered invalid data format")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first OK navigates away. Any later OK from another failed class
                        // finds this fragment detached and does nothing, so only one entry is
                        // popped.
                        if (!isAdded()) {
                            return;
                        }
                        // Pops the entry the form pushed just before opening this screen, then
                        // puts a new form in the container.
                        Home.listFragment.remove(Home.listFragment.size() - 1);
                        fragment = new SeatAvailability();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
