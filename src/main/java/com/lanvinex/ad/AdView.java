package com.lanvinex.ad;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanvinex.zebra.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdView extends ImageView {
	
	// Image URL
	private static final String bannerUrl  = "http://ads.example/banner/%1";
	private static final String clickUrl  = "http://ads.example/click/%1";
	
	// Settings
	private String app;
	private int updateInterval;
	
	// Update handler
	private Handler imageUpdateHandler = new Handler();
	
	// Image Update
	private Runnable imageUpdateTask = new Runnable() {
		
		private void updateImage() {
			try {
				
				// Build the URL
				String url = bannerUrl.replace("%1", app);
				URL imgURL = new URL(url);
				
				// Setup connection
				HttpURLConnection conn= (HttpURLConnection)imgURL.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				
				// Retrieve Bitmap
				Bitmap bmp = BitmapFactory.decodeStream(is);
				is.close();
				conn.disconnect();
				// decodeStream returns null for data it cannot decode, and the previous banner
				// then stays on screen. The view is set on the main thread.
				if (bmp != null)
					imageUpdateHandler.post(new Runnable() {
						public void run() {
							AdView.this.setImageBitmap(bmp);
						}
					});
				
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			}
		}
		
		public void run() {
			// The download runs on its own thread: Android allows no network access on the main one.
			new Thread() {
				public void run() {
					updateImage();
				}
			}.start();
			// The task reschedules itself after every attempt, so a failed download is retried
			// next round. updateInterval is in seconds, e.g. 600 gives 600000 ms.
			imageUpdateHandler.postDelayed(this, updateInterval * 1000);
		}
	};
	
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
	    // Obtain attributes
	    TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.AdView);
	    app = attributes.getString(R.styleable.AdView_application);
	    // A missing attribute yields null, and replace() would throw on a null replacement.
	    if (app == null)
	    	app = "";
	    updateInterval = attributes.getInt(R.styleable.AdView_updateInterval, 600);
	    attributes.recycle();
	    
	    // Set click listener
	    setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	String url = clickUrl.replace("%1", app);
		    	Uri uri = Uri.parse(url);
		    	Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		    	getContext().startActivity(myIntent);
			}
		});
	    
	    // Start the update loop
		imageUpdateHandler.removeCallbacks(imageUpdateTask);
		// The first fetch happens two seconds after construction. Clearing first leaves at most
		// one pending task.
		imageUpdateHandler.postDelayed(imageUpdateTask, 2000);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The update loop ends with the view's window.
		imageUpdateHandler.removeCallbacks(imageUpdateTask);
	}
	
}
