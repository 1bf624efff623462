/*
 * Tests MyRenderer's drawing, its touch areas and GraphicUtil.drawNumbers by handing them a GL10
 * built with Proxy that records calls instead of drawing. The handler hands out texture ids from 1
 * and remembers the bound texture and the last vertex and texture-coordinate buffers. Each
 * glDrawArrays becomes a Draw, so a frame turns into a list of textured quads that the tests
 * search by texture, cell and x centre. setUp launches MainActivity, takes its renderer and calls
 * onSurfaceChanged with a 1080 x 1920 surface before any frame is drawn.
 */
package jp.ne.telriro.appmb_kmtb.manner_alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drawing, with a recording GL10 as the GL device's stand-in, and the rules behind the screens. */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {

	// Texture ids in the order MyRenderer.loadTextures loads them, counted from 1.
	static final int BACK = 1, TITLE2 = 2, TITLE3 = 3, TITLE4 = 4, TITLE5 = 5, NUMBER = 16, COLON = 17,
			START = 21, CANCEL = 22, STOP = 23, CLOSE = 24, HOWTO = 29;

	/** One glDrawArrays: the bound texture, the quad's corners and its texture coordinates. */
	static class Draw {
		int texture;
		float[] vertices, coords;

		/**
		 * Averages the x of the first two vertices, which are read as x,y pairs.
		 */
		float centerX() {
			return (vertices[0] + vertices[2]) / 2;
		}

		int cell() {
			// The texture coordinates at index 4 and 5, rounded to quarters, name one cell of a 4
			// x 4 sheet counted row by row. For example, (0.25, 0.25) gives 1 + 4 = 5; the digit
			// tests find digit n in cell n.
			return Math.round(coords[4] * 4) + 4 * Math.round(coords[5] * 4);
		}
	}

	int nextTexture, bound;
	float[] vertices, coords;
	int[] viewport, deleted;
	List<Draw> draws = new ArrayList<Draw>();
	/**
	 * Only the calls named below are recorded; every other GL10 call is ignored and returns null.
	 */
	GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] {GL10.class},
			new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] a) {
					String name = m.getName();
					// Each call fills one slot, at the given offset, with the next id, so ids run
					// 1, 2, 3 in load order.
					if (name.equals("glGenTextures")) {
						((int[]) a[1])[(Integer) a[2]] = ++nextTexture;
					} else if (name.equals("glBindTexture")) {
						bound = (Integer) a[1];
					} else if (name.equals("glVertexPointer")) {
						// Copied when set, so each Draw keeps the corners in force at its own
						// glDrawArrays.
						vertices = floats(a[3]);
					} else if (name.equals("glTexCoordPointer")) {
						coords = floats(a[3]);
					} else if (name.equals("glDrawArrays")) {
						Draw d = new Draw();
						d.texture = bound;
						d.vertices = vertices;
						d.coords = coords;
						draws.add(d);
					} else if (name.equals("glViewport")) {
						viewport = new int[] {(Integer) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3]};
					} else if (name.equals("glDeleteTextures")) {
						int n = (Integer) a[0], off = (Integer) a[2];
						// Keeps the n ids that start at the offset; TextureManager.deleteAll
						// passes an offset of 0.
						deleted = Arrays.copyOfRange((int[]) a[1], off, off + n);
					}
					return null;
				}
			});

	static float[] floats(Object buffer) {
		// duplicate() reads without moving the renderer's buffer position, and the copy runs from
		// position to limit.
		FloatBuffer fb = ((FloatBuffer) buffer).duplicate();
		float[] out = new float[fb.remaining()];
		fb.get(out);
		return out;
	}

	ActivityController<MainActivity> controller;
	MyRenderer renderer;

	@Before
	public void setUp() throws Exception {
		controller = AppJobsTest.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		renderer = AppJobsTest.renderer(controller.get());
		// k = min(1081 / 2, 1922 / 3) = 540, so the area is 1080 x 1620 with (1920 - 1620) / 2 =
		// 150 px above it, which gives the viewport 0, 150, 1080, 1620 asserted later. This call
		// also loads the textures through the recording GL, which is why 29 ids exist before any
		// frame.
		renderer.onSurfaceChanged(gl, 1080, 1920);
	}

	List<Integer> drawnTextures() {
		List<Integer> out = new ArrayList<Integer>();
		for (Draw d : draws) {
			out.add(d.texture);
		}
		return out;
	}

	List<Draw> drawn(int texture) {
		List<Draw> out = new ArrayList<Draw>();
		for (Draw d : draws) {
			if (d.texture == texture) {
				out.add(d);
			}
		}
		return out;
	}

	void frame() {
		// Starts each frame with an empty record.
		draws.clear();
		renderer.onDrawFrame(gl);
	}

	@Test
	public void drawsEachScreenAndDeletesTheTexturesOnPause() {
		assertEquals(29, nextTexture);
		frame();
		assertArrayEquals(new int[] {0, 150, 1080, 1620}, viewport);
		// The background is drawn first.
		assertEquals(BACK, (int) draws.get(0).texture);
		assertTrue(drawnTextures().containsAll(Arrays.asList(TITLE2, START, HOWTO)));

		renderer.ModeId = 1;
		renderer.LTime = 125;
		// A start time of now means the full 125 s is left.
		renderer.mStartTime = System.currentTimeMillis();
		frame();
		assertTrue(drawnTextures().containsAll(Arrays.asList(TITLE3, CANCEL, CLOSE, COLON)));
		// 2:05 left: the minute digit, then the seconds' 5 and 0.
		List<Draw> digits = drawn(NUMBER);
		assertEquals(3, digits.size());
		assertEquals(2, digits.get(0).cell());
		assertEquals(5, digits.get(1).cell());
		assertEquals(0, digits.get(2).cell());

		renderer.ModeId = 2;
		frame();
		assertTrue(drawnTextures().containsAll(Arrays.asList(TITLE4, STOP)));
		renderer.ModeId = 3;
		frame();
		assertTrue(drawnTextures().contains(TITLE5));

		// Pausing the activity deletes every loaded texture in one call; the ids are sorted
		// because TextureManager's Hashtable gives them in no set order.
		controller.pause();
		Arrays.sort(deleted);
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21,
				22, 23, 24, 25, 26, 27, 28, 29}, deleted);
	}

	@Test
	public void countdownDigitsAndColumns() {
		renderer.ModeId = 1;
		// minutes, digits drawn, colon x, seconds x
		float[][] cases = {{9, 1, 0.25f, 0.4f}, {10, 2, 0.45f, 0.6f}, {100, 3, 0.65f, 0.8f}};
		for (float[] c : cases) {
			// Each case is whole minutes plus 7 s, so the seconds read 07. Each extra minute digit
			// moves the colon and the seconds 0.2 to the right: the colon goes 0.25, 0.45, 0.65.
			renderer.LTime = (long) c[0] * 60 + 7;
			renderer.mStartTime = System.currentTimeMillis();
			frame();
			List<Draw> digits = drawn(NUMBER);
			// The minute digits come first, then the two seconds digits.
			assertEquals((int) c[1] + 2, digits.size());
			assertEquals(c[2], drawn(COLON).get(0).centerX(), 1e-5);
			// The seconds 07 sit either side of their column: 7 on the right, 0 on the left.
			Draw seven = digits.get((int) c[1]), zero = digits.get((int) c[1] + 1);
			assertEquals(7, seven.cell());
			assertEquals(0, zero.cell());
			assertEquals(c[3], (seven.centerX() + zero.centerX()) / 2, 1e-5);
		}
	}

	@Test
	public void settingScreenWidensTheMinutesAtTenAndAHundred() {
		// The setting screen draws minutes alone: 599 s is 9 min and one digit, 600 s is 10 and
		// two, and 6000 s is 100 and three.
		long[][] cases = {{599, 1}, {600, 2}, {6000, 3}};
		for (long[] c : cases) {
			renderer.LTime = c[0];
			frame();
			assertEquals(c[1], drawn(NUMBER).size());
		}
	}

	@Test
	public void drawNumbersPadsWithZerosAndDropsHigherDigits() {
		// Three digits of 7 give 7, 0, 0, and of 1234 give 4, 3, 2: the ones come first, zeros
		// pad, and the thousands are dropped.
		GraphicUtil.drawNumbers(gl, 0, 0, 0.4f, 0.4f, NUMBER, 7, 3, 1, 1, 1, 1);
		GraphicUtil.drawNumbers(gl, 0, 0, 0.4f, 0.4f, NUMBER, 1234, 3, 1, 1, 1, 1);
		int[] cells = new int[6];
		for (int i = 0; i < 6; i++) {
			cells[i] = draws.get(i).cell();
		}
		assertArrayEquals(new int[] {7, 0, 0, 4, 3, 2}, cells);
		// With width 0.4 and x 0, the ones digit sits at 0.4 and the hundreds at -0.4, so the
		// three digits are centred on x and step to the left.
		assertEquals(0.4f, draws.get(0).centerX(), 1e-5);
		assertEquals(-0.4f, draws.get(2).centerX(), 1e-5);
	}

	@Test
	public void touchAreasEndAtTheirEdges() {
		// Points on or just beyond a button's edge. -0.7125 and -0.575 lie below and above ADD1,
		// -0.45 lies right of it, 0.45 lies left of ADD30, and 0.3 falls between ADD5 and ADD30.
		// None of them adds time.
		renderer.touched(-0.7f, -0.7125f);
		renderer.touched(-0.7f, -0.575f);
		renderer.touched(-0.45f, -0.65f);
		renderer.touched(0.45f, -0.65f);
		renderer.touched(0.3f, -0.65f);
		renderer.touched(0, -1.0f);
		assertEquals(0, renderer.LTime);
		assertEquals(0, renderer.ModeId);
		// Points just inside the buttons: ADD1 at (-0.94, -0.71) and ADD30 at (0.94, -0.58).
		renderer.touched(-0.94f, -0.71f);
		renderer.touched(0.94f, -0.58f);
		assertEquals(60 + 1800, renderer.LTime);
		// These points are near CLEAR but outside it; then (0.89, -0.19) is inside it and resets
		// the wait.
		renderer.touched(0.6f, 0.1f);
		renderer.touched(0.75f, 0.2f);
		assertEquals(60 + 1800, renderer.LTime);
		renderer.touched(0.89f, -0.19f);
		assertEquals(0, renderer.LTime);

		// In the countdown only Cancel and Close answer; once stopped, nothing does.
		renderer.ModeId = 1;
		// These points are around Close and Cancel but outside both, so the mode stays 1 and the
		// activity keeps running.
		renderer.touched(0.2f, -0.6f);
		renderer.touched(0, -0.75f);
		renderer.touched(0.5f, -0.99f);
		assertEquals(1, renderer.ModeId);
		assertFalse(controller.get().isFinishing());
		renderer.ModeId = 3;
		renderer.touched(0, -1.25f);
		assertEquals(3, renderer.ModeId);
	}

	@Test
	public void touchesMapIntoTheCentredAreaOfAWideView() {
		MyGLSurfaceView view = new MyGLSurfaceView(controller.get());
		view.setRenderer(renderer);
		// 1200 x 1500 fits a 1000 x 1500 area, 100 px in from the left.
		view.layout(0, 0, 1200, 1500);
		// x 40 is in the left margin, at -1.12 in renderer units; y 1075 maps to 1.5 - 1075 / 1500
		// x 3 = -0.65.
		touch(view, 40, 1075);
		assertEquals(0, renderer.LTime);
		// x 250 maps to 150 / 1000 x 2 - 1 = -0.7, which is ADD1.
		touch(view, 250, 1075);
		assertEquals(60, renderer.LTime);
		// x 1050 maps to 0.9, which is inside ADD30.
		touch(view, 1050, 1075);
		assertEquals(60 + 1800, renderer.LTime);
	}

	static void touch(MyGLSurfaceView view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only DOWN is sent, since that is the one action MyGLSurfaceView acts on.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void spritesComeBackWhenTheyLeaveTheirArea() {
		MySuya rising = new MySuya(0.5f, 1.6f, 0.4f, 0.01f, 90, 0);
		rising.move();
		// It rose by speed x sin(90), then dropped 0.6.
		assertEquals(1.6f + 0.01f * (float) Math.sin(90) - 0.6f, rising.mTargetY, 1e-5);
		assertEquals(0.2f, rising.mTargetSize, 0);
		// After the move, x lies in the range 0 to 0.1.
		assertTrue(rising.mTargetX >= 0 && rising.mTargetX < 0.1f);

		MySuya wandering = new MySuya(0.35f, 0.7f, 0.4f, 0.01f, 0, 0);
		wandering.moveA();
		assertTrue(Math.abs(wandering.mTargetX) <= 0.1f);
		assertTrue(wandering.mTargetY >= 0.7f && wandering.mTargetY <= 0.9f);
	}
}
