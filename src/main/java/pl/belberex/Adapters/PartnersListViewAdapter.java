/*
 * Shows partners from a PartnersDb instance in a list. The constructor, getAll and filter each
 * reread the CDN base URL from shared preferences and ask the database object to load partners;
 * getCount and getItem then read its partnerList field directly. getView reuses row views through
 * a holder and clears their old content. It builds each logo URL from the CDN base and the
 * partner's logo name and hands it to the image loader. The text views get the name, street, HTML
 * offer and type.
 */
package pl.belberex.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import pl.belberex.Data.District;
import pl.belberex.Data.Partner;
import pl.belberex.Data.PartnerType;
import pl.belberex.Db.PartnersDb;
import pl.belberex.Managers.PartnersManager;
import pl.belberex.Other.RoundedSquareImageView;
import pl.belberex.Other.Utils;
import pl.belberex.R;

public class PartnersListViewAdapter extends BaseAdapter {

	private Context ctx;
	private PartnersDb partnersDb;

	private LayoutInflater inflater;

	ViewHolderItem viewHolder;

    private String cdn_url;

	public PartnersListViewAdapter(Context ctx) {
		this.ctx = ctx;
		partnersDb = new PartnersDb(ctx);
        // Rows are read from partnersDb.partnerList afterwards, not from a returned value.
        partnersDb.getAll();
        cdn_url = Utils.getStringFromSP(ctx, PartnersManager.SHARED_PREFS_CDN_URL);
	}

	/**
	 * Reloads rows for a district and partner type. The CDN URL is reread first so logo links
	 * built after this use the value stored at that time.
	 */
	public void filter(District district, PartnerType partnerType) {
        cdn_url = Utils.getStringFromSP(ctx, PartnersManager.SHARED_PREFS_CDN_URL);
        partnersDb.getFiltered(district, partnerType);
	}

    public void getAll() {
        cdn_url = Utils.getStringFromSP(ctx, PartnersManager.SHARED_PREFS_CDN_URL);
        partnersDb.getAll();
    }

	@Override
	public int getCount() {
		return partnersDb.partnerList.size();
	}

	@Override
	public Partner getItem(int position) {
		// A position at or past the end yields null instead of throwing, and getView then leaves
		// the row blank.
		return (position < getCount()) ? partnersDb.partnerList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// child views are looked up once and kept in a holder stored as the view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_partners_item, null);

			viewHolder = new ViewHolderItem();
			viewHolder.imgPartnersItem = (RoundedSquareImageView) convertView.findViewById(R.id.imgPartnersItem);
			viewHolder.tvPartnersItemName = (TextView) convertView.findViewById(R.id.tvPartnersItemName);
			viewHolder.tvPartnersItemAddress = (TextView) convertView.findViewById(R.id.tvPartnersItemAddress);
            viewHolder.tvPartnersItemSpecialOffer = (TextView) convertView.findViewById(R.id.tvPartnersItemSpecialOffer);
            viewHolder.tvPartnersItemType = (TextView) convertView.findViewById(R.id.tvPartnersItemType);

			convertView.setTag(viewHolder);
		} else {
			// A reused row still shows the previous partner. Clearing its image and texts keeps
			// that content off screen while the new data loads, and it leaves the type text empty
			// when the new partner has no type.
			viewHolder = (ViewHolderItem) convertView.getTag();

			// Avoid images 'shuffle'
			viewHolder.imgPartnersItem.setImageBitmap(null);

			viewHolder.tvPartnersItemName.setText("");
			viewHolder.tvPartnersItemAddress.setText("");
            viewHolder.tvPartnersItemSpecialOffer.setText("");
            viewHolder.tvPartnersItemType.setText("");
		}

		final Partner item = getItem(position);

		if(item != null) {
            String url = Utils.getLink(cdn_url, item.logo);
            // The URL tag marks which logo this image view currently expects; the completion
            // callback compares against it.
            viewHolder.imgPartnersItem.setTag(url);
			ImageLoader.getInstance().displayImage(url, viewHolder.imgPartnersItem, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
					((RoundedSquareImageView) view).setImageResource(R.drawable.ic_placeholder_mini);
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Loads finish later, so the row may have been reused meanwhile. If it
                    // scrolled from partner A to partner B, its tag now holds B's URL, and A's
                    // finished bitmap is dropped instead of overwriting B's row.
                    if(view.getTag().equals(s))
					    ((RoundedSquareImageView) view).setImageBitmap(bitmap);
				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});

			viewHolder.tvPartnersItemName.setText(item.name);
			viewHolder.tvPartnersItemAddress.setText(item.street);
            // specialOffer is parsed as HTML, so markup in it shows as styled text.
            viewHolder.tvPartnersItemSpecialOffer.setText(Html.fromHtml(item.specialOffer));
            if(item.partner_type != null) {
                viewHolder.tvPartnersItemType.setText(item.partner_type.typ);
            }
		}

		return convertView;
	}

	/**
	 * Holds a row's child views so reusing a row skips repeated findViewById lookups.
	 */
	static class ViewHolderItem {
		RoundedSquareImageView imgPartnersItem;
		TextView tvPartnersItemName;
		TextView tvPartnersItemAddress;
        TextView tvPartnersItemSpecialOffer;
        TextView tvPartnersItemType;
	}
}
