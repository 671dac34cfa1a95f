/*
 * Holds one promotion category row: id, nazwa, slug and version.
 */
package pl.belberex.Data;

import java.io.Serializable;

public class PromotionCategory implements Serializable {

	public int id;
	public String nazwa; //name
	public String slug;
	public int version;

}
