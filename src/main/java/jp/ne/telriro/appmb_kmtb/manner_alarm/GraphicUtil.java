/*
 * Draws tinted, textured quads through OpenGL ES 1.x client arrays and loads bitmap resources into
 * textures. Plain arrays and direct NIO buffers are pooled by length in static tables. drawTexture
 * fills the pooled vertex, color and coordinate arrays, copies them into pooled buffers and points
 * GL at them for one triangle-strip draw. The glyph helpers pick a cell of a grid-shaped atlas by
 * index and pass its UV rectangle to drawTexture; the multi-digit ones split a number into decimal
 * digits laid out right to left.
 */
package jp.ne.telriro.appmb_kmtb.manner_alarm;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

public class GraphicUtil {

	//GC回避用のプール
	private static Hashtable<Integer,float[]> verticesPool = new Hashtable<Integer,float[]>();
	private static Hashtable<Integer,float[]> colorsPool = new Hashtable<Integer,float[]>();
	private static Hashtable<Integer,float[]> coordsPool = new Hashtable<Integer,float[]>();
	private static Hashtable<Integer,short[]> indicesPool = new Hashtable<Integer,short[]>();
	private static Hashtable<Integer,int[]> Pool_int = new Hashtable<Integer,int[]>();

	/**
	 * Returns the array pooled for this length, creating it zero-filled on first request; every
	 * later caller of the same length gets that same instance, so old contents persist and a
	 * caller must overwrite each element and be done with it before the next request of that size.
	 */
	public static float[] getVertices(int size) {
		if (verticesPool.containsKey(size)) {
			return verticesPool.get(size);
		} else {
			float[] array = new float[size];
			verticesPool.put(size,array);
			return array;
		}
	}

	public static float[] getColors(int size) {
		if (colorsPool.containsKey(size)) {
			return colorsPool.get(size);
		} else {
			float[] array = new float[size];
			colorsPool.put(size,array);
			return array;
		}
	}

	public static float[] getCoords(int size) {
		if (coordsPool.containsKey(size)) {
			return coordsPool.get(size);
		} else {
			float[] array = new float[size];
			coordsPool.put(size,array);
			return array;
		}
	}

	public static short[] getIndices(int size) {
		if (indicesPool.containsKey(size)) {
			return indicesPool.get(size);
		} else {
			short[] array = new short[size];
			indicesPool.put(size,array);
			return array;
		}
	}

	public static int[] getIndices_i(int size) {
		if (Pool_int.containsKey(size)) {
			return Pool_int.get(size);
		} else {
			int[] array = new int[size];
			Pool_int.put(size,array);
			return array;
		}
	}

	//GC回避用のプール
	private static Hashtable<Integer,FloatBuffer> polygonVerticesPool = new Hashtable<Integer,FloatBuffer>();
	private static Hashtable<Integer,FloatBuffer> polygonColorsPool = new Hashtable<Integer,FloatBuffer>();
	private static Hashtable<Integer,FloatBuffer> texCoordsPool = new Hashtable<Integer,FloatBuffer>();
	private static Hashtable<Integer,ShortBuffer> polygonIndicesPool = new Hashtable<Integer,ShortBuffer>();
	private static Hashtable<Integer,IntBuffer> polygonPool_int = new Hashtable<Integer,IntBuffer>();


