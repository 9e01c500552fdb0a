package com.app.railpnr.util;

import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Keeps entries whose whole text matches the typed constraint taken as a regex. For example, "1.*"
 * keeps "12345" but not "212".
 */
public class RegexFilter extends Filter
{
    ArrayAdapter<String> mAdapter;
    List<String> data;

    public RegexFilter(ArrayAdapter<String> adapter, List<String> strings)
    {
        super();
        mAdapter = adapter;
        data = strings;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint)
    {
        // The constraint is compiled as a regex; input such as "(" that is no valid regex is
        // matched as it stands, and a null constraint matches every entry.
        Pattern pattern;
        try
        {
            pattern = Pattern.compile(constraint == null ? ".*" : constraint.toString());
        }
        catch (PatternSyntaxException e)
        {
            pattern = Pattern.compile(Pattern.quote(constraint.toString()));
        }
        // One Matcher is reset for each entry rather than making a new one for each.
        final Matcher matcher = pattern.matcher("");
        final List<String> listOfMatches = new ArrayList<String>();
        for (String item : data)
        {
            // matches() needs the whole string to match, so a partial pattern only works with
            // wildcards.
            matcher.reset(item);
            if (matcher.matches())
            {
                listOfMatches.add(item);
            }
        }
        FilterResults filterResult = new FilterResults();
        filterResult.values = listOfMatches;
        filterResult.count = listOfMatches.size();
        return filterResult;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results)
    {
        // The matches replace what the adapter holds.
        mAdapter.clear();
        mAdapter.addAll((List) results.values);
        mAdapter.notifyDataSetChanged();
    }
}
