/*
 * Runs an alarm screen that draws through an OpenGL renderer, with a help overlay laid over it. It
 * schedules or cancels an AlarmManager broadcast and keeps the timer in the "TimerPref"
 * preferences as a "first:second" string, which getTimeIntent hands to the renderer. When launched
 * with BroadId 10 it starts vibration and prepares a looping sound instead. The sound is started
 * only by the headset receiver, which is registered in onStart and removed in onStop. onStop also
 * saves the timer state, finishes the activity, releases the wake lock and re-enables the
 * keyguard.
 */
package jp.ne.telriro.appmb_kmtb.manner_alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

public class MainActivity extends Activity {
	Button but_close;
	TextView tv_1,tv_2,tv_3;

	private MyRenderer mRenderer;
	View howtov;

	SharedPreferences pref;

	private KeyguardManager.KeyguardLock keylock;
	private PowerManager.WakeLock wakelock;

	/**
	 * Null whenever no receiver is registered; setReceiver, onStop and MannerStop all reset it so
	 * the receiver is not unregistered twice.
	 */
	private SeBroadcastReceiver sebroadcastReceiver = null;

	/**
	 * Mirrored into mRenderer.isHead on every headset broadcast.
	 */
	public boolean isHeadSet = false;
    private MediaPlayer mp = null;

    /**
     * Set once by MannerStart; the headset receiver calls startSE only while this is true.
     */
    public boolean isTime = false;
    /**
     * Set by MannerStop so that EndAc2 stores "0:0" instead of the remaining time.
     */
    public boolean isFin = false;

	// height reserved for the ad area (dp)
	private static final float AD_HEIGHT = 50f;

