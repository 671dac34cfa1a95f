/*
 * Holds app-wide constants: the database file name, API endpoint templates, site URL pieces for
 * share links, and UI timings. Each API template has a single %s slot followed by the API key
 * query, and the managers fill it with a stored version or an item id. SITE_URL, the
 * SUBSITE_PREFIX strings and the SUBSITE codes work together in Utils.slugConcatBase.
 */
package pl.belberex.Other;

import pl.belberex.BuildConfig;

/**
 * Class has static public final values, Integer and Strings.
 */
public class Config {

    /**
     * Utils.isDatabaseCreated opens this file name read-only to check whether the database exists.
     */
    public static final String DATABASE_NAME = "ow.db";
    public static final int DATABASE_VERSION = 1;

    public static final int SPLASH_TIME_OUT = 1500;

    public static final String API_URL = BuildConfig.API_URL;
    public static final String API_KEY = "apikey=YOUR_API_KEY";
    public static final String GA_TRACKING_ID = "UA-00000000-0";
    public static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
    public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    public static final String URL_FILTERS = API_URL + "filters/v/%s?" + API_KEY;
    public static final String URL_PARTNERS = API_URL + "partners/v/%s?" + API_KEY;
    public static final String URL_PARTNERS_ID = API_URL + "partners/id/%s?" + API_KEY;
    public static final String URL_PROMOTIONS = API_URL + "promotions/v/%s?" + API_KEY;
    public static final String URL_PROMOTIONS_ID = API_URL + "promotions/id/%s?" + API_KEY;
    public static final String URL_EVENTS = API_URL + "events/v/%s?" + API_KEY;
    public static final String URL_EVENTS_ID = API_URL + "events/id/%s?" + API_KEY;
    public static final String URL_MM = "http://www.appstudio.example/?utm_source=aplikacja-android&utm_medium=widok-tworcy&utm_campaign=open-warsaw";

    /**
     * The first %s takes the subsite prefix and the second the slug; for example,
     * SUBSITE_PROMOTION with slug "abc" yields the path okazje/szczegoly/abc.
     */
    public static final String SITE_URL = "http://citydeals.example/%s/%s";
    public static final String SUBSITE_PREFIX_PARTNERS = "partnerzy/szczegoly";
    public static final String SUBSITE_PREFIX_PROMOTION = "okazje/szczegoly";
    public static final String SUBSITE_PREFIX_EVENT = "wydarzenia";

    public static final int IMG_DETAILS_ANIMATE_TIME = 500;

    /**
     * These codes only select a prefix in slugConcatBase. An unknown code, or SUBSITE_EVENT
     * without a date, leaves the prefix empty.
     */
    public static final int SUBSITE_PARTNERS = 600;
    public static final int SUBSITE_PROMOTION = 601;
    public static final int SUBSITE_EVENT = 602;

    public static final String PARSE_CHANNEL = "BelbeRex";

}
