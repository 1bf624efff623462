/*
 * Draws each frame of the alarm screen with OpenGL ES 1.0 and turns touches into timer edits and
 * mode changes. ModeId picks one of four screens. For that mode, renderMain first advances the
 * sprite animation and the countdown, then draws the background, title, person sprite, the MySuya
 * sprites, buttons and digits. touched reads and changes the same ModeId and LTime, and posts
 * alarm calls to Global.mainActivity through mHandler. Texture handles are set only in
 * onSurfaceChanged, so frames drawn before it run use zero handles.
 */
package jp.ne.telriro.appmb_kmtb.manner_alarm;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer implements GLSurfaceView.Renderer {

	/**
	 * Number of floating sprites in mSuya; every loop over the sprites uses this bound.
	 */
	public static final int TARGET_NUM = 4;
	/**
	 * Ad height as a fraction of the 3.0-unit tall view; it is recomputed in onSurfaceChanged from
	 * AdHeight and the fitted viewport height.
	 */
	public float adF = 0;
	private Context mContext;
	/**
	 * Viewport of the largest centered 2:3 box on the surface; onSurfaceChanged sets it and
	 * onDrawFrame applies it every frame.
	 */
	private int mOffsetX;
	private int mOffsetY;
	private int mWidth;
	private int mHeight;
	private int AdHeight;

	/**
	 * Texture handles returned by GraphicUtil.loadTexture; loadTextures reassigns all of them
	 * after each surface change.
	 */
	private int mNumber;
	private int mcolon;
	private int mPerson_before;
	private int mPerson;
	private int mPerson_time;
	private int hPerson_before;
	private int hPerson;
	private int hPerson_time;
	private int mBackGround;
	private int mText_title2;
	private int mText_title3;
	private int mText_title4;
	private int mText_title5;

	private int mText_ZZZ;
	private int mText_uto;
	private int mText_biri;
	private int mText_huwa;
	private int mText_timei;

	private int mText_time;
	private int mText_now;

	private int mbut_start;
	private int mbut_cancel;
	private int mbut_stop;
	private int mbut_close;
	private int mbut_p1;
	private int mbut_p5;
	private int mbut_p30;
	private int mbut_clear;
	private int mbut_how;

	/**
	 * Activity calls from touched go through this Handler, so they run on the thread that
	 * constructed the renderer rather than on the caller's thread.
	 */
	private Handler mHandler = new Handler();

	private MySuya[] mSuya = new MySuya[TARGET_NUM];

	public int ModeId = 0;//0:前ーかウント 1:起こしの時間 2:起こされてる時間 3:起こされまくり!
	public boolean isHead = false; //頭コチンするかどうか
	public long mStartTime; //起こし開始時間

	/**
	 * Wait time in seconds, shown and passed to setAlarm as LTime/60 minutes; the add buttons keep
	 * it in 0..59940, which is at most 999 minutes.
	 */
	public long LTime; //待ち時間
	public long passTime = 0;
	long remainTime = 0;
	int minute =0;
	int second =0;
	/**
	 * ketaS is the digit count of the minutes number; clX and sX are the x positions of the colon
	 * and the seconds digits, moved right when minutes have more digits.
	 */
	int ketaS = 1;
	float clX = 0.25f;
	float sX = 0.4f;

	/**
	 * Frame counter for the person animation, running from 0 up to 8 and then wrapping.
	 */
	private float Pcount; //人のアニメーション用

	public MyRenderer(Context ctx,int ad_height) {
		mContext = ctx;
		AdHeight = ad_height;
		ModeId = 0;
		LTime = 0;
		Pcount = 0;
		// Starting sprite values use the same ranges as a MySuya.move respawn: x 0..0.1, y
		// 0.75..0.9, speed 0.001..0.003 per frame, heading 0..179 degrees, turn -3..-1 degrees per
		// frame.
		Random rand = Global.rand;
		for (int i = 0; i < TARGET_NUM; i++) {
			float x = rand.nextFloat() * 0.1f;
			float y = rand.nextFloat() * 0.15f + 0.75f;
			float size = 0.2f;
			float speed = rand.nextFloat() * 0.002f + 0.001f;
			float angle = rand.nextInt(180);
			float turnangle = rand.nextFloat()* 2.0f - 3.0f;
			mSuya[i] = new MySuya(x, y , size, speed, angle, turnangle);
		}
	}

	public void renderMain(GL10 gl) {
		MySuya[] suyas = mSuya; //アニメーション
		// Pcount grows 0.04 per frame, so p_x = 0.25*floor(Pcount) steps through 0, 0.25, ...,
		// 1.75, holding each value for 25 frames before wrapping to 0.
		Pcount +=0.04f;//人用
		if(Pcount >= 8){
			Pcount = 0;
		}
		float p_x = 0.25f*(int)(Pcount);

		if(ModeId == 0){//設定画面
			// Digit count comes from the set minutes: LTime 6000 s is 100 min and gives 3 digits,
			// 600 s is 10 min and gives 2, anything less gives 1.
			if(LTime >= 100 *60){
				ketaS = 3;
			}else if(LTime >= 10 *60){
				ketaS = 2;
			}else {
				ketaS = 1;
			}

			for (int i = 0; i < TARGET_NUM; i++) {
				MySuya suya = suyas[i];
				suya.move();
			}
		}else if(ModeId == 1){//起動時
			// Remaining time is LTime minus the seconds since mStartTime. For example, LTime 600
			// with 125 s passed leaves 475, so minute 7 and second 55: one minute digit, the colon
			// at 0.25 and the seconds at 0.4.
			passTime = (int)(System.currentTimeMillis() - mStartTime)/1000;
			remainTime = LTime - passTime;
			minute = (int) (remainTime/60);
			second = (int)(remainTime % 60);

			// Each extra minute digit shifts the colon and the seconds 0.2 to the right, so they
			// stay after the minutes.
			if(minute >= 100){
				ketaS = 3;
				clX = 0.65f;
				sX = 0.8f;
			}else if(minute >= 10){
				ketaS = 2;
				clX = 0.45f;
				sX = 0.6f;
			}else {
				ketaS = 1;
				clX = 0.25f;
				sX = 0.4f;
			}
			for (int i = 0; i < TARGET_NUM; i++) {
				MySuya suya = suyas[i];
				suya.move();
			}
		}else if(ModeId == 2){
			for (int i = 0; i < TARGET_NUM; i++) {
				MySuya suya = suyas[i];
				suya.moveA();
			}
		}else if(ModeId == 3){
			for (int i = 0; i < TARGET_NUM; i++) {
				MySuya suya = suyas[i];
				suya.move();
			}
		}

		// Alpha blending and the alpha test are on only while this frame's textures are drawn;
		// both are turned off again at the end of renderMain.
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);


		//背景
		GraphicUtil.drawTexture(gl, 0, 0, 2, 3.0f, mBackGround, 1, 1, 1, 1);


		if(ModeId == 0){
			GraphicUtil.drawTexture(gl, 0, 1.1f , 0.8f, 0.4f, mText_title2, 1, 1, 1, 1);
			if(isHead){
				GraphicUtil.drawTexture(gl, 0, 0.7f, 0.4f, 0.4f, hPerson_before, p_x, 0, 0.125f, 1, 1, 1, 1, 1);
			}else{
				GraphicUtil.drawTexture(gl, 0, 0.7f, 0.4f, 0.4f, mPerson_before, p_x, 0, 0.125f, 1, 1, 1, 1, 1);
			}

			for (int i = 0; i < TARGET_NUM; i++) {
				suyas[i].draw(gl, mText_uto);
			}

			GraphicUtil.drawTexture(gl, -0.7f, -0.7f, 0.5f,0.5f, mbut_p1, 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, 0, -0.7f, 0.5f, 0.5f, mbut_p5, 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, 0.7f, -0.7f, 0.5f, 0.5f, mbut_p30, 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, 0.75f, 0, 0.3f, 0.3f, mbut_clear, 1, 1, 1, 1);

			GraphicUtil.drawTexture(gl, 0, -1.25f, 2, 0.5f, mbut_start, 1, 1, 1, 1);

			GraphicUtil.drawTexture(gl, -0.8f, 1.3f, 0.3f, 0.3f, mbut_how, 1, 1, 1, 1);

			// The settings screen shows only the whole minutes of LTime, with ketaS digits.
			GraphicUtil.drawNumbers(gl,0,0, 0.4f, 0.4f, mNumber, (int)(LTime/60), ketaS, 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, 0, -0.3f, 0.8f, 0.2f, mText_time, 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, 0.5f, -0.3f, 0.2f, 0.2f, mText_timei, 1, 1, 1, 1);

		}else if(ModeId == 1){
			GraphicUtil.drawTexture(gl, 0, 1.1f, 0.8f, 0.4f, mText_title3, 1, 1, 1, 1);
			if(isHead){
				GraphicUtil.drawTexture(gl, 0, 0.7f, 0.4f, 0.4f, hPerson, p_x, 0, 0.125f, 1, 1, 1, 1, 1);
			}else{
				GraphicUtil.drawTexture(gl, 0, 0.7f, 0.4f, 0.4f, mPerson, p_x, 0, 0.125f, 1, 1, 1, 1, 1);
			}
			for (int i = 0; i < TARGET_NUM; i++) {
				suyas[i].draw(gl,mText_ZZZ);
			}

			GraphicUtil.drawTexture(gl, 0, -0.6f, 0.3f, 0.3f, mbut_close, 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, 0, -1.25f, 2, 0.5f, mbut_cancel, 1, 1, 1, 1);
			//時間数字
			GraphicUtil.drawNumbers(gl,0, 0, 0.4f, 0.4f, mNumber, minute, ketaS, 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, clX, 0, 0.1f, 0.1f, mcolon, 1, 1, 1, 1);
			GraphicUtil.drawNumbers(gl,sX, 0, 0.1f, 0.1f, mNumber, second, 2, 1, 1, 1, 1);

			GraphicUtil.drawTexture(gl, 0, -0.3f, 0.8f, 0.2f, mText_time, 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, 0.5f, -0.3f, 0.2f, 0.2f, mText_timei, 1, 1, 1, 1);
		}else if(ModeId == 2){
			GraphicUtil.drawTexture(gl, 0, 1.1f, 0.8f, 0.4f, mText_title4, 1, 1, 1, 1);
			if(isHead){
				GraphicUtil.drawTexture(gl, 0, 0.7f, 0.4f, 0.4f, hPerson_time, p_x, 0, 0.125f, 1, 1, 1, 1, 1);
			}else{
				GraphicUtil.drawTexture(gl, 0, 0.7f, 0.4f, 0.4f, mPerson_time, p_x, 0, 0.125f, 1, 1, 1, 1, 1);
			}
			for (int i = 0; i < TARGET_NUM; i++) {
				suyas[i].draw(gl,mText_biri);
			}
			GraphicUtil.drawTexture(gl, 0, -1.25f, 2, 0.5f, mbut_stop, 1, 1, 1, 1);

			//時間数字
					GraphicUtil.drawNumbers(gl,0, 0, 0.4f, 0.4f, mNumber, 0, 1, 1, 1, 1, 1);
					GraphicUtil.drawTexture(gl, 0.25f, 0, 0.1f, 0.1f, mcolon, 1, 1, 1, 1);
					GraphicUtil.drawNumbers(gl,0.4f, 0, 0.1f, 0.1f, mNumber, 0, 2, 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, 0, -0.3f, 0.8f, 0.2f, mText_now, 1, 1, 1, 1);

		}else if(ModeId == 3){
			GraphicUtil.drawTexture(gl, 0, 1.1f, 0.8f, 0.4f, mText_title5, 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, 0, 0.7f, 0.4f, 0.4f, mPerson_time, p_x, 0, 0.125f, 1, 1, 1, 1, 1);
			for (int i = 0; i < TARGET_NUM; i++) {
				suyas[i].draw(gl,mText_huwa);
			}

			//時間数字
					GraphicUtil.drawNumbers(gl,0, 0, 0.4f, 0.4f, mNumber, 0, 1, 1, 1, 1, 1);
					GraphicUtil.drawTexture(gl, 0.25f, 0, 0.1f, 0.1f, mcolon, 1, 1, 1, 1);
					GraphicUtil.drawNumbers(gl,0.4f, 0, 0.1f, 0.1f, mNumber, 0, 2, 1, 1, 1, 1);

			GraphicUtil.drawTexture(gl, 0, -0.3f, 0.8f, 0.2f, mText_now, 1, 1, 1, 1);
		}

		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * Restores a countdown: timeS[0] is the wait in seconds and timeS[1] the start time in
	 * milliseconds. A zero wait leaves ModeId unchanged.
	 */
	public void setPtime(long[] timeS){
		LTime = timeS[0];
		mStartTime = timeS[1];
		if(LTime!=0){
			ModeId = 1;
		}
	}
	@Override
	public void onDrawFrame(GL10 gl) {
		// Each frame draws only into the centered 2:3 viewport and maps it to x -1..1 and y
		// -1.5..1.5, the same space that touched expects.
		gl.glViewport(mOffsetX,mOffsetY,mWidth,mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(-1, 1, -1.5f, 1.5f, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClearColor(0, 0, 0, 1); //画面をクリアするときの色
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);  //画面をクリアする
        renderMain(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		//画面に収まる最大の 2:3 の領域に合わせる

		int w = 0, h = 0;

		// Grows w and h in 2:3 steps until either one reaches the surface size. For 720x1280 it
		// stops at w 720 and h 1080, giving offsets 0 and 100 and adF = 3*AdHeight/1080.
		for(w = 0,h = 0; w < width && h < height; w +=2,h += 3) {
		}
		mWidth = w;
		mHeight = h;
		mOffsetX = (width - w) / 2;
		mOffsetY = (height - h) / 2;
		adF = 3.0f*((float)AdHeight/h);

		// Stores the GL handle in Global for use outside this renderer.
		Global.gl = gl;

		// All textures are reloaded on every size change, after the old ones are deleted.
		TextureManager.deleteAll(gl);
		loadTextures(gl);
	}


	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	}


	/**
	 * x and y must already be in view units. Each hit region matches where its button is drawn for
	 * the current ModeId; mode 3 handles no touches.
	 */
	public void touched(float x, float y) {
		//x:-1 ~ 1 y:-1.5~1.5
		if (ModeId == 0) {
			// The strip below y -1.0 holds the start button drawn at y -1.25. With LTime 0, a tap
			// there does nothing.
			if (y < -1.0f) {
				//Start ボタン
				if (LTime != 0) {
					//起こし時間
					 mHandler.post(new Runnable() {
						 public void run() {
							 Global.mainActivity.setAlarm((int)(LTime/60));
						 }
					 });

					mStartTime = System.currentTimeMillis();
					ModeId = 1;
				}
			} else if(y >-0.7125f && y< -0.575f){
				//時間増減ボタン
				if (x < -0.45f & x > -0.95f) {
					//1分
					LTime += 60;
                    if(LTime > 59940){
                        LTime = 0;
                    }
				}else if(x < 0.25f & x > -0.25f){
					//5分
					LTime += 60*5;
                    if(LTime > 59940){
                        LTime = 0;
                    }
				}else if(x < 0.95f& x > 0.45f){
					//30分
					LTime += 60*30;
                    if(LTime > 59940){
                        LTime = 0;
                    }
				}
			}else if(x>0.6f & y > -0.2f & y < 0.2f& x < 0.9f){
				//all cancel ボタン
				LTime = 0;
			}else if(x < -0.6f& y >1.1f){
				//How to
				 mHandler.post(new Runnable() {public void run() {Global.mainActivity.OnOffHow(0);}});
			}

		} else if (ModeId == 1) {
			// Cancel posts stopAlarm(0) and returns to the settings screen with the time cleared.
			if (y < -1.0f) {
				//Cancel
				mHandler.post(new Runnable() {
					public void run() {
						Global.mainActivity.stopAlarm(0);
					}
				});

				ModeId = 0;
				LTime = 0;
			} else if(x >-0.2f & x < 0.2f&y > -0.75f & y < -0.45f){
				//close ボタン
				mHandler.post(new Runnable() {
					public void run() {
						 Global.mainActivity.EndAc2();
					}
				});
			}
		} else if(ModeId == 2){
			// Stop posts stopAlarm(1) and moves to mode 3, whose screen takes no touches here.
			if (y < -1.0f) {
				//Stop
				mHandler.post(new Runnable() {
					public void run() {
						Global.mainActivity.stopAlarm(1);
					}
				});
				ModeId = 3;
			}
		}
	}

	/**
	 * Loads every texture into the current GL context; it is called from onSurfaceChanged after
	 * the old textures are deleted, so it needs a live context on the GL thread.
	 */
	private void loadTextures(GL10 gl) {
		Resources r = mContext.getResources();
		mBackGround = GraphicUtil.loadTexture(gl, r, R.drawable.back);

		mText_title2	 = GraphicUtil.loadTexture(gl, r, R.drawable.tex_title2);
		mText_title3	 = GraphicUtil.loadTexture(gl, r, R.drawable.tex_title3);
		mText_title4	 = GraphicUtil.loadTexture(gl, r, R.drawable.tex_title4);
		mText_title5	 = GraphicUtil.loadTexture(gl, r, R.drawable.tex_title5);

		//人とか
		mPerson_before = GraphicUtil.loadTexture(gl, r, R.drawable.person_before);
		mPerson = GraphicUtil.loadTexture(gl, r, R.drawable.person);
		mPerson_time = GraphicUtil.loadTexture(gl, r, R.drawable.person_time);

		hPerson_before = GraphicUtil.loadTexture(gl, r, R.drawable.personh_before);
		hPerson = GraphicUtil.loadTexture(gl, r, R.drawable.personh);
		hPerson_time = GraphicUtil.loadTexture(gl, r, R.drawable.personh_time);


		//animationたち
		mText_uto = GraphicUtil.loadTexture(gl, r, R.drawable.utouto);
		mText_ZZZ = GraphicUtil.loadTexture(gl, r, R.drawable.zzz);
		mText_biri = GraphicUtil.loadTexture(gl, r, R.drawable.biribiri);
		mText_huwa = GraphicUtil.loadTexture(gl, r, R.drawable.huwahuwa);

		//数字とか
		mNumber = GraphicUtil.loadTexture(gl, r, R.drawable.number_tex);
		mcolon = GraphicUtil.loadTexture(gl, r, R.drawable.timecoron);
		mText_time = GraphicUtil.loadTexture(gl, r, R.drawable.tex_time);
		mText_now = GraphicUtil.loadTexture(gl, r, R.drawable.tex_nowtime);
		mText_timei = GraphicUtil.loadTexture(gl, r, R.drawable.tex_timei);

		//buttonとか
		mbut_start = GraphicUtil.loadTexture(gl, r, R.drawable.but_start);
		mbut_cancel = GraphicUtil.loadTexture(gl, r, R.drawable.but_cancel);
		mbut_stop = GraphicUtil.loadTexture(gl, r, R.drawable.but_stop);
		mbut_close = GraphicUtil.loadTexture(gl, r, R.drawable.but_close);

		mbut_p1 = GraphicUtil.loadTexture(gl, r, R.drawable.but_add1);
		mbut_p5 = GraphicUtil.loadTexture(gl, r, R.drawable.but_add2);
		mbut_p30 = GraphicUtil.loadTexture(gl, r, R.drawable.but_add3);
		mbut_clear = GraphicUtil.loadTexture(gl, r, R.drawable.but_add4);

		mbut_how = GraphicUtil.loadTexture(gl, r, R.drawable.but_howto);
	}
}
