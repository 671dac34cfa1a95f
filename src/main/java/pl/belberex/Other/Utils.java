package pl.belberex.Other;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.net.InetAddress;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.belberex.BuildConfig;
import pl.belberex.Interfaces.ManagerResponseInterface;
import pl.belberex.Managers.EventsManager;
import pl.belberex.Managers.FiltersManager;
import pl.belberex.Managers.PartnersManager;
import pl.belberex.Managers.PromotionsManager;
import pl.belberex.R;

/**
 * Class has static methods, which are needful during any activity or service for this App.
 */
public class Utils {

    private final static String APP_NAME = "Open Warsaw";

    public static Date parseDate(String date) throws ParseException {
        return parseDate(date, "yyyy-MM-dd HH:mm");
    }

    public static Date parseDate(String date, String format) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.parse(date);
    }

    /**
     * @param date - must be in format yyyy-MM-dd
     * @param time - must be in format HH:mm
     */
    public static Date parseDateAndTime(String date, String time) throws ParseException {
        return parseDate(String.format("%sT%s", date, time), "yyyy-MM-dd'T'HH:mm");
    }

    public static String dateToSQLiteString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    public static String dateToString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(date);
    }

    public static String dateToEventDateString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        return formatter.format(date);
    }

    public static Date sqliteStringToDate(String srtDate) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.parse(srtDate);
    }

    public static void LogE(String msg) {
        LogE(APP_NAME, msg);
    }

    public static void LogE(String tag, String msg) {
        if (BuildConfig.BUILD_TYPE.equals("debug")) {
            Log.e(tag, msg);
        }
    }

    public static String getStringFromSP(Context context, String name) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(name, "");
    }

    public static void saveStringInSP(Context context, String name, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(name, value);
        editor.apply();
    }

    public static String getLink(String host, String item) {
        return host + item;
    }

    public static void showToast(Context ctx, String text) {
        showToast(ctx, text, Toast.LENGTH_SHORT);
    }

    private static void showToast(Context ctx, String text, int duration) {
        Toast toast = Toast.makeText(ctx, text, duration);
        toast.show();
    }

    /**
     * Converts a value in dp to pixels.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /**
     * Gets the max value in array.
     *
     * @return the max value from ints in array
     */
    public static int getMaxFromArray(int[] listItem) {
        int maxVal = listItem[0];
        for (int indexArray = 0; indexArray < listItem.length; indexArray++) {
            if (listItem[indexArray] > maxVal)
                maxVal = listItem[indexArray];
        }
        return maxVal;
    }

    /**
     * Gets a camera update centered on Warsaw.
     *
     * @return CameraUpdate
     */
    public static CameraUpdate getWarsawLocation() {
        return CameraUpdateFactory.newLatLngZoom(new LatLng(52.230204, 21.013816), 10);
    }

    /**
     * Get boolean from SharedPreferences by key, or defaultValue if it isn't set.
     *
     * @return Boolean
     */
    public static boolean getSharedPreferencesBool(Context ctx, String key, boolean defaultValue) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sharedPref.getBoolean(key, defaultValue);
    }

    /**
     * Set boolean in SharedPreferences by key and value
     */
    public static void setSharedPreferencesBool(Context ctx, String key, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Remove boolean in SharedPreferences by key
     */
    public static void removeSharedPreferencesBool(Context ctx, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Check if device is connect with Internet.
     *
     * @param ctx current context
     * @return true if connected, else false
     */
    public static boolean isConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Check if API host can be resolved.
     */
    public static boolean isInternetAvailable() {
        boolean isInternet = false;
        try {
            InetAddress inetAddress = InetAddress.getByName(new URL(Config.API_URL).getHost());
            String hostName = inetAddress.getHostAddress();
            if (!TextUtils.isEmpty(hostName)) {
                isInternet = true;
            }
        } catch (Exception e) {
        }
        return isInternet;
    }

    /**
     * Check if database is created
     *
     * @param ctx current context
     * @return true if is created, else false
     */
    public static boolean isDatabaseCreated(Context ctx) {
        SQLiteDatabase checkDB = null;

        try {
            checkDB = SQLiteDatabase.openDatabase(ctx.getDatabasePath(Config.DATABASE_NAME).getPath(),
                    null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        } catch (Exception e) {
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Loads google ads
     *
     * @param rootView view containing the ad view
     */
    public static void loadAd(final View rootView) {
        final AdView mAdView = (AdView) rootView.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mAdView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Set image url to correct position from border parent view
     *
     * @param viewImage  view with image
     * @param viewText   view width texts
     * @param parentView view position, from which is measured
     */
    public static void setImageUrlInPosition(final View viewImage, final View viewText, final View parentView) {
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams layoutParamsImage = (RelativeLayout.LayoutParams) viewImage.getLayoutParams();
                LinearLayout.LayoutParams layoutParamsText = (LinearLayout.LayoutParams) viewText.getLayoutParams();
                layoutParamsImage.topMargin = 0 - viewImage.getMeasuredHeight() / 2;
                layoutParamsText.rightMargin = viewImage.getMeasuredWidth();
                viewImage.setLayoutParams(layoutParamsImage);
                viewText.setLayoutParams(layoutParamsText);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    parentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    parentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Opens url link
     *
     * @param ctx Activity's/Service's/Fragment's context
     * @param url link URL
     */
    public static void openUrl(Context ctx, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(browserIntent);
    }

    /**
     * Concents row of slug return URL address
     *
     * @param slug Event/Partner/Promotion slug
     * @param subsite Subsite prefix (Config.SUBSITE_*)
     * @return String URL address
     */
    public static String slugConcat(String slug, int subsite) {
        return slugConcatBase(slug, subsite, null);
    }

    /**
     * Overload method to concent row of slug return URL address
     *
     * @param slug Event/Partner/Promotion slug
     * @param subsite Subsite prefix (Config.SUBSITE_*)
     * @param date only neeful for Event
     * @return String URL address
     */
    public static String slugConcat(String slug, int subsite, String date) {
        return slugConcatBase(slug, subsite, date);
    }

    /**
     * Helper method to concent row of slug return URL address
     *
     * @param date only neeful for Event
     * @return String URL address
     */
    public static String slugConcatBase(String slug, int subsite, String date) {
        String subsitePrefix = "";
        switch (subsite) {
            case Config.SUBSITE_PARTNERS:
                subsitePrefix = Config.SUBSITE_PREFIX_PARTNERS;
                break;
            case Config.SUBSITE_PROMOTION:
                subsitePrefix = Config.SUBSITE_PREFIX_PROMOTION;
                break;
            case Config.SUBSITE_EVENT:
                if (date != null) {
                    subsitePrefix = String.format("%s/%s", Config.SUBSITE_PREFIX_EVENT, date);
                }
                break;
        }

        return String.format(Config.SITE_URL, subsitePrefix, slug);
    }

    /**
     * Checks current device density and shows it in a toast.
     *
     * @param ctx Application's context
     */
    public static void checkDensity(Context ctx) {
        int density = ctx.getResources().getDisplayMetrics().densityDpi;
        String densityStr = "";
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                densityStr = "L-DPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityStr = "M-DPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityStr = "H-DPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityStr = "X-HDPI";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityStr = "XX-HDPI";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityStr = "XXX-HDPI";
                break;
            default:
                break;
        }
        Toast.makeText(ctx, densityStr, Toast.LENGTH_LONG).show();
        Utils.LogE("density", densityStr);
    }

    /**
     * Downloads filters on background
     *
     * @param context Activity's/Service's/Fragment's context
     */
    public static void downloadFilters(final Context context) {
        Utils.setSharedPreferencesBool(context, FiltersManager.SHARED_PREFS_DOWNLOADING, true);
        FiltersManager filtersMgr = new FiltersManager(context);
        filtersMgr.getAll(new ManagerResponseInterface() {
            @Override
            public void onResponse(ResponseError responseError) {
                Utils.removeSharedPreferencesBool(context, FiltersManager.SHARED_PREFS_DOWNLOADING);
                if (responseError == null) {
                    // filters has been downloaded
                    Intent filterIntent = new Intent();
                    filterIntent.setAction(FiltersManager.ACTION_ALL_DOWNLOADED);
                    context.sendBroadcast(filterIntent);
                }
            }
        });
    }

    /**
     * Downloads partners on background
     *
     * @param context Activity's/Service's/Fragment's context
     */
    public static void downloadPartners(final Context context) {
        Utils.setSharedPreferencesBool(context, PartnersManager.SHARED_PREFS_DOWNLOADING, true);
        PartnersManager partnersMgr = new PartnersManager(context);
        partnersMgr.getAll(new ManagerResponseInterface() {
            @Override
            public void onResponse(ResponseError responseError) {
                Utils.removeSharedPreferencesBool(context, PartnersManager.SHARED_PREFS_DOWNLOADING);
                if (responseError == null) {
                    // partners have been downloaded
                    Intent partnerIntent = new Intent();
                    partnerIntent.setAction(PartnersManager.ACTION_ALL_DOWNLOADED);
                    context.sendBroadcast(partnerIntent);
                }
            }
        });
    }

    /**
     * Downloads events on background
     *
     * @param context Activity's/Service's/Fragment's context
     */
    public static void downloadEvents(final Context context) {
        Utils.setSharedPreferencesBool(context, EventsManager.SHARED_PREFS_DOWNLOADING, true);
        EventsManager eventsMgr = new EventsManager(context);
        eventsMgr.getAll(new ManagerResponseInterface() {
            @Override
            public void onResponse(ResponseError responseError) {
                Utils.removeSharedPreferencesBool(context, EventsManager.SHARED_PREFS_DOWNLOADING);
                if (responseError == null) {
                    // events have been downloaded
                    Intent eventIntent = new Intent();
                    eventIntent.setAction(EventsManager.ACTION_ALL_DOWNLOADED);
                    context.sendBroadcast(eventIntent);
                }
            }
        });
    }

    /**
     * Downloads promotions on background
     *
     * @param context Activity's/Service's/Fragment's context
     */
    public static void downloadPromotions(final Context context) {
        Utils.setSharedPreferencesBool(context, PromotionsManager.SHARED_PREFS_DOWNLOADING, true);
        PromotionsManager promotionsMgr = new PromotionsManager(context);
        promotionsMgr.getAll(new ManagerResponseInterface() {
            @Override
            public void onResponse(ResponseError responseError) {
                Utils.removeSharedPreferencesBool(context, PromotionsManager.SHARED_PREFS_DOWNLOADING);
                if (responseError == null) {
                    // promotions have been downloaded
                    Intent promotionIntent = new Intent();
                    promotionIntent.setAction(PromotionsManager.ACTION_ALL_DOWNLOADED);
                    context.sendBroadcast(promotionIntent);
                }
            }
        });
    }

    /**
     * Downloads all filters, partners, events and promotions
     *
     * @param context Activity's/Service's/Fragment's context
     */
    public static void downloadAll(final Context context) {
        Utils.downloadFilters(context);
        Utils.downloadPartners(context);
        Utils.downloadEvents(context);
        Utils.downloadPromotions(context);
    }
}
