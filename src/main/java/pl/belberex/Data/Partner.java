/*
 * Holds one partner record, with hasCompleteData checking that description, coordinates and slug
 * are present.
 */
package pl.belberex.Data;

import android.text.TextUtils;

import java.io.Serializable;

public class Partner implements Serializable {

	public int id;
	public String name;
	public String street;
    public String lat;
    public String lng;
	public String city;
	public PartnerType partner_type;
	public String slug;
	public String logo;
	public String specialOffer;
    public District district;
	public String description;
	public int version;

    /**
     * TextUtils.isEmpty treats null as empty, so any one of these four fields missing makes this
     * false.
     */
    public boolean hasCompleteData(){
        return !TextUtils.isEmpty(description) &&
                !TextUtils.isEmpty(lat) &&
                !TextUtils.isEmpty(lng) &&
                !TextUtils.isEmpty(slug);
    }

}
