/*
 * Holds app-wide static state: a GL handle, the main activity and a time-seeded Random.
 */
package jp.ne.telriro.appmb_kmtb.manner_alarm;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Global {

	// 共有する静的変数
	public static GL10 gl;
	public static MainActivity mainActivity;
	public static Random rand = new Random(System.currentTimeMillis());
}
