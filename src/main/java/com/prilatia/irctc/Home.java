/*
 * Hosts the app's screens in one frame container and keeps a simple back history for them.
 * listFragment and isLast are static so screens can change them directly: a form pushes a fresh
 * copy of itself and sets isLast before showing its results, and onBackPressed pops that copy back
 * into view. onCreate starts on the main screen with an empty history and loads a banner ad.
 * showAd loads an interstitial and shows it as soon as it has loaded.
 */
package com.prilatia.irctc;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class Home extends ActionBarActivity {

    /**
     * Static history of screens to return to, newest last; recreated empty in onCreate and when
     * the home icon is tapped.
     */
    static List<Fragment> listFragment;
    /**
     * Counts interstitial loads across all instances, since it is static.
     */
    private static int number = 0;
    /**
     * True after a form has pushed itself onto listFragment; onBackPressed reads it to choose
     * between the system handler and the history.
     */
    static boolean isLast = false;
    Fragment fragment;
    Intent intent;
    AdView mAdView, mAdView1;
    AdRequest adRequest, interstitialRequest;
    boolean status = true;
    boolean always = true;
    Thread t = null;
    private static final String APP_PNAME = "com.prilatia.pnr";
    private InterstitialAd mInterstitialAd;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        // Home starts afresh at the menu with an empty history, so the screens of an earlier
        // instance, such as one before a rotation, are not restored to load again unseen.
        super.onCreate(null);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_home);

        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d("zma id", android_id);

        AdView mAdView = (AdView) findViewById(R.id.adView);

        // interstitialRequest is rebuilt after each interstitial load, while adRequest serves only
        // the banner.
        interstitialRequest = new AdRequest.Builder()
                .build();
        adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Toast.makeText(Home.this, "Zma load", Toast.LENGTH_SHORT).show();
            }
        });

        // Replaces the listener set above
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.d("Zma error", String.valueOf(i));
            }
        });
        // Reset on each creation, so history held by an earlier instance is dropped with it.
        listFragment = new ArrayList<>();
        fragment = new MainActivity();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.frame_container, fragment).addToBackStack(null).commit();

        // The first interstitial is requested at startup.
        showAd();
    }

    private void showRateUsDialog() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void showAd() {
        // Interstitial is shown at most twice per process
        if (number != 2) {
            number++;
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

            mInterstitialAd.loadAd(interstitialRequest);

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d("Khpl Load", "Osho");
                    // Shown as soon as it loads, and a new request is built for the next call.
                    mInterstitialAd.show();
                    interstitialRequest = new AdRequest.Builder()
                            .build();
                }
            });
        }
    }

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

    /**
     * When isLast is false, back is left to the system, which closes the app. Otherwise, with an
     * empty history the main screen is pushed, and with a saved screen the newest one is popped
     * and shown.
     */
    @Override
    public void onBackPressed() {
        if (!isLast) {
            always = false;
            status = false;
            super.onBackPressed();
            return;
        }
        // With an empty history the main screen is shown and isLast is cleared, so the next back
        // press goes to the system handler; the check below then fails because the list is still
        // empty.
        if (listFragment.size() == 0) {
            isLast = false;
            fragment = new MainActivity();
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment).addToBackStack(null).commit();

        }
        // Example: after one form has pushed itself, the first back shows that form and empties
        // the list with isLast still true, and the second back shows the main screen.
        if (listFragment.size() > 0) {
            fragment = listFragment.get(listFragment.size() - 1);
            Log.d("Zama Frag", String.valueOf(fragment));
            listFragment.remove(listFragment.size() - 1);
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment).addToBackStack(null).commit();

        }
    }


    /**
     * Shared click handler from the layout. It hides the keyboard first when a view has focus;
     * otherwise getCurrentFocus() returns null and there is nothing to hide.
     */
    public void onClick(View v) {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Home icon: clears the history and shows the main screen; isLast is left as it was, so a
        // later back press with isLast true finds the list empty and shows the main screen again.
        if (v.getId() == R.id.imageView9) {
            listFragment = new ArrayList<>();
            fragment = new MainActivity();
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment).addToBackStack(null).commit();

        }
        // Opens the store listing of the package named by APP_PNAME through the market: scheme.
        if (v.getId() == R.id.likeButton) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + APP_PNAME)));
        }


    }


}
