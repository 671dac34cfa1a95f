/*
 * Shows promotions from a PromotionsDb instance in a list. The constructor, getAll and filter each
 * reread the CDN base URL from shared preferences and ask the database object to load promotions;
 * getCount and getItem then read its promotionList field directly. getView reuses row views
 * through a holder and clears stale content. It builds each logo URL from the CDN base and the
 * logo name for the image loader, and it fills the name, category and active date range.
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
import pl.belberex.Data.Promotion;
import pl.belberex.Data.PromotionCategory;
import pl.belberex.Db.PromotionsDb;
import pl.belberex.Managers.PromotionsManager;
import pl.belberex.Other.RoundedSquareImageView;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class PromotionsListViewAdapter extends BaseAdapter {

	private Context ctx;
	private PromotionsDb promotionsDb;

	private LayoutInflater inflater;

	ViewHolderItem viewHolder;

    private String cdn_url;

	public PromotionsListViewAdapter(Context ctx) {
		this.ctx = ctx;
		promotionsDb = new PromotionsDb(ctx);
        // Rows come from promotionsDb.promotionList afterwards, not from a returned value.
        promotionsDb.getAll();
        cdn_url = Utils.getStringFromSP(ctx, PromotionsManager.SHARED_PREFS_CDN_URL);
	}

	/**
	 * Reloads rows for a district and category. The CDN URL is reread first so logo links built
	 * after this use the current stored value.
	 */
	public void filter(District district, PromotionCategory promotionCategory) {
        cdn_url = Utils.getStringFromSP(ctx, PromotionsManager.SHARED_PREFS_CDN_URL);
        promotionsDb.getFiltered(district, promotionCategory);
	}

    public void getAll() {
        cdn_url = Utils.getStringFromSP(ctx, PromotionsManager.SHARED_PREFS_CDN_URL);
        promotionsDb.getAll();
    }

	@Override
	public int getCount() {
		return promotionsDb.promotionList.size();
	}

	@Override
	public Promotion getItem(int position) {
		// A position past the end yields null rather than throwing, and getView then leaves that
		// row blank.
		return (position < getCount()) ? promotionsDb.promotionList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no row to reuse, the layout is inflated once and its child views are cached in a
		// holder stored as the view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_promotions_item, null);

			viewHolder = new ViewHolderItem();
			viewHolder.imgPromotionsItem = (RoundedSquareImageView) convertView.findViewById(R.id.imgPromotionsItem);
			viewHolder.tvPromotionsItemName = (TextView) convertView.findViewById(R.id.tvPromotionsItemName);
			viewHolder.tvPromotionsItemDates = (TextView) convertView.findViewById(R.id.tvPromotionsItemDates);
            viewHolder.tvPromotionsItemCategory = (TextView) convertView.findViewById(R.id.tvPromotionsItemCategory);

			convertView.setTag(viewHolder);
		} else {
			// A reused row still carries the previous promotion. Clearing it keeps the old logo
			// and texts from showing while the new content loads.
			viewHolder = (ViewHolderItem) convertView.getTag();

			// Avoid images 'shuffle'
			viewHolder.imgPromotionsItem.setImageBitmap(null);

			viewHolder.tvPromotionsItemName.setText("");
            viewHolder.tvPromotionsItemCategory.setText("");
			viewHolder.tvPromotionsItemDates.setText("");
		}

		final Promotion item = getItem(position);
		if(item != null) {

            String url = Utils.getLink(cdn_url, item.logo);
            // The URL tag records which logo this image view now expects; the completion callback
            // checks it.
            viewHolder.imgPromotionsItem.setTag(url);
			ImageLoader.getInstance().displayImage(url, viewHolder.imgPromotionsItem, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
					((RoundedSquareImageView) view).setImageResource(R.drawable.ic_placeholder_mini);
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // If the row was reused while loading, say from promotion A to B, the tag
                    // holds B's URL, and A's late bitmap is discarded instead of landing on B's
                    // row.
                    if(view.getTag().equals(s))
					    ((RoundedSquareImageView) view).setImageBitmap(bitmap);
				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});
			viewHolder.tvPromotionsItemName.setText(item.name);

            // The category text stays empty when the promotion has none, because it was cleared
            // above.
            if(item.category != null) {
                viewHolder.tvPromotionsItemCategory.setText(item.category.nazwa);
            }
			// Shows the active range as start and end dates joined by " - ", each formatted by
			// Utils.dateToString.
			viewHolder.tvPromotionsItemDates.setText(Utils.dateToString(item.activeFrom) + " - " + Utils.dateToString(item.activeTo));
		}

		return convertView;
	}

	/**
	 * Holds a row's child views so reuse avoids repeated findViewById calls.
	 */
	static class ViewHolderItem {
		RoundedSquareImageView imgPromotionsItem;
		TextView tvPromotionsItemName;
		TextView tvPromotionsItemCategory;
        TextView tvPromotionsItemDates;
	}
}
