package com.prilatia.irctc.util;

import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Filter that keeps the items matching the constraint as a regular expression.
 */
public class RegexFilter extends Filter {
        
        ArrayAdapter<String> mAdapter;
        List<String> data; 
        
        public RegexFilter(
                        ArrayAdapter<String> adapter, List<String> strings) {
                mAdapter = adapter;
                data = strings;
        }
        
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint is compiled as a regex; text that is no valid regex is matched as
                // it stands, and a null constraint matches every item.
                Pattern p;
                try {
                        p = Pattern.compile(constraint == null ? ".*" : constraint.toString());
                } catch (PatternSyntaxException e) {
                        p = Pattern.compile(Pattern.quote(constraint.toString()));
                }
                // One matcher is reused for every item through reset, which avoids allocating a
                // new one per string.
                Matcher m = p.matcher("");
                List<String> listOfMatches = new ArrayList<String>();
                for (String item : data) {
                        m.reset(item);
                        // matches() needs the whole item to match; "Del" does not match "Delhi"
                        // but "Del.*" does.
                        if (m.matches()) {
                                listOfMatches.add(item);
                        }
                        
                }
                FilterResults results = new FilterResults();
                results.values = listOfMatches;
                results.count = listOfMatches.size();
                
                return results;
        }

        @Override
        protected void publishResults(
                        CharSequence constraint,
                        FilterResults results) {
                // The matches replace the adapter's items, so it holds just this filter's matches.
                mAdapter.clear();
                mAdapter.addAll((List<String>)results.values);
                mAdapter.notifyDataSetChanged();
        }
}
