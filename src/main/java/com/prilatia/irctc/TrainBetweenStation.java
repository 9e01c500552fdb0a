/*
 * Reads a source and a destination station from two autocomplete fields, keeps only the text
 * between each one's parentheses, and checks both before searching. When the checks pass and a
 * connection is present, it stores the two values as extras on the activity's own intent and swaps
 * the frame container to TrainBetweenStationResults, which reads those same extra keys. Before the
 * swap it pushes a new TrainBetweenStation onto Home.listFragment and sets Home.isLast.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class TrainBetweenStation extends android.app.Fragment  {

	List<String>  listCode;
	List<String>  listFullName;
	ArrayAdapter  arrayAdapter;
	ArrayAdapter  arrayAdapterCode;
	AutoCompleteTextView etSrcStationNameSN;
	AutoCompleteTextView etDestStationNameSN;
	Button btnSearchSN;
	Button btnClearSN;
	String srcStationNameSN;
	String destStationNameSN;
	String checkName;
	AdView mAdView;
	AdRequest adRequest;
	int response,totalTrains;

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {

	        // Reports every menu item as handled without acting on it.
	        return true;
	    }
	
	  @Override
	  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	      
		   View view = inflater.inflate(R.layout.train_between_stations, container, false);

		listCode    = new ArrayList<String>();
		listFullName = new ArrayList<String>();

		etSrcStationNameSN = (AutoCompleteTextView) view.findViewById(R.id.etSrcStationNameSN);
		etDestStationNameSN = (AutoCompleteTextView) view.findViewById(R.id.etDestStationNameSN);

		String stationNames[] = getResources().getStringArray(R.array.stationName);
		// One adapter over the stationName array is shared by both fields, so both offer the same
		// suggestions.
		arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, stationNames);

		String stationCodes[] = getResources().getStringArray(R.array.stationCode);
		etSrcStationNameSN.setAdapter(arrayAdapter);
		etDestStationNameSN.setAdapter(arrayAdapter);

		// Suggestions appear only after two characters have been typed in a field.
		etSrcStationNameSN.setThreshold(2);
		etDestStationNameSN.setThreshold(2);
		btnSearchSN = (Button) view.findViewById(R.id.btnSearchSN);
		btnClearSN = (Button) view.findViewById(R.id.btnClearSN);
		btnClearSN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing only empties the text and leaves any error shown by setError in place.
				etSrcStationNameSN.setText("");
				etDestStationNameSN.setText("");
			}
		});

		btnSearchSN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// These two fields are overwritten on every click, so a value never survives from
				// an earlier search.
				srcStationNameSN = etSrcStationNameSN.getText().toString();
				destStationNameSN = etDestStationNameSN.getText().toString();
				// Keep only the station code written between the parentheses
				try {
					// If either name has no parentheses, substring throws and the catch leaves
					// both strings as typed; the checks below then reject the input by testing the
					// raw field text for "(" and the kept text for a "(" left in it.
					srcStationNameSN = srcStationNameSN.substring(srcStationNameSN.indexOf("(") + 1, srcStationNameSN.indexOf(")"));
					destStationNameSN = destStationNameSN.substring(destStationNameSN.indexOf("(") + 1, destStationNameSN.indexOf(")"));
				}catch (Exception e){
					e.printStackTrace();
				}

				// Only the first failing check sets an error, in the order shown. For example,
				// "Alpha (AB)" becomes "AB" and passes. Text with "(" but no ")" makes substring
				// throw, so the raw text keeps its "(" and is rejected as invalid.
				if (srcStationNameSN.length() < 1) {
				    etSrcStationNameSN.setError("Please enter Source Station");
				} else if (!etSrcStationNameSN.getText().toString().contains("(") || srcStationNameSN.contains("(")) {
				    etSrcStationNameSN.setError("Your data is invalid");
				} else if (!etDestStationNameSN.getText().toString().contains("(") || destStationNameSN.contains("(")) {
				    etDestStationNameSN.setError("Your data is invalid");
				} else if (destStationNameSN.length() < 1) {
				    etDestStationNameSN.setError("Please enter destination Station");
				} else {
					if(CheckNetwork.isInternetAvailable(getActivity())) {
						// The codes go onto the activity's intent rather than into fragment
						// arguments, so the keys must match the ones TrainBetweenStationResults
						// reads.
						Intent i = getActivity().getIntent();
						i.putExtra("srcStationNameSN", srcStationNameSN);
						i.putExtra("destStationNameSN", destStationNameSN);
						Fragment fragment = new TrainBetweenStationResults();
						// A fresh instance is pushed rather than this one. The results screen
						// removes this last entry when its error dialog is dismissed.
						Home.listFragment.add(new TrainBetweenStation());
						Home.isLast = true;

						FragmentManager frgManager = getFragmentManager();
						frgManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
					}
					else{
						// Without a connection nothing is stored and the screen stays as it is.
						Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

		    return view;
	  }
}
