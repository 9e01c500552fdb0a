/*
 * Collects a seat-availability search (quota, class, train, travel date and two stations), checks
 * it and hands it to the results screen. onCreateView inflates the form, binds autocomplete
 * suggestions from string-array resources, prefills fields from fragment arguments, and wires a
 * date picker that writes both dateAvailability and the date field. The Get Availability handler
 * reads every field, cuts the bracketed codes out of the station and train entries, and stops at
 * the first failing check with an error on that field. When all checks pass and a connection is
 * reported, it stores the values as extras on the host activity's intent, pushes a fresh form onto
 * Home.listFragment and replaces frame_container with SeatAvailabilityResults, which reads those
 * extras back.
 */
package com.app.railpnr;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prilatia.irctc.CheckNetwork;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SeatAvailability extends Fragment{
    ArrayAdapter arrayAdapter, trainNumberAdapter,arrayAdapterSpinnerQuota,arrayAdapterSpinnerClass;
    Button btnClearSA, btnGetAvailability;
    AutoCompleteTextView etFromStationSA, etToStationSA, etTrainNumberSA;
    TextView etTravelDateSA;
    Spinner spQuotaSA, spClassSA;
    String quotaSA, classSA, trainNumber, travelDate, toStation, fromStation, checkName, trainName;
    int response, totalTrains;
    List<String> listCode, listFullName, listSeatStatus, listDate;
    /**
     * Starts at the current date and keeps the last picked one, so the picker reopens on the date
     * chosen before rather than on today.
     */
    Calendar dateAvailability = Calendar.getInstance();
    /**
     * Day-month-year with zero padding, so 1 January 2015 is shown and sent as "01-01-2015"; the
     * results screen receives this exact text.
     */
    SimpleDateFormat simple_date_format = new SimpleDateFormat("dd-MM-yyyy");
    DatePickerDialog.OnDateSetListener date_dialog = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateAvailability.set(Calendar.YEAR, year);
            // DatePicker reports months from zero, the same base Calendar.MONTH uses, so the value
            // is stored without adjustment.
            dateAvailability.set(Calendar.MONTH, monthOfYear);
            dateAvailability.set(Calendar.DATE, dayOfMonth);
            etTravelDateSA.setText(simple_date_format.format(dateAvailability.getTime()));
        }
    };
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.seat_availability, container, false);
        listCode = new ArrayList<>();
        listFullName = new ArrayList<>();
        btnClearSA = ((Button) view.findViewById(R.id.btnClearSA));
        btnGetAvailability = ((Button) view.findViewById(R.id.btnGetAvailabilitySA));
        etTrainNumberSA = ((AutoCompleteTextView) view.findViewById(R.id.etTrainNumberSA));
        etTravelDateSA = ((TextView) view.findViewById(R.id.etTravelDateSA));
        etToStationSA = ((AutoCompleteTextView) view.findViewById(R.id.etToStationSA));
        etFromStationSA = ((AutoCompleteTextView) view.findViewById(R.id.etFromStationSA));
        // Suggestions drop down only after two characters are typed.
        etToStationSA.setThreshold(2);
        etFromStationSA.setThreshold(2);
        String[] stationNameSuggestions = getResources().getStringArray(R.array.stationName);
        // One adapter over the stationName array serves both station fields, so both offer the
        // same list of entries.
        arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_text_view, R.id.item, stationNameSuggestions);
        etFromStationSA.setAdapter(arrayAdapter);
        etToStationSA.setAdapter(arrayAdapter);
        etTrainNumberSA.setThreshold(2);
        final String[] trainNumberSuggestions = getResources().getStringArray(R.array.trainNumber);
        trainNumberAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_text_view, R.id.item, trainNumberSuggestions);
        etTrainNumberSA.setAdapter(trainNumberAdapter);
        spQuotaSA = ((Spinner) view.findViewById(R.id.spQuotaSA));
        spClassSA = ((Spinner) view.findViewById(R.id.spClassSA));
        etTravelDateSA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the fields of dateAvailability, so the first opening shows today and
                // later ones show the last picked date.
                new DatePickerDialog(getActivity(), date_dialog, dateAvailability.get(Calendar.YEAR), dateAvailability.get(Calendar.MONTH), dateAvailability.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        btnClearSA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etTrainNumberSA.setText("");
                etTravelDateSA.setText("");
                etToStationSA.setText("");
                etFromStationSA.setText("");
                // Position 0 maps to "1A" in getClassSA and to "GN" in getQuotaSA, so clearing
                // resets the request to those codes.
                spClassSA.setSelection(0);
                spQuotaSA.setSelection(0);
            }
        });
        btnGetAvailability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spinner positions are turned into request codes by the switches below, so those
                // cases must follow the order of the entries in the Quota and Class array
                // resources.
                quotaSA = getQuotaSA(spQuotaSA.getSelectedItemPosition());
                classSA = getClassSA(spClassSA.getSelectedItemPosition());
                trainNumber = etTrainNumberSA.getText().toString();
                travelDate = etTravelDateSA.getText().toString();
                toStation = etToStationSA.getText().toString();
                fromStation = etFromStationSA.getText().toString();
                try {
                    // Station entries are expected in the form "Name(CODE)"; only the text between
                    // the first "(" and the first ")" is sent, e.g. "Agra Cantt(AGC)" gives "AGC".
                    // Without brackets indexOf returns -1 and substring throws, which is caught so
                    // the checks below can flag the field, as its kept text lacks "(" or holds it.
                    toStation = toStation.substring(toStation.indexOf("(") + 1, toStation.indexOf(")"));
                    fromStation = fromStation.substring(fromStation.indexOf("(") + 1, fromStation.indexOf(")"));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                travelDate = etTravelDateSA.getText().toString();
                // Tests the raw field text, not the cut-out code, so an entry such as "Agra Cantt"
                // with no bracket is flagged here. Only the first failing check in this chain
                // shows an error.
                if (!etFromStationSA.getText().toString().contains("(")) {
                    etFromStationSA.setError("Incorrect Station Name");
                }
                else if (!etToStationSA.getText().toString().contains("(")) {
                    etToStationSA.setError("Incorrect Station Name");
                }
                else if (!etToStationSA.getText().toString().contains("(")) {
                    etToStationSA.setError("Incorrect Station Name");
                }
                else if (trainNumber.length() < 1 || !trainNumber.contains("(") || trainNumber.indexOf(")", trainNumber.indexOf("(")) < 0) {
                    etTrainNumberSA.setError("Incorrect Train Number");
                }
                else if (travelDate.length() < 1) {
                    etTravelDateSA.setError("Incorrect Travel Date");
                }
                else if (toStation.length() < 1 || toStation.contains("(")) {
                    etToStationSA.setError("Incorrect Station Name");
                }
                else if (fromStation.length() < 1 || fromStation.contains("(")) {
                    etFromStationSA.setError("Incorrect Station Name");
                }
                else if (travelDate.length() < 1) {
                    etTravelDateSA.setError("Please select date");
                }
                else {
                    // Keeps what lies between "(" and the next ")", trimmed, so "( 12561 )" and
                    // "(12561)" both yield "12561".
                    trainNumber = trainNumber.substring(trainNumber.indexOf("(") + 1, trainNumber.indexOf(")", trainNumber.indexOf("("))).trim();
                    // Navigation happens only when CheckNetwork reports a connection; otherwise
                    // the form stays as filled and a toast is shown.
                    if (CheckNetwork.isInternetAvailable(getActivity())) {
                        // The extras go on the activity's own intent rather than on fragment
                        // arguments, so they stay there between screens and each new search
                        // overwrites them by key.
                        Intent i = getActivity().getIntent();
                        i.putExtra("quotaSA", quotaSA);
                        i.putExtra("classSA", classSA);
                        i.putExtra("trainNumber", trainNumber);
                        i.putExtra("travelDate", travelDate);
                        i.putExtra("fromStation", fromStation);
                        i.putExtra("toStation", toStation);
                        Fragment fragment = new SeatAvailabilityResults();
                        // The results screen removes the last entry of this list when an OK is
                        // pressed on one of its dialogs, so the entry must be added before that
                        // screen is shown.
                        Home.listFragment.add(new SeatAvailability());
                        Home.isLast = true;
                        FragmentManager fragmentManager = getFragmentManager();
                        // Replaces the form in frame_container without adding the transaction to
                        // the back stack.
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        etFromStationSA.setThreshold(2);
        etToStationSA.setThreshold(2);
        // Spinner items are built from the Quota and Class array resources, and getQuotaSA and
        // getClassSA turn each item's position into a code.
        arrayAdapterSpinnerQuota = ArrayAdapter.createFromResource(getActivity(), R.array.Quota, R.layout.spinner_item);
        arrayAdapterSpinnerQuota.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spQuotaSA.setAdapter(arrayAdapterSpinnerQuota);
        arrayAdapterSpinnerClass = ArrayAdapter.createFromResource(getActivity(), R.array.Class, R.layout.spinner_item);
        arrayAdapterSpinnerClass.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spClassSA.setAdapter(arrayAdapterSpinnerClass);
        // Prefilled entries must already carry the "Name(CODE)" and "(number)" forms, or the same
        // checks reject them when the button is pressed.
        Bundle args =getArguments();
        if(args!=null){
            etTrainNumberSA.setText(args.getString("train"));
            etTravelDateSA.setText(args.getString("date"));
            etFromStationSA.setText(args.getString("from"));
            etToStationSA.setText(args.getString("to"));
        }
        return view;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every menu item without acting on it.
        return true;

    }
    /**
     * Maps spinner positions 0 to 7 to quota codes. Any other position, such as -1 when nothing is
     * selected, falls back to "GN", the same code as position 0.
     */
    private String getQuotaSA(int pos) {
        String code;
        switch (pos) {
            case 0:
                code = "GN";
                break;
            case 1:
                code = "LD";
                break;
            case 2:
                code = "DF";
                break;
            case 3:
                code = "FT";
                break;
            case 4:
                code = "DP";
                break;
            case 5:
                code = "HP";
                break;
            case 6:
                code = "PH";
                break;
            case 7:
                code = "LB";
                break;
            default:
                code = "GN";
                break;
        }
        return code;
    }

    /**
     * Maps positions 0 to 7 to class codes; for example, position 6 gives "SL". The fallback "FC"
     * is the code for position 5, not the code for position 0.
     */
    private String getClassSA(int pos) {
        String code;
        switch (pos) {
            case 0:
                code = "1A";
                break;
            case 1:
                code = "2A";
                break;
            case 2:
                code = "3A";
                break;
            case 3:
                code = "3E";
                break;
            case 4:
                code = "CC";
                break;
            case 5:
                code = "FC";
                break;
            case 6:
                code = "SL";
                break;
            case 7:
                code = "2S";
                break;
            default:
                code = "FC";
                break;
        }
        return code;
    }
}
