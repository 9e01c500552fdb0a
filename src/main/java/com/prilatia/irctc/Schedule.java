/*
 * Lets the user choose a train from a fixed suggestion list and opens its schedule. The button
 * accepts only text that equals one entry of R.array.trainNumber exactly, cuts the number out of
 * that entry, puts it on the activity's intent as "trainNumber", pushes a new Schedule onto
 * Home.listFragment and puts TrainScheduleResult into frame_container, but only when CheckNetwork
 * reports a connection. An optional "train" argument pre-fills the field.
 */
package com.prilatia.irctc;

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

public class Schedule extends Fragment {

    Button btnGetPNRStatusS, btnClearS;
    String trainNumber;
    AutoCompleteTextView etTrainNumberS;
    boolean status = false;
    ArrayAdapter<String> arrayAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.schedule, container, false);

        etTrainNumberS = (AutoCompleteTextView) view.findViewById(R.id.etTrainNumberS);
        // Suggestions appear once two characters are typed.
        etTrainNumberS.setThreshold(2);
        final String[] trainNumberSuggestions = getResources().getStringArray(R.array.trainNumber);
        arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, trainNumberSuggestions);
        etTrainNumberS.setAdapter(arrayAdapter);

        btnGetPNRStatusS = (Button) view.findViewById(R.id.btnGetPNRStatusS);
        btnClearS = (Button) view.findViewById(R.id.btnClearS);

        btnGetPNRStatusS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // status is reset on each click so an earlier match does not carry over.
                status = false;
                trainNumber = etTrainNumberS.getText().toString();

                // This check does not stop the click, so the match check below can replace this
                // error message.
                if (trainNumber.length() < 1) {
                    etTrainNumberS.setError("Please enter train number");
                }

                for (int i = 0; i < trainNumberSuggestions.length; i++) {
                    if (etTrainNumberS.getText().toString().equals(trainNumberSuggestions[i])) {
                        status = true;
                        break;
                    }
                }

                if (!status)
                    etTrainNumberS.setError("Invalid train number");
                else {
                    // Keeps the text from two characters after "(" to one before ")"; an entry
                    // shaped like "Name ( 12345 )" yields "12345".
                    trainNumber = trainNumber.substring(trainNumber.indexOf("(") + 2, trainNumber.indexOf(")") - 1);
                    if (CheckNetwork.isInternetAvailable(getActivity())) {
                        // The extra is put on the activity's intent, which outlives this fragment,
                        // so TrainScheduleResult can read the number from there.
                        Intent i = getActivity().getIntent();
                        i.putExtra("trainNumber", trainNumber);

                        Fragment fragment = new TrainScheduleResult();
                        // A fresh Schedule is pushed rather than this instance, so going back
                        // shows an empty form.
                        Home.listFragment.add(new Schedule());
                        Home.isLast = true;
                        FragmentManager fm = getFragmentManager();
                        fm.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        btnClearS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etTrainNumberS.setText("");

            }
        });

        // Arguments are applied after the listeners are set, so a passed "train" value only fills
        // the field and is not submitted until the button is pressed.
        Bundle args = getArguments();
        if (args != null) {
            etTrainNumberS.setText(args.getString("train"));
        }

        return view;
    }

    /**
     * Returns true for every item, which marks each menu click as handled without doing anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
}
