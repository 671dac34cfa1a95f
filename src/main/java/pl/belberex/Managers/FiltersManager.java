/*
 * Syncs four lookup tables (partner types, districts, event categories and promotion categories)
 * from one filters response. The request is versioned by a single number derived from the four
 * tables' last stored versions. response200 walks the four arrays in fixed order, applying each
 * record's status to its own table. Only the list path does anything; singleResponse200 yields
 * null, so get() on this manager never reports success.
 */
package pl.belberex.Managers;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.belberex.Data.District;
import pl.belberex.Data.EventCategory;
import pl.belberex.Data.PartnerType;
import pl.belberex.Data.PromotionCategory;
import pl.belberex.Db.DbHelper;
import pl.belberex.Db.DistrictDb;
import pl.belberex.Db.EventCategoryDb;
import pl.belberex.Db.PartnerTypesDb;
import pl.belberex.Db.PromotionCategoryDb;
import pl.belberex.Other.Config;
import pl.belberex.Other.Utils;

public class FiltersManager extends Manager {
	
	public static final String SHARED_PREFS_DOWNLOADING = "filters_down";
	public static final String ACTION_DOWNLOADED = "filters_LS";
	public static final String ACTION_ALL_DOWNLOADED = "filters_LS_all";

	public FiltersManager(Context ctx) {
		super(ctx,
				Config.URL_FILTERS,
				calculate(ctx), "FiltersManager");
	}
	
	/**
	 * One version number covers all four tables, reduced from their last stored versions by
	 * Utils.getMaxFromArray.
	 */
	private static int calculate(Context ctx) {
		// This method is static because it runs inside the super(...) argument list, before this
		// object's fields exist; all four version reads happen then, before any request.
		int partnerTypesLV = new PartnerTypesDb(ctx).getLastVersion(DbHelper.PARTNER_TYPES_TABLE_NAME);
		int districtsLV = new DistrictDb(ctx).getLastVersion(DbHelper.DISTRICTS_TABLE_NAME);
		int eventCategoriesLV = new EventCategoryDb(ctx).getLastVersion(DbHelper.EVENT_CATEGORIES_TABLE_NAME);
		int promotionCategoriesLV = new PromotionCategoryDb(ctx).getLastVersion(DbHelper.PROMOTION_CATEGORIES_TABLE_NAME);
		
		int[] ints = {partnerTypesLV, districtsLV, eventCategoriesLV, promotionCategoriesLV};
		
		return Utils.getMaxFromArray(ints);
	}

	@Override
	public boolean response200(JSONObject response) {
// partner_types ///////////////////////////////////////////////////////////////////////////////////
		JSONArray jPartnerTypes = response.optJSONArray("partner_types");
		// A missing array is skipped, so a response may carry any subset of the four sections.
		if(jPartnerTypes != null) {
			for(int typeIndex = 0; typeIndex < jPartnerTypes.length(); typeIndex++) {
				JSONObject jPartnerType;
				try {
					jPartnerType = (JSONObject) jPartnerTypes.get(typeIndex);
				} catch (JSONException je) { continue; }
				
				PartnerType partnerType = new PartnerType();
				
				// A missing id becomes -1, and remove or addOrReplace is then called with it.
				partnerType.id = jPartnerType.optInt("id", -1);
				partnerType.typ = jPartnerType.optString("typ");
				partnerType.slug = jPartnerType.optString("slug");
				partnerType.version = jPartnerType.optInt("version", -1);
				String status = jPartnerType.optString("status");
				
				// A new helper is made per record: "d" removes by id, "n" and "m" insert or
				// overwrite, and any other status is ignored.
				PartnerTypesDb dbHelper = new PartnerTypesDb(ctx);
				switch(status) {
					case "d": dbHelper.remove(partnerType.id); break;
					case "n":
					case "m": dbHelper.addOrReplace(partnerType); break;
				}
			}
		}
// districts ///////////////////////////////////////////////////////////////////////////////////////
		JSONArray jDistricts = response.optJSONArray("districts");
		if(jDistricts != null) {
			for(int distIndex = 0; distIndex < jDistricts.length(); distIndex++) {
				JSONObject jDistrict;
				try {
					jDistrict = (JSONObject) jDistricts.get(distIndex);
				} catch (JSONException je) { continue; }

				District district = new District();
				
				district.city = jDistrict.optString("city");
				district.id = jDistrict.optInt("id", -1);
				district.slug = jDistrict.optString("slug");
				district.nazwa = jDistrict.optString("nazwa");
				district.version = jDistrict.optInt("version", -1);
				String status = jDistrict.optString("status");
				
				// Same status rules as for partner types.
				DistrictDb dbHelper = new DistrictDb(ctx);
				switch(status) {
					case "d": dbHelper.remove(district.id); break;
					case "n":
					case "m": dbHelper.addOrReplace(district); break;
				}
			}
		}
// event_categories ////////////////////////////////////////////////////////////////////////////////
		JSONArray jEventCategories = response.optJSONArray("event_categories");
		if(jEventCategories != null) {
			for(int eventCatIndex = 0; eventCatIndex < jEventCategories.length(); eventCatIndex++) {
				JSONObject jEventCat;
				try {
					jEventCat = (JSONObject) jEventCategories.get(eventCatIndex);
				} catch (JSONException je) { continue; }

				EventCategory eventCategory = new EventCategory();
				
				eventCategory.id = jEventCat.optInt("id", -1);
				eventCategory.nazwa = jEventCat.optString("nazwa");
				eventCategory.slug = jEventCat.optString("slug");
				eventCategory.version = jEventCat.optInt("version", -1);
				String status = jEventCat.optString("status");
				
				// Same status rules as for partner types.
				EventCategoryDb dbHelper = new EventCategoryDb(ctx);
				switch(status) {
					case "d": dbHelper.remove(eventCategory.id); break;
					case "n":
					case "m": dbHelper.addOrReplace(eventCategory); break;
				}
			}
		}
// promotion_categories ////////////////////////////////////////////////////////////////////////////
		JSONArray jPromotionCategories = response.optJSONArray("promotion_categories");
		if(jPromotionCategories != null) {
			for(int promoCatIndex = 0; promoCatIndex < jPromotionCategories.length(); promoCatIndex++) {
				JSONObject jPromoCat;
				try {
					jPromoCat = (JSONObject) jPromotionCategories.get(promoCatIndex);
				} catch (JSONException je) { continue; }

				PromotionCategory promotionCategory = new PromotionCategory();
				
				promotionCategory.id = jPromoCat.optInt("id", -1);
				promotionCategory.nazwa = jPromoCat.optString("nazwa");
				promotionCategory.slug = jPromoCat.optString("slug");
				// Unlike the other three sections, a missing version here defaults to 0, not -1.
				promotionCategory.version = jPromoCat.optInt("version", 0);
				String status = jPromoCat.optString("status");

				PromotionCategoryDb dbHelper = new PromotionCategoryDb(ctx);
				switch(status) {
					case "d": dbHelper.remove(promotionCategory.id); break;
					case "n":
					case "m": dbHelper.addOrReplace(promotionCategory); break;
				}
			}
		}
		// Always true, so ParseTasks always drops the counter and calls back, even when every
		// section was absent.
		return true;
	}

	@Override
	public Object singleResponse200(JSONObject response) {
		// Null means ParseSingleTask neither decrements the counter nor invokes its callback.
		return null;
	}
}
