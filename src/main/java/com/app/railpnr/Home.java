/*
 * Hosts the app's screens in frame_container, starting at the MainActivity fragment, and keeps its
 * own back history. The static listFragment holds screens to return to, and the static isLast flag
 * makes onBackPressed use that list instead of the default handling. Fragments reach this state
 * directly through the static fields and by casting their activity to Home. Home also loads a
 * banner ad and, through showAd, at most two interstitial ads while the process lives.
 */
package com.app.railpnr;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.prilatia.irctc.MainActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class Home extends ActionBarActivity {
    /**
     * FareEnquiry and FareEnquiryResults push and pop entries here. onCreate and the home button
     * create it anew, which drops any earlier history.
     */
    static List<Fragment> listFragment;
    Fragment fragment;
    private static final String APP_PNAME = "com.prilatia.pnr";
    private InterstitialAd mInterstitialAd;
    /**
     * A static counter, so the two-request limit in showAd holds across Home instances until the
     * process ends.
     */
    private static int number = 0;
    static boolean isLast = false;
    AdView mAdView, mAdView1;
    AdRequest adRequest, interstitialRequest;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Home starts afresh at the menu with an empty history, so the screens of an earlier
        // instance, such as one before a rotation, are not restored to load again unseen.
        super.onCreate(null);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_home);
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d("zma id", android_id);

        AdView mAdView = (AdView) findViewById(R.id.adView);
     interstitialRequest=new AdRequest.Builder().build();
     adRequest=new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // the second listener replaces this one
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Toast.makeText(Home.this,"Zma load",Toast.LENGTH_SHORT).show();
            }

		});
		mAdView.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.d("Zma error",String.valueOf(errorCode));
			}
		});

        listFragment = new ArrayList<Fragment>();

        // MainActivity here is a Fragment subclass and serves as the first screen placed in
        // frame_container.
        fragment = new MainActivity();
        FragmentManager frgManager = getFragmentManager();
        frgManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();

        showAd();
    }

    private void showRateUsDialog() {
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    /**
     * The first call moves number from 0 to 1 and the second from 1 to 2; later calls do nothing.
     * Each interstitial is shown as soon as it loads, and a new AdRequest is then built for the
     * next call.
     */
    public void showAd() {

        if (number != 2) {
            number++;

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            mInterstitialAd.loadAd(interstitialRequest);

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d("Khpl Load", "Osho");
                    mInterstitialAd.show();
                    interstitialRequest=new AdRequest.Builder().build();
                }
            });
        }
    }

    boolean status = true;


    @Override
    protected void onStop() {
        super.onStop();
        always = false;
        status = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        always = false;
        status = false;
    }

    boolean always = true;
    Thread t = null;


    public void onBackPressed() {


        // super runs only when isLast is false, and then closes the app; the branches below are
        // for the other screens.
        if(!isLast){
            always = false;
            status = false;
            super.onBackPressed();
            return;
        }
        // For example, after going from the form to the results, the list holds one FareEnquiry
        // and isLast is true. The first back press pops and shows it, leaving the list empty. The
        // second finds the list empty, shows MainActivity and clears isLast. The third goes to the
        // default handling. Only one of the two branches runs per press, because the first does
        // not change the size.
        if (listFragment.size() == 0) {
            isLast=false;
            fragment = new MainActivity();
            FragmentManager frgManager = getFragmentManager();
            frgManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
        }
        if (listFragment.size() > 0) {

            // The stored fragment is shown as it was stored. For FareEnquiry, that is the new
            // instance pushed before the results, not the one the user filled in.
            fragment = listFragment.get(listFragment.size() - 1);
            Log.d("Zama Frag", String.valueOf(fragment));


            listFragment.remove(listFragment.size() - 1);


            FragmentManager frgManager = getFragmentManager();
            frgManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();


        }


    }

    Intent intent;

    public void onClick(View v) {

        // The soft keyboard is hidden first, whichever view was clicked.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (v.getId() == R.id.imageView9) {
            // This drops the history and shows MainActivity, but leaves isLast as it was. If
            // isLast is still set, the next back press finds the empty list, shows MainActivity
            // again and clears the flag.
            listFragment = new ArrayList<Fragment>();
            fragment = new MainActivity();
            FragmentManager frgManager = getFragmentManager();
            frgManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();

        }else if(v.getId()==R.id.likeButton){
            // Opens the store page for APP_PNAME through the market: scheme.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
        }



    }
}
