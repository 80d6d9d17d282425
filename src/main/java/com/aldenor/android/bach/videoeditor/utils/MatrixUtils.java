package com.aldenor.android.bach.videoeditor.utils;

import android.opengl.Matrix;

public class MatrixUtils
{
	/** Mirrors the matrix along x and/or y, in place; e.g. flip(m, false, true) turns a bitmap's rows upright in GL. */
	public static float[] flip(float[] matrix, boolean x, boolean y)
	{
		if (x || y)
			Matrix.scaleM(matrix, 0, x ? -1f : 1f, y ? -1f : 1f, 1f);
		return matrix;
	}
}
