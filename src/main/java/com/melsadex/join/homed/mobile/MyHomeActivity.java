/*
 * Hosts exactly one fragment in R.id.fragment_holder, chosen by an int "type" extra. onCreate
 * reads that type (defaulting to the history list), the "datas" bundle and all intent extras, then
 * calls switchFragment. switchFragment pops the whole back stack, builds the matching fragment
 * from those bundles and replaces the holder's contents. A static field exposes the most recent
 * instance so other code can switch fragments on it.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melsadex.join.homed.mobile.account.MyOrderFragment;
import com.melsadex.join.homed.mobile.media.BrowseImageFragment;
import com.melsadex.join.homed.mobile.media.PosterFragment;
import com.melsadex.join.homed.mobile.media.SeriesListFragment;
import com.melsadex.join.homed.mobile.setting.SetFragment;
import com.melsadex.join.homed.mobile.user.FavoriteListFragment;
import com.melsadex.join.homed.mobile.user.HistoryListFragment;
import com.melsadex.join.homed.mobile.user.OfflineListFragment;
import com.melsadex.join.homed.mobile.user.OrderListFragment;

import java.util.List;

public class MyHomeActivity extends BasePageIndicatorActivity {

    /**
     * Type codes run from 0x65 to 0x72 (101 to 114); callers pass them as the "type" extra or
     * straight to switchFragment.
     */
    public static final int Fragment_HistoryList = 0x0065;
    public static final int Fragment_FavoriteList = 0x0066;
    public static final int Fragment_OfflineList = 0x0067;
    public static final int Fragment_OrderList = 0x0068;
    public static final int Fragment_Member = 0x0069;
    public static final int Fragment_Message = 0x006A;
    public static final int Fragment_Poster = 0x006B;
    public static final int Fragment_BROWSEIMAGE = 0x006C;
    public static final int Fragment_SERIES_LIST = 0x006D;
    public static final int Fragment_SET = 0x006E;
    public static final int Fragment_Share = 0x006F;
    public static final int Fragment_Member_Share = 0x0070;
    public static final int Fragment_toFamilyMember = 0x0071;
    public static final int Fragment_MyOrder = 0x0072;
    private int type = Fragment_HistoryList;

    /**
     * Holds the most recently created instance. It is set at the end of onCreate, after the first
     * switchFragment, and cleared in onDestroy while it still refers to the destroyed instance.
     */
    public static MyHomeActivity myHomeActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);
        type = getIntent().getIntExtra("type", Fragment_HistoryList);
        // The "datas" bundle feeds the Poster, BROWSEIMAGE and SERIES_LIST cases, while
        // shareBunble holds every intent extra for the Member_Share case.
        bundle = getIntent().getBundleExtra("datas");
        shareBunble = getIntent().getExtras();
        switchFragment(type);
        myHomeActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (myHomeActivity == this) {
            myHomeActivity = null;
        }
        super.onDestroy();
    }

    Bundle bundle;
    Bundle shareBunble;
    public void switchFragment(int typeId) {
        // The current fragment is read before popping, so the class check below compares against
        // what the holder shows at call time.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        FragmentManager fm = getSupportFragmentManager();
        // Pops every back-stack entry. None of the replacements below add to the back stack, so
        // the holder keeps a single fragment.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        switch (typeId) {
            case Fragment_HistoryList:
                // If the holder already shows this fragment class, nothing is replaced and its
                // state is kept; the same check guards every case.
                if (!(f instanceof HistoryListFragment)) {
                    HistoryListFragment fragment = new HistoryListFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_holder, fragment)
                            .commit();
                }
                break;
            case Fragment_FavoriteList:
                if (!(f instanceof FavoriteListFragment)) {
                    FavoriteListFragment fragment = new FavoriteListFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_holder, fragment)
                            .commit();
                }
                break;
            case Fragment_OfflineList:
                if (!(f instanceof OfflineListFragment)) {
                    OfflineListFragment fragment = new OfflineListFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_holder, fragment)
                            .commit();
                }
                break;
            case Fragment_OrderList:
                if (!(f instanceof OrderListFragment)) {
                    OrderListFragment fragment = new OrderListFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_holder, fragment)
                            .commit();
                }
                break;
            case Fragment_Member:
                if (!(f instanceof MemberFragment)) {
                    MemberFragment fragment = new MemberFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_holder, fragment)
                            .commit();
                }
                break;
            case Fragment_Poster:
                if (!(f instanceof PosterFragment)) {
                    // Requires the "datas" extra with a "urls" string list; the Poster and
                    // BROWSEIMAGE cases read it without a null check on the bundle.
                    List<String> urls = bundle.getStringArrayList("urls");
                    PosterFragment fragment = PosterFragment.createFragment(urls);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_holder, fragment)
                            .commit();
                }
                break;
            case Fragment_BROWSEIMAGE:
                if (!(f instanceof BrowseImageFragment)) {
                    List<String> urls = bundle.getStringArrayList("urls");
                    // With no "position" key, browsing starts at index 0.
                    int position = bundle.getInt("position", 0);
                    BrowseImageFragment fragment = BrowseImageFragment.createFragment(urls, position);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_holder, fragment)
                            .commit();
                }
                break;
            case Fragment_SERIES_LIST:
                if (!(f instanceof SeriesListFragment)) {
                    SeriesListFragment fragment = SeriesListFragment.createFragment(bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_holder, fragment)
                            .commit();
                }
                break;
            case Fragment_SET:
                if (!(f instanceof SetFragment)) {
                    // SetFragment is built with a reference to this activity.
                    SetFragment fragment = SetFragment.createFragment(MyHomeActivity.this);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_holder, fragment)
                            .commit();
                }
                break;
            case Fragment_Share:
                // The Share type shows HomeTVFragment, not ShareFragment.
                if (!(f instanceof HomeTVFragment)) {
                    HomeTVFragment fragment = new HomeTVFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_holder, fragment)
                            .commit();
                }
                break;
            case Fragment_Member_Share:
                if (!(f instanceof ShareFragment)) {
                   // Receives all intent extras, not the "datas" bundle.
                   ShareFragment fragment = ShareFragment.create(shareBunble);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_holder, fragment)
                            .commit();
                }
                break;
            case Fragment_toFamilyMember:
                if (!(f instanceof FragmentToFamilyMember)) {
                    FragmentToFamilyMember fragment = new FragmentToFamilyMember();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_holder, fragment)
                            .commit();
                }
                break;
            case Fragment_MyOrder:
                if (!(f instanceof MyOrderFragment)) {
                    MyOrderFragment fragment = new MyOrderFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_holder, fragment)
                            .commitAllowingStateLoss();
                }
                break;
            // Unknown codes, including Fragment_Message, which has no case here, leave the holder
            // unchanged after the back stack was already popped.
            default:
                break;
        }
    }
}
