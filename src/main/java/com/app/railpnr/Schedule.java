/*
 * Lets the user pick a train from a list of suggestions and opens TrainScheduleResult for its
 * number. Suggestions come from the trainNumber string array and appear after two typed
 * characters. On submit, the text must exactly equal one suggestion, the number is cut from
 * between its parentheses, and it travels as the "trainNumber" extra on the host activity's
 * intent. A fresh Schedule is pushed onto Home.listFragment before the replace. A "train"
 * argument, when given, pre-fills the field.
 */
package com.app.railpnr;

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
import android.widget.Toast;

import com.prilatia.irctc.CheckNetwork;

public class Schedule extends Fragment {

    AutoCompleteTextView etTrainNumberS;
    Button btnGetPNRStatusS, btnClearS;
    String trainNumber;

    ArrayAdapter<String> arrayAdapter;
    /**
     * Reset on every click and set only when the typed text matches a suggestion.
     */
    boolean status = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule, container, false);
        etTrainNumberS = (AutoCompleteTextView) view.findViewById(R.id.etTrainNumberS);
        etTrainNumberS.setThreshold(2);
        final String[] trainNumberSuggestions = getResources().getStringArray(R.array.trainNumber);
        arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, trainNumberSuggestions);
        etTrainNumberS.setAdapter(arrayAdapter);
        btnGetPNRStatusS = (Button) view.findViewById(R.id.btnGetPNRStatusS);
        btnClearS = (Button) view.findViewById(R.id.btnClearS);
        btnGetPNRStatusS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = false;
                trainNumber = etTrainNumberS.getText().toString();
                if (trainNumber.length() < 1) {
                    etTrainNumberS.setError("Please enter train number");
                }
                // The typed text must match a whole suggestion, case included; partial text such
                // as a bare number fails.
                for (int i = 0; i < trainNumberSuggestions.length; i++) {
                    if (etTrainNumberS.getText().toString().equals(trainNumberSuggestions[i])) {
                        status = true;
                        break;
                    }
                }
                if (!status)
                    etTrainNumberS.setError("Invalid train number");
                else {
                    // Drops '(' and the character after it, and also ')' and the character before
                    // it, so 'Name ( 12345 )' yields '12345'.
                    trainNumber = trainNumber.substring(trainNumber.indexOf('(') + 2, trainNumber.indexOf(')') - 1);
                    if (CheckNetwork.isInternetAvailable(getActivity())) {
                        Intent i = getActivity().getIntent();
                        i.putExtra("trainNumber", trainNumber);
                        Fragment fragment = new TrainScheduleResult();
                        Home.listFragment.add(new Schedule());
                        Home.isLast = true;
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    } else
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnClearS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etTrainNumberS.setText("");
            }
        });
        // When the arguments carry a "train" string, it pre-fills the field; it is checked against
        // the suggestions only when the button is pressed.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String train = bundle.getString("train");
            etTrainNumberS.setText(train);
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every menu item as handled.
        return true;
    }
}
