/*
 * Backs an event-category filter list in which position 0 is a "no filter" row and each later
 * position shows one EventCategory loaded from EventCategoryDb. Every category lookup subtracts
 * one from the adapter position. A tick image marks the row equal to selectedPosition, and getAll
 * refreshes the category list from the database without notifying the list view.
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

import pl.belberex.Data.EventCategory;
import pl.belberex.Db.EventCategoryDb;
import pl.belberex.R;

public class EventCategoryListViewAdapter extends BaseAdapter {
	/**
	 * Adapter position of the ticked row, starting at 0, the "no filter" row; a change shows only
	 * after the list view redraws.
	 */
	public int selectedPosition=0;
	Context ctx;
	EventCategoryDb eventCategoryDb;
	List<EventCategory> eventCategoryList;
	LayoutInflater inflater;		
	/**
	 * Shared across getView calls and overwritten on each one; the holder for a given row lives in
	 * that row's view tag.
	 */
	ViewHolderItem viewHolder;

	public EventCategoryListViewAdapter(Context ctx) {
		this.ctx = ctx;
		eventCategoryDb = new EventCategoryDb(ctx);
		eventCategoryList = eventCategoryDb.getAll();
	}

	public void getAll() {
		eventCategoryList = eventCategoryDb.getAll();
	}
	
	@Override
	public int getCount() {		
		// Includes the leading "no filter" row, so an empty category table still yields one row.
		return eventCategoryList.size() + 1;
	}

	@Override
	public EventCategory getItem(int position) {
		EventCategory eventCategory = null;
		
		if (position == 0) {
			// Position 0 has no category behind it, so callers must expect null here.
			eventCategory = null;
		}
		else {
			// Shifts past the "no filter" row: position 1 reads the first category, index 0.
			eventCategory = eventCategoryList.get(position - 1);
		}
		
		return eventCategory;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		EventCategory eventCategory = null;
		
		if (position == 0) {
			// The "no filter" row reports id 0 because it has no category.
			id = 0;
		}
		else {
			eventCategory = getItem(position);
			
			id = eventCategory.id;
		}
		
		return id;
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
		
		viewHolder.imgFiltersItemTick.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
		// The row position is kept under its own tag key, next to the holder stored with the plain
		// setTag.
		convertView.setTag(R.id.TAG_FILTERS, position);
		
		if (position == 0) {			
			viewHolder.tvFiltersItemName.setText(ctx.getString(R.string.filter_none));
		}
		else {
			EventCategory eventCategory = getItem(position);
			
			// Rows after the first display the category's nazwa field.
			viewHolder.tvFiltersItemName.setText(eventCategory.nazwa);
		}
		
		return convertView;
	}	
	
	
	static class ViewHolderItem {
		TextView tvFiltersItemName;
		ImageView imgFiltersItemTick;		
	}
	
}
