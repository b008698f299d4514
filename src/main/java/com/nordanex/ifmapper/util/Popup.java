/*
 * Builds and shows a one-off AlertDialog from string resource ids. The title and the message are
 * centred TextViews with text size 20, and the caller supplies the button listeners and the
 * Context to build the dialog in.
 */
package com.nordanex.ifmapper.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

public class Popup {
	public static void showPopup(int title, int message, int ok, DialogInterface.OnClickListener okListener, int cancel, DialogInterface.OnClickListener dismissPopup, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView pt = new TextView(context);
        pt.setText(context.getString(title));
        pt.setGravity(Gravity.CENTER);
        pt.setTextSize(20);
        TextView tv = new TextView(context);
        tv.setText(context.getString(message));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);
        
        builder.setCustomTitle(pt);
	    // Because the dialog is cancelable, back can close it without either listener running.
	    builder.setCancelable(true);
        builder.setView(tv);
        builder.setInverseBackgroundForced(true);
            
        builder.setPositiveButton(context.getString(ok), okListener);
        // With a null dismiss listener there is no negative button, and the cancel id is never
        // resolved.
        if (dismissPopup != null)
        	builder.setNegativeButton(context.getString(cancel), dismissPopup);
        
        AlertDialog alert = builder.create();
        alert.show();  
	}

}