	//設定
	private static final BitmapFactory.Options options = new BitmapFactory.Options();
	static {
		// Bitmaps load at their stored pixel size with no density scaling, in 32-bit ARGB, so the
		// uploaded texture matches the image file.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}


	/**
	 * Reuses the direct buffer pooled for this length: clear resets position and limit, put copies
	 * the floats in, and position(0) rewinds so GL reads from the first element. The first call of
	 * a length allocates through makeFloatBuffer instead. The buffer is shared, so a later call
	 * with an array of the same length overwrites it.
	 */
	public static final FloatBuffer makeVerticesBuffer(float[] vertices) {

		FloatBuffer fb;

		if (polygonVerticesPool.containsKey(vertices.length)) {
			fb = polygonVerticesPool.get(vertices.length);
			((Buffer) fb).clear();
			fb.put(vertices);
			((Buffer) fb).position(0);
		} else {
			fb = makeFloatBuffer(vertices);
			polygonVerticesPool.put(vertices.length, fb);
		}
		return fb;
	}


	public static final FloatBuffer makeColorsBuffer(float[] colors) {
		FloatBuffer fb;
		if (polygonColorsPool.containsKey(colors.length)) {
			fb = polygonColorsPool.get(colors.length);
			((Buffer) fb).clear();
			fb.put(colors);
			((Buffer) fb).position(0);
		} else {
			fb = makeFloatBuffer(colors);
			polygonColorsPool.put(colors.length, fb);
		}

		return fb;
	}

	public static final FloatBuffer makeTexCoordsBuffer(float[] coords) {

		FloatBuffer fb;

		if (texCoordsPool.containsKey(coords.length)) {
			fb = texCoordsPool.get(coords.length);
			((Buffer) fb).clear();
			fb.put(coords);
			((Buffer) fb).position(0);
		} else {
			fb = makeFloatBuffer(coords);
			texCoordsPool.put(coords.length, fb);
		}

		return fb;
	}

	/**
	 * Same pooling as makeVerticesBuffer, for short index data; int data below uses its own table.
	 */
	public static final ShortBuffer makeIndicesBufferS(short[] indices) {

		ShortBuffer sb;

		if (polygonIndicesPool.containsKey(indices.length)) {
			sb = polygonIndicesPool.get(indices.length);
			((Buffer) sb).clear();
			sb.put(indices);
			((Buffer) sb).position(0);
		} else {
			sb = makeShortBuffer(indices);
			polygonIndicesPool.put(indices.length, sb);
		}

		return sb;
	}

	public static final IntBuffer makeIndicesBufferI(int[] indices) {

		IntBuffer sb;

		if (polygonPool_int.containsKey(indices.length)) {
			sb = polygonPool_int.get(indices.length);
			((Buffer) sb).clear();
			sb.put(indices);
			((Buffer) sb).position(0);
		} else {
			sb = makeIntBuffer(indices);
			polygonPool_int.put(indices.length, sb);
		}

		return sb;
	}

	/**
	 * Allocates 4 bytes per float (8 floats give 32 bytes) outside the Java heap in the device's
	 * byte order, the form GL pointer calls read from; position(0) leaves it ready to read.
	 */
	public static final FloatBuffer makeFloatBuffer(float[] array) {
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(array);
		((Buffer) fb).position(0);
		return fb;
	}

	public static IntBuffer makeIntBuffer(int[] vertices) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		IntBuffer ib = byteBuffer.asIntBuffer();
		ib.put(vertices);
		((Buffer) ib).position(0);
		return ib;

	}

