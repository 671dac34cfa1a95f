/*
 * Feeds the event list from an EventsDb whose eventList field holds the current results, loaded by
 * the constructor with only a payment filter and later replaced by filter or getAll. Each of these
 * also re-reads the CDN base URL from shared preferences, so poster links use the value stored at
 * that moment. getView fills a recycled row with the event's name, location, first category and
 * formatted date. It then starts an asynchronous poster load and keeps the result only while the
 * row still shows that poster URL.
 */
package pl.belberex.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import pl.belberex.Data.District;
import pl.belberex.Data.Event;
import pl.belberex.Data.EventCategory;
import pl.belberex.Db.EventsDb;
import pl.belberex.Managers.EventsManager;
import pl.belberex.Other.RoundedSquareImageView;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class EventsListViewAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	private EventsDb eventsDb;
	ViewHolderItem viewHolder;
	/**
	 * Base URL that Utils.getLink joins with each event's poster value; read from shared
	 * preferences under EventsManager.SHARED_PREFS_CDN_URL.
	 */
	private String cdn_url;	

	public EventsListViewAdapter(Context ctx, String paymentFilter) {
		this.ctx = ctx;
		eventsDb = new EventsDb(ctx);
		// The result is not returned; it replaces eventsDb.eventList, which getCount and getItem
		// read.
		eventsDb.getFiltered(null, null, paymentFilter);
				
		cdn_url = Utils.getStringFromSP(ctx, EventsManager.SHARED_PREFS_CDN_URL);
	}

	public void filter(District district, EventCategory eventCategory, String paymentFilter) {		
		cdn_url = Utils.getStringFromSP(ctx, EventsManager.SHARED_PREFS_CDN_URL);
		
		// Null district or category passes no filter for that field, as in the constructor's call.
		eventsDb.getFiltered(district, eventCategory, paymentFilter);		
	}
	
	public void getAll() {
		cdn_url = Utils.getStringFromSP(ctx, EventsManager.SHARED_PREFS_CDN_URL);
		
		eventsDb.getAll();			
	}
	
	@Override
	public int getCount() {		
		return eventsDb.eventList.size();		
	}

	@Override
	public Event getItem(int position) {
		Event event = null;
		
		// Positions at or past the end give null, which getView handles by leaving the row blank.
		if (position < getCount()) {
			event = eventsDb.eventList.get(position);
		}
		
		return event;
	}

	@Override
	public long getItemId(int position) {
		Event event = getItem(position);
		long id = event.id;
		
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null) {
			inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		}
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_events_item, null);
			
			viewHolder = new ViewHolderItem();
			
			viewHolder.imgEventsItem = (RoundedSquareImageView) convertView.findViewById(R.id.imgEventsItem);			
			viewHolder.tvEventsItemName = (TextView) convertView.findViewById(R.id.tvEventsItemName);
			viewHolder.tvEventsItemLocation = (TextView) convertView.findViewById(R.id.tvEventsItemLocation);
			viewHolder.tvEventsItemCategory = (TextView) convertView.findViewById(R.id.tvEventsItemCategory);
			viewHolder.tvEventsItemDate = (TextView) convertView.findViewById(R.id.tvEventsItemDate);
						
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
			
			// Clears a recycled row first so fields the new event does not set, such as a missing
			// category, do not keep the previous event's values.
			viewHolder.imgEventsItem.setImageBitmap(null);
			viewHolder.tvEventsItemName.setText("");
			viewHolder.tvEventsItemLocation.setText("");
			viewHolder.tvEventsItemCategory.setText("");
			viewHolder.tvEventsItemDate.setText("");
		}
				
		Event event = getItem(position);
		
		if (event != null) {		
			String posterUrl = Utils.getLink(cdn_url, event.poster);
		
			// The view tag records which poster this row expects; the completion callback compares
			// against it.
			viewHolder.imgEventsItem.setTag(posterUrl);
			ImageLoader.getInstance().displayImage(posterUrl, viewHolder.imgEventsItem, new ImageLoadingListener() {
										
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					((RoundedSquareImageView) view).setImageResource(R.drawable.ic_placeholder_mini); 
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {					
					// If the row has been recycled for another event while loading, its tag holds
					// a different URL and the late image is dropped.
					if (view.getTag().equals(imageUri)) {
						RoundedSquareImageView img = (RoundedSquareImageView) view;
						img.setImageBitmap(loadedImage);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			
			viewHolder.tvEventsItemName.setText(event.name);
			viewHolder.tvEventsItemLocation.setText(event.event_location);
			
			// Only the first category is shown; an event without categories leaves the field
			// empty.
			if (event.categories.size() > 0) {
				viewHolder.tvEventsItemCategory.setText(event.categories.get(0).nazwa);				
			}
			
			viewHolder.tvEventsItemDate.setText(Utils.dateToString(event.dateTime));
		}
		
		
		
		return convertView;
	}

	
	
	static class ViewHolderItem {
		RoundedSquareImageView imgEventsItem;
		TextView tvEventsItemName;
		TextView tvEventsItemLocation;
		TextView tvEventsItemCategory;
		TextView tvEventsItemDate;
	}
	
}
