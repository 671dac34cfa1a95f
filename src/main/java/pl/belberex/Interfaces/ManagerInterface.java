/*
 * Parsing hooks that Manager runs on a successful JSON response body.
 */
package pl.belberex.Interfaces;

import org.json.JSONObject;

public interface ManagerInterface {
    Object singleResponse200(JSONObject response);
    boolean response200(JSONObject response);
}
