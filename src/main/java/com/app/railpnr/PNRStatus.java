/*
 * Collects a PNR from the user, checks that it is exactly 10 characters and that a network is
 * reachable, then hands it to PNRStatusResults. The PNR travels as the "PNR" extra on the host
 * activity's intent, which the results screen reads when it builds its view, so the extra must be
 * set before the replace transaction. A fresh PNRStatus is pushed onto Home.listFragment first,
 * and the results screen pops it when it returns here after a failed lookup.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prilatia.irctc.CheckNetwork;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class PNRStatus extends Fragment {

    Button btnPNRStatus, btnPNRStatusClear;
    EditText etPNRStatus;
    AdView mAdView;
    AdRequest adRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pnr_status, container, false);
        btnPNRStatus = (Button) view.findViewById(R.id.btnGetPNRStatus);
        btnPNRStatusClear = (Button) view.findViewById(R.id.btnPNRStatusClear);
        etPNRStatus = (EditText) view.findViewById(R.id.etPNRStatus);
        btnPNRStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String PNR = etPNRStatus.getText().toString();
                // Only the length is checked, so any 10 characters pass whether or not they are
                // digits; 9 or 11 characters show the error on the field instead.
                if (PNR.length() == 10) {
                    if (CheckNetwork.isInternetAvailable(getActivity())) {
                        Intent i = getActivity().getIntent();
                        i.putExtra("PNR", PNR);
                        Fragment fragment = new PNRStatusResults();
                        Home.listFragment.add(new PNRStatus());
                        Home.isLast = true;
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    } else
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    etPNRStatus.setError("Incorrect PNR");
                }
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
        // Returns true for every item, so this screen reports every menu selection as handled.
        return true;
    }
}
