/*
 * A popup that lets the user pick one PlaceName from the list passed in the launching intent under
 * "LocationList" and filter it by typed text. The chosen item's key goes back to the caller under
 * "Ret_PlaceKey" with RESULT_OK. The full sorted list stays in locations, while the adapter holds
 * only the subset now shown, which the search box rebuilds on each edit.
 */
package com.lorrovio.biblebookmarkfree.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrovio.biblebookmarkfree.AppUtils;
import com.lorrovio.biblebookmarkfree.BaseActivity;
import com.lorrovio.biblebookmarkfree.BibleRepository;
import com.lorrovio.biblebookmarkfree.R;

import java.util.ArrayList;
import java.util.Collections;

public class LocationListActivity extends BaseActivity {
	/**
	 * Shows each row as the name alone when alias and name are equal, and otherwise as "alias
	 * (name)". For example, alias X with name Y reads "X (Y)".
	 */
	private class PlaceAdapter extends ArrayAdapter<PlaceName> {

		public PlaceAdapter(Context context, int textViewResourceId,
				ArrayList<PlaceName> items) {
			super(context, textViewResourceId, items);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PlaceName p = getItem(position);
	        View v = convertView;
	        // Reuses a recycled row when the list passes one; otherwise inflates a new row.
	        if (v == null) {
	            LayoutInflater vi;
	            vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.location_name_item, null);
	        }
	        
	        TextView t = (TextView) v.findViewById(R.id.locationName);
	        String alias = p.getAlias();
	        String shortName = p.getName();
	        if(alias.equals(shortName)){
	        	t.setText(shortName);
	        }
	        else{
	        	t.setText(String.format("%s (%s)", alias, shortName));
	        }
	        return v;
	    }		
	}

	private ListView placeList;
	ArrayList<PlaceName> locations;
    private ArrayAdapter<PlaceName> adapter;

    public void onCancel(View v){
    	finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	try{
    		super.onCreate(savedInstanceState);
            BibleRepository.init(this);
        }    	
        catch(Exception e){
    	    // If repository setup fails, an error dialog is shown and the rest of setup is
    	    // skipped, so no list is built.
    	    dialog = AppUtils.createErrorDialog(this, e);
    	    dialog.show();
    	    return;
    	}		
    	
        // Android requires window features to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_select_location);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int[] screenSize = AppUtils.getScreenSize(this);
        
        // The width is 80% of the first value from getScreenSize. For example, 1080 gives 864
        // pixels.
        params.width = (int) (screenSize[0]*0.8);
        getWindow().setAttributes(params);
    	
        placeList = (ListView) findViewById(android.R.id.list);
        
        locations = this.getIntent().getParcelableArrayListExtra("LocationList");
    	// A missing extra becomes an empty list, so the sort and loops below still run.
    	if(null == locations)locations = new ArrayList<PlaceName>();
    	// Orders by PlaceName collation keys.
    	Collections.sort(locations);

        // The adapter gets its own list, so clearing it during filtering leaves locations intact.
        adapter = new PlaceAdapter(getApplicationContext(), R.layout.location_name_item, new ArrayList<PlaceName>());
        
        for(PlaceName p : locations){
            adapter.add(p);
        }
        
        placeList.setAdapter(adapter);
    	
    	// OnItemClick handler
        placeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View view, int position,
					long id) {
				// Read from the adapter, not from locations, because position refers to the
				// filtered list.
				PlaceName p = (PlaceName)av.getAdapter().getItem(position);
				
				// Return the selected location
				Intent data = new Intent();
				data.putExtra("Ret_PlaceKey", p.getKey());
				setResult(RESULT_OK, data);
				
				finish();
			}
        	
        });
        
        final EditText searchBox = (EditText) findViewById(R.id.pSearchBox);

		searchBox.addTextChangedListener(new TextWatcher() {
			private String filterText = "";
			@Override
			public void afterTextChanged(Editable s) {
				filterText = s.toString();
				// Empty text restores every item. Otherwise an item is kept if its alias or name
				// contains the text, and the match is case-sensitive, so "Bet" matches "Bethel"
				// but not "bethel".
				if (filterText.equals("")) {
					adapter.clear();										
					for (PlaceName p : locations) {
						adapter.add(p);
					}
				}
				else{
					adapter.clear();
					for(PlaceName p : locations){
						if(p.getAlias().contains(filterText) || p.getName().contains(filterText)){
							adapter.add(p);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});        
    }

}
