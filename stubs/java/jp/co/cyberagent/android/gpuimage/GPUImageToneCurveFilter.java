// Stand-in for the GPUImage library: GPUImageToneCurveFilter, which maps colours through the tone curves of a
// Photoshop .acv file, on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public class GPUImageToneCurveFilter extends GPUImageFilter {
	/** Lookup tables 0..255 -> 0..255 for the composite (RGB), red, green and blue curves. */
	private int[] rgbCurve = identity();
	private int[] redCurve = identity();
	private int[] greenCurve = identity();
	private int[] blueCurve = identity();

	public GPUImageToneCurveFilter() {
	}

	/**
	 * Reads an .acv file: big-endian 16-bit version and curve count, then per curve a point count and
	 * (output, input) pairs. The first four curves are the composite, red, green and blue ones; a
	 * missing curve stays the identity. A file that cannot be read leaves the curves as they were.
	 */
	public void setFromCurveFileInputStream(InputStream input) {
		try {
			DataInputStream in = new DataInputStream(input);
			in.readUnsignedShort(); // version
			int count = in.readUnsignedShort();
			int[][] curves = new int[4][];
			for (int c = 0; c < count && c < curves.length; c++) {
				int points = in.readUnsignedShort();
				int[] xs = new int[points];
				int[] ys = new int[points];
				for (int p = 0; p < points; p++) {
					ys[p] = in.readUnsignedShort();
					xs[p] = in.readUnsignedShort();
				}
				curves[c] = points == 0 ? identity() : interpolate(xs, ys);
			}
			rgbCurve = curves[0] != null ? curves[0] : identity();
			redCurve = curves[1] != null ? curves[1] : identity();
			greenCurve = curves[2] != null ? curves[2] : identity();
			blueCurve = curves[3] != null ? curves[3] : identity();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Each channel goes through its own curve, then through the composite one; alpha is kept. */
	@Override
	Bitmap apply(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = rgbCurve[redCurve[(p >> 16) & 0xFF]];
			int g = rgbCurve[greenCurve[(p >> 8) & 0xFF]];
			int b = rgbCurve[blueCurve[p & 0xFF]];
			pixels[i] = (p & 0xFF000000) | (r << 16) | (g << 8) | b;
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	private static int[] identity() {
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			table[i] = i;
		}
		return table;
	}

	/**
	 * A 256-entry table from the curve's points by a natural cubic spline; flat outside the first and
	 * last point, clamped to 0..255.
	 */
	private static int[] interpolate(int[] xsIn, int[] ysIn) {
		// Sort by input and drop points that repeat an input
		int n = xsIn.length;
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++) {
			order[i] = i;
		}
		Arrays.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return xsIn[a] - xsIn[b];
			}
		});
		double[] x = new double[n];
		double[] y = new double[n];
		int m = 0;
		for (int i = 0; i < n; i++) {
			int k = order[i];
			if (m > 0 && x[m - 1] == xsIn[k]) {
				continue;
			}
			x[m] = xsIn[k];
			y[m] = ysIn[k];
			m++;
		}

		// Second derivatives of the natural spline (tridiagonal solve)
		double[] d2 = new double[m];
		if (m > 2) {
			double[] u = new double[m];
			for (int i = 1; i < m - 1; i++) {
				double sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
				double p = sig * d2[i - 1] + 2.0;
				d2[i] = (sig - 1.0) / p;
				u[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
				u[i] = (6.0 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
			}
			d2[m - 1] = 0;
			for (int i = m - 2; i >= 0; i--) {
				d2[i] = d2[i] * d2[i + 1] + u[i];
			}
		}

		int[] table = new int[256];
		int seg = 0;
		for (int v = 0; v < 256; v++) {
			double out;
			if (m == 1 || v <= x[0]) {
				out = y[0];
			} else if (v >= x[m - 1]) {
				out = y[m - 1];
			} else {
				while (v > x[seg + 1]) {
					seg++;
				}
				double h = x[seg + 1] - x[seg];
				double a = (x[seg + 1] - v) / h;
				double b = (v - x[seg]) / h;
				out = a * y[seg] + b * y[seg + 1]
						+ ((a * a * a - a) * d2[seg] + (b * b * b - b) * d2[seg + 1]) * h * h / 6.0;
			}
			table[v] = Math.max(0, Math.min(255, (int) Math.round(out)));
		}
		return table;
	}
}
