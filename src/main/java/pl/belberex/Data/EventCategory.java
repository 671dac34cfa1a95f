/*
 * Holds one event category row: id, nazwa, slug and version.
 */
package pl.belberex.Data;

import java.io.Serializable;

public class EventCategory implements Serializable {

	public int id;
	public String nazwa;
	public String slug;
	public int version;
	
}
