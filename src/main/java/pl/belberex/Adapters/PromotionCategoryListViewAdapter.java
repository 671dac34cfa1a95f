/*
 * Lists promotion categories loaded from PromotionCategoryDb, with an extra first row that stands
 * for no filter. Row positions are shifted by one against the list: row 0 maps to no category and
 * row n to list index n-1. The tick follows the public selectedPosition, which defaults to that
 * no-filter row.
 */
package pl.belberex.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.belberex.Data.PromotionCategory;
import pl.belberex.Db.PromotionCategoryDb;
import pl.belberex.R;

public class PromotionCategoryListViewAdapter extends BaseAdapter {

	Context ctx;
	LayoutInflater inflater;

	ViewHolderItem viewHolder;

	public int selectedPosition = 0;

	List<PromotionCategory> promotionCategoryList;
	PromotionCategoryDb promotionCategoryDb;

	public PromotionCategoryListViewAdapter(Context ctx) {
		this.ctx = ctx;
		promotionCategoryDb = new PromotionCategoryDb(ctx);
		promotionCategoryList = promotionCategoryDb.getAll();
	}

	/**
	 * Replaces the held list with a fresh load; rows drawn after this use the new list.
	 */
	public void getAll() {
		promotionCategoryList = promotionCategoryDb.getAll();
	}

	@Override
	public int getCount() {
		// One more than the category count, for the leading no-filter row; three categories give
		// four rows.
		return promotionCategoryList.size() + 1;
	}

	@Override
	public PromotionCategory getItem(int position) {
		// Row 0 has no category and returns null. With three categories, row 2 returns list index
		// 1.
		return (position == 0) ? null : promotionCategoryList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Row 0 gets id 0 because it has no category object to read an id from.
		return (position == 0) ? 0 : getItem(position).id;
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

		viewHolder.imgFiltersItemTick.setVisibility((position == selectedPosition) ? View.VISIBLE : View.INVISIBLE);
		// Keyed tag holding the row index, kept apart from the holder stored as the plain tag.
		convertView.setTag(R.id.TAG_FILTERS, position);

		// The first row shows the no-filter label instead of a category name.
		if (position == 0) {
			viewHolder.tvFiltersItemName.setText(ctx.getString(R.string.filter_none));
		} else {
			final PromotionCategory promotionCategory = getItem(position);
			viewHolder.tvFiltersItemName.setText(promotionCategory.nazwa);
		}

		return convertView;

	}

	static class ViewHolderItem {
		TextView tvFiltersItemName;
		ImageView imgFiltersItemTick;
	}

}
