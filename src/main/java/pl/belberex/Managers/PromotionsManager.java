/*
 * Turns promotion JSON from the API into Promotion objects and applies each one to the local
 * promotions table according to its status. A manager built with only a context works in list
 * mode: the last stored version goes to the superclass with the version URL template, and
 * response200 walks the "promotions" array. A manager built with an id works in detail mode:
 * singleResponse200 reads one "promotion" object, and parse resolves its district and category
 * from their local tables. Both handlers first store the response's cdn_url in shared preferences
 * when it differs from the saved value.
 */
package pl.belberex.Managers;

import android.content.Context;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.belberex.Data.District;
import pl.belberex.Data.Promotion;
import pl.belberex.Data.PromotionCategory;
import pl.belberex.Db.DbHelper;
import pl.belberex.Db.DistrictDb;
import pl.belberex.Db.PromotionCategoryDb;
import pl.belberex.Db.PromotionsDb;
import pl.belberex.Other.Config;
import pl.belberex.Other.Utils;

public class PromotionsManager extends Manager {
    /**
     * False in list mode and true in detail mode; parse uses it to choose between a database
     * lookup and a stub object that carries only the id.
     */
    private boolean details;
    public static final String ACTION_DOWNLOADED = "promotions_LS";
    public static final String ACTION_ALL_DOWNLOADED = "promotions_LS_all";
    public static final String SHARED_PREFS_CDN_URL = "promotions_cdn_url";
    public static final String SHARED_PREFS_DOWNLOADING = "promotions_down";

    public PromotionsManager(Context context) {
        super(context, Config.URL_PROMOTIONS, new PromotionsDb(context).getLastVersion(DbHelper.PROMOTIONS_TABLE_NAME), "PromotionsManager");
    }

    public PromotionsManager(Context context, int id) {
        super(context, Config.URL_PROMOTIONS_ID, id, "PromotionsManager");
        details = true;
    }

    /**
     * Besides building the object, this writes to the database: status "m" or "n" adds or replaces
     * the row, "d" removes it by id, and any other status, including a missing one that reads as
     * an empty string, leaves the table untouched. Missing numeric fields default to -1.
     */
    private Promotion parse(JSONObject jPromo, String cdnUrl) {
        Promotion promotion = new Promotion();
        promotion.id = jPromo.optInt("id", -1);
        promotion.name = jPromo.optString("name");
        promotion.logo = jPromo.optString("logo");
        promotion.adSrc = jPromo.optString("adSrc");
        promotion.onlineCoupon = jPromo.optBoolean("onlineCoupon");
        promotion.shop = jPromo.optBoolean("shop");
        promotion.description = jPromo.optString("description");
        promotion.urlAddress = jPromo.optString("urlAddress");
        // Dates must match "yyyy-MM-dd HH:mm" (see Utils.parseDate); an empty or malformed value
        // is only logged and leaves the field unset, so parsing continues.
        try {
            promotion.activeFrom = Utils.parseDate(jPromo.optString("activeFrom"));
        } catch (ParseException e) {
            Utils.LogE("json Promotion activeFrom ParseException");
        } catch (Exception e) {
            Utils.LogE("json Promotion activeFrom Exception");
        }
        try {
            promotion.activeTo = Utils.parseDate(jPromo.optString("activeTo"));
        } catch (ParseException e) {
            Utils.LogE("json Promotion activeTo ParseException");
        } catch (Exception e) {
            Utils.LogE("json Promotion activeTo Exception");
        }
        promotion.lat = jPromo.optString("lat");
        promotion.lng = jPromo.optString("lng");
        // Detail mode replaces the district with the stored record for that id, so the district
        // table must already be filled, for example by an earlier filters download.
        if (details) {
            int districtId = jPromo.optInt("district", -1);
            promotion.district = new DistrictDb(ctx).get(districtId);
        } else {
            District district = new District();
            district.id = jPromo.optInt("district", -1);
            promotion.district = district;
        }

        if (details) {
            int cId = jPromo.optInt("category", -1);
            promotion.category = new PromotionCategoryDb(ctx).get(cId);
        } else {
            PromotionCategory promotionCategory = new PromotionCategory();
            promotionCategory.id = jPromo.optInt("category", -1);
            promotion.category = promotionCategory;
        }

        promotion.slug = jPromo.optString("slug");
        promotion.version = jPromo.optInt("version", -1);
        String status = jPromo.optString("status");

        PromotionsDb dbHelper = new PromotionsDb(ctx);
        switch (status) {
            case "m":
            case "n":
                dbHelper.addOrReplace(promotion);
                break;
            case "d":
                dbHelper.remove(promotion.id);
                break;
        }
        return promotion;
    }

    @Override
    public boolean response200(JSONObject response) {
        // optString returns "" when the key is absent, and the preference also defaults to "", so
        // a missing cdn_url writes nothing on the first run.
        String cdnUrl = response.optString("cdn_url");
        if (!cdnUrl.equals(Utils.getStringFromSP(ctx, SHARED_PREFS_CDN_URL))) {
            Utils.saveStringInSP(ctx, SHARED_PREFS_CDN_URL, cdnUrl);
        }

        JSONArray promotions = response.optJSONArray("promotions");
        if (promotions != null) {
            for (int i = 0; i < promotions.length(); i++) {
                JSONObject jPromo;
                try {
                    jPromo = (JSONObject) promotions.get(i);
                } catch (JSONException e) {
                    // An entry whose index lookup throws is skipped, and the method still returns
                    // true, as it also does when the array is absent.
                    continue;
                }
                parse(jPromo, cdnUrl);
            }
        }
        return true;
    }

    @Override
    public Promotion singleResponse200(JSONObject response) {
        String cdnUrl = response.optString("cdn_url");
        if (!cdnUrl.equals(Utils.getStringFromSP(ctx, SHARED_PREFS_CDN_URL))) {
            Utils.saveStringInSP(ctx, SHARED_PREFS_CDN_URL, cdnUrl);
        }
        JSONObject jPromo = null;
        try {
            // Without a "promotion" key, null is returned before parse runs, so nothing is written
            // to the database.
            jPromo = (JSONObject) response.get("promotion");
        } catch (JSONException e) {
            return null;
        }
        return parse(jPromo, cdnUrl);
    }
}
