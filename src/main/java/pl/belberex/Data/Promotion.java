/*
 * Holds one promotion with its active date range, coordinates and linked district and category;
 * hasCompleteData reports whether the advert source, description, coordinates and slug are all
 * set.
 */
package pl.belberex.Data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

public class Promotion implements Serializable {
    
        public int id;
        public String name;
        public String logo;
        public String adSrc;
        public boolean onlineCoupon;
        public boolean shop;
        public String description;
        public String urlAddress;
        public Date activeFrom;
        public Date activeTo;
        public String lat;
        public String lng;
        public District district;
        public PromotionCategory category;
        public String slug;
        public int version;

    /**
     * Returns false as soon as any of the five strings is null or empty; name, logo and urlAddress
     * are not checked.
     */
    public boolean hasCompleteData(){

        return !TextUtils.isEmpty(adSrc) &&
                !TextUtils.isEmpty(description) &&
                !TextUtils.isEmpty(lat) &&
                !TextUtils.isEmpty(lng) &&
                !TextUtils.isEmpty(slug);
    }
        
}
