/*
 * Shows a short toast whose view is inflated from R.layout.helptoast, with the given message
 * placed in its toasttx TextView.
 */
package ir.telvovio.besharatnia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ir.aminb.zangkhor.R;

public class TOASTMSG {
    public void SHOW(Context context, String message)
    {
    	
    	LayoutInflater inflater=LayoutInflater.from(context);
    	// No parent is passed because the Toast, not a view group, hosts this view.
    	View viewtoast=inflater.inflate(R.layout.helptoast, null);
       	Toast toast = new Toast(context);
       	TextView textToast=(TextView) viewtoast.findViewById(R.id.toasttx);
       	textToast.setText(message);
	    toast.setView(viewtoast);
	   	toast.setDuration(Toast.LENGTH_SHORT);
	   	toast.show();
    	
    	
        
    }}
