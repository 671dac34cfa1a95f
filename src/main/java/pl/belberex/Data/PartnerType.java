/*
 * Holds one partner type row: id, typ, slug and version.
 */
package pl.belberex.Data;

import java.io.Serializable;

public class PartnerType implements Serializable {

	public int id;
	public String typ;
	public String slug;
	public int version;
}
