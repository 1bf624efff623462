package jp.ne.telriro.appmb_kmtb.manner_alarm;

import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps the GL texture loaded for each drawable resource, so that all can be deleted at once.
 */
public class TextureManager {

	private static Hashtable<Integer, Integer> mTextures = new Hashtable<Integer, Integer>();

	public static final void addTexture(int resId, int texId) {
		mTextures.put(resId, texId);
	}

	/**
	 * gl is null until the surface has been created; then there is nothing to delete from GL.
	 */
	public static final void deleteAll(GL10 gl) {
		if (gl != null && !mTextures.isEmpty()) {
			int[] ids = new int[mTextures.size()];
			int i = 0;
			for (Integer texId : mTextures.values()) {
				ids[i++] = texId;
			}
			gl.glDeleteTextures(ids.length, ids, 0);
		}
		mTextures.clear();
	}
}
