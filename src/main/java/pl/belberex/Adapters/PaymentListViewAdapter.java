/*
 * Supplies a two-row choice list, with the free and paid payment labels in that order, drawn with
 * the filter row layout. Each row shows a tick only when its position equals the public
 * selectedPosition. That field starts at the first row and is changed from outside.
 */
package pl.belberex.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pl.belberex.R;

public class PaymentListViewAdapter extends BaseAdapter {

	Context ctx;
	LayoutInflater inflater;

	ViewHolderItem viewHolder;

	public int selectedPosition = 0;

	String[] paymentArray;

	public PaymentListViewAdapter(Context ctx) {
		this.ctx = ctx;
		paymentArray = new String[] { ctx.getString(R.string.payment_free), ctx.getString(R.string.payment_pay) };
	}

	@Override
	public int getCount() {
		return paymentArray.length;
	}

	@Override
	public String getItem(int position) {
		return paymentArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_filters_item, null);

			viewHolder = new ViewHolderItem();
			viewHolder.tvFiltersItemName = (TextView) convertView.findViewById(R.id.tvFiltersItemName);
			viewHolder.imgFiltersItemTick = (ImageView) convertView.findViewById(R.id.imgFiltersItemTick);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		// INVISIBLE rather than GONE keeps the tick's space, so labels stay aligned whether or not
		// a row is selected.
		viewHolder.imgFiltersItemTick.setVisibility((position == selectedPosition) ? View.VISIBLE : View.INVISIBLE);
		// Stores the row index under its own tag key, so code holding only the row view can tell
		// which option it is. The plain tag stays with the holder.
		convertView.setTag(R.id.TAG_FILTERS, position);

		viewHolder.tvFiltersItemName.setText(getItem(position));

		return convertView;

	}

	static class ViewHolderItem {
		TextView tvFiltersItemName;
		ImageView imgFiltersItemTick;
	}

}
