/*
 * Collects a fare query (train, start and destination stations, travel date, quota and age band)
 * on a form with autocomplete suggestions and a date picker. It checks that the train and station
 * entries carry a code in parentheses and hands the extracted values to FareEnquiryResults. The
 * values travel as extras on the hosting activity's own Intent, which FareEnquiryResults reads
 * back when it builds its view, so they must be written before that fragment is swapped in. Before
 * the swap, a new form is pushed onto Home.listFragment and Home.isLast is set, so Home's back
 * handling can return to a form. Arguments with the keys train, date, from and to, when present,
 * prefill the form.
 */
package com.app.railpnr;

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

import com.prilatia.irctc.CheckNetwork;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FareEnquiry extends Fragment {
    AutoCompleteTextView etTrainNumberFE, etStartStationFE, etDestinationFE;
    TextView etTravelDateFE;
    ArrayAdapter arrayAdapterSpinnerQuota;
    ArrayAdapter arrayAdapterSpinnerAge;
    Spinner spQuotaFE, spAgeFE;
    String quotaFE, ageFE, trainNumber, startStation, destination, travelDate, checkName;
    Button btnGetAvailabilityFE, btnClearFE;
    List<String> listCode, listFullName;
    Fragment fragment;
    ArrayAdapter stationNameAdapter, trainNumberAdapter;
    int response,totalTrains;
    /**
     * Starts at the current date, so the first picker opens on today. After each choice it holds
     * the picked date, so later pickers reopen there. Date text that comes from the arguments does
     * not change it.
     */
    Calendar dateAvailability = Calendar.getInstance();
    /**
     * Gives a two-digit day and month and a four-digit year, joined by hyphens. This string is
     * what is sent on as travelDate when the date came from the picker.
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
        listCode = new ArrayList<String>();
        listFullName = new ArrayList<String>();

        // The spinner positions index the entries of R.array.Quota as loaded here, and getQuotaFE
        // turns a position into the code that is sent. The array order and the switch cases must
        // therefore stay aligned.
        arrayAdapterSpinnerQuota = ArrayAdapter.createFromResource(getActivity(), R.array.Quota, R.layout.spinner_item);
        arrayAdapterSpinnerQuota.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spQuotaFE.setAdapter(arrayAdapterSpinnerQuota);

        // Same arrangement as the quota spinner: positions in R.array.Age are mapped to the values
        // that getAgeFE returns.
        arrayAdapterSpinnerAge = ArrayAdapter.createFromResource(getActivity(), R.array.Age, R.layout.spinner_item);
        arrayAdapterSpinnerAge.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spAgeFE.setAdapter(arrayAdapterSpinnerAge);

        etDestinationFE = (AutoCompleteTextView) view.findViewById(R.id.etDestinationFE);
        etStartStationFE = (AutoCompleteTextView) view.findViewById(R.id.etStartStationFE);
        // Suggestions appear after two typed characters. Both station fields share one adapter.
        // Picking a suggestion puts its full text in the field, and the click handler parses the
        // part in parentheses from that text.
        etStartStationFE.setThreshold(2);
        etDestinationFE.setThreshold(2);

        String stationNameSuggestions[] = getResources().getStringArray(R.array.stationName);
        stationNameAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, stationNameSuggestions);
        etDestinationFE.setAdapter(stationNameAdapter);
        etStartStationFE.setAdapter(stationNameAdapter);

        etTrainNumberFE.setThreshold(2);

        // The train field needs a "(" followed by a ")" in its text, which the click handler
        // checks before extracting the number.
        String trainNumberSuggestions[] = getResources().getStringArray(R.array.trainNumber);
        trainNumberAdapter=new ArrayAdapter(getActivity(),R.layout.spinner_item,trainNumberSuggestions);
        etTrainNumberFE.setAdapter(trainNumberAdapter);

        etTravelDateFE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Year, month and day come from dateAvailability, so the picker reopens on the
                // last chosen date. The result goes to date_dialog, which writes it back.
                DatePickerDialog dp = new DatePickerDialog(getActivity(), date_dialog, dateAvailability.get(Calendar.YEAR), dateAvailability.get(Calendar.MONTH), dateAvailability.get(Calendar.DAY_OF_MONTH));
                dp.show();
            }
        });

        btnGetAvailabilityFE = (Button) view.findViewById(R.id.btnGetAvailabilityFE);
        btnClearFE = (Button) view.findViewById(R.id.btnClearFE);

        btnClearFE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the four text fields are cleared. The spinners keep their positions and
                // dateAvailability keeps the last picked date.
                etTrainNumberFE.setText("");
                etTravelDateFE.setText("");
                etStartStationFE.setText("");
                etDestinationFE.setText("");
            }
        });
        btnGetAvailabilityFE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A spinner with nothing selected reports -1, which both mappers turn into their
                // default value.
                quotaFE = getQuotaFE(spQuotaFE.getSelectedItemPosition());
                ageFE = getAgeFE(spAgeFE.getSelectedItemPosition());
                trainNumber = etTrainNumberFE.getText().toString();
                startStation = etStartStationFE.getText().toString();
                destination = etDestinationFE.getText().toString();
                travelDate = etTravelDateFE.getText().toString();
                try{
                    // Station suggestions carry their code in parentheses, so this keeps only the
                    // part between "(" and ")". With no "(" the start index is 0 and the end is
                    // -1, which throws, so the full typed text is kept and the checks below catch
                    // it, also by the "(" left in it.
                    startStation=startStation.substring(startStation.indexOf("(")+1,startStation.indexOf(")"));
                    destination=destination.substring(destination.indexOf("(")+1,destination.indexOf(")"));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // The checks run in order and stop at the first failure, so one click shows one
                // error. A start station typed without "(" passes the length test with its full
                // text and then reaches showErrorDialog. A destination in the same state only gets
                // a field error.
                if (startStation.length() < 1) {
                    Log.d("Zma condition", "1");
                    etStartStationFE.setError("Invalid data");
                } else if (!etStartStationFE.getText().toString().contains("(") || startStation.contains("(")) showErrorDialog();
                else if (destination.length() < 1) {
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
                    etTravelDateFE.setError("Please select date");
                } else {
                    // keep only the number written inside the parentheses of the suggestion
                    trainNumber=trainNumber.substring(trainNumber.indexOf("(")+1,trainNumber.indexOf(")",trainNumber.indexOf("("))).trim();
                    if (CheckNetwork.isInternetAvailable(getActivity())) //returns true if internet available
                    {

                    // The extras go on the activity's own Intent because FareEnquiryResults reads
                    // them from getActivity().getIntent(). They stay there until the next query
                    // overwrites them.
                    Intent i=getActivity().getIntent();
                        i.putExtra("quotaFE",quotaFE);
                        i.putExtra("ageFE",ageFE);
                        i.putExtra("trainNumber",trainNumber);
                        i.putExtra("travelDate",travelDate);
                        i.putExtra("startStation",startStation);
                        i.putExtra("destination",destination);

                    // This local variable shadows the fragment field, which only showErrorDialog
                    // uses.
                    Fragment fragment=new FareEnquiryResults();
                    // A new FareEnquiry is pushed onto Home's history, and isLast makes
                    // Home.onBackPressed pop it. It has no arguments, so the form it shows is not
                    // refilled from a bundle.
                    Home.listFragment.add(new FareEnquiry());
                    Home.isLast=true;
                    FragmentManager frgManager = getFragmentManager();
                    frgManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                } else {
                    // With no connection, nothing is pushed or replaced and the form keeps what
                    // was typed.
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();

                }
                }
            }

            // Declared inside the click listener and reached only from the start-station check. OK
            // replaces this screen with a new FareEnquiry, which drops what was typed, and leaves
            // Home.listFragment unchanged. Closing the dialog with the back key leaves the form as
            // it is.
            public void showErrorDialog() {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("NOTICE");
                builder.setIcon(R.drawable.info);
                builder.setMessage("You have entered invalid data format")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                fragment = new FareEnquiry();
                                FragmentManager frgManager = getFragmentManager();
                                frgManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }

            // Position 3 gives "FT". Any position outside 0 to 7, including -1, falls to the
            // default and gives "GN", the same as position 0.
            private String getQuotaFE(int position) {
                String quotaFE=null ;
                switch (position) {
                    case 0:
                        quotaFE = "GN";
                        break;
                    case 1:
                        quotaFE = "LD";
                        break;
                    case 2:
                        quotaFE = "DF";
                        break;
                    case 3:
                        quotaFE = "FT";
                        break;
                    case 4:
                        quotaFE = "DP";
                        break;
                    case 5:
                        quotaFE = "HP";
                        break;
                    case 6:
                        quotaFE = "PH";
                        break;
                    case 7:
                        quotaFE = "LB";
                        break;
                    default:
                        quotaFE = "GN";
                }
                return quotaFE;
            }

            // Position 2 gives "58". Any position outside 0 to 3 gives "5", the same as position
            // 0.
            private String getAgeFE(int position) {
                String ageFE=null ;
                switch (position) {
                    case 0:
                        ageFE = "5";
                        break;
                    case 1:
                        ageFE = "12";
                        break;
                    case 2:
                        ageFE = "58";
                        break;
                    case 3:
                        ageFE = "60";
                        break;
                   default:
                        ageFE = "5";
                }
                return ageFE;
            }
        });

        // The fields are filled after their listeners are set. The date arrives as plain text and
        // does not move dateAvailability. A missing key yields null, which setText shows as empty
        // text.
        Bundle args = getArguments();
        if (args != null) {
            etTrainNumberFE.setText(args.getString("train"));
            etTravelDateFE.setText(args.getString("date"));
            etStartStationFE.setText(args.getString("from"));
            etDestinationFE.setText(args.getString("to"));
        }
        return view;
    }

    /**
     * One listener serves every picker this fragment opens. monthOfYear counts from 0 in both
     * DatePicker and Calendar, so it is stored unchanged, and 0 prints as "01".
     */
    DatePickerDialog.OnDateSetListener date_dialog = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateAvailability.set(Calendar.YEAR, year);
            dateAvailability.set(Calendar.MONTH, monthOfYear);
            dateAvailability.set(Calendar.DATE, dayOfMonth);
            etTravelDateFE.setText(simple_date_format.format(dateAvailability.getTime()));


        }
    };

    /**
     * Reports every menu item as handled without acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
}
