// Stands in for the GPU and renderer behind GLSurfaceView: a GL10 that accepts JOpenGLDevice's calls and records what is drawn.
package stubs;

import com.example.android.apis.JOpenGLTextureBuffer;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Hands out texture names, remembers each texture's size (glTexImage2D) and, per frame, each
 * glDrawArrays as "tex NAME FILE X,Y WxH" in back-buffer pixels, followed by " #AARRGGBB" when
 * tinted and " add" under additive blending. A frame starts at glClear and ends at glFlush
 * (JOpenGLDevice.Present) or glFinish. glReadPixels gives a solid color.
 */
public class StubGL10 implements GL10
{
	private int _mNextName = 1;
	private final Map<Integer,int[]> _mSize = new HashMap<Integer,int[]>();	// live textures
	private final Map<Integer,String> _mFile = new HashMap<Integer,String>();
	private int _mUploads = 0;
	private int _mBound = 0;
	private FloatBuffer _mVertex = null;
	private FloatBuffer _mColors = null;
	private boolean _mColorArray = false;
	private final float[] _mColor = { 1, 1, 1, 1 };
	private boolean _mAdd = false;
	private List<String> _mFrame = new ArrayList<String>();
	private volatile List<String> _mLast = Collections.emptyList();

	/** Lines of the last finished frame. */
	public List<String> LastFrame() { return _mLast; }

	/** Learns the files of the textures inBuffer holds now (its path -> texture map). */
	public synchronized void Files(JOpenGLTextureBuffer inBuffer)
	{
		try {
			Field map = JOpenGLTextureBuffer.class.getDeclaredField("_mMap");
			map.setAccessible(true);
			for (Map.Entry<?,?> e : ((Map<?,?>) map.get(inBuffer)).entrySet()) {
				// tiles linked through _mNext
				for (Object t = e.getValue(); t != null; t = mField(t, "_mNext"))
					_mFile.put((Integer) mField(t, "_mName"), (String) e.getKey());
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static Object mField(Object inObj, String inName) throws ReflectiveOperationException
	{
		Field f = inObj.getClass().getDeclaredField(inName);
		f.setAccessible(true);
		return f.get(inObj);
	}

	/** Width and height of a live texture, or null. */
	public synchronized int[] Size(int inName) { return _mSize.get(inName); }

	/** glTexImage2D calls so far. */
	public synchronized int Uploads() { return _mUploads; }

	/** Textures made and not deleted. */
	public synchronized int Live() { return _mSize.size(); }

	public synchronized void glGenTextures(int n, int[] textures, int offset)
	{
		// Names count up from 1 and are never reused after glDeleteTextures, where a driver may
		// hand a freed name out again.
		for (int i = 0; i < n; i++) textures[offset + i] = _mNextName++;
	}
	public synchronized void glBindTexture(int target, int texture) { _mBound = texture; }
	/**
	 * Target, level, formats and pixels are ignored; only the size is kept, under the texture
	 * bound last, where GL stores the image itself.
	 */
	public synchronized void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels)
	{
		_mSize.put(_mBound, new int[] { width, height });
		_mUploads++;
	}
	public synchronized void glDeleteTextures(int n, int[] textures, int offset)
	{
		for (int i = 0; i < n; i++) _mSize.remove(textures[offset + i]);
	}
	/**
	 * Only FloatBuffers are taken, and size, type and stride are ignored: glDrawArrays reads two
	 * packed floats per vertex here and four per color.
	 */
	public synchronized void glVertexPointer(int size, int type, int stride, Buffer pointer) { _mVertex = (FloatBuffer) pointer; }
	public synchronized void glColorPointer(int size, int type, int stride, Buffer pointer) { _mColors = (FloatBuffer) pointer; }
	public synchronized void glColor4f(float red, float green, float blue, float alpha)
	{
		_mColor[0] = red; _mColor[1] = green; _mColor[2] = blue; _mColor[3] = alpha;
	}
	public synchronized void glEnableClientState(int array) { if (array == GL_COLOR_ARRAY) _mColorArray = true; }
	public synchronized void glDisableClientState(int array) { if (array == GL_COLOR_ARRAY) _mColorArray = false; }
	public synchronized void glBlendFunc(int sfactor, int dfactor) { _mAdd = sfactor == GL_ONE && dfactor == GL_ONE; }
	/**
	 * Nothing is rasterized: whatever the mode, the call adds one line with the vertices' bounding
	 * box, so corners 10,20 and 74,84 give 10,20 64x64; opaque white, -1 as ARGB, prints no tint.
	 */
	public synchronized void glDrawArrays(int mode, int first, int count)
	{
		// bounding box of the vertices (2 floats each)
		float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
		for (int i = first; i < first + count; i++) {
			float x = _mVertex.get(2 * i), y = _mVertex.get(2 * i + 1);
			l = Math.min(l, x); t = Math.min(t, y); r = Math.max(r, x); b = Math.max(b, y);
		}
		// first vertex's color point when the color array is on, else glColor
		float[] c = new float[4];
		for (int i = 0; i < 4; i++) c[i] = _mColorArray ? _mColors.get(4 * first + i) : _mColor[i];
		int argb = Math.round(c[3] * 255) << 24 | Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255);
		String file = _mFile.get(_mBound);
		_mFrame.add("tex " + _mBound + " " + (file == null ? "?" : file) + " " + mNum(l) + "," + mNum(t) + " " + mNum(r - l) + "x" + mNum(b - t)
				+ (argb == -1 ? "" : String.format(" #%08x", argb)) + (_mAdd ? " add" : ""));
	}
	private static String mNum(float inV) { return inV == (int) inV ? Integer.toString((int) inV) : Float.toString(inV); }
	/**
	 * glClear only drops the lines recorded so far in this frame; there are no pixels to clear.
	 */
	public synchronized void glClear(int mask) { _mFrame = new ArrayList<String>(); }
	public synchronized void glFlush() { _mLast = Collections.unmodifiableList(_mFrame); _mFrame = new ArrayList<String>(); }
	public void glFinish() { glFlush(); }
	/** The buffer swap after each frame: ends a frame that drew without a flush (the loading pass). */
	public synchronized void Swap() { if (!_mFrame.isEmpty()) glFlush(); }
	/**
	 * Every whole 4-byte pixel of the buffer gets the same color, whatever the rectangle, format
	 * or type, where GL copies the framebuffer.
	 */
	public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels)
	{
		// opaque dark blue, R,G,B,A bytes
		ByteBuffer px = (ByteBuffer) pixels;
		for (int i = 0; i + 3 < px.capacity(); i += 4) px.put(i, (byte) 0x20).put(i + 1, (byte) 0x40).put(i + 2, (byte) 0x80).put(i + 3, (byte) 0xFF);
	}

