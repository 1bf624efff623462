package jp.ne.telriro.appmb_kmtb.manner_alarm;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The GL view of MainActivity. A touch is handed to MyRenderer.touched in the renderer's units:
 * x -1..1 from left to right and y 1.5..-1.5 from top to bottom over the centred 2:3 area.
 */
public class MyGLSurfaceView extends GLSurfaceView {

	private MyRenderer mRenderer;

	public MyGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void setRenderer(Renderer renderer) {
		super.setRenderer(renderer);
		mRenderer = (MyRenderer) renderer;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The same 2:3 area that MyRenderer.onSurfaceChanged fits into the view.
			int k = Math.min((getWidth() + 1) / 2, (getHeight() + 2) / 3);
			int w = 2 * k, h = 3 * k;
			float x = (event.getX() - (getWidth() - w) / 2) / w * 2 - 1;
			float y = 1.5f - (event.getY() - (getHeight() - h) / 2) / h * 3;
			mRenderer.touched(x, y);
		}
		return true;
	}
}
