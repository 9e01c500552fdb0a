/*
 * Form screen that takes a PNR and opens PNRStatusResults for it. The submit handler accepts only
 * text of exactly 10 characters, and only when CheckNetwork reports a connection. It then puts the
 * PNR as a PNR extra on the activity's intent, pushes a new PNRStatus onto Home.listFragment and
 * replaces frame_container with the results screen. The clear button empties the field.
 */
package com.prilatia.irctc;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class PNRStatus extends android.app.Fragment {
    EditText etPNRStatus;
    Button btnPNRStatus;
    Button btnPNRStatusClear;
    AdRequest adRequest ;
    AdView mAdView ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pnr_status,container,false);

        btnPNRStatus = (Button) view.findViewById(R.id.btnGetPNRStatus);
        btnPNRStatusClear = (Button) view.findViewById(R.id.btnPNRStatusClear);
        etPNRStatus = (EditText) view.findViewById(R.id.etPNRStatus);

        btnPNRStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String PNR = etPNRStatus.getText().toString();
                // Only length is checked, so any 10 characters pass; 9 or 11 characters set an
                // error on the field instead.
                if (PNR.length() == 10) {
                    if (CheckNetwork.isInternetAvailable(getActivity())) {
                        // The extra rides on the shared activity intent, so it outlives this
                        // fragment and later screens can read it from getActivity().getIntent().
                        getActivity().getIntent().putExtra("PNR", PNR);
                        Fragment fragment;
                        FragmentManager manager;
                        fragment = new PNRStatusResults();
// Fragment is added to arraylist for maintaining backstack
                        Home.listFragment.add(new PNRStatus());
                        Home.isLast = true;
                        manager = getFragmentManager();
                        manager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    etPNRStatus.setError("Incorrect PNR");
            }
        });
        btnPNRStatusClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPNRStatus.getText().clear();
            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true for every item consumes all menu selections here without calling super.
        return true;
    }
}