	public static ShortBuffer makeShortBuffer(short[] indices) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		ShortBuffer sb = byteBuffer.asShortBuffer();
		sb.put(indices);
		((Buffer) sb).position(0);
		return sb;
	}

	/**
	 * テクスチャのロード
	 */
	public static final int loadTexture(GL10 gl,Resources res,int id) {

		int[] textures = new int[1];
		Bitmap bmp = BitmapFactory.decodeResource(res, id, options);
		// When decoding fails no texture is generated and 0 is returned, GL's reserved name for
		// the default texture, so callers can test for it.
		if (bmp != null) {
			gl.glGenTextures(1, textures, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp,0);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);

			// テクスチャのバインドを解除
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			// texImage2D has already copied the pixels into GL, so the bitmap's memory can be
			// freed; the texture name stays valid.
			bmp.recycle();

			// テクスチャを管理クラスに追加しておく
			TextureManager.addTexture(id,textures[0]);

			// テクスチャを返す
			return textures[0];
		}
		else
			return 0;

	}

	/**
	 * テクスチャ全体を描画
	 * @param centerX ポリゴンの中心Ｘ座標
	 * @param centerY ポリゴンの中心Ｙ座標
	 * @param width ポリゴンの横幅
	 * @param height ポリゴンの縦幅
	 * @param r 赤成分
	 * @param g 緑成分
	 * @param b 青成分
	 * @param a アルファ値
	 */
	public static final void drawTexture(GL10 gl,float centerX,float centerY,float width,float height,int texture,float r,float g,float b,float a) {
		drawTexture(gl, centerX, centerY, width, height, texture, 0, 0, 1, 1, r, g, b, a);
	}

	public static final void drawTexture(GL10 gl,float centerX,float centerY,float width,float height,int texture,float u,float v,float tex_w,float tex_h,float r,float g,float b,float a) {

		//頂点情報作成
		float[] vertices = getVertices(8);
		// Corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right, so four
		// vertices make two triangles. For center (0,0), width 2, height 1 this gives (-1,-0.5),
		// (1,-0.5), (-1,0.5), (1,0.5).
		vertices[0] = centerX + (-0.5f*width);
		vertices[1] = centerY + (-0.5f*height);
		vertices[2] = centerX + (0.5f*width);
		vertices[3] = centerY + (-0.5f*height);
		vertices[4] = centerX + (-0.5f*width);
		vertices[5] = centerY + (0.5f*height);
		vertices[6] = centerX + (0.5f*width);
		vertices[7] = centerY + (0.5f*height);

		float[] colors = getColors(16);
		// The index advances inside the body, writing one RGBA tint per vertex: 16 floats for 4
		// vertices.
		for (int i = 0; i < colors.length;) {
			colors[i++] = r;
			colors[i++] = g;
			colors[i++] = b;
			colors[i++] = a;
		}

		float[] coords = getCoords(8);
		// The texture's top edge v goes on the vertices with the larger y and v+tex_h on those
		// with the smaller y, matching bitmap rows that start at the top.
		coords[0] = u;         coords[1] = v+tex_h;
		coords[2] = u+tex_w;  coords[3] = v+tex_h;
		coords[4] = u;         coords[5] = v;
		coords[6] = u+tex_w;  coords[7] = v;

		FloatBuffer polygonVertices = GraphicUtil.makeVerticesBuffer(vertices);
		FloatBuffer polygonColors = GraphicUtil.makeColorsBuffer(colors);
		FloatBuffer texCoords = GraphicUtil.makeTexCoordsBuffer(coords);

		//2d
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, polygonVertices);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, polygonColors);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		// Color and texture-coordinate arrays and 2D texturing are switched off afterwards, but
		// the vertex array stays enabled.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);

	}



	/**　アルファベット表示
	 */
	public static final void drawAlfabet(GL10 gl,float centerX,float centerY,float width,float height,
			int texture,int num,float r,float g,float b,float a) {


		//　画像は 横8 と縦8の8x8で 0-63までの番号を割り振る
		//　テクスチャが　width*height　なら1/8ずれていけば使える
		float u;
		float v;
		final float S = 1.0f/8.0f;


		// Column is num%8 and row num/8 in an 8x8 atlas, each cell 1/8 of the texture; num 10
		// gives u 0.25 and v 0.125.
		u = (num%8)*S;
		v = (num/8)*S;

		drawTexture(gl,centerX,centerY,width,height,texture,u,v,S,S,r,g,b,a);

	}


	/**　アルファベット表示（複数桁）
	 */
	public static final void drawAlfabets(GL10 gl,float centerX,float centerY,float width,float height,
			int texture,int num,int figures,float r,float g,float b,float a) {

		// Cells of the given width are centered as a group on centerX and filled right to left
		// with decimal digits, lowest first. Example: num 42, figures 3, width 10, centerX 0 gives
		// rightX 15 and first center 10, drawing 2 at 10, 4 at 0 and a leading 0 at -10; digits
		// beyond figures are dropped. Only glyph indices 0 to 9 are reached.
		float totalWidth = width*figures;
		float rightX = centerX+(0.5f*totalWidth);
		float fig1X = rightX-(0.5f*width);

		for (int i=0; i<figures; i++) {

			float figNX = fig1X - width*i;

			int numberToDraw = num%10;
			num/=10;

			drawAlfabet(gl,figNX,centerY,width,height,texture,numberToDraw,r,g,b,a);
		}
	}


	/**　数字表示
	 */
	public static final void drawNumber(GL10 gl,float centerX,float centerY,float width,float height,
			int texture,int num,float r,float g,float b,float a) {


		// 画像は 横4 と縦4の4x4で 0-15までの番号を割り振る
		// テクスチャが　width*height　なら1/4ずれていけば使える
		float u;
		float v;
		final float S = 1.0f/4.0f;


		// 4x4 atlas with cells of 1/4: num 6 is column 2, row 1, so u 0.5 and v 0.25.
		u = (num%4)*S;
		v = (num/4)*S; 

		drawTexture(gl,centerX,centerY,width,height,texture,u,v,S,S,r,g,b,a);

	}


	/**　数字表示（複数桁）
	 */
	public static final void drawNumbers(GL10 gl,float centerX,float centerY,float width,float height,
			int texture,int num,int figures,float r,float g,float b,float a) {

		// Same right-to-left digit layout as drawAlfabets, with glyphs taken from the 4x4 number
		// atlas.
		float totalWidth = width*figures;
		float rightX = centerX+(0.5f*totalWidth);
		float fig1X = rightX-(0.5f*width);

		for (int i=0; i<figures; i++) {

			float figNX = fig1X - width*i;

			int numberToDraw = num%10;
			num/=10;

			drawNumber(gl,figNX,centerY,width,height,texture,numberToDraw,r,g,b,a);
		}
	}

}
