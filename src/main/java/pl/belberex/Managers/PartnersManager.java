/*
 * Downloads partners and mirrors them into the partners table, in the same two modes as events.
 * The no-id constructor fetches changes since the last stored partner version and processes the
 * whole array. The id constructor fetches one partner and resolves its district and partner type
 * from local tables. parse builds each Partner and applies its status to the database as it goes,
 * and the CDN base url from every response is kept in shared preferences.
 */
package pl.belberex.Managers;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.belberex.Data.District;
import pl.belberex.Data.Partner;
import pl.belberex.Data.PartnerType;
import pl.belberex.Db.DbHelper;
import pl.belberex.Db.DistrictDb;
import pl.belberex.Db.PartnerTypesDb;
import pl.belberex.Db.PartnersDb;
import pl.belberex.Other.Config;
import pl.belberex.Other.Utils;

public class PartnersManager extends Manager {
	
	public static final String SHARED_PREFS_CDN_URL = "partners_cdn_url";
	public static final String SHARED_PREFS_DOWNLOADING = "partners_down";
	public static final String ACTION_DOWNLOADED = "partners_LS";
	public static final String ACTION_ALL_DOWNLOADED = "partners_LS_all";
	/**
	 * Set only by the id constructor; it controls whether parse looks up related rows or stores
	 * id-only stubs.
	 */
	private boolean details;

	public PartnersManager(Context ctx) {
		super(ctx,
				Config.URL_PARTNERS,
				new PartnersDb(ctx).getLastVersion(DbHelper.PARTNERS_TABLE_NAME), "PartnersManager");
	}

	public PartnersManager(Context ctx, int id) {
		super(ctx,
				Config.URL_PARTNERS_ID,
				id, "PartnersManager");
		details = true;
	}
	
	private Partner parse(JSONObject jPartner, String cdn_url) {
		Partner partner = new Partner();
		// Details mode reads the district row; in list mode district 3 gives a District holding
		// only id 3, and a missing key gives -1.
		if(details) {
			int districtId = jPartner.optInt("district", -1);
			partner.district = new DistrictDb(ctx).get(districtId);
		} else {
			District district = new District();
			district.id = jPartner.optInt("district", -1);
			partner.district = district;
		}
		partner.city = jPartner.optString("city");
		// Same choice for partner type: a local lookup by id in details mode, an id-only stub
		// otherwise.
		if(details) {
			int partnerTypeId = jPartner.optInt("partner_type", -1);
			partner.partner_type = new PartnerTypesDb(ctx).get(partnerTypeId);
		} else {
			PartnerType partnerType = new PartnerType();
			partnerType.id = jPartner.optInt("partner_type", -1);
			partner.partner_type = partnerType;
		}
		partner.id = jPartner.optInt("id", -1);
		partner.name = jPartner.optString("name");
		partner.slug = jPartner.optString("slug");
		partner.street = jPartner.optString("street");
		partner.lat = jPartner.optString("lat");
		partner.lng = jPartner.optString("lng");
		partner.logo = jPartner.optString("logo");
		partner.specialOffer = jPartner.optString("specialOffer");
		partner.description = jPartner.optString("description");
		partner.version = jPartner.optInt("version", -1);
		String status = jPartner.optString("status");
		
		PartnersDb dbHelper = new PartnersDb(ctx);
		// "d" deletes by id, "n" and "m" insert or overwrite, and other statuses skip the write;
		// the Partner is returned regardless.
		switch(status) {
			case "d": dbHelper.remove(partner.id); break;
			case "n":
			case "m": dbHelper.addOrReplace(partner); break;
		}
		return partner;
	}

	@Override
	public boolean response200(JSONObject response) {
// GET ALL /////////////////////////////////////////////////////////////////////////////////////////
		String cdn_url = response.optString("cdn_url");
		// Preferences are written only when the url differs from the stored one.
		if(!cdn_url.equals(Utils.getStringFromSP(ctx, SHARED_PREFS_CDN_URL)))
			Utils.saveStringInSP(ctx, SHARED_PREFS_CDN_URL, cdn_url);
		
		JSONArray jPartners = response.optJSONArray("partners");
		if(jPartners != null) {
			for(int partIndex = 0; partIndex < jPartners.length(); partIndex++) {
				JSONObject jPartner;
				try {
					jPartner = (JSONObject) jPartners.get(partIndex);
				} catch (JSONException je) { continue; }
				
				// The result is discarded; each call matters only for its database write.
				parse(jPartner, cdn_url);
			}
		}
		return true;
	}
	
	@Override
	public Partner singleResponse200(JSONObject response) {
// GET SINGLE //////////////////////////////////////////////////////////////////////////////////////
		String cdn_url = response.optString("cdn_url");
		if(!cdn_url.equals(Utils.getStringFromSP(ctx, SHARED_PREFS_CDN_URL)))
			Utils.saveStringInSP(ctx, SHARED_PREFS_CDN_URL, cdn_url);

		JSONObject jPartner = null;
		try {
			// Without a "partner" key, null is returned, which suppresses both the success
			// callback and the counter drop in Manager.
			jPartner = (JSONObject) response.get("partner");
		} catch (JSONException je) { return null; }
		return parse(jPartner, cdn_url);
	}
}
