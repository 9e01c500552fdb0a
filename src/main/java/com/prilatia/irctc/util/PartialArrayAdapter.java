package com.prilatia.irctc.util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter whose filter treats the typed text as a regular expression instead of a prefix.
 */
public class PartialArrayAdapter extends ArrayAdapter<String> {

	RegexFilter mFilter;
	List<String> data; 

	public PartialArrayAdapter(Context context, int resource, String[] objects) {
		// A list of its own, because the filter clears and refills the adapter
		super(context, resource, new ArrayList<String>(Arrays.asList(objects)));
		data = Arrays.asList(objects);
	}
	
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			// The filter is created once and reused; it keeps the original list, not the adapter's
			// current contents.
			mFilter = new RegexFilter(this, data);
		}
		return mFilter;
	}

}
