/*
 * Shows the partner list under two action-bar tabs that open filter lists instead of switching
 * pages. Selecting a tab adds or shows a FilterFragment over the list. Choosing an item there
 * hides the filter, relabels the tab and passes both current choices to PartnersFragment.filter.
 * Tabs are kept deselected between uses, so each tap arrives as a fresh selection; the tabOnCreate
 * flag and the delayed selectTab(null) calls serve that. Back hides the filter of the selected tab
 * and closes the activity only when no filter is visible.
 */
package pl.belberex.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.Window;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pl.belberex.Data.District;
import pl.belberex.Data.PartnerType;
import pl.belberex.Fragments.FilterFragment;
import pl.belberex.Fragments.PartnersFragment;
import pl.belberex.Interfaces.FilterItemClickInterface;
import pl.belberex.OWApplication;
import pl.belberex.R;

public class PartnersActivity extends BaseActivity implements ActionBar.TabListener, FilterItemClickInterface
{
    public static final String TAG = "partner";

    /**
     * Becomes true on the first onTabSelected call. Until then a selection is taken as the one
     * made while the tabs are set up, and it opens no filter.
     */
    private boolean tabOnCreate = false;

    private PartnersFragment partnersFragment;
    private FilterFragment districtFilterFragment, typeFilterFragment;

    /**
     * The current filter choices, where null means no restriction. Both are sent to the list on
     * every filter click, so a newly picked district keeps the chosen partner type.
     */
    public District selectedDistrict = null;
    public PartnerType selectedPartnerType = null;

    /**
     * Tab positions, matching the order the tabs are added in onCreate. They are used both in
     * getTabAt and as switch cases on tab.getPosition().
     */
    private final int DISTRICT = 0;
    private final int PARTNER_TYPE = 1;

    private FragmentManager fm;

