// Stand-in for the android-wheel library: AbstractWheelTextAdapter, an adapter whose items are a layout with
// one TextView that shows getItemText(index).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	private final LayoutInflater inflater;
	private final int itemResource;
	private final int itemTextResource;

	/**
	 * @param itemResource     layout inflated for each item
	 * @param itemTextResource id of the TextView in that layout that gets the item's text
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.inflater = LayoutInflater.from(context);
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(itemResource, parent, false);
		TextView text = (TextView) view.findViewById(itemTextResource);
		CharSequence value = getItemText(index);
		text.setText(value != null ? value : "");
		return view;
	}
}
