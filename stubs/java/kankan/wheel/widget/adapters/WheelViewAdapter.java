// Stand-in for the android-wheel library: WheelViewAdapter, what a WheelView takes its items from.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	int getItemsCount();

	/** The view for item index, reusing convertView when it is not null. */
	View getItem(int index, View convertView, ViewGroup parent);
}
