/*
 * Shows one partner in three pages (details, description, location), with the action-bar tabs and
 * a ViewPager kept in step. The partner is read from the local PartnersDb by the id passed under
 * PartnersActivity.TAG and handed to the pager adapter in a Bundle. If that record lacks complete
 * data, PartnersManager fetches it. A complete result is broadcast under ACTION_DOWNLOADED for the
 * pages to pick up, and failures only show a toast.
 */
package pl.belberex.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pl.belberex.Adapters.PartnerDetailsPagerAdapter;
import pl.belberex.Data.Partner;
import pl.belberex.Db.PartnersDb;
import pl.belberex.Interfaces.ManagerSingleResponseInterface;
import pl.belberex.Managers.PartnersManager;
import pl.belberex.OWApplication;
import pl.belberex.Other.ResponseError;
import pl.belberex.R;

public class PartnersDetailsActivity extends BaseActivity implements ActionBar.TabListener, ViewPager.OnPageChangeListener{

    private ViewPager viewPager;
    private Tracker gaTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partners_details);

        // action bar with tabs
        final ActionBar actionBar = getSupportActionBar();
        // Tabs must be added in page order, because onPageSelected and onTabSelected use a tab
        // position and a page index for each other.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.Tab tab = actionBar.newTab()
                .setText(getString(R.string.partners_tab_details))
                .setTabListener(this);
        actionBar.addTab(tab);

        tab = actionBar.newTab()
                .setText(getString(R.string.partners_tab_description))
                .setTabListener(this);
        actionBar.addTab(tab);

        tab = actionBar.newTab()
                .setText(getString(R.string.partners_tab_location))
                .setTabListener(this);
        actionBar.addTab(tab);

        hideRefresh(true);

        Intent intent = getIntent();
        // The extras carry the partner id under the same key that the Bundle below uses for the
        // whole Partner object.
        int partnerId = intent.getExtras().getInt(PartnersActivity.TAG);
        // The null check further down allows for no record here. In that case the pages get a null
        // partner and no fetch starts.
        Partner partner =  new PartnersDb(this).get(partnerId);

        Bundle bundle = new Bundle();
        bundle.putSerializable(PartnersActivity.TAG, partner);

        viewPager = (ViewPager) findViewById(R.id.pager);
        PartnerDetailsPagerAdapter pagerAdapter = new PartnerDetailsPagerAdapter(getSupportFragmentManager(), bundle);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page alive. None is torn down while swiping,
        // and all stay in place for the downloaded-data broadcast.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);

        // refresh partner details
        if(partner != null && !partner.hasCompleteData())
        {
            final PartnersManager pMgr = new PartnersManager(getApplication(), partner.id);
            final ManagerSingleResponseInterface response = new ManagerSingleResponseInterface() {
                @Override
                public void onResponse(Object obj, ResponseError error)
                {
                    if(obj != null)
                    {
                        Partner partnerFull = (Partner)obj;
                        // Only a complete result is broadcast; an incomplete one is dropped
                        // without notice.
                        if(partnerFull.hasCompleteData())
                        {
                            Intent intent = new Intent();
                            intent.setAction(PartnersManager.ACTION_DOWNLOADED);
                            intent.putExtra(PartnersActivity.TAG, partnerFull);
                            sendBroadcast(intent);
                        }
                    }
                    else
                    {
                        if(error != null)
                        {
                            // 403 and 404 show the download-error toast and RESPONSE_ERROR the
                            // offline toast. Other types, or a null error, show nothing.
                            switch(error.type)
                            {
                                case RESPONSE_403:
                                case RESPONSE_404:
                                    Toast.makeText(getApplication(), R.string.error_data_download, Toast.LENGTH_LONG).show();
                                    break;

                                case RESPONSE_ERROR:
                                    Toast.makeText(getApplication(), R.string.offline, Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    }
                }
            };
            // The pages register their receivers when the pager first lays them out, so the fetch is
            // posted to the pager and its answer always finds them.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    pMgr.get(response);
                }
            });
        }

        // google analytics
        gaTracker = ((OWApplication)getApplication()).getTracker();
    }

    @Override
    protected void onStart(){
        super.onStart();

        // google analytics
        gaTracker.setScreenName(String.format("%s - %s", getString(R.string.menu_partners), getString(R.string.details)));
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home (up) button goes through onBackPressed, so it leaves with the same
                // slide animation that finish applies.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void finish() {
        // Applied after every finish, this replaces the default exit transition with the slide
        // pair.
        super.finish();

        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i)
    {
        // Swiping selects the matching tab. That calls onTabSelected, which sets the pager to the
        // page it already shows, so the two do not loop.
        getSupportActionBar().setSelectedNavigationItem(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
    {
        // viewPager is assigned only after the tabs are added in onCreate, and adding a tab can
        // reach this callback. The null check covers that window.
        if(viewPager != null)
            viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
    {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
    {
    }
}
