// Stand-in for the GPUImage library: GPUImage, which renders a bitmap through a filter. This stand-in has no
// OpenGL renderer; the filter works on the pixels on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
	private Bitmap image;
	private GPUImageFilter filter = new GPUImageFilter();

	public GPUImage(Context context) {
	}

	public void setImage(Bitmap bitmap) {
		image = bitmap;
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	/** A new bitmap: the image with the filter applied (null when no image was set). */
	public Bitmap getBitmapWithFilterApplied() {
		if (image == null) {
			return null;
		}
		return filter.apply(image);
	}
}
