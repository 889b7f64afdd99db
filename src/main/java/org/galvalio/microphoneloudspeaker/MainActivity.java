/*
 * Turns the device into a live microphone-to-speaker relay with selectable equalizer presets, plus
 * banner and interstitial ads and a quit dialog. onCreate picks a layout by screen width and finds
 * a sample rate that both an AudioRecord and an AudioTrack accept. It then attaches an Equalizer
 * to the track's session and starts the Audio thread with the theatre preset. The thread copies
 * microphone blocks straight into the track until closeAll signals it and stops both devices. The
 * setOn flag records whether a thread is running, so preset buttons start one only when needed and
 * the stop button acts only while one runs.
 */
package org.galvalio.microphoneloudspeaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity implements View.OnClickListener {
	
	Button noise,sports,theatre,meeting,conversation,stop;
	/**
	 * Tried in this order by onCreate; the first rate at which both the recorder and the track
	 * reach the initialized state is kept.
	 */
	private static int[] mSampleRates = new int[] { 44100, 22050, 11025, 8000 };
	RelativeLayout layoutid;
	AudioRecord recorder = null;
	AudioTrack track = null;
	Audio audio;
	AudioManager am;
	Equalizer mEqualizer;
	/**
	 * Holds 1 while an Audio thread is running and 0 otherwise; it is set to 1 right after each
	 * new Audio and back to 0 by the stop button and onPause.
	 */
	int setOn=0;
	InterstitialAd mInterstitialAd;
	
    private void displayInterstitial() {
		  // If Ads are loaded, show Interstitial else show nothing.
		  if (mInterstitialAd.isLoaded()) {
			  mInterstitialAd.show();
		  }
		}

		/** Request new Ad */
		private void requestNewInterstitial() {
		  AdRequest adRequest = new AdRequest.Builder()
		      .build();
		  mInterstitialAd.loadAd(adRequest);
		}
		
		/**
		 * Reloads the interstitial each time one is closed, so a later displayInterstitial call
		 * has a fresh ad to show.
		 */
		class InterstitialCloseListener extends AdListener {
			public InterstitialCloseListener() {
				super();
			}

			@Override
			public void onAdClosed() {
		  
				requestNewInterstitial();
			}
		}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// May want to accommodate different screen orientations in your own applications
		int width = display.getWidth();
			// Width is in pixels: 500 or more and under 380 both use the high layout, while 380 to
			// 499 uses the medium one.
			if(width >= 500){
				setContentView(R.layout.layout_high);
			}else if((width < 500) && (width >= 380)){
				
				setContentView(R.layout.layout_medium);
			}else if(width < 380){
				setContentView(R.layout.layout_high);
			}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		noise = (Button)findViewById(R.id.noise);
		noise.setOnClickListener(this);
		
		sports = (Button)findViewById(R.id.sports);
		sports.setOnClickListener(this);
		
		theatre = (Button)findViewById(R.id.theatre);
		theatre.setOnClickListener(this);
		
		meeting = (Button)findViewById(R.id.meeting);
		meeting.setOnClickListener(this);
		
		conversation = (Button)findViewById(R.id.conversation);
		conversation.setOnClickListener(this);
		
		stop = (Button)findViewById(R.id.stop);
		stop.setOnClickListener(this);
		
		
		
		layoutid = (RelativeLayout)findViewById(R.id.layoutid);
		int buffSize = 0;
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Call mode is set and the speakerphone turned off before any recorder or track exists;
		// closeAll puts the mode back to normal.
		am.setMode(AudioManager.MODE_IN_CALL);
		// 7 is an absolute volume index, so its loudness depends on the device's maximum.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, AudioManager.FLAG_PLAY_SOUND);
		am.setSpeakerphoneOn(false);
		// Hardware volume keys adjust the music stream, which the track plays on, while this
		// activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
		
		// Load the banner ad.
		
		AdView adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
	
	    
	  
		
		
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdListener(new InterstitialCloseListener());
		  mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		  requestNewInterstitial();
		  
		  displayInterstitial();
		  
		        
		 

		
		// use the first sample rate that both recorder and track support
		for (int rate : mSampleRates) {
			// Example: if the recorder at 44100 does not initialize, only it is released and 22050
			// is tried; if the recorder does but the track does not, both are released before the
			// next rate.
			try {		
				buffSize = AudioRecord.getMinBufferSize(rate,
						AudioFormat.CHANNEL_CONFIGURATION_DEFAULT,
						AudioFormat.ENCODING_PCM_16BIT);

				// create AudioRecord object
				recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
						AudioFormat.CHANNEL_CONFIGURATION_DEFAULT,
						AudioFormat.ENCODING_PCM_16BIT, buffSize);
				if (recorder.getState() == AudioRecord.STATE_INITIALIZED){
					
						// create AudioTrack object
						track = new AudioTrack(AudioManager.STREAM_MUSIC, rate,
								AudioFormat.CHANNEL_CONFIGURATION_DEFAULT,
								AudioFormat.ENCODING_PCM_16BIT, buffSize,
								AudioTrack.MODE_STREAM);

						if (track.getState() == AudioTrack.STATE_INITIALIZED){
							Log.e("Audio data", "Buffer Size:" + buffSize
									+ " Rate:" + rate);

							// Both objects stay in the fields after the break; they are the ones
							// the thread and the equalizer use.
							break;
						}
						// Released objects stay referenced by the fields, so a track released here
						// reads as uninitialized in the check after the loop.
						track.release();
					}
				recorder.release();
				
			} catch (Exception e) {
				// A throw leaves no initialized track, so the check below reports it.
				break;
			}
			
		}
		// No rate gave an initialized recorder and track, or setting one up threw, so there is
		// nothing to equalize or play.
		if (track == null || track.getState() != AudioTrack.STATE_INITIALIZED) {
			Toast.makeText(getApplicationContext(), "Cannot Initillize audio" , Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Priority 0 and the track's session id tie the equalizer to this track's output.
		mEqualizer = new Equalizer(0, track.getAudioSessionId());
        mEqualizer.setEnabled(true);
        // Always 0 on a fresh create, so the thread starts here and the theatre preset below is
        // the starting sound.
        if(setOn==0){
           audio = new Audio();
           setOn=1;
        }
        try{
			layoutid.setBackgroundDrawable(getResources().getDrawable(R.drawable.theatre_screen));
			// Band levels are in millibels, so 1100 is an 11 dB boost. Indices 0 to 4 assume five
			// bands; setBandLevel throws on an index the device lacks, and the catch keeps the
			// bands already set.
			mEqualizer.setBandLevel((short)0, (short)200);
			mEqualizer.setBandLevel((short)1, (short)700);
			mEqualizer.setBandLevel((short)2, (short)1100);
			mEqualizer.setBandLevel((short)3, (short)700);
			mEqualizer.setBandLevel((short)4, (short)200);
			
			
			}catch(Exception e){
				
			}
        

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stop:
			// Only a running thread is stopped; a second tap does nothing until a preset button
			// restarts the relay.
			if(setOn == 1){
				layoutid.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_screen));
				setOn=0;
				closeAll();
				displayInterstitial();
			}
			
			break;
		case R.id.sports:
			// Each preset button first restarts the relay if stop or onPause ended it, then sets
			// its background and the five band levels.
			if(setOn == 0){
				audio = new Audio();
				setOn=1;
			}
			try{
			layoutid.setBackgroundDrawable(getResources().getDrawable(R.drawable.sports_screen));
			mEqualizer.setBandLevel((short)0, (short)100);
			mEqualizer.setBandLevel((short)1, (short)0);
			mEqualizer.setBandLevel((short)2, (short)0);
			mEqualizer.setBandLevel((short)3, (short)600);
			mEqualizer.setBandLevel((short)4, (short)900);
			
			}catch(Exception e){
				
			}
		
			break;
		case R.id.noise:
			if(setOn == 0){
				audio = new Audio();
				setOn=1;
			}
			layoutid.setBackgroundDrawable(getResources().getDrawable(R.drawable.noise_screen));
			try
			{
			mEqualizer.setBandLevel((short)0, (short)1100);
			mEqualizer.setBandLevel((short)1, (short)1100);
			mEqualizer.setBandLevel((short)2, (short)0);
			mEqualizer.setBandLevel((short)3, (short)-600);
			// Boosts the two lowest bands by 11 dB and cuts the highest by 11 dB and the next one
			// by 6 dB.
			mEqualizer.setBandLevel((short)4, (short)-1100);
			
			
			}catch(Exception ex)
			{
				
			}
			break;
		case R.id.theatre:
			if(setOn == 0){
				audio = new Audio();
				setOn=1;
			}
			try{
			layoutid.setBackgroundDrawable(getResources().getDrawable(R.drawable.theatre_screen));
			mEqualizer.setBandLevel((short)0, (short)200);
			mEqualizer.setBandLevel((short)1, (short)700);
			mEqualizer.setBandLevel((short)2, (short)1100);
			mEqualizer.setBandLevel((short)3, (short)700);
			mEqualizer.setBandLevel((short)4, (short)200);
			
			
			}catch(Exception e){
				
			}
			break;
		case R.id.meeting:
			if(setOn == 0){
				audio = new Audio();
				setOn=1;
			}
			try{
				layoutid.setBackgroundDrawable(getResources().getDrawable(R.drawable.meeting_screen));
				
				
				mEqualizer.setBandLevel((short)0, (short)400);
				mEqualizer.setBandLevel((short)1, (short)800);
				mEqualizer.setBandLevel((short)2, (short)550);
				mEqualizer.setBandLevel((short)3, (short)0);
				mEqualizer.setBandLevel((short)4, (short)-250);
				
				
				}catch(Exception e){
					
				}
			
			
			break;
		case R.id.conversation:
			if(setOn == 0){
				audio = new Audio();
				setOn=1;
			}
			try{
				layoutid.setBackgroundDrawable(getResources().getDrawable(R.drawable.conversation_screen));
				// All bands at 0 mB give a flat response, the equalizer's neutral setting.
				mEqualizer.setBandLevel((short)0, (short)0);
				mEqualizer.setBandLevel((short)1, (short)0);
				mEqualizer.setBandLevel((short)2, (short)0);
				mEqualizer.setBandLevel((short)3, (short)0);
				mEqualizer.setBandLevel((short)4, (short)0);
				
				
				}catch(Exception e){
					
				}
			
			
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onStart(){
		super.onStart();
		
		
	}
	
	
	@Override
	protected void onPause() {

		super.onPause();
		// Leaving the screen ends the relay; it restarts only when a preset button is tapped,
		// since onStart starts nothing.
		closeAll();
		setOn=0;

	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each release has its own try, so one failure does not skip the rest; if onCreate
		// returned early, null or released fields throw here and are only logged.
		closeAll();
		try{
			track.release();
		}catch(Exception e){
			Log.e("Falied closed", "Some thing heppens wrong \n" + e);
		}
		try{
			recorder.release();
		}catch(Exception e){
			Log.e("Falied closed", "Some thing heppens wrong \n" + e);	
		}
		try{
			mEqualizer.release();
		}catch(Exception e){
			Log.e("Falied closed", "Some thing heppens wrong \n" + e);	
		}
		finish();
	}
	
	/**
	 * Signals the thread to leave its loop, then stops the recorder and the track. Each step sits
	 * in its own try, so a null object in one step does not prevent the later ones.
	 */
	void closeAll(){
		am.setMode(AudioManager.MODE_NORMAL);
		
		try{
			audio.close();
		}catch(Exception e){
			Log.e("Falied closed", "Some thing heppens wrong \n" + e);
		}
		try{
			recorder.stop();
		}catch(Exception e){
			Log.e("Falied closed", "Some thing heppens wrong \n" + e);	
		}
		try{
			track.stop();
		}catch(Exception e){
			Log.e("Falied closed", "Some thing heppens wrong \n" + e);	
		}

		try{
			audio.stop();
		}catch(Exception e){
			Log.e("Falied closed", "Some thing heppens wrong \n" + e);	
		}
		
	}
	
	
	
	/**
	 * Starts itself in its constructor, so every new Audio() begins relaying at once through the
	 * shared recorder and track fields.
	 */
	private class Audio extends Thread {
		private boolean stopped = false;

		private Audio() {
			Log.v("Just go", "Starting");
			start();
		}

		@Override
		public void run() {
			Log.i("Audio", "Running Audio Thread");
			// Runs on this thread, so only recording and playback get the urgent audio priority.
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			// A ring of 256 blocks of 160 samples; ix++ % 256 cycles through them, so for example
			// ix 255 uses block 255 and ix 256 wraps to block 0.
			short[][]   buffers  = new short[256][160];
			int         ix       = 1; // Next buffer to be sent to Audio
		

			
			try {
				recorder.startRecording();
				track.play();
				Log.v("Map","Audio receving start");
				// The stopped flag is checked once per block, so a close takes effect only after
				// the current read and write finish.
				while(!stopped){
					short[] buffer = buffers[ix++ % buffers.length];

					recorder.read(buffer, 0, buffer.length);
					

					track.write(buffer, 0, buffer.length);

				}
				
			} catch(Throwable x) {
				// Toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "All features of this application may not function properly on this device" , Toast.LENGTH_LONG).show();
					}
				});
				Log.w("Audio", "Error reading voice audio", x);
			}
		}

		/**
		 * Only sets the flag; the loop notices it after its current read and write.
		 */
		private void close() {
			stopped = true;

		}
	}
	
	 @Override
	  public void onBackPressed(){
		 displayInterstitial();
		 viewDialog(); 
	  }
	  
	  @SuppressLint("NewApi")
	  void viewDialog() {
		    final AlertDialog dialog;
		    dialog = new AlertDialog.Builder(MainActivity.this,   AlertDialog.THEME_HOLO_LIGHT).create();
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialog.setCancelable(true);
		    dialog.setTitle("Quit App?");
		    // Yes is the negative button and No the positive one; Yes does the same teardown as
		    // onDestroy before finishing.
		    dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Yes", new DialogInterface.OnClickListener() 
		    {
		        public void onClick(DialogInterface dialog1 ,int which)
		        {
		        	 am.setMode(AudioManager.MODE_NORMAL);
		        	closeAll();	
		        	try{
		    			track.release();
		    		}catch(Exception e){
		    			Log.e("Falied closed", "Some thing heppens wrong \n" + e);
		    		}
		    		try{
		    			recorder.release();
		    		}catch(Exception e){
		    			Log.e("Falied closed", "Some thing heppens wrong \n" + e);	
		    		}
		    		try{
		    			mEqualizer.release();
		    		}catch(Exception e){
		    			Log.e("Falied closed", "Some thing heppens wrong \n" + e);	
		    		}
		        	finish();
		            
		        }
		    });
		    
		    dialog.setButton(AlertDialog.BUTTON_NEUTRAL,"Rate Us", new DialogInterface.OnClickListener() 
		    {
		        public void onClick(DialogInterface dialog1 ,int which)
		        {
		        	final String appName = getPackageName();//package name of this app
		        	try {
		        	    // Opens the store app first and falls back to the store web page when no
		        	    // activity handles the market scheme.
		        	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
		        	} catch (ActivityNotFoundException anfe) {
		        	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
		        	}
		        }
		    });

		    dialog.setButton(AlertDialog.BUTTON_POSITIVE,"No", new DialogInterface.OnClickListener() 
		    {
		        public void onClick(DialogInterface dialog1 ,int which)
		        {
		            dialog.cancel();
		        }
		    });

		    dialog.show();
	  }
}
