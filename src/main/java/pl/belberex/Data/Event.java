/*
 * Holds one event as read from or written to the Events table, with hasCompleteData telling
 * whether its descriptive and location fields are all filled.
 */
package pl.belberex.Data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Event implements Serializable {

	public int id;
	public String name;
	public String full_desc;
	public Date dateTime;
	public String poster;
	public String event_location;
	public String address;
	public String slug;
    public String lat;
    public String lng;
    public boolean payment; // false: free, true: pay
	public List<EventCategory> categories;
	public District district;
	public int version;

    /**
     * True only if full_desc, address, lat and lng are each non-null and non-empty.
     */
    public boolean hasCompleteData(){
        return !TextUtils.isEmpty(full_desc) &&
                !TextUtils.isEmpty(address) &&
                !TextUtils.isEmpty(lat) &&
                !TextUtils.isEmpty(lng);
    }

}
