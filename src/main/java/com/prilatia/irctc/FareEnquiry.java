/*
 * Collects a fare enquiry (train, start and destination stations, travel date, quota and age
 * category) and hands it to FareEnquiryResults. The station and train fields autocomplete from
 * string-array resources after two typed characters, and the date comes from a DatePickerDialog.
 * On submit, the click listener pulls the codes out of the parentheses of the chosen suggestions
 * and checks the fields in order. If a network is available, it writes the values as extras on the
 * activity's intent, pushes a new FareEnquiry onto Home.listFragment and replaces the container
 * with the results screen. Fragment arguments, when present, prefill the fields.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FareEnquiry extends Fragment {

    Button btnClearFE, btnGetAvailabilityFE;
    AutoCompleteTextView etTrainNumberFE,etDestinationFE,etStartStationFE;
    TextView etTravelDateFE;
    Spinner spQuotaFE,spAgeFE;

    String quotaFE;

    String ageFE;
    String destination;
    String startStation;
    String trainNumber;
    String travelDate;
    Fragment fragment;
    String checkName;
    int response;


    int totalTrains;

    ArrayAdapter arrayAdapterSpinnerQuota,arrayAdapterSpinnerAge;

    List<String> listCode;
    List<String> listFullName;

    ArrayAdapter stationNameAdapter,trainNumberAdapter;

    /**
     * Holds the last picked date and seeds the picker, so the picker reopens on that date; it
     * starts at the current time.
     */
    Calendar dateAvailability = Calendar.getInstance();
    /**
     * Two-digit day and month, then a four-digit year, joined by hyphens.
     */
    SimpleDateFormat simple_date_format = new SimpleDateFormat("dd-MM-yyyy");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fareenquiry, container, false);

        etTrainNumberFE = (AutoCompleteTextView) view.findViewById(R.id.etTrainNumberFE);
        etTravelDateFE = (TextView) view.findViewById(R.id.etTravelDate);
        spQuotaFE = (Spinner) view.findViewById(R.id.spQuotaFE);
        spAgeFE = (Spinner) view.findViewById(R.id.spAgeFE);

        listCode = new ArrayList<>();
        listFullName = new ArrayList<>();

        // Entry order in R.array.Quota must match the positions getQuotaFE maps to codes; the same
        // holds for R.array.Age and getAgeFE.
        arrayAdapterSpinnerQuota = ArrayAdapter.createFromResource(getActivity(), R.array.Quota, R.layout.spinner_item);
        arrayAdapterSpinnerQuota.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spQuotaFE.setAdapter(arrayAdapterSpinnerQuota);

        arrayAdapterSpinnerAge = ArrayAdapter.createFromResource(getActivity(), R.array.Age, R.layout.spinner_item);
        arrayAdapterSpinnerAge.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spAgeFE.setAdapter(arrayAdapterSpinnerAge);

        etDestinationFE = (AutoCompleteTextView) view.findViewById(R.id.etDestinationFE);
        etStartStationFE = (AutoCompleteTextView) view.findViewById(R.id.etStartStationFE);

        // Suggestions appear once two characters have been typed.
        etStartStationFE.setThreshold(2);
        etDestinationFE.setThreshold(2);

        final String[] stationNameSuggestions = getResources().getStringArray(R.array.stationName);
        stationNameAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,stationNameSuggestions);
        etDestinationFE.setAdapter(stationNameAdapter);
        // One adapter serves both station fields.
        etStartStationFE.setAdapter(stationNameAdapter);

        etTrainNumberFE.setThreshold(2);

        String[] trainNumberSuggestions = getResources().getStringArray(R.array.trainNumber);
        trainNumberAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,trainNumberSuggestions);
        etTrainNumberFE.setAdapter(trainNumberAdapter);

        etTravelDateFE.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calendar's zero-based month goes straight to the picker, which uses the same
                // convention.
                new DatePickerDialog(getActivity(), date_dialog, dateAvailability
                        .get(Calendar.YEAR), dateAvailability.get(Calendar.MONTH),
                        dateAvailability.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        //Setting button
        btnGetAvailabilityFE = (Button) view.findViewById(R.id.btnGetAvailabilityFE);
        btnClearFE = (Button) view.findViewById(R.id.btnClearFE);

        // button click clears all input fields
        btnClearFE.setOnClickListener(new View.OnClickListener() {
            // Only the text fields are cleared; the spinners and dateAvailability keep their
            // values.
            public void onClick(View v) {

                etTrainNumberFE.setText("");
                etTravelDateFE.setText("");
                etStartStationFE.setText("");
                etDestinationFE.setText("");
            }
        });

        //Setting button click event
        btnGetAvailabilityFE.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Spinner positions are turned into the codes sent onward.
                quotaFE = getQuotaFE(spQuotaFE.getSelectedItemPosition());
                ageFE = getAgeFE(spAgeFE.getSelectedItemPosition());

                trainNumber = etTrainNumberFE.getText().toString();
                startStation = etStartStationFE.getText().toString();
                destination = etDestinationFE.getText().toString();
                travelDate = etTravelDateFE.getText().toString();

                try {

                    // Keeps the station code between the parentheses, for example "Name (ABC)"
                    // gives "ABC". If there is no "(" or ")", substring throws, the catch logs it,
                    // and the full typed text is kept, which the checks below reject.
                    startStation = startStation.substring(startStation.indexOf("(") + 1, startStation.indexOf(")"));
                    destination = destination.substring(destination.indexOf("(") + 1, destination.indexOf(")"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The first failing check sets an error or shows a dialog and stops. "X (AB)"
                // yields "AB" and passes; "()" yields "" and fails here; "X" keeps its full text,
                // which fails the next check for lacking "(".
                if (startStation.length() < 1) {
                    Log.d("Zma condition", "1");
                    etStartStationFE.setError("Invalid data");

                } else if (!etStartStationFE.getText().toString().contains("(") || startStation.contains("(")) {
                    showErrorDialog();
                } else if (destination.length() < 1) {
                    etDestinationFE.setError("Invalid data");
                    Log.d("Zma condition", "3");
                } else if (!etDestinationFE.getText().toString().contains("(") || destination.contains("(")) {
                    etDestinationFE.setError("Invalid data");
                } else if (trainNumber.length() < 1 || !trainNumber.contains("(") || trainNumber.indexOf(")", trainNumber.indexOf("(")) < 0) {
                    etTrainNumberFE.setError("Please insert train number");
                } else if (startStation.length() < 1) {
                    etStartStationFE.setError("Please insert start Station");
                } else if (destination.length() < 1) {
                    etDestinationFE.setError("Please insert your destination");
                } else if (travelDate.length() < 1) {
                    // The date is empty if it was never picked or was cleared.
                    etTravelDateFE.setError("Please select date");
                } else {

                    // keep only the train number enclosed in the parentheses of the suggestion
                    trainNumber = trainNumber.substring(trainNumber.indexOf("(") + 1, trainNumber.indexOf(")", trainNumber.indexOf("("))).trim();

                    // Without a network the user stays on this screen and sees a toast.
                    if (CheckNetwork.isInternetAvailable(getActivity())) {

                        // Values go on the activity's own intent rather than on fragment
                        // arguments, so they stay there after this fragment is replaced.
                        Intent i = getActivity().getIntent();
                        i.putExtra("quotaFE", quotaFE);
                        i.putExtra("ageFE", ageFE);
                        i.putExtra("trainNumber", trainNumber);
                        i.putExtra("travelDate", travelDate);
                        i.putExtra("startStation", startStation);
                        i.putExtra("destination", destination);

                        Fragment fragment = new FareEnquiryResults();

                        // A fresh, empty FareEnquiry is stored in Home.listFragment, not this
                        // filled-in instance.
                        Home.listFragment.add(new FareEnquiry());
                        Home.isLast = true;

                        FragmentManager fm = getFragmentManager();
                        fm.beginTransaction().replace(R.id.frame_container, fragment).commit();

                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            // Reached only through the start-station format check. OK replaces this screen with a
            // new, empty FareEnquiry, dropping what was typed.
            public void showErrorDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("NOTICE");
                builder.setIcon(R.drawable.info);
                //Setting message manually and performing action on button click
                builder.setMessage("You have entered invalid data format")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                fragment = new FareEnquiry();
                                FragmentManager fm = getFragmentManager();
                                fm.beginTransaction().replace(R.id.frame_container, fragment).commit();
                            }
                        });

                //Creating dialog box
                AlertDialog alert = builder.create();
                alert.show();
            }


            // Positions 0 to 7 map to fixed codes; any other position falls back to "GN".
            private String getQuotaFE(int pos) {
                String code;
                switch (pos) {
                    case 0:
                        code = "GN";
                        break;
                    case 1:
                        code = "LD";
                        break;
                    case 2:
                        code="DF";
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

            // Positions 0 to 3 map to fixed values; any other position falls back to "5".
            private String getAgeFE(int pos) {
                String code;
                switch (pos) {
                    case 0:
                        code = "5";
                        break;
                    case 1:
                        code = "12";
                        break;
                    case 2:
                        code = "58";
                        break;
                    case 3:
                        code = "60";
                        break;
                    default:
                        code = "5";
                        break;
                }
                return code;
            }
        });
        // Prefilled values bypass the two-character suggestion step, but they go through the same
        // checks on submit.
        Bundle args = getArguments();

        if(args!=null) {
            etTrainNumberFE.setText(args.getString("train"));
            etTravelDateFE.setText(args.getString("date"));
            etStartStationFE.setText(args.getString("from"));
            etDestinationFE.setText(args.getString("to"));
        }
        return view;


    }


    /**
     * Created with the fragment, so the picker in onCreateView can use it; it updates
     * dateAvailability before writing the formatted text.
     */
    DatePickerDialog.OnDateSetListener date_dialog = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            dateAvailability.set(Calendar.YEAR, year);
            dateAvailability.set(Calendar.MONTH, monthOfYear);
            dateAvailability.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            etTravelDateFE.setText(simple_date_format.format(dateAvailability.getTime()));


        }

    };



    /**
     * Returns true for every item without calling super, so this fragment consumes all menu
     * selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

}
