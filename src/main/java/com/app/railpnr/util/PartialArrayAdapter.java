package com.app.railpnr.util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter that can do partial search.
 * Supply the whole list in the constructor.
 */
public class PartialArrayAdapter extends ArrayAdapter<String>
{
    List<String> data;
    RegexFilter mFilter;

    public PartialArrayAdapter(Context context, int textViewResourceId, String[] objects)
    {
        // A list of its own, because the filter clears and refills the adapter
        super(context, textViewResourceId, new ArrayList<String>(Arrays.asList(objects)));

        data = Arrays.asList(objects);
    }

    @Override
    public Filter getFilter()
    {
        // Created lazily, then reused on every later filter call.
        if (mFilter == null)
           mFilter = new RegexFilter(this, data);
        return mFilter;
    }
}
