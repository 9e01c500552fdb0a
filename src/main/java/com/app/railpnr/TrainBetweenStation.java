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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

//Train Between Station Fragment
public class TrainBetweenStation extends Fragment {

    AutoCompleteTextView etSrcStationNameSN,etDestStationNameSN;
    ArrayAdapter arrayAdapter;
    ArrayAdapter arrayAdapterCode;
    Button btnSearchSN,btnClearSN;
    int response,totalTrains;
    String checkName;
    String srcStationNameSN;
    String destStationNameSN;
    List<String> listCode;
    List<String> listFullName;
    //Advertisement
    AdView mAdView;
    AdRequest adRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.train_between_stations, container, false);

        //list uses to store station code and fullname
        listCode = new ArrayList<>();
        listFullName = new ArrayList<>();

        etSrcStationNameSN = (AutoCompleteTextView) view.findViewById(R.id.etSrcStationNameSN);
        etDestStationNameSN = (AutoCompleteTextView) view.findViewById(R.id.etDestStationNameSN);

        String[] stationNameSuggestions = getResources().getStringArray(R.array.stationName);
        arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, stationNameSuggestions);

        // The returned array is not kept; station codes are only taken from the text inside the
        // parentheses of the chosen name.
        getResources().getStringArray(R.array.stationCode);


        etSrcStationNameSN.setAdapter(arrayAdapter);
        etDestStationNameSN.setAdapter(arrayAdapter);
        // Suggestions appear only after two characters have been typed.
        etSrcStationNameSN.setThreshold(2);
        etDestStationNameSN.setThreshold(2);
        btnSearchSN = (Button) view.findViewById(R.id.btnSearchSN);
        btnClearSN = (Button) view.findViewById(R.id.btnClearSN);


        //Clear Button Functionality Code is here
        //On clicking clear button two editText are clear for new validate values
        btnClearSN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the text; an error set earlier stays on the field until the next
                // search or edit.
                etSrcStationNameSN.setText("");
                etDestStationNameSN.setText("");
            }
        });


        //Search Button Functionality Code is here
        btnSearchSN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both values start as the raw field text and are overwritten below by the part
                // between the first "(" and the first ")", so a suggestion such as "Name (CODE)"
                // leaves only "CODE".
                srcStationNameSN = etSrcStationNameSN.getText().toString();
                destStationNameSN = etDestStationNameSN.getText().toString();
                // If either field has no "(" or ")", substring throws and the catch keeps whatever
                // was already assigned; a failure on the source line leaves the destination as raw
                // text too. The "(" checks below then find the "(" left in the kept text.
                try {
                    //separating code from full-name
                    srcStationNameSN = srcStationNameSN.substring(srcStationNameSN.indexOf("(") + 1, srcStationNameSN.indexOf(")"));
                    destStationNameSN = destStationNameSN.substring(destStationNameSN.indexOf("(") + 1, destStationNameSN.indexOf(")"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The length checks run on the extracted code, so "Name ()" counts as empty, while
                // the "(" checks look at the raw field text again.
                if (srcStationNameSN.length() < 1) {
                    etSrcStationNameSN.setError("Please enter Source Station");
                }
                else if (!etSrcStationNameSN.getText().toString().contains("(") || srcStationNameSN.contains("(")) {
                    etSrcStationNameSN.setError("Your data is invalid");
                }
                else if (!etDestStationNameSN.getText().toString().contains("(") || destStationNameSN.contains("(")) {
                    etDestStationNameSN.setError("Your data is invalid");
                }
                else if (destStationNameSN.length() < 1) {
                    etDestStationNameSN.setError("Please enter destination Station");
                }
                else {
                    //checking if user have internet or not.
                    if (CheckNetwork.isInternetAvailable(getActivity()))
                    {
                        //getting the activity's intent
                        Intent i = getActivity().getIntent();

                        //sending data
                        i.putExtra("srcStationNameSN", srcStationNameSN);
                        i.putExtra("destStationNameSN", destStationNameSN);
                        Fragment fragment = new TrainBetweenStationResults();
                        // A fresh search fragment, not this instance, is pushed on the shared back
                        // list; the results screen pops it again when the server reply is an
                        // error.
                        Home.listFragment.add(new TrainBetweenStation());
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
            }
        });

            return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

}
