/*
 * Holds one district row: id, city, slug, nazwa and version.
 */
package pl.belberex.Data;

import java.io.Serializable;

public class District implements Serializable {

	public int id;
	public String city;
	public String slug;
	public String nazwa; //name
	public int version;

}
