/*
 * Represents one floating sprite on the alarm screen: its position, size, speed, heading and turn
 * rate. Each frame, move or moveA advances it one step, and draw renders a texture at its place in
 * the renderer's view units (x -1..1, y -1.5..1.5).
 */
package jp.ne.telriro.appmb_kmtb.manner_alarm;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class MySuya {
	public float mTargetX;
	public float mTargetY;
	public float mTargetAngle;
	public float mTargetSize;
	public float mTargetSpeed;
	public float mTargetTurnAngle;

	public MySuya(float x, float y, float size, float speed, float angle, float turnangle) {
		mTargetX = x;
		mTargetY = y;
		mTargetAngle = angle;
		mTargetSize = size;
		mTargetSpeed = speed;
		mTargetTurnAngle = turnangle;
	}

	/**
	 * Translate and scale apply only between push and pop, so later draws keep the caller's
	 * matrix; the texture is drawn as a unit quad at the origin.
	 */
	public void draw(GL10 gl, int texture) {
		gl.glPushMatrix();
		gl.glTranslatef(mTargetX, mTargetY, 0);
		gl.glScalef(mTargetSize, mTargetSize, 1);
		GraphicUtil.drawTexture(gl, 0, 0, 1, 1, texture, 1, 1, 1, 1);
		gl.glPopMatrix();
	}

	/**
	 * The heading turns by mTargetTurnAngle (-3..-1 degrees) each call, so x sways with its
	 * cosine. y rises by speed times the fixed positive Math.sin(90), whatever the heading.
	 */
	public void move() {
		Random rand = Global.rand;
		mTargetAngle += mTargetTurnAngle;

		float theta = mTargetAngle / 180 * (float) Math.PI;

		mTargetX += (float) Math.cos(theta) * mTargetSpeed;
		mTargetY += (float) Math.sin(90) * mTargetSpeed;
		// Once past the top of the view at y 1.5, the sprite drops 0.6 and restarts with new
		// random values.
		if (mTargetY >= 1.5f) {
			mTargetX = rand.nextFloat() * 0.1f;
			mTargetY -= 0.6f;
			mTargetSize = 0.2f;
			mTargetAngle = rand.nextInt(180);
			mTargetSpeed = rand.nextFloat() * 0.002f + 0.001f;
			mTargetTurnAngle = rand.nextFloat()* 2.0f - 3.0f;
		}
	}

	/**
	 * Both axes follow the heading here. Leaving the box x -0.3..0.3, y 0.4..1.0 respawns the
	 * sprite near (0, 0.8) with speed 0.008..0.028, several times faster than move.
	 */
	public void moveA() {
		Random rand = Global.rand;
		mTargetAngle += mTargetTurnAngle;

		float theta = mTargetAngle / 180 * (float) Math.PI;

		mTargetX += (float) Math.cos(theta) * mTargetSpeed;
		mTargetY += (float) Math.sin(theta) * mTargetSpeed;
		if (mTargetY >= 1.0f || mTargetY <= 0.4f || mTargetX >= 0.3f ||mTargetX <= -0.3f) {
			mTargetX = rand.nextFloat() * 0.2f - 0.1f;
			mTargetY = rand.nextFloat() * 0.2f + 0.7f;
			mTargetSize = 0.2f;
			mTargetAngle = rand.nextInt(350);
			mTargetSpeed = rand.nextFloat() * 0.02f + 0.008f;
			mTargetTurnAngle = rand.nextFloat()* 2.0f - 3.0f;
		}
	}

}
