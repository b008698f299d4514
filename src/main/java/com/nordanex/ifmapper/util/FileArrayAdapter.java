/*
 * List adapter that shows each Option's name in TextView01 and its data in TextView02, inside the
 * row layout passed to the constructor. FileChooser uses it for its directory listing.
 */
package com.nordanex.ifmapper.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordanex.ifmapper.R;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<Option>{

	private Context c;
	private int id;
	/**
	 * This is the same list the superclass was given, so getItem and getView read the entries the
	 * caller built.
	 */
	private List<Option>items;
	
	public FileArrayAdapter(Context context, int textViewResourceId,
			List<Option> objects) {
		super(context, textViewResourceId, objects);
		c = context;
		id = textViewResourceId;
		items = objects;
	}
	
	public Option getItem(int i)
	 {
		 return items.get(i);
	 }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a missing row is inflated, without a parent.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(id, null);
        }
        
        final Option o = items.get(position);
        // A null entry leaves a recycled row showing its previous text.
        if (o != null) {
	            TextView t1 = v.findViewById(R.id.TextView01);
	            TextView t2 = v.findViewById(R.id.TextView02);
	            
	            if(t1!=null) {
	            	t1.setText(o.getName());
	            }
	            if(t2!=null) {
	            	t2.setText(o.getData());
	            }
            }
        return v;
    }
}
