/*
 * Supplies rows for a district filter list, with a "no filter" row fixed at position 0 followed by
 * every district loaded from DistrictDb. Positions are shifted by one when reading the list, and
 * selectedPosition decides which row shows the tick image. getAll reloads the list from the
 * database but does not call notifyDataSetChanged itself.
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

import pl.belberex.Data.District;
import pl.belberex.Db.DistrictDb;
import pl.belberex.R;

public class DistrictListViewAdapter extends BaseAdapter {
	/**
	 * Index in adapter positions, so 0 means the "no filter" row; callers set it and redraw to
	 * move the tick.
	 */
	public int selectedPosition=0;
	Context ctx;
	DistrictDb districtDb;
	List<District> districtList;
	LayoutInflater inflater;		
	/**
	 * Reused by every getView call and only meaningful during that call; each row keeps its own
	 * holder in its view tag.
	 */
	ViewHolderItem viewHolder;

	public DistrictListViewAdapter(Context ctx) {
		this.ctx = ctx;
		districtDb = new DistrictDb(ctx);
		districtList = districtDb.getAll();
	}

	public void getAll() {
		districtList = districtDb.getAll();
	}
	
	@Override
	public int getCount() {		
		// One extra for the "no filter" row; for example, 3 districts give 4 rows.
		return districtList.size() + 1;
	}

	@Override
	public District getItem(int position) {
		District district = null;
		
		if (position == 0) {
			district = null;
		}
		else {
			// Adapter position 2 maps to list index 1, because position 0 is the "no filter" row.
			district = districtList.get(position - 1);
		}
		
		return district;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		District district = null;
		
		if (position == 0) {
			// The "no filter" row has no district, so it reports id 0.
			id = 0;
		}
		else {
			district = getItem(position);
			
			id = district.id;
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
		// Stores the row position under a separate tag key, so the ViewHolderItem kept under the
		// plain tag is not overwritten.
		convertView.setTag(R.id.TAG_FILTERS, position);
		
		if (position == 0) {			
			viewHolder.tvFiltersItemName.setText(ctx.getString(R.string.filter_none));
		}
		else {
			District district = getItem(position);
			
			viewHolder.tvFiltersItemName.setText(district.nazwa);
		}
		
		return convertView;
	}	
	
	
	static class ViewHolderItem {
		TextView tvFiltersItemName;
		ImageView imgFiltersItemTick;		
	}
	
}
