/*
 * Loads the trains that run between two station codes and shows one row per train, with links
 * onward to fare, seat, live status and schedule screens. SendData shows a blocking progress
 * dialog while checkTrainStatus fills parallel lists off the UI thread, one entry per train at the
 * same index. Afterwards setdata runs on the UI thread and shows either a maintenance dialog or a
 * list built by CustomAdapter, which reads every list by row position. The row buttons put extras
 * on the activity's intent, push this fragment onto Home.listFragment and replace the frame
 * container. CustomFareAdapter caches its rows and starts a FetchSA task per row to fill in seat
 * status.
 */
package com.prilatia.irctc;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class TrainBetweenStationResults extends android.app.Fragment {
	List<String> listSeatAvailability;
	ListView listView;
	TextView tvStationNameSNR, tvStationNumberSNR, tvSNR;
	String srcStationNameSN;
	String destStationNameSN;
	String results;
	String Classes = "";
	/**
	 * Scratch buffer for the class and day flag strings. It is reset to "" after each string is
	 * stored so that trains do not run together.
	 */
	String days = "";
	String lsDate;
	boolean status = true;
	Fragment fragment;
	/**
	 * Written by checkTrainStatus on the background thread and read by setdata afterwards. It is
	 * set to 400 when parsing fails.
	 */
	int response;
	String seatsAvailability = "";
	String fare = "";
	Intent i;
	/**
	 * checkTrainStatus appends to listTrainName, listTrainNumber, listArrivalTime,
	 * listDepartureTime, listBoardingPoint, listReservedUpto, listClass, listTravelTime and
	 * listDay once per train. Index i in each of them refers to the same train.
	 */
	List<String> listTrainName;
	List<String> listTrainNumber;
	List<String> listArrivalTime;
	List<String> listDepartureTime;
	List<String> listAvailability;
	List<String> listReservedUpto;
	List<String> listRunningStatus;
	List<String> listBoardingPoint;
	List<String> listDetails;
	List<String> listClass;
	List<String> listTravelTime;
	List<Double> listDistance;
	List<String> listDay;
	List<String> listFare;
	AdView mAdView;
	AdRequest adRequest;

	boolean error;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every menu item is reported as handled without any action.
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		   View view = inflater.inflate(R.layout.train_between_station_results, container, false);
		
		// All lists must exist before SendData starts, because the background thread appends to
		// them.
		listClass = new ArrayList<String>();
		listAvailability = new ArrayList<String>();
		listBoardingPoint = new ArrayList<String>();
		listDepartureTime = new ArrayList<String>();
		listTrainName = new ArrayList<String>();
		listTrainNumber = new ArrayList<String>();
		listArrivalTime = new ArrayList<String>();
		listReservedUpto = new ArrayList<String>();
		listDetails = new ArrayList<String>();
		listView = (ListView) view.findViewById(R.id.lvStationNameResults);
		listDay = new ArrayList<String>();
		listRunningStatus = new ArrayList<String>();
		listTravelTime = new ArrayList<String>();
		listSeatAvailability = new ArrayList<String>();
		listDistance = new ArrayList<Double>();
		listFare = new ArrayList<String>();

		// These are the codes that TrainBetweenStation stored on the same activity intent.
		i = getActivity().getIntent();
		srcStationNameSN = i.getStringExtra("srcStationNameSN");
		destStationNameSN = i.getStringExtra("destStationNameSN");

		// The task runs in the background, so the header below is set at once, without waiting for
		// results.
		new SendData().execute();

		TextView tvStationFrom = (TextView)view.findViewById(R.id.tvStationFromTo);
		tvStationFrom.setText(srcStationNameSN + " to " + destStationNameSN);

		return view;
}

	/**
	 * Runs on the SendData worker thread. Any exception from the request or from a missing JSON
	 * field sets response to 400, so setdata then shows the maintenance dialog even if some lists
	 * were already partly filled.
	 */
	public void checkTrainStatus(){
		try {

			JSONParser parser = new JSONParser();
			JSONObject json = parser.getTrainBetweenStation(srcStationNameSN, destStationNameSN);
			// A code other than 200 that is read without error stays in response, and the lists
			// remain empty.
			response = json.getInt("response_code");
			if (response == 200) {
				JSONArray jsonArray = json.getJSONArray("train");

				Log.d("Response",String.valueOf(response));

				for (int i = 0; i < jsonArray.length(); i++) {

					try {
						// Waits 200 ms before each train, so ten trains add about two seconds to
						// the load.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					JSONObject train = jsonArray.getJSONObject(i);

					listTravelTime.add(train.getString("travel_time"));
					listTrainNumber.add(train.getString("number"));
					listTrainName.add(train.getString("name"));
					listDepartureTime.add(train.getString("src_departure_time"));
					listArrivalTime.add(train.getString("dest_arrival_time"));

					JSONObject from = train.getJSONObject("from");
					// Stored as "NAME ( CODE )" with spaces inside the parentheses. getView cuts
					// the code out using offsets that depend on those spaces.
					listBoardingPoint.add(from.getString("name") + " ( " + from.getString("code") + " )");

					JSONObject to = train.getJSONObject("to");
					listReservedUpto.add(to.getString("name") + " ( " + to.getString("code") + " )");
					

					// Builds one character per class entry: "1" when available is "Y", otherwise
					// "0". For example, Y, N, Y gives "101". getView reads the first eight
					// characters in the tvClass order.
					JSONArray trainClasses = train.getJSONArray("classes");
					for (int k = 0; k < trainClasses.length(); k++) {
						JSONObject trainClass = trainClasses.getJSONObject(k);

						if (trainClass.getString("available").equals("Y"))
							days = days + "1";
						else
							days = days + "0";
					}
					listClass.add(days);
					days = "";

					// Builds one character per day: "1" when runs is "Y". getView reads the first
					// seven characters as Monday through Sunday.
					JSONArray trainDays = train.getJSONArray("days");
					for (int k = 0; k < trainDays.length(); k++) {
						JSONObject day = trainDays.getJSONObject(k);

						if (day.getString("runs").equals("Y"))
							days = days + "1";
						else
							days = days + "0";
					}
					listDay.add(days);

					days = "";
					// Reassigned to the whole response text on every pass, so it holds the same
					// value after the loop.
					results = json.toString();
				}
			}
		} catch (Exception e) {
			response = 400;
		}
	}
	/**
	 * Called only from SendData.onPostExecute on the UI thread. Any response other than 200 shows
	 * a dialog whose OK button removes the last Home.listFragment entry and goes back to a new
	 * search screen. Both branches then cast the activity to Home to show an ad.
	 */
	public void setdata() {
		if (response != 200) {
			String msg = "RAILWAY SERVERS ARE CURRENTLY UNDER ROUTINE MAINTENANCE \n" +
					"Don't Panic!! You would't be able to check Train Between Station Status anywhere on internet at this moment, please come back after 40 or 45 minutes and try to check again.";

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("NOTICE");
			builder.setIcon(R.drawable.info);
			builder.setMessage(msg).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Home.listFragment.remove(Home.listFragment.size()-1);
							fragment = new TrainBetweenStation();
							FragmentManager fragmentManager = getFragmentManager();
							fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
						}
					});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			// The row count comes from listTrainName, and every other list is read by the same
			// position in getView.
			CustomAdapter customAdapter = new CustomAdapter(getActivity(), listTrainName, new JSONParser());
			listView.setAdapter(customAdapter);
		}
		((Home) getActivity()).showAd();
	}


	private class CustomAdapter extends ArrayAdapter<String> {
		Context context;
		List<String> trainNames;
		JSONParser jsonParser;
		List<View> myOwnViews;
		public CustomAdapter(Context context, List<String> trainNames, JSONParser jsonParser) {
			super(context, R.layout.custom_train_between_station_result, trainNames);
			this.context = context;
			this.trainNames = trainNames;
			this.jsonParser = jsonParser;
			myOwnViews = new ArrayList<View>();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is not reused, so the click
			// listeners are always attached to a fresh view.
			View v = layoutInflater.inflate(R.layout.custom_train_between_station_result, parent, false);

			TextView tvTrainName = (TextView) v.findViewById(R.id.tvTrainNameSNR);
			TextView tvDepartureTime = (TextView) v.findViewById(R.id.tvDepartureTimeSNR);
			TextView tvArrivalTime = (TextView) v.findViewById(R.id.tvArrivalTimeSNR);
			TextView tvTravelTime = (TextView) v.findViewById(R.id.tvTravelTime);
			TextView tvArr[] = new TextView[7];
			tvArr[0] = (TextView) v.findViewById(R.id.tvMonday);
			tvArr[1] = (TextView) v.findViewById(R.id.tvTuesday);
			tvArr[2] = (TextView) v.findViewById(R.id.tvWednesday);
			tvArr[3] = (TextView) v.findViewById(R.id.tvThursday);
			tvArr[4] = (TextView) v.findViewById(R.id.tvFriday);
			tvArr[5] = (TextView) v.findViewById(R.id.tvSaturday);
			tvArr[6] = (TextView) v.findViewById(R.id.tvSunday);


			// For example, "1011111" colours every day but Tuesday green.
			String day = listDay.get(position);
			for (int j = 0; j < 7; j++)
				if (day.charAt(j) == '1')
					tvArr[j].setTextColor(Color.GREEN);

			final TextView tvClass[] = new TextView[8];
			tvClass[0] = (TextView) v.findViewById(R.id.tv3AClass);
			tvClass[1] = (TextView) v.findViewById(R.id.tv2SClass);
			tvClass[2] = (TextView) v.findViewById(R.id.tv3EClass);
			tvClass[3] = (TextView) v.findViewById(R.id.tvCCClass);
			tvClass[4] = (TextView) v.findViewById(R.id.tv2AClass);
			tvClass[5] = (TextView) v.findViewById(R.id.tvFCClass);
			tvClass[6] = (TextView) v.findViewById(R.id.tv1AClass);
			tvClass[7] = (TextView) v.findViewById(R.id.tvSLClass);



			String cls = listClass.get(position);
			// Station codes are stored as "NAME ( CODE )"
			String bps = listBoardingPoint.get(position);
			// With "Alpha ( AB )", indexOf("(") + 2 skips the parenthesis and the space, and
			// indexOf(")") - 1 drops the trailing space, which leaves "AB".
			final String bp = bps.substring(bps.indexOf("(") + 2, bps.indexOf(")") - 1);
			String rus = listReservedUpto.get(position);
			final String ru = rus.substring(rus.indexOf("(") + 2, rus.indexOf(")") - 1);

			for (int j = 0; j < 8; j++)
				if (cls.charAt(j) == '1')
					tvClass[j].setTextColor(Color.GREEN);



			tvTrainName.setText(listTrainName.get(position)+" ("+listTrainNumber.get(position)+")");
			tvDepartureTime.setText(listDepartureTime.get(position) + " " + bp);
			tvArrivalTime.setText(listArrivalTime.get(position) + " " + ru);
			// "05:30" becomes "Travel Time - 05 hr 30 min". Text with no colon leaves times with
			// one element, and times[1] then throws.
			String times[] = listTravelTime.get(position).split(":");
			tvTravelTime.setText("Travel Time - " + times[0] + " hr " + times[1] + " min");
	        // Today's date in dd-MM-yyyy is captured once per row and sent by the fare and seat
	        // buttons.
	        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd-MM-yyyy");
			final String date=simpleDateFormat.format(new Date());




			Bundle bundle = new Bundle();
			bundle.putString("date", date);
			bundle.putString("train", listTrainName.get(position) + " ( " + listTrainNumber.get(position) + " )");

			TextView tvFEButton = (TextView)v.findViewById(R.id.tvFEButton);
			tvFEButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if(CheckNetwork.isInternetAvailable(getActivity())) {
						Intent i = getActivity().getIntent();
						// Fare lookup always uses quota "GN" and age "12". This instance itself,
						// not a new one, is pushed onto Home.listFragment.
						i.putExtra("quotaFE", "GN");
						i.putExtra("ageFE", "12");
						i.putExtra("trainNumber", listTrainNumber.get(position));
						i.putExtra("travelDate", date);
						i.putExtra("startStation", bp);
						i.putExtra("destination", ru);
						Fragment fragment = new FareEnquiryResults();
						Home.listFragment.add(TrainBetweenStationResults.this);
						Home.isLast = true;
						FragmentManager frgManager = getFragmentManager();
						frgManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
					}
					else{
						Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
					}
				}
			});

			TextView tvSeatsButton = (TextView)v.findViewById(R.id.tvSeatsButton);
			tvSeatsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(CheckNetwork.isInternetAvailable(getActivity())) {
						Intent i = getActivity().getIntent();
						i.putExtra("quotaSA", "GN");
						// Seat lookup always uses quota "GN" and class "1A", with this row's
						// boarding and destination codes.
						i.putExtra("classSA", "1A");
						i.putExtra("trainNumber", listTrainNumber.get(position));
						i.putExtra("travelDate", date);
						i.putExtra("fromStation", bp);
						i.putExtra("toStation", ru);
						Fragment fragment = new SeatAvailabilityResults();
						Home.listFragment.add(TrainBetweenStationResults.this);
						Home.isLast = true;
						FragmentManager frgManager = getFragmentManager();
						frgManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
					}
					else{
						Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
					}
				}
			});

			TextView tvLSButton = (TextView)v.findViewById(R.id.tvLSButton);
			tvLSButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(CheckNetwork.isInternetAvailable(getActivity())) {
						// Live status takes today's date in yyyyMMdd, unlike the dd-MM-yyyy used
						// by the fare and seat buttons.
						SimpleDateFormat simple_date_format2 = new SimpleDateFormat("yyyyMMdd");
						String date = simple_date_format2.format(new Date());
						Intent i = getActivity().getIntent();
						i.putExtra("travelDate", date);
						i.putExtra("trainNumber", listTrainNumber.get(position));
						Fragment fragment = new LiveTrainStatusResults();
						Home.listFragment.add(TrainBetweenStationResults.this);
						Home.isLast = true;
						FragmentManager frgManager = getFragmentManager();
						frgManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
					}
					else{
						Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
					}
				}
			});

			TextView tvScheduleButton = (TextView)v.findViewById(R.id.tvScheduleButton);
			tvScheduleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(CheckNetwork.isInternetAvailable(getActivity())) {
						Intent i = getActivity().getIntent();
						i.putExtra("trainNumber", listTrainNumber.get(position));
						// The schedule screen gets only the train number.
						Fragment fragment = new TrainScheduleResult();
						Home.listFragment.add(TrainBetweenStationResults.this);
						Home.isLast = true;
						FragmentManager frgManager = getFragmentManager();
						frgManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
					}
					else{
						Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
					}
				}
			});

			return v;
		}

	}

	private class SendData extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Please Wait...");
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			checkTrainStatus();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The fragment may have left its activity, or the activity may be gone, while loading
			if (getActivity() == null || getActivity().isDestroyed())
				return;
			// setdata runs only while the dialog is still showing, so it runs at most once for
			// this task.
			if (dialog.isShowing()) {
				dialog.dismiss();
				setdata();
			}
		}
	}

	/**
	 * Shows one row per class with its fare. Each row's seat status is filled in later by its own
	 * FetchSA task.
	 */
	private class CustomFareAdapter extends ArrayAdapter<String> {
		Context context;
		List<String> classes;
		List<String> fares;
		JSONParser jsonParser;
		String trainNumber,quota,to,from;
		List<View> myOwnViews;
		public CustomFareAdapter(Context context, List<String> classes,List<String> fares,JSONParser jsonParser,String trainNumber,String to,String from,String quota) {
			super(context, R.layout.custom_fare_results, classes);
			this.context = context;
			this.classes = classes;
			this.fares = fares;
			this.jsonParser = jsonParser;
			this.trainNumber = trainNumber;
			this.quota = quota;
			this.to = to;
			this.from = from;
			myOwnViews = new ArrayList<View>();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {


			View view;
			// Each row is inflated once and cached; its seat status is fetched asynchronously
			if(myOwnViews.size() == position) {

				LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.custom_fare_results, parent, false);
				final TextView fare = (TextView) view.findViewById(R.id.tvFare);
				final TextView cls = (TextView) view.findViewById(R.id.tvClass);
				cls.setText(classes.get(position));
				fare.setText(fares.get(position));



				FetchSA fetchSA = new FetchSA(position, jsonParser, trainNumber, classes.get(position), quota, to, from);
				fetchSA.execute();
				myOwnViews.add(position,view);
			}
			else
				view = myOwnViews.get(position);
			return view;
		}
		private class FetchSA extends AsyncTask<Void, Void, String> {
			JSONParser jsonParser;
			int position;
			String cls,trainNumber,travelDate,quota,to,from;
			public FetchSA(int position,JSONParser jsonParser,String trainNumber,String cls,String quota,String to,String from) {
				this.position = position;
				this.jsonParser = jsonParser;
				this.trainNumber = trainNumber;
				// The travel date is fixed at construction as today in dd-MM-yyyy.
				SimpleDateFormat simple_date_format=new SimpleDateFormat("dd-MM-yyyy");
				travelDate = simple_date_format.format(new Date());
				this.cls = cls;
				this.quota = quota;
				this.to = to;
				this.from = from;
			}
			@Override
			protected String doInBackground(Void... voids) {
				JSONObject jsonObject = jsonParser.getSA(trainNumber,travelDate,to,from,quota,cls);
				try {
					int response_code = jsonObject.getInt("response_code");
					if(response_code == 200) {
						JSONArray availability = jsonObject.getJSONArray("availability");
						// Only the first availability entry's status is used. A code other than
						// 200 or any exception yields "".
						JSONObject first = availability.getJSONObject(0);
 						return first.getString("status");
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				// The cached row at this position receives the result. An empty result leaves the
				// seat view hidden.
				TextView tv = (TextView)myOwnViews.get(position).findViewById(R.id.tvavailseat);
				if(tv == null || result.equals(""))
					return;
				tv.setVisibility(View.VISIBLE);
				// A status starting with "TRAIN" shows "0". "AVAILABLE 25" shows "25" on green,
				// and any other status is shown as received.
				if(result.startsWith("TRAIN"))
					tv.setText("0");
				else if(result.startsWith("AVAILABLE")) {
					tv.setText(result.split(" ")[1]);
					tv.setBackgroundColor(Color.GREEN);
				}
				else
					tv.setText(result);
			}
		}
	}
}
