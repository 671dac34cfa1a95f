/*
 * Shows the promotion list under two action-bar tabs, district and category, that open filter
 * lists over it. Selecting a tab adds or shows the matching FilterFragment. Picking an item hides
 * it, relabels the tab and passes both current choices to PromotionsFragment.filter. Tabs stay
 * deselected between uses, through the tabOnCreate flag and delayed selectTab(null) calls, so
 * every tap is a fresh selection. Back hides the open filter and finishes only when neither filter
 * is visible.
 */
package pl.belberex.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pl.belberex.Data.District;
import pl.belberex.Data.PromotionCategory;
import pl.belberex.Fragments.FilterFragment;
import pl.belberex.Fragments.PromotionsFragment;
import pl.belberex.Interfaces.FilterItemClickInterface;
import pl.belberex.OWApplication;
import pl.belberex.R;

public class PromotionsActivity extends BaseActivity implements ActionBar.TabListener, FilterItemClickInterface
{
    public static final String TAG = "promotion";

    private PromotionsFragment promotionsFragment;
    private FilterFragment districtFilterFragment, categoryFilterFragment;

    /**
     * Set on the first onTabSelected call, which only consumes that selection. Every later
     * selection opens a filter.
     */
    private boolean tabOnCreate = false;

    /**
     * Current filter choices, where null means no restriction. Both go to the list on every filter
     * click, so changing one keeps the other.
     */
    public District selectedDistrict = null;
    public PromotionCategory selectedPromotionCategory = null;

    /**
     * Tab positions in the order the tabs are added. CATEGORY is a tab index, while the filter
     * itself reports FilterType.CATEGORY_PROMOTION.
     */
    private final int DISTRICT = 0;
    private final int CATEGORY = 1;

    private FragmentManager fm;

