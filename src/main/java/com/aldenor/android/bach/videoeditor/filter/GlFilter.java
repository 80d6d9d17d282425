/*
 * Compiles a vertex shader and a fragment shader into one program and draws a textured quad over
 * the whole viewport with it. create() compiles and must come before draw(), and setSize reports
 * the target size to subclasses. draw() binds the matrices, texture and attributes, lets
 * onBindExtraData add uniforms, then draws. GpuPipeline and the effects reuse it with other
 * fragment shaders or texture targets.
 */
package com.aldenor.android.bach.videoeditor.filter;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A GL program that draws one texture over the whole viewport through a 4x4 position matrix.
 * create() and draw() run on the thread whose GL context is current; subclasses bind their own
 * uniforms in onBindExtraData.
 */
public class GlFilter
{
	/**
	 * uMatrix places aPosition and uCoordMatrix maps aCoord; fragment shaders read the resulting
	 * vCoord.
	 */
	public static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
			+ "attribute vec4 aCoord;\n"
			+ "uniform mat4 uMatrix;\n"
			+ "uniform mat4 uCoordMatrix;\n"
			+ "varying vec2 vCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = uMatrix * aPosition;\n"
			+ "  vCoord = (uCoordMatrix * aCoord).xy;\n"
			+ "}\n";
	protected static final String FRAGMENT_SHADER = "precision mediump float;\n"
			+ "varying vec2 vCoord;\n"
			+ "uniform sampler2D uTexture;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(uTexture, vCoord);\n"
			+ "}\n";
	/**
	 * Corners of clip space in triangle-strip order: bottom-left, bottom-right, top-left,
	 * top-right. COORDS gives the matching texture corner for each, so the texture fills the
	 * viewport.
	 */
	private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
	private static final float[] COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

	protected Resources resources;
	private final String vertexShader;
	private final String fragmentShader;
	private final float[] matrix = new float[16];
	private final float[] coordMatrix = new float[16];
	private final FloatBuffer positions = toBuffer(POSITIONS);
	private final FloatBuffer coords = toBuffer(COORDS);
	/**
	 * 0 until onCreate builds the program.
	 */
	protected int program;
	private int textureId;
	private int textureTarget = GLES20.GL_TEXTURE_2D;

	public GlFilter(Resources resources)
	{
		this(resources, VERTEX_SHADER, FRAGMENT_SHADER);
	}

	public GlFilter(Resources resources, String vertexShader, String fragmentShader)
	{
		this.resources = resources;
		this.vertexShader = vertexShader;
		this.fragmentShader = fragmentShader;
		Matrix.setIdentityM(matrix, 0);
		Matrix.setIdentityM(coordMatrix, 0);
	}

	/** Builds the filter in the current GL context; a filter made again in a new context starts from an unturned matrix. */
	public final void create()
	{
		// Only the position matrix is reset; coordMatrix keeps its values.
		Matrix.setIdentityM(matrix, 0);
		onCreate();
	}

	protected void onCreate()
	{
		program = createProgram(vertexShader, fragmentShader);
	}

	public final void setSize(int width, int height)
	{
		onSizeChanged(width, height);
	}

	protected void onSizeChanged(int width, int height)
	{
	}

	/** The matrix that places the quad; MatrixUtils.flip turns it over. */
	public float[] getMatrix()
	{
		return matrix;
	}

	/** The matrix applied to the texture coordinates, e.g. a SurfaceTexture's transform. */
	public float[] getCoordMatrix()
	{
		return coordMatrix;
	}

	public void setTextureId(int textureId)
	{
		this.textureId = textureId;
	}

	/** GL_TEXTURE_2D, or GL_TEXTURE_EXTERNAL_OES for a SurfaceTexture's frames. */
	public void setTextureTarget(int textureTarget)
	{
		this.textureTarget = textureTarget;
	}

	public void draw()
	{
		GLES20.glUseProgram(program);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uCoordMatrix"), 1, false, coordMatrix, 0);
		// textureTarget must match the shader's sampler: GL_TEXTURE_EXTERNAL_OES for
		// samplerExternalOES.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(textureTarget, textureId);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
		int position = GLES20.glGetAttribLocation(program, "aPosition");
		int coord = GLES20.glGetAttribLocation(program, "aCoord");
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positions);
		GLES20.glEnableVertexAttribArray(coord);
		GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, coords);
		// Runs after the program, texture and attributes are bound and before the draw, so a
		// subclass's uniforms apply to this quad.
		onBindExtraData();
		// Four vertices in a strip make two triangles that cover the viewport.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(position);
		GLES20.glDisableVertexAttribArray(coord);
		// Attributes are disabled and the texture unbound so the next filter does not inherit
		// them.
		GLES20.glBindTexture(textureTarget, 0);
	}

	protected void onBindExtraData()
	{
	}

	private static FloatBuffer toBuffer(float[] values)
	{
		// Each float takes four bytes. GL reads the buffer's memory directly, so it is direct and
		// in native order, and position(0) rewinds it after the put.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	private static int loadShader(int type, String source)
	{
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0)
		{
			String log = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			// A failed compile deletes the shader and throws with GL's log, so no program is
			// built.
			throw new IllegalStateException("shader: " + log);
		}
		return shader;
	}

	public static int createProgram(String vertexShader, String fragmentShader)
	{
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0)
			throw new IllegalStateException("program: " + GLES20.glGetProgramInfoLog(program));
		return program;
	}
}
