/*
 * Home menu screen whose eight buttons all route their clicks to one onClick handler. Six of them
 * replace the fragment in frame_container with a new feature screen and set Home.isLast to true
 * before committing. The other two open a web page in an external app through an ACTION_VIEW
 * intent when CheckNetwork reports a connection, and show a short toast otherwise. Every click
 * sets foreground to true first.
 */
package com.prilatia.irctc;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Implements the click listener itself, so one onClick serves all buttons and tells them apart by
 * view id.
 */
public class MainActivity extends android.app.Fragment implements View.OnClickListener {

    Button btnPNRStatus, btnSeatAvailability, btnFareEnquiry, btnSchedule, btnStationName, btnTrainName, btnWebsite, btnRunningTrainStatus;
    Intent intent;
    Fragment fragment;
    boolean foreground = false;
    AdRequest adRequest;
    AdView mAdView;
    static Fragment previousFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tnc_activity,container,false);
        btnPNRStatus = (Button) view.findViewById(R.id.btnPNRStatus);
        btnPNRStatus.setOnClickListener(this);
        btnSeatAvailability = (Button) view.findViewById(R.id.btnSeatAvailability);
        btnSeatAvailability.setOnClickListener(this);
        btnFareEnquiry = (Button) view.findViewById(R.id.btnFareEnquiry);
        btnFareEnquiry.setOnClickListener(this);
        btnSchedule = (Button) view.findViewById(R.id.btnSchedule);
        btnSchedule.setOnClickListener(this);
        btnStationName = (Button) view.findViewById(R.id.btnStationName);
        btnStationName.setOnClickListener(this);
        btnTrainName = (Button) view.findViewById(R.id.btnTrainName);
        btnTrainName.setOnClickListener(this);
        btnWebsite = (Button) view.findViewById(R.id.btnWebsite);
        btnWebsite.setOnClickListener(this);
        btnRunningTrainStatus = (Button) view.findViewById(R.id.btnRunningTrainStatus);
        btnRunningTrainStatus.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // An id outside the eight cases falls through the switch with only foreground changed.
        int id = v.getId();
        foreground = true;
        switch (id) {
            case R.id.btnPNRStatus:
                fragment = new PNRStatus();
                // Each fragment case sets Home.isLast before the replace is committed; nothing is
                // added to Home.listFragment here, unlike the PNR form's submit.
                Home.isLast = true;
                // The replace is not added to the FragmentManager back stack, and commit schedules
                // the transaction rather than running it at once.
                getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                break;
            case R.id.btnSeatAvailability:
                fragment = new SeatAvailability();
                Home.isLast = true;
                getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                break;
            case R.id.btnFareEnquiry:
                fragment = new FareEnquiry();
                Home.isLast = true;
                getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                break;
            case R.id.btnSchedule:
                fragment = new Schedule();
                Home.isLast = true;
                getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                break;
            case R.id.btnStationName:
                // The station-name button opens the train-between-stations screen.
                fragment = new TrainBetweenStation();
                Home.isLast = true;
                getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                break;
            // The train-name and website buttons launch the same page.
            case R.id.btnTrainName:
                // Connectivity is checked first; without it no intent starts and only a toast
                // appears.
                if (CheckNetwork.isInternetAvailable(getActivity())) {
                    String urlName = "https://www.irctc.co.in/eticketing/loginHome.jsf";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(urlName));
                    startActivity(i);
                }
                else
                    Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnWebsite:
                if (CheckNetwork.isInternetAvailable(getActivity())) {
                    String url = "https://www.irctc.co.in/eticketing/loginHome.jsf";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
                else
                    Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnRunningTrainStatus:
                // Opens LiveTrainStatus, the same screen LiveTrainStatusResults returns to from
                // its dialogs.
                fragment = new LiveTrainStatus();
                Home.isLast = true;
                getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                break;
        }
    }
}
