/*
 * Collects a train number and journey date for a live status check, then opens
 * LiveTrainStatusResults. The number field suggests entries from a string-array resource, and the
 * status button accepts only text equal to one of them plus a non-empty date. On success it keeps
 * the number between the entry's parentheses, checks the network, and stores the number and the
 * "yyyyMMdd" date as extras on the activity's intent. It then pushes a fresh copy of this form
 * onto Home's history, sets isLast and replaces itself with the results screen. Arguments "train"
 * and "date" can prefill the form.
 */
package com.prilatia.irctc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LiveTrainStatus extends Fragment {
    ArrayAdapter<String> arrayAdapter;
    AutoCompleteTextView etTrainNumberRT;
    TextView etTravelDateRT;
    Button btnStatusRT, btnClearRT;
    Fragment fragment;
    String trainNumber, travelDate;
    /**
     * Holds the last picked date, initially today, so the picker reopens on it.
     */
    Calendar dateAvailability = Calendar.getInstance();
    /**
     * simple_date_format2 gives the "yyyyMMdd" value passed on; simple_date_format gives the
     * "dd-MM-yyyy" text shown in the field.
     */
    SimpleDateFormat simple_date_format2 = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat simple_date_format = new SimpleDateFormat("dd-MM-yyyy");
    boolean status = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_train_status, container, false);

        etTravelDateRT = (TextView) view.findViewById(R.id.etTravelDateRT);
        etTrainNumberRT = (AutoCompleteTextView) view.findViewById(R.id.etTrainNumberRT);
        btnStatusRT = (Button) view.findViewById(R.id.btnStatusRT);
        btnClearRT = (Button) view.findViewById(R.id.btnClearRT);
        // Suggestions appear once two characters are typed.
        etTrainNumberRT.setThreshold(2);

        final String[] trainNumberSuggestions = getResources().getStringArray(R.array.trainNumber);

        arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, trainNumberSuggestions);
        etTrainNumberRT.setAdapter(arrayAdapter);

        btnClearRT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etTravelDateRT.setText("");
                etTrainNumberRT.setText("");
            }
        });

        etTravelDateRT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), date_dialog, dateAvailability
                        .get(Calendar.YEAR), dateAvailability.get(Calendar.MONTH),
                        dateAvailability.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        btnStatusRT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trainNumber = etTrainNumberRT.getText().toString();
                // An empty entry still reaches the match below, where, unless the array holds an
                // empty string, it fails and "Invalid train number" replaces this message.
                if (trainNumber.length() < 1) {
                    etTrainNumberRT.setError("Please enter train number");
                }
                status = false;
                // Only an exact, case-sensitive match counts, so a number typed alone without the
                // rest of the entry is refused.
                for (int i = 0; i < trainNumberSuggestions.length; i++) {
                    if (etTrainNumberRT.getText().toString().equals(trainNumberSuggestions[i])) {
                        status = true;
                        Log.d("Zma for loop","Show sho");
                        break;
                    }
                }
                if (!status) {
                    etTrainNumberRT.setError("Invalid train number");
                } else if (etTravelDateRT.getText().toString().equals(""))
                    etTravelDateRT.setError("Please travel date");
                else {
                    // Keep only the number between the parentheses of the suggestion entry
                    trainNumber = trainNumber.substring(trainNumber.indexOf("(") + 2, trainNumber.indexOf(")") - 1);
                    if (CheckNetwork.isInternetAvailable(getActivity())) {
                        // The results screen reads these extras from this same activity intent.
                        Intent i = getActivity().getIntent();
                        // travelDate is set by the picker, or from the date the arguments fill in.
                        i.putExtra("travelDate", travelDate);
                        i.putExtra("trainNumber", trainNumber);
                        Fragment fragment = new LiveTrainStatusResults();
                        // A new, empty form is saved rather than this one, so going back shows the
                        // form without the typed values.
                        Home.listFragment.add(new LiveTrainStatus());
                        // Tells Home.onBackPressed to pop the saved form instead of passing back
                        // to the system handler.
                        Home.isLast = true;
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(
                                R.id.frame_container, fragment).commit();
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Arguments prefill the fields; their "dd-MM-yyyy" date also gives travelDate.
        Bundle args = getArguments();
        if (args != null) {
            etTrainNumberRT.setText(args.getString("train"));
            etTravelDateRT.setText(args.getString("date"));
            try {
                // Example: "05-01-2015" parses to 5 January 2015 and formats as "20150105"; if
                // parsing fails the stack trace is printed and travelDate keeps its earlier value.
                travelDate = simple_date_format2.format(simple_date_format.parse(args.getString("date")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    DatePickerDialog.OnDateSetListener date_dialog = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateAvailability.set(Calendar.YEAR, year);
            // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; picking 1
            // January 2015 shows "01-01-2015" and sets travelDate to "20150101".
            dateAvailability.set(Calendar.MONTH, monthOfYear);
            dateAvailability.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            etTravelDateRT.setText(simple_date_format.format(dateAvailability.getTime()));
            travelDate = simple_date_format2.format(dateAvailability.getTime());
        }
    };

    /**
     * On OK the form is replaced by a fresh, empty LiveTrainStatus without touching Home's
     * history.
     */
    public void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("NOTICE");
        builder.setIcon(R.drawable.info);
        builder.setMessage("You have entered invalid data format")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        fragment = new LiveTrainStatus();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, marking each one handled.
        return true;
    }

}