	// Calls the device doesn't make
	public void glActiveTexture(int a0) {}
	public void glAlphaFunc(int a0, float a1) {}
	public void glAlphaFuncx(int a0, int a1) {}
	public void glClearColor(float a0, float a1, float a2, float a3) {}
	public void glClearColorx(int a0, int a1, int a2, int a3) {}
	public void glClearDepthf(float a0) {}
	public void glClearDepthx(int a0) {}
	public void glClearStencil(int a0) {}
	public void glClientActiveTexture(int a0) {}
	public void glColor4x(int a0, int a1, int a2, int a3) {}
	public void glColorMask(boolean a0, boolean a1, boolean a2, boolean a3) {}
	public void glCompressedTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, Buffer a7) {}
	public void glCompressedTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) {}
	public void glCopyTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {}
	public void glCopyTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {}
	public void glCullFace(int a0) {}
	/**
	 * The IntBuffer forms do nothing here: no texture is freed, and glGenTextures(int, IntBuffer)
	 * hands out no names, unlike a real driver.
	 */
	public void glDeleteTextures(int a0, IntBuffer a1) {}
	public void glDepthFunc(int a0) {}
	public void glDepthMask(boolean a0) {}
	public void glDepthRangef(float a0, float a1) {}
	public void glDepthRangex(int a0, int a1) {}
	public void glDisable(int a0) {}
	public void glDrawElements(int a0, int a1, int a2, Buffer a3) {}
	public void glEnable(int a0) {}
	public void glFogf(int a0, float a1) {}
	public void glFogfv(int a0, float[] a1, int a2) {}
	public void glFogfv(int a0, FloatBuffer a1) {}
	public void glFogx(int a0, int a1) {}
	public void glFogxv(int a0, int[] a1, int a2) {}
	public void glFogxv(int a0, IntBuffer a1) {}
	public void glFrontFace(int a0) {}
	public void glFrustumf(float a0, float a1, float a2, float a3, float a4, float a5) {}
	public void glFrustumx(int a0, int a1, int a2, int a3, int a4, int a5) {}
	public void glGenTextures(int a0, IntBuffer a1) {}
	/**
	 * No error is ever reported, and glGetString gives an empty string where a driver gives its
	 * vendor, renderer or version.
	 */
	public int glGetError() {return 0;}
	public void glGetIntegerv(int a0, int[] a1, int a2) {}
	public void glGetIntegerv(int a0, IntBuffer a1) {}
	public String glGetString(int a0) {return "";}
	public void glHint(int a0, int a1) {}
	public void glLightModelf(int a0, float a1) {}
	public void glLightModelfv(int a0, float[] a1, int a2) {}
	public void glLightModelfv(int a0, FloatBuffer a1) {}
	public void glLightModelx(int a0, int a1) {}
	public void glLightModelxv(int a0, int[] a1, int a2) {}
	public void glLightModelxv(int a0, IntBuffer a1) {}
	public void glLightf(int a0, int a1, float a2) {}
	public void glLightfv(int a0, int a1, float[] a2, int a3) {}
	public void glLightfv(int a0, int a1, FloatBuffer a2) {}
	public void glLightx(int a0, int a1, int a2) {}
	public void glLightxv(int a0, int a1, int[] a2, int a3) {}
	public void glLightxv(int a0, int a1, IntBuffer a2) {}
	public void glLineWidth(float a0) {}
	public void glLineWidthx(int a0) {}
	public void glLoadIdentity() {}
	public void glLoadMatrixf(float[] a0, int a1) {}
	public void glLoadMatrixf(FloatBuffer a0) {}
	public void glLoadMatrixx(int[] a0, int a1) {}
	public void glLoadMatrixx(IntBuffer a0) {}
	public void glLogicOp(int a0) {}
	public void glMaterialf(int a0, int a1, float a2) {}
	public void glMaterialfv(int a0, int a1, float[] a2, int a3) {}
	public void glMaterialfv(int a0, int a1, FloatBuffer a2) {}
	public void glMaterialx(int a0, int a1, int a2) {}
	public void glMaterialxv(int a0, int a1, int[] a2, int a3) {}
	public void glMaterialxv(int a0, int a1, IntBuffer a2) {}
	public void glMatrixMode(int a0) {}
	public void glMultMatrixf(float[] a0, int a1) {}
	public void glMultMatrixf(FloatBuffer a0) {}
	public void glMultMatrixx(int[] a0, int a1) {}
	public void glMultMatrixx(IntBuffer a0) {}
	public void glMultiTexCoord4f(int a0, float a1, float a2, float a3, float a4) {}
	public void glMultiTexCoord4x(int a0, int a1, int a2, int a3, int a4) {}
	public void glNormal3f(float a0, float a1, float a2) {}
	public void glNormal3x(int a0, int a1, int a2) {}
	public void glNormalPointer(int a0, int a1, Buffer a2) {}
	public void glOrthof(float a0, float a1, float a2, float a3, float a4, float a5) {}
	public void glOrthox(int a0, int a1, int a2, int a3, int a4, int a5) {}
	public void glPixelStorei(int a0, int a1) {}
	public void glPointSize(float a0) {}
	public void glPointSizex(int a0) {}
	public void glPolygonOffset(float a0, float a1) {}
	public void glPolygonOffsetx(int a0, int a1) {}
	public void glPopMatrix() {}
	public void glPushMatrix() {}
	public void glRotatef(float a0, float a1, float a2, float a3) {}
	public void glRotatex(int a0, int a1, int a2, int a3) {}
	public void glSampleCoverage(float a0, boolean a1) {}
	public void glSampleCoveragex(int a0, boolean a1) {}
	public void glScalef(float a0, float a1, float a2) {}
	public void glScalex(int a0, int a1, int a2) {}
	public void glScissor(int a0, int a1, int a2, int a3) {}
	public void glShadeModel(int a0) {}
	public void glStencilFunc(int a0, int a1, int a2) {}
	public void glStencilMask(int a0) {}
	public void glStencilOp(int a0, int a1, int a2) {}
	public void glTexCoordPointer(int a0, int a1, int a2, Buffer a3) {}
	public void glTexEnvf(int a0, int a1, float a2) {}
	public void glTexEnvfv(int a0, int a1, float[] a2, int a3) {}
	public void glTexEnvfv(int a0, int a1, FloatBuffer a2) {}
	public void glTexEnvx(int a0, int a1, int a2) {}
	public void glTexEnvxv(int a0, int a1, int[] a2, int a3) {}
	public void glTexEnvxv(int a0, int a1, IntBuffer a2) {}
	public void glTexParameterf(int a0, int a1, float a2) {}
	public void glTexParameterx(int a0, int a1, int a2) {}
	public void glTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) {}
	public void glTranslatef(float a0, float a1, float a2) {}
	public void glTranslatex(int a0, int a1, int a2) {}
	public void glViewport(int a0, int a1, int a2, int a3) {}
}
