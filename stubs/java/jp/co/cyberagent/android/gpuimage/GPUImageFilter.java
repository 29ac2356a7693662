// Stand-in for the GPUImage library: GPUImageFilter, the base filter. This CPU stand-in's base filter leaves the
// picture as it is.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {
	public GPUImageFilter() {
	}

	/** Returns a new bitmap with the filter applied; the base filter copies the source unchanged. */
	Bitmap apply(Bitmap source) {
		return source.copy(Bitmap.Config.ARGB_8888, true);
	}
}
