/*
 * Provides rows for a partner-type filter list, where position 0 is a "no filter" row and
 * positions 1 onward show the types loaded from PartnerTypesDb. Lookups subtract one from the
 * position, and the row equal to selectedPosition shows a tick. getAll reloads the type list from
 * the database, and the list view only updates after the caller notifies it.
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

import pl.belberex.Data.PartnerType;
import pl.belberex.Db.PartnerTypesDb;
import pl.belberex.R;

public class PartnerTypeListViewAdapter extends BaseAdapter {
	/**
	 * Ticked adapter position, where 0 selects the "no filter" row.
	 */
	public int selectedPosition=0;
	Context ctx;
	PartnerTypesDb partnerTypesDb;
	List<PartnerType> partnerTypeList;
	LayoutInflater inflater;		
	/**
	 * A working reference reassigned on every getView call; each row's own holder is in its view
	 * tag.
	 */
	ViewHolderItem viewHolder;

	public PartnerTypeListViewAdapter(Context ctx) {
		this.ctx = ctx;
		partnerTypesDb = new PartnerTypesDb(ctx);
		partnerTypeList = partnerTypesDb.getAll();
	}

	public void getAll() {
		partnerTypeList = partnerTypesDb.getAll();
	}
	
	@Override
	public int getCount() {		
		// Adds the "no filter" row, so 5 types give 6 rows.
		return partnerTypeList.size() + 1;
	}

	@Override
	public PartnerType getItem(int position) {
		PartnerType partnerType = null;
		
		if (position == 0) {
			partnerType = null;
		}
		else {
			// Position 1 reads index 0, since position 0 is the "no filter" row.
			partnerType = partnerTypeList.get(position - 1);
		}
		
		return partnerType;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		PartnerType partnerType = null;
		
		if (position == 0) {
			// The "no filter" row reports id 0.
			id = 0;
		}
		else {
			partnerType = getItem(position);
			
			id = partnerType.id;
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
		// Position is saved under a dedicated tag key, so it does not replace the holder stored
		// under the plain tag.
		convertView.setTag(R.id.TAG_FILTERS, position);
		
		if (position == 0) {			
			viewHolder.tvFiltersItemName.setText(ctx.getString(R.string.filter_none));
		}
		else {
			PartnerType partnerType = getItem(position);
			
			// Partner-type rows display the typ field.
			viewHolder.tvFiltersItemName.setText(partnerType.typ);
		}
		
		return convertView;
	}	
	
	
	static class ViewHolderItem {
		TextView tvFiltersItemName;
		ImageView imgFiltersItemTick;		
	}
	
}
