package pl.belberex;

import android.Manifest;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.parse.Parse;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * OWApplication as the tests start it: Parse's static state from the previous test is dropped,
 * the permissions Parse checks are granted, and analytics hits stay on this machine.
 */
public class TestApplication extends OWApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        try {
            Method destroy = Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        GoogleAnalytics.getInstance(this).setDryRun(true);
        super.onCreate();
    }
}
