/*
 * Builds the seat-availability search form. The station and train fields suggest entries from
 * string-array resources, a date picker fills the travel date, and two spinners pick quota and
 * class. On the availability click the inputs are read, station codes and the train number are cut
 * out of their parentheses, and the first failing check puts an error on its field. When every
 * check passes and the network is up, the values become extras on the hosting activity's own
 * Intent, a fresh form is pushed onto Home.listFragment, and SeatAvailabilityResults replaces this
 * fragment in frame_container, where it reads the same extras back. Fragment arguments, when
 * present, prefill the four text fields.
 */
package com.prilatia.irctc;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SeatAvailability extends Fragment {

    /**
     * Filled from the widgets on each availability click, then cut down to the codes that are
     * passed on as extras.
     */
    String trainNumber;
    String travelDate;
    String toStation;
    String fromStation;
    String quotaSA;
    String classSA;
    Button btnGetAvailability;
    Button btnClearSA;
    ArrayAdapter trainNumberAdapter;
    AutoCompleteTextView etTrainNumberSA;
    TextView etTravelDateSA;
    AutoCompleteTextView etFromStationSA;
    AutoCompleteTextView etToStationSA;
    Spinner spQuotaSA;
    Spinner spClassSA;
    ArrayAdapter arrayAdapter;
    ArrayAdapter arrayAdapterSpinnerQuota;
    ArrayAdapter arrayAdapterSpinnerClass;
    List<String> listSeatStatus;
    List<String> listDate;
    List<String> listFullName;
    List<String> listCode;
    int totalTrains;
    String checkName;
    String trainName;
    int response;
    /**
     * Starts at the current date and time. The picker opens at its fields and each picked date is
     * written back into it, so reopening the picker shows the last choice.
     */
    Calendar dateAvailability = Calendar.getInstance();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.seat_availability, container, false);
        listCode = new ArrayList<>();
        listFullName = new ArrayList<>();
        btnClearSA = (Button) view.findViewById(R.id.btnClearSA);
        btnGetAvailability = (Button) view.findViewById(R.id.btnGetAvailabilitySA);
        etTrainNumberSA = (AutoCompleteTextView) view.findViewById(R.id.etTrainNumberSA);
        etTravelDateSA = (TextView) view.findViewById(R.id.etTravelDateSA);
        etToStationSA = (AutoCompleteTextView) view.findViewById(R.id.etToStationSA);
        etFromStationSA = (AutoCompleteTextView) view.findViewById(R.id.etFromStationSA);
        // Suggestions appear only after two characters are typed.
        etToStationSA.setThreshold(2);
        etFromStationSA.setThreshold(2);
        // One adapter over the stationName array serves both station fields, so both offer the
        // same list. The picked entry's text is what the click handler later parses for a code in
        // parentheses.
        String[] stationNames = getResources().getStringArray(R.array.stationName);
        arrayAdapter
                = new ArrayAdapter<String>(getActivity(), R.layout.custom_text_view, R.id.item, stationNames);
        etFromStationSA.setAdapter(arrayAdapter);
        etToStationSA.setAdapter(arrayAdapter);
        etTrainNumberSA.setThreshold(2);
        // Train suggestions come from the trainNumber array. The click handler accepts an entry
        // only if it holds a number inside parentheses.
        String[] trainNumbers = getResources().getStringArray(R.array.trainNumber);
        trainNumberAdapter
                = new ArrayAdapter<String>(getActivity(), R.layout.custom_text_view, R.id.item, trainNumbers);
        etTrainNumberSA.setAdapter(trainNumberAdapter);
        spQuotaSA = (Spinner) view.findViewById(R.id.spQuotaSA);
        spClassSA = (Spinner) view.findViewById(R.id.spClassSA);
        etTravelDateSA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months are zero-based, like Calendar.MONTH, so the fields pass
                // through unchanged in both directions. date_dialog receives the result.
                new DatePickerDialog(getActivity(),
                        date_dialog, dateAvailability.get(Calendar.YEAR),
                        dateAvailability.get(Calendar.MONTH),
                        dateAvailability.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        btnClearSA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing sets both spinners back to position 0, which the mappers turn into
                // quota GN and class 1A. dateAvailability keeps the last picked date.
                etTrainNumberSA.setText("");
                etTravelDateSA.setText("");
                etToStationSA.setText("");
                etFromStationSA.setText("");
                spClassSA.setSelection(0);
                spQuotaSA.setSelection(0);
            }
        });
        btnGetAvailability.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the spinner position is read and turned into a code by the switch mappers.
                // For example, quota position 2 sends DF.
                quotaSA = getQuotaSA(spQuotaSA.getSelectedItemPosition());
                classSA = getClassSA(spClassSA.getSelectedItemPosition());
                trainNumber = etTrainNumberSA.getText().toString();
                travelDate = etTravelDateSA.getText().toString();
                toStation = etToStationSA.getText().toString();
                fromStation = etFromStationSA.getText().toString();
                // If a station text lacks "(" or ")", substring throws and the raw text is kept;
                // the checks that follow then reject it, as it lacks "(" or still holds it. When
                // indexOf("(") fails and ")" exists, the +1 yields 0, and the text up to ")" is kept
                // instead.
                try {
                    toStation = toStation.substring(toStation.indexOf("(") + 1, toStation.indexOf(")"));
                    // Both lines share one try block. If the to-station text throws, the
                    // from-station text is also left raw, and its own checks below catch it.
                    fromStation = fromStation.substring(fromStation.indexOf("(") + 1, fromStation.indexOf(")"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                travelDate = etTravelDateSA.getText().toString();
                // Checks run in order and only the first failure gets an error, so fixing one
                // field shows the next problem on the next click. The first two test the raw field
                // text for "(" and the later ones test the extracted codes. For City (ABC) the
                // code ABC passes, while City (ABC keeps its "(" after the failed substring and
                // fails at the code check.
                if (!(etFromStationSA.getText().toString().contains("("))) {
                    etFromStationSA.setError("Incorrect Station Name");
                } else if (!(etToStationSA.getText().toString().contains("("))) {
                    etToStationSA.setError("Incorrect Station Name");
                } else if (!(etToStationSA.getText().toString().contains("("))) {
                    etToStationSA.setError("Incorrect Station Name");
                } else if (trainNumber.length() < 1 || !(trainNumber.contains("(")) || trainNumber.indexOf(")", trainNumber.indexOf("(")) < 0) {
                    etTrainNumberSA.setError("Incorrect Train Number");
                } else if (travelDate.length() < 1) {
                    etTravelDateSA.setError("Incorrect Travel Date");
                } else if (toStation.length() < 1 || toStation.contains("(")) {
                    etToStationSA.setError("Incorrect Station Name");
                } else if (fromStation.length() < 1 || fromStation.contains("(")) {
                    etFromStationSA.setError("Incorrect Station Name");
                } else if (travelDate.length() < 1) {
                    etTravelDateSA.setError("Please select date");
                } else {
                    // Keeps what lies between "(" and the next ")", trimmed, so "Name ( 12561 )"
                    // and "Name (12561)" both yield "12561".
                    trainNumber = trainNumber.substring(trainNumber.indexOf("(") + 1, trainNumber.indexOf(")", trainNumber.indexOf("("))).trim();
                    // Without a connection the form stays as it is and only a toast appears.
                    if (CheckNetwork.isInternetAvailable(getActivity())) {
                        // The extras go on the activity's own Intent, not on the new fragment.
                        // SeatAvailabilityResults reads them from getActivity().getIntent(), so
                        // both fragments must share that activity, and each search overwrites the
                        // previous values.
                        Intent i = getActivity().getIntent();
                        i.putExtra("quotaSA", quotaSA);
                        i.putExtra("classSA", classSA);
                        i.putExtra("trainNumber", trainNumber);
                        i.putExtra("travelDate", travelDate);
                        i.putExtra("fromStation", fromStation);
                        i.putExtra("toStation", toStation);
                        Fragment fragment = new SeatAvailabilityResults();
                        // The pushed form is the entry that the results screen's OK handlers pop
                        // when they return here.
                        Home.listFragment.add(new SeatAvailability());
                        Home.isLast = true;
                        FragmentManager fragmentManager = getFragmentManager();
                        // replace drops this form from the container, and no addToBackStack call
                        // is made on this transaction.
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        etFromStationSA.setThreshold(2);
        etToStationSA.setThreshold(2);
        // The spinners list R.array.Quota and R.array.Class. Their positions must line up with the
        // switch cases in getQuotaSA and getClassSA, since only the position is turned into a
        // code.
        arrayAdapterSpinnerQuota = ArrayAdapter.createFromResource(getActivity(), R.array.Quota, R.layout.spinner_item);
        arrayAdapterSpinnerQuota.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spQuotaSA.setAdapter(arrayAdapterSpinnerQuota);
        arrayAdapterSpinnerClass = ArrayAdapter.createFromResource(getActivity(), R.array.Class, R.layout.spinner_item);
        arrayAdapterSpinnerClass.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spClassSA.setAdapter(arrayAdapterSpinnerClass);
        // A missing key gives null, which a TextView shows as empty. The prefilled date only sets
        // the text: dateAvailability keeps its own value, so the picker still opens at that date.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            etTrainNumberSA.setText(bundle.getString("train"));
            etTravelDateSA.setText(bundle.getString("date"));
            etFromStationSA.setText(bundle.getString("from"));
            etToStationSA.setText(bundle.getString("to"));
        }

        return view;
    }

    /**
     * Maps the quota spinner position to its two-letter code. Any position outside 0 to 7,
     * including -1 when nothing is selected, falls back to GN, the same code as position 0.
     */
    private String getQuotaSA(int item) {
        String quotaCodeSA;
        switch (item) {
            case 0:
                quotaCodeSA = "GN";
                break;
            case 1:
                quotaCodeSA = "LD";
                break;
            case 2:
                quotaCodeSA = "DF";
                break;
            case 3:
                quotaCodeSA = "FT";
                break;
            case 4:
                quotaCodeSA = "DP";
                break;
            case 5:
                quotaCodeSA = "HP";
                break;
            case 6:
                quotaCodeSA = "PH";
                break;
            case 7:
                quotaCodeSA = "LB";
                break;
            default:
                quotaCodeSA = "GN";
        }
        return quotaCodeSA;
    }

    /**
     * Maps the class spinner position to a class code. Positions outside 0 to 7 give FC, which
     * matches position 5 rather than position 0.
     */
    private String getClassSA(int item) {
        String classCodeSA;
        switch (item) {
            case 0:
                classCodeSA = "1A";
                break;
            case 1:
                classCodeSA = "2A";
                break;
            case 2:
                classCodeSA = "3A";
                break;
            case 3:
                classCodeSA = "3E";
                break;
            case 4:
                classCodeSA = "CC";
                break;
            case 5:
                classCodeSA = "FC";
                break;
            case 6:
                classCodeSA = "SL";
                break;
            case 7:
                classCodeSA = "2S";
                break;
            default:
                classCodeSA = "FC";
        }

        return classCodeSA;
    }

    /**
     * Declared before simple_date_format but called only after the user picks a date. By then
     * every field initializer has run, so the formatter is set.
     */
    DatePickerDialog.OnDateSetListener date_dialog = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            dateAvailability.set(Calendar.YEAR, year);
            dateAvailability.set(Calendar.MONTH, month);
            dateAvailability.set(Calendar.DATE, dayOfMonth);
            etTravelDateSA.setText(simple_date_format.format(dateAvailability.getTime()));
        }
    };
    /**
     * dd-MM-yyyy pads day and month to two digits, so the fifth day of the third month starts with
     * 05-03. This exact text is what gets sent as travelDate.
     */
    SimpleDateFormat simple_date_format = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Returns true for any menu item without acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
}
