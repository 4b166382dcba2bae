/*
 * Shows a one-time code that refreshes every second, using Hex2Decimal and totp from com.lanbebex.
 * Each tick of the Runnable reduces the ANDROID_ID to an eight-digit seed, derives the current
 * step count from the clock, and calls totp.generateTOTP256 with both values and "6". It writes
 * the code, the countdown and the seed to the layout before queuing itself again. onCreate begins
 * the loop and onDestroy cancels it.
 */
package com.torrovik;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanbebex.Hex2Decimal;
import com.lanbebex.totp;

import java.util.Calendar;

public class FirstScreen extends Activity {
	
		Button btnExit;
		private final int duration = 60;
		private long T0 = 0, X = 60;		
		/**
		 * The Handler is created with the activity on the main thread, so the posted runnable runs
		 * there and may update views.
		 */
		private Handler mHandler = new Handler();
		 private Runnable runnable = new Runnable() {
		        @Override
		        public void run() {

		    		String android_id	= Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID); 
		    		
		    		// The modulo keeps at most eight decimal digits, so the cast to int cannot
		    		// overflow. A negative result stays negative and is made positive below.
		    		int seedval = (int)(Hex2Decimal.hex2decimal(android_id) % 100000000);
		    		
		    		if (seedval < 0 ) {
		    			seedval = -seedval;
		    		}
		    		
		    		String seed = Integer.toString(seedval);
		    		
		    		while (seed.length()<8) {
		    	        seed = "0" + seed;
		    		}
		    		
		    		// Seconds since T0 divided by the step length X; with T0 of 0 and X of 60 it
		    		// counts whole minutes since the epoch.
		    		long T = (System.currentTimeMillis()/1000-T0)/X;
		    		
		    		String steps = Long.toHexString(T).toUpperCase();
		    		
		    		while (steps.length()<16)  
		    	           steps = "0"+ steps;
		    		
		    		String otpval = totp.generateTOTP256(seed,steps,"6");
		    		
		    		Calendar c = Calendar.getInstance();
		    		
		    		int seconds = c.get(Calendar.SECOND);
		    		
		    		// Runs from 1 to duration. It matches the step boundary only while X equals
		    		// duration and T0 is 0.
		    		int time_remain=duration - seconds ;

		    		TextView otp = findViewById(R.id.otp);
		    		otp.setText(Html.fromHtml("<b>" + otpval + "</b>"));	 
		    		TextView countdown = findViewById(R.id.countdown);
		    		countdown.setText(Html.fromHtml("<b>" + time_remain + "</b>"));	 
		    		TextView seedtext = findViewById(R.id.otp_key);
		    		seedtext.setText(Html.fromHtml("SEED : " + seed));	 
		    		
		    		// Without this repost the display would update only once.
		    		mHandler.postDelayed(this, 1000);
		        }
		    };

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.firstscreen);

	        mHandler.postDelayed(runnable, 0);


	        btnExit = findViewById(R.id.btnExit);
	    	btnExit.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			android.os.Process.killProcess(android.os.Process.myPid());
	    			System.exit(1);

	    	    	}
	    	   });
	        
	        
	        

	    }

		@Override
	    protected void onDestroy() {
	        // Stops the self-reposting refresh so it does not outlive the screen.
	        mHandler.removeCallbacks(runnable);
	        super.onDestroy();
	    }

}