    private Tracker gaTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partners);


        // The list fragment is only created and added on a fresh start. After recreation the
        // restored one is found by its tag.
        if (savedInstanceState == null) {
            partnersFragment = new PartnersFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, partnersFragment, TAG).commit();
        } else
            partnersFragment = (PartnersFragment) getSupportFragmentManager().findFragmentByTag(TAG);

        fm = getSupportFragmentManager();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // district tab
        ActionBar.Tab tab = actionBar.newTab()
                .setText(getString(R.string.events_tab_district))
                .setTabListener(this);
        actionBar.addTab(tab);

        // type tab
        tab = actionBar.newTab()
                .setText(getString(R.string.partners_tab_type))
                .setTabListener(this);
        actionBar.addTab(tab);

        // Leaves no tab selected, so the first user tap reaches onTabSelected rather than
        // onTabReselected.
        actionBar.selectTab(null);

        // Both filter fragments are built once here and reach the container only when their tab is
        // first selected.
        districtFilterFragment = new FilterFragment(FilterFragment.FilterType.DISTRICT, this);
        typeFilterFragment = new FilterFragment(FilterFragment.FilterType.PARTNER_TYPE, this);

        // google analytics
        gaTracker = ((OWApplication)getApplication()).getTracker();
    }

    @Override
    protected void onStart(){
        super.onStart();

        // google analytics
        gaTracker.setScreenName(getString(R.string.menu_partners));
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list can be null if recreation found no fragment under TAG. When it exists and is
        // hidden, it is shown again on resume.
        if(partnersFragment != null){
            if(partnersFragment.isHidden()){
                fm.beginTransaction().show(partnersFragment).commit();
            }
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if(!tabOnCreate){ // ignore first tab select on create
            tabOnCreate = true;
        }
        else{
            // The position picks the filter. The first time a filter is added, that transaction
            // also goes on the back stack; later selections just show the instance already added.
            int tabNumber = tab.getPosition();
            switch (tabNumber) {
                case DISTRICT:
                    if(!districtFilterFragment.isAdded())
                        fm.beginTransaction().add(R.id.container, districtFilterFragment).addToBackStack(null).commit();
                    else
                        fm.beginTransaction().show(districtFilterFragment).commit();

                    break;

                case PARTNER_TYPE:
                    if(!typeFilterFragment.isAdded())
                        fm.beginTransaction().add(R.id.container, typeFilterFragment).addToBackStack(null).commit();
                    else
                        fm.beginTransaction().show(typeFilterFragment).commit();
                    break;
            }
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Leaving a tab hides its filter. Any other position matches no case and changes nothing.
        int tabNumber = tab.getPosition();
        switch (tabNumber) {
            case DISTRICT:
                if(districtFilterFragment != null){
                    fm.beginTransaction().hide(districtFilterFragment).commit();
                }
                break;

            case PARTNER_TYPE:
                if(typeFilterFragment != null){
                    fm.beginTransaction().hide(typeFilterFragment).commit();
                }
                break;
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        // A second tap on the selected tab toggles its filter between shown and hidden.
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

            case PARTNER_TYPE:
                if(typeFilterFragment != null){
                    if(typeFilterFragment.isHidden())
                        fm.beginTransaction().show(typeFilterFragment).commit();
                    else
                        fm.beginTransaction().hide(typeFilterFragment).commit();
                }
                break;
        }

        // Deselection is posted with a 10 ms delay so it runs after this callback has returned. It
        // leaves the tab unselected, so the next tap on it is a selection again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getSupportActionBar().selectTab(null);
            }
        }, 10);
    }

    /**
     * Finds the action bar container by its resource name in the "android" package, resolved at
     * runtime through getIdentifier.
     */
    public View getActionBarView() {
        Window window = getWindow();
        View v = window.getDecorView();
        int resId = getResources().getIdentifier("action_bar_container", "id", "android");
        return v.findViewById(resId);
    }

    @Override public void onFilterItemClick(FilterFragment.FilterType filterType, Object itemObject) {
        ActionBar actionBar = getSupportActionBar();

        // Each branch hides its filter, deselects the tabs, stores the item (null clears the
        // choice) and puts the item's name or the default label on the tab. For example, picking a
        // district while the type is still null ends in filter(district, null).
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

            case PARTNER_TYPE:
                fm.beginTransaction().hide(typeFilterFragment).commit();
                getSupportActionBar().selectTab(null);

                selectedPartnerType = (PartnerType)itemObject;
                if(selectedPartnerType != null)
                    actionBar.getTabAt(PARTNER_TYPE).setText(selectedPartnerType.typ);
                else
                    actionBar.getTabAt(PARTNER_TYPE).setText(getString(R.string.partners_tab_type));
                break;
        }

        partnersFragment.filter(selectedDistrict, selectedPartnerType );
    }

    @Override
    public void onBackPressed(){
        // Stays -1 when the selected-tab lookup throws, for instance with no tab selected. Then
        // the switch below hides nothing.
        int tabNumber = -1;
        try{
            tabNumber = getSupportActionBar().getSelectedTab().getPosition();
        }catch (Exception e){

        }

        // super.onBackPressed is not called, so the fragment back stack is not popped here; the
        // activity ends only through the finish call below.
        switch(tabNumber){
            case DISTRICT:
                if(districtFilterFragment != null){
                    fm.beginTransaction().hide(districtFilterFragment).commit();
                }
                break;

            case PARTNER_TYPE:
                if(typeFilterFragment != null){
                    fm.beginTransaction().hide(typeFilterFragment).commit();
                }
                break;
        }


        // The same delayed deselection as in onTabReselected, so a tap after going back counts as
        // a new selection.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getSupportActionBar().selectTab(null);
            }
        }, 10);

        // exit only on main view
        if(districtFilterFragment == null || typeFilterFragment == null ||
           districtFilterFragment.isVisible() || typeFilterFragment.isVisible()){}
        else
            finish();
    }
}
