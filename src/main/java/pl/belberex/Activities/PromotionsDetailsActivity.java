/*
 * Shows one promotion in two pages, details and location, with the action-bar tabs and a ViewPager
 * kept in step. The promotion is read from PromotionsDb by the id passed under
 * PromotionsActivity.TAG and handed to the pager adapter in a Bundle. When the stored record lacks
 * complete data, PromotionsManager fetches it. A complete result is broadcast under
 * ACTION_DOWNLOADED for the pages; failures show a toast.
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

import pl.belberex.Adapters.PromotionDetailsPagerAdapter;
import pl.belberex.Data.Promotion;
import pl.belberex.Db.PromotionsDb;
import pl.belberex.Interfaces.ManagerSingleResponseInterface;
import pl.belberex.Managers.PromotionsManager;
import pl.belberex.OWApplication;
import pl.belberex.Other.ResponseError;
import pl.belberex.R;

public class PromotionsDetailsActivity extends BaseActivity implements ActionBar.TabListener, ViewPager.OnPageChangeListener
{

    private ViewPager viewPager;
    private Tracker gaTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions_details);

        // action bar with tabs
        final ActionBar actionBar = getSupportActionBar();
        // Tabs are added in page order, since tab positions and page indexes are used for each
        // other in onPageSelected and onTabSelected.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.Tab tab = actionBar.newTab()
                .setText(getString(R.string.event_tab_details))
                .setTabListener(this);
        actionBar.addTab(tab);

        tab = actionBar.newTab()
                .setText(getString(R.string.event_tab_location))
                .setTabListener(this);
        actionBar.addTab(tab);

        hideRefresh(true);

        Intent intent = getIntent();
        // The id arrives under the same key that the Bundle below uses for the Promotion object.
        int promotionId = intent.getExtras().getInt(PromotionsActivity.TAG);
        // Can yield no record, as the later null check allows. The pages then get null and no
        // fetch is made.
        Promotion promotion =  new PromotionsDb(this).get(promotionId);

        Bundle bundle = new Bundle();
        bundle.putSerializable(PromotionsActivity.TAG, promotion);

        viewPager = (ViewPager) findViewById(R.id.pager);
        PromotionDetailsPagerAdapter pagerAdapter = new PromotionDetailsPagerAdapter(getSupportFragmentManager(), bundle);
        viewPager.setAdapter(pagerAdapter);
        // No offscreen limit is set. With only two pages, ViewPager's default of one neighbour
        // keeps both alive.
        viewPager.setOnPageChangeListener(this);

        // refresh promotion details
        if(promotion != null && !promotion.hasCompleteData())
        {
            final PromotionsManager pMgr = new PromotionsManager(getApplication(), promotion.id);
            final ManagerSingleResponseInterface response = new ManagerSingleResponseInterface() {
                @Override
                public void onResponse(Object obj, ResponseError error)
                {
                    if(obj != null)
                    {
                        Promotion promotionFull = (Promotion)obj;
                        // Only a complete result is broadcast; an incomplete one is ignored.
                        if(promotionFull.hasCompleteData())
                        {
                            Intent intent = new Intent();
                            intent.setAction(PromotionsManager.ACTION_DOWNLOADED);
                            intent.putExtra(PromotionsActivity.TAG, promotionFull);
                            sendBroadcast(intent);
                        }
                    }
                    else
                    {
                        if(error != null)
                        {
                            // 403 and 404 show the download-error toast and RESPONSE_ERROR the
                            // offline one. Any other type, or a null error, shows nothing.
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
        gaTracker.setScreenName(String.format("%s - %s", getString(R.string.menu_promotions), getString(R.string.details)));
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation reuses onBackPressed, so it also ends through finish with its
                // slide animation.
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
        // Runs after every finish and swaps the default exit transition for the slide pair.
        super.finish();

        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Swiping selects the matching tab. Its onTabSelected then sets the pager to the page
        // already showing, which changes nothing.
        getSupportActionBar().setSelectedNavigationItem(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
    {
        // Tabs are added before viewPager is assigned in onCreate, and adding a tab can reach this
        // callback. The null check covers that.
        if(viewPager != null)
            viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }
}