	private static final int bid1 = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // keep the screen on while the alarm is shown
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the alarm opens; the lock is released in
        // onStop.
        wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|
            	PowerManager.ACQUIRE_CAUSES_WAKEUP|
            		PowerManager.ON_AFTER_RELEASE, "disableLock");

        wakelock.acquire();

        KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        keylock = km.newKeyguardLock("disableLock");
        keylock.disableKeyguard();

        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding, e.g. density 1.5 gives 50*1.5+0.5 = 75.5, truncated
        // to 75.
        int adHeight = (int)(AD_HEIGHT * density + 0.5f);

        // statusbar
        int statusBar = 0;
        int resourceId = getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        // If the system has no such dimension, the status bar counts as 0 pixels in the renderer's
        // offset.
        if (resourceId > 0) {
            statusBar = getResources().getDimensionPixelSize(resourceId);
        }

        /*-- Global変数 --*/
        Global.mainActivity = this;

        // Create our Preview view and set it as the content of our
        // Activity
        mRenderer = new MyRenderer(this, adHeight + statusBar);
        MyGLSurfaceView mGLSurfaceView = new MyGLSurfaceView(this);
        mGLSurfaceView.setRenderer(mRenderer);
        setContentView(mGLSurfaceView);

        // The help layout is added on top of the GL view and starts hidden; findViewById below
        // reaches its views through the content hierarchy.
        howtov = View.inflate(this, R.layout.howto, null);
        addContentView(howtov, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.MATCH_PARENT));

        tv_1 = (TextView) findViewById(R.id.tex1);
        tv_2 = (TextView) findViewById(R.id.tex2);
        tv_3 = (TextView) findViewById(R.id.tex3);

        but_close = (Button)findViewById(R.id.close);
        // AClickListener matches on this tag, not on the view id.
        but_close.setTag("close");
        but_close.setOnClickListener(new AClickListener());
        // 非表示
        howtov.setVisibility(View.GONE);

        // Volume keys then adjust the music stream, which MediaPlayer uses by default.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		getTimeIntent();

    }

    /**
     * A BroadId of 10 starts vibration mode. Otherwise the saved timer string is split at the
     * colon and passed to the renderer as two longs, e.g. "300:0" gives {300, 0}. A missing key
     * falls back to "0:0".
     */
    public void getTimeIntent() {
    	long[] timelp = {0,0};
    	pref = getSharedPreferences("TimerPref", MODE_PRIVATE);

    	// flag
		Intent data_dm = getIntent();
		Bundle extras_dm = data_dm.getExtras();
		int id = 0;
		if (extras_dm!=null) {
			// getInt returns 0 when the extra is absent, which leads to the timer branch.
			id = extras_dm.getInt("BroadId");
		}

		// マナーモード
		if (id==10) {
			MannerStart();

		}else {

			String strline = pref.getString("timer", "0:0");
			String[] parts = strline.split(":", 0);

    		timelp[0] = Long.parseLong(parts[0]);
    		timelp[1] = Long.parseLong(parts[1]);

    		mRenderer.setPtime(timelp);

		}
    }

    /**
     * Schedules a wake-up broadcast mytime minutes from now and stores mytime in seconds, e.g. 5
     * becomes "300:0". The cast to long comes before the multiply, so the product is computed in
     * long.
     */
    public void setAlarm(int mytime){
		// alarm time
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MINUTE, mytime);

		// pendingIntent設定
		int request_code = 1;
		Intent alerm = new Intent(getApplicationContext(), AlarmBroadcastReceiver.class);
		alerm.putExtra("intentId", request_code);
		// Request code 1 and the same extra are reused by stopAlarm so that its PendingIntent
		// matches this one. A later setAlarm with a matching intent replaces the earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
				request_code, alerm, 0);
		AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);

		// Alarmセット
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

		if (pref==null){
			pref = getSharedPreferences("TimerPref", MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = pref.edit();
		long mSec = (long) mytime*60;
		editor.putString("timer", mSec+":0");
		editor.commit();
	}

	/**
	 * Wipes every preference, not only "timer". It then cancels the alarm, and an id of 1 also
	 * ends vibration mode and leaves the screen.
	 */
	public void stopAlarm(int id) {

		PendingIntent pendingIntent = null;

		if (pref!=null){
			SharedPreferences.Editor editor = pref.edit();
			editor.clear();
			editor.commit();
		}

		Intent alerm = new Intent(getApplicationContext(), AlarmBroadcastReceiver.class);
		alerm.putExtra("intentId", 1);
		pendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(),
				1,
				alerm,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
		// AlarmManager removes any alarm whose intent matches this one, even though
		// FLAG_CANCEL_CURRENT made a new PendingIntent.
		am.cancel(pendingIntent);

		if (id == 1) {
			MannerStop();
		}
	}

	  public void setReceiver() {
	    	// Drops any earlier registration first, so repeated onStart calls never leave two
	    	// receivers registered.
	    	if (sebroadcastReceiver!=null) {
	    		unregisterReceiver(sebroadcastReceiver);
	    		sebroadcastReceiver=null;
	       	}
	    	// Instantiating the Broadcast Receiver class
	    	sebroadcastReceiver = new SeBroadcastReceiver();
	    	// Registering the BroadcastReceiver with the filter
	    	IntentFilter filter = new IntentFilter();
	       	filter.addAction(Intent.ACTION_HEADSET_PLUG);
	       	registerReceiver(sebroadcastReceiver, filter);
	    }

	  public void OnOffHow(int swi){

	      	// 0 shows the help overlay; any other value hides it.
	      	if (swi==0) {
	      		howtov.setVisibility(View.VISIBLE);

	      	}else {
	      		howtov.setVisibility(View.GONE);
	      	}
	      }

	  public void onAd() {
		  Intent intent_TopTofin = new Intent(getApplication(), FinActivity.class);
		  // CLEAR_TOP removes activities above FinActivity if one is already in the task; this
		  // activity then finishes itself.
		  intent_TopTofin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  startActivity(intent_TopTofin);
		  finish();

	  }

    /**
     * Called from onStop, so every stop finishes the activity; pref was loaded in onCreate through
     * getTimeIntent.
     */
    public void EndAc2() {  // finishを設定

    	// save the remaining time
		SharedPreferences.Editor editor = pref.edit();

		if (isFin==false) {
			// Written in the same "a:b" form that getTimeIntent parses back into two longs.
			editor.putString("timer", mRenderer.LTime+":"+mRenderer.mStartTime);
			editor.commit();
		}else {
			editor.putString("timer", "0:0");
			editor.commit();
		}

        // アクティビティを終了させる
        finish();

    }

    @Override
    public void onRestart() {
    	super.onRestart();
    }

    @Override public void onStart() {
    	super.onStart();
    	setReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

        // GL textures are freed on every pause through the shared Global.gl.
        TextureManager.deleteAll(Global.gl);
    }

    @Override public void onStop() {
        super.onStop();

        // MannerStop may already have unregistered the receiver and set the field to null.
        if (sebroadcastReceiver!=null) {
    		unregisterReceiver(sebroadcastReceiver);
    		sebroadcastReceiver = null;
    	}

        if (mp!=null) {
        	mp.release();
        }

        EndAc2();

        wakelock.release();
        keylock.reenableKeyguard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

  //------------------------------------------------------------------------------
 //------------------------------------------------------------------------------
    public void startSE() {
    	// With a headset plugged in, playback restarts from the beginning. Otherwise the player is
    	// stopped and prepared again, because a stopped MediaPlayer must be prepared before it can
    	// start once more.
    	if(isHeadSet){
        	if(mp!=null){
        		mp.seekTo(0);
        		mp.start();

        	}

        }else {
        	if(mp!=null){
        		mp.stop();
        		mp.prepareAsync();
        	}
        }

    }

    //------------------------------------------------------------------------------
    public class SeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        	if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {

        		isHeadSet = false;
                // The "state" extra is 0 for unplugged and non-zero for plugged; a missing extra
                // counts as unplugged.
                int state = intent.getIntExtra("state", 0);

                if (state==0) {

                	isHeadSet = false;
                	mRenderer.isHead = isHeadSet;

                	if (isTime) {
                		startSE();
                	}

                } else {

                	isHeadSet = true;
                	mRenderer.isHead = isHeadSet;

                	if (isTime) {
                		startSE();
                	}

                }
        	}
        }
    }

    //------------------------------------------------------------------------------
    //  Manner
    //------------------------------------------------------------------------------
    public void MannerStart(){

    	// Sets the renderer's mode for the alarm display before the one-time setup below.
    	mRenderer.ModeId = 2;

    	// Prevents a second call from creating another player and restarting vibration.
    	if(isTime==false){

    		isTime = true;

	    	// Android reads this as a wait followed by alternating on and off times: 20 cycles of
	    	// 500 ms off and 1500 ms on, about 40 seconds in all.
	    	long[] pattern = {500, 1500, 500, 1500, 500, 1500, 500, 1500, 500, 1500, 500, 1500,
	    			500, 1500, 500, 1500, 500, 1500, 500, 1500, 500, 1500, 500, 1500, 500, 1500,
	    			500, 1500, 500, 1500, 500, 1500, 500, 1500, 500, 1500, 500, 1500, 500, 1500};

	    	// The player is looped but not started here; startSE starts it once a headset is
	    	// reported.
	    	mp = MediaPlayer.create(getApplicationContext(), R.raw.al_0);

	    	mp.setLooping(true);
	    	mp.setVolume(1f, 1f);

	    	Vibrator vibe = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	    	vibe.vibrate(pattern, -1); // 最後の引数は反復するパターンを示すインデックス。-1の場合は繰り返さない。
    	}
    }


    /**
     * Cancels vibration, releases the player and unregisters the headset receiver. It then sets
     * isFin so that the EndAc2 run by onStop saves "0:0", and moves on to FinActivity.
     */
    public void MannerStop() {

        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).cancel();

    	if(mp!=null){
    		mp.stop();
    		mp.release();
    		mp = null;

    	}

    	unregisterReceiver(sebroadcastReceiver);
    	sebroadcastReceiver = null;

    	isFin = true;

    	howtov = null;

    	onAd();
    }

    //------------------------------------------------------------------------------
    //HOWTO
    //------------------------------------------------------------------------------
    private class AClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        	// Each clickable view handled here carries a String tag; only "close" has an action,
        	// which hides the help overlay.
        	String tag = (String) v.getTag();

        	// 使い方
	            if (tag.equals("close")) {
	            	OnOffHow(1);

	            }
    	}
    }

}