    private Tracker gaTracker;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);

        // The list fragment is created only on a fresh start. After recreation the restored one
        // is found by its tag.
        if (savedInstanceState == null) {
            promotionsFragment = new PromotionsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, promotionsFragment, TAG).commit();
        } else
            promotionsFragment = (PromotionsFragment) getSupportFragmentManager().findFragmentByTag(TAG);

        fm = getSupportFragmentManager();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // district tab
        ActionBar.Tab tab = actionBar.newTab()
                .setText(getString(R.string.events_tab_district))
                .setTabListener(this);
        actionBar.addTab(tab);

        // category tab
        tab = actionBar.newTab()
                .setText(getString(R.string.events_tab_category))
                .setTabListener(this);
        actionBar.addTab(tab);

        // No tab stays selected, so the first real tap arrives as a selection, not a reselection.
        actionBar.selectTab(null);

        // Created once; each is added to the container only when its tab is first selected.
        districtFilterFragment = new FilterFragment(FilterFragment.FilterType.DISTRICT, this);
        categoryFilterFragment = new FilterFragment(FilterFragment.FilterType.CATEGORY_PROMOTION, this);

        // google analytics
        gaTracker = ((OWApplication)getApplication()).getTracker();
    }

    @Override
    protected void onStart(){
        super.onStart();

        // google analytics
        gaTracker.setScreenName(getString(R.string.menu_promotions));
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-shows the list if it was left hidden. It is null when recreation found nothing under
        // TAG.
        if(promotionsFragment != null){
            if(promotionsFragment.isHidden()){
                fm.beginTransaction().show(promotionsFragment).commit();
            }
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if(!tabOnCreate){ // ignore first tab select on create
            tabOnCreate = true;
        }
        else{
            // The first add of a filter also goes on the back stack; later selections only show
            // the instance already added.
            int tabNumber = tab.getPosition();
            switch (tabNumber) {
                case DISTRICT:
                    if(!districtFilterFragment.isAdded())
                        fm.beginTransaction().add(R.id.container, districtFilterFragment).addToBackStack(null).commit();
                    else
                        fm.beginTransaction().show(districtFilterFragment).commit();
                    break;

                case CATEGORY:
                    if(!categoryFilterFragment.isAdded())
                        fm.beginTransaction().add(R.id.container, categoryFilterFragment).addToBackStack(null).commit();
                    else
                        fm.beginTransaction().show(categoryFilterFragment).commit();
                    break;
            }
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Hides the filter of the tab being left. Unmatched positions do nothing.
        int tabNumber = tab.getPosition();
        switch (tabNumber) {
            case DISTRICT:
                if(districtFilterFragment != null){
                    fm.beginTransaction().hide(districtFilterFragment).commit();
                }
                break;

            case CATEGORY:
                if(categoryFilterFragment != null){
                    fm.beginTransaction().hide(categoryFilterFragment).commit();
                }
                break;
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        // Tapping the selected tab again flips its filter between shown and hidden.
        int tabNumber = tab.getPosition();
        switch (tabNumber) {
            case DISTRICT:
                if(districtFilterFragment != null){
                    if(districtFilterFragment.isHidden())
                        fm.beginTransaction().show(districtFilterFragment).commit();
                    else
                        fm.beginTransaction().hide(districtFilterFragment).commit();

                }
                break;

            case CATEGORY:
                if(categoryFilterFragment != null){
                    if(categoryFilterFragment.isHidden())
                        fm.beginTransaction().show(categoryFilterFragment).commit();
                    else
                        fm.beginTransaction().hide(categoryFilterFragment).commit();

                }
                break;
        }

        // Posted 10 ms later so the deselection happens after this callback returns. The next tap
        // on the same tab is then a fresh selection.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getSupportActionBar().selectTab(null);
            }
        }, 10);
    }

    @Override public void onFilterItemClick(FilterFragment.FilterType filterType, Object itemObject) {
        ActionBar actionBar = getSupportActionBar();

        // Each branch hides its filter, deselects the tabs, stores the item (null clears it) and
        // labels the tab with the item's name or the default text. For example, picking a category
        // with no district chosen ends in filter(null, category).
        switch(filterType){
            case DISTRICT:
                fm.beginTransaction().hide(districtFilterFragment).commit();
                getSupportActionBar().selectTab(null);

                selectedDistrict = (District)itemObject;
                if(selectedDistrict != null)
                    actionBar.getTabAt(DISTRICT).setText(selectedDistrict.nazwa);
                else
                    actionBar.getTabAt(DISTRICT).setText(getString(R.string.events_tab_district));
                break;

            case CATEGORY_PROMOTION:
                fm.beginTransaction().hide(categoryFilterFragment).commit();
                getSupportActionBar().selectTab(null);

                selectedPromotionCategory = (PromotionCategory)itemObject;
                if(selectedPromotionCategory != null)
                    actionBar.getTabAt(CATEGORY).setText(selectedPromotionCategory.nazwa);
                else
                    actionBar.getTabAt(CATEGORY).setText(getString(R.string.events_tab_category));
                break;
        }

        promotionsFragment.filter(selectedDistrict, selectedPromotionCategory );
    }

    @Override
    public void onBackPressed(){
        // Left at -1 if the selected-tab lookup throws, such as when no tab is selected, so
        // nothing is hidden.
        int tabNumber = -1;
        try{
            tabNumber = getSupportActionBar().getSelectedTab().getPosition();
        }catch(Exception e){

        }

        // The default back handling is not called, so the back stack is not popped; leaving
        // happens only through finish below.
        switch(tabNumber){
            case DISTRICT:
                if(districtFilterFragment != null){
                    fm.beginTransaction().hide(districtFilterFragment).commit();
                }
                break;

            case CATEGORY:
                if(categoryFilterFragment != null){
                    fm.beginTransaction().hide(categoryFilterFragment).commit();
                }
                break;
        }

        // The same delayed deselection as in onTabReselected.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getSupportActionBar().selectTab(null);
            }
        }, 10);

        // exit only on main view
        if(districtFilterFragment == null || categoryFilterFragment == null ||
           districtFilterFragment.isVisible() || categoryFilterFragment.isVisible()){

        }
        else
            finish();
    }
}
