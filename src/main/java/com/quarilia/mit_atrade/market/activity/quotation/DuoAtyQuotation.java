/*
 * Shows one ViewPager page per market board, each a NewFragQuotation built from the board id at
 * the same index in ATradeApp.tickList. Tab titles come either from a RESULTS_NAME_DATAS list in
 * the launching intent, which also names the starting page, or otherwise from the board names in
 * tickList. The tab strip is bound to the pager and the left and right buttons step through it.
 * onNewIntent tells every existing page that it is visible again, and getResources returns
 * resources reset to the default configuration.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.activity.SessionFragment;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.widget.WidgetPagerSlidingTabStrip;
import com.quarilia.mit_atrade.commons.widget.menu.MenuLayout;
import com.quarilia.mit_atrade.market.NewFragQuotation;
import com.quarilia.mit_atrade.trapattern.AtyFragmentBaseMenu;
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;
import com.quarilia.mit_atrade.trapattern.common.activity.AtySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuoAtyQuotation extends AtyFragmentBaseMenu implements View.OnClickListener {
    static final String TAG = Logger.tagOf(DuoAtyQuotation.class);
    protected ImageButton settingsButton; // 设置
    private ImageButton backButton; // 后退按钮
    private TextView titleView; // 标题
    private QuotationPagerAdapter pagerAdapter;
    private WidgetPagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * This raw list of maps supplies the tab titles through each map's NAME value; the intent's
     * list replaces it when one is supplied.
     */
    private List fragments;
    private Button leftButton;
    private Button rightButton;
    /**
     * Starts empty, so the adapter reports zero pages until initViews fills it.
     */
    public String[] tabTitles = {};
    /**
     * Holds the board ids taken from tickList's BID values; the page at index i is created for
     * bids[i].
     */
    private String[] bids;
    private String[] names;

    protected class MessageBackReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent intent) {
        }
    }

    @Override
    protected final void initParams(){}

    @Override
    protected final void initViews() {
        // 后退按钮
        backButton = (ImageButton) findViewById(R.id.ibtnBack);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.GONE); // 最顶层不显示back按钮
        // 标题
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText("行情");

        leftButton = (Button) findViewById(R.id.btn_tw_left);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btn_tw_right);
        rightButton.setOnClickListener(this);
        // 设置按钮
        settingsButton = (ImageButton) findViewById(R.id.ibtnSet);
        settingsButton.setOnClickListener(this);

        tabStrip = (WidgetPagerSlidingTabStrip) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.market_fragment_viewpager);

        // fragment list
        fragments = new ArrayList();
        // Both arrays are sized from tickList, so they match each other by index and, on the
        // default path, also match the tab titles.
        names = new String[ATradeApp.tickList.size()];
        bids = new String[ATradeApp.tickList.size()];
        for(int i=0; i<ATradeApp.tickList.size(); i++){
            bids[i] = (String) ((Map<String, Object>) ATradeApp.tickList.get(i)).get("BID");
            names[i] = (String) ((Map<String, Object>) ATradeApp.tickList.get(i)).get("BNAME");
        }
        // This path is taken only when the launching intent carries DATAS. Its position extra must
        // be a numeric string, because Integer.valueOf parses it to choose the first page shown.
        if (( this.getIntent() != null ) &&
                ( this.getIntent().getExtras() != null ) &&
                ( this.getIntent().getExtras().get("DATAS") != null ) ){
            // Replaces the empty list created above; each entry is expected to be a map with a
            // NAME value.
            fragments = (ArrayList) ((DataRecord) this.getIntent().getExtras().get("DATAS")).getData().get("RESULTS_NAME_DATAS");

            // title list
            if (fragments.size() > 0) {
                tabTitles = new String[fragments.size()];
                for(int i=0; i<fragments.size(); i++){
                    tabTitles[i] = (String) ((Map<String, Object>) fragments.get(i)).get("NAME");
                }
            }
            // adapter
            pagerAdapter = new QuotationPagerAdapter(getSupportFragmentManager());
            // Setting the limit to the page count keeps every page's fragment alive instead of
            // destroying it when it scrolls off screen.
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(Integer.valueOf(this.getIntent().getExtras().getString("position")));
            // 页边距
            int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    getResources().getDisplayMetrics());
            // Converts 4 dp to pixels with the current display metrics, for example 8 px at
            // density 2.0.
            viewPager.setPageMargin(pageMargin);
            tabStrip.setTabTextColor(R.color.tip_font_color); //底部颜色选中文字颜色
            tabStrip.setViewPager(viewPager);
        }else{
            // fragment list
            if(fragments.size() == 0){
                for(int i=0; i< names.length; i++){
                    Map map = new HashMap();
                    map.put("NAME",names[i]);
                    fragments.add(map);
                }
            }
            // title list
            if (fragments.size() > 0) {
                tabTitles = new String[fragments.size()];
                for(int i=0; i<fragments.size(); i++){
                    tabTitles[i] = (String) ((Map<String, Object>) fragments.get(i)).get("NAME");
                }
            }
            // adapter
            pagerAdapter = new QuotationPagerAdapter(getSupportFragmentManager());
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
            viewPager.setAdapter(pagerAdapter);
            // Without an intent position the pager opens on the first board.
            viewPager.setCurrentItem(0);
            // 页边距
            int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    getResources().getDisplayMetrics());
            viewPager.setPageMargin(pageMargin);
            tabStrip.setTabTextColor(R.color.white);
            tabStrip.setViewPager(viewPager);
        }

        // With fewer than four tabs the scroll arrows are hidden.
        if(tabTitles.length <4){
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }

        tabStrip.externalPageListener = new DuoPageChangeListener(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.duo_quotation;
    }

    @Override
    public final int getMenuId() {
        return MenuLayout.MENU_QUOTATION;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_tw_left:
                tabStrip.selectPreviousTab();
                break;
            case R.id.btn_tw_right:
                tabStrip.selectNextTab();
                break;
            case R.id.ibtnSet:
                Intent intent = new Intent();
                intent.setClass(DuoAtyQuotation.this, AtySet.class);
                startActivity(intent);
                break;
            case R.id.ibtnBack:
                onBackPressed();
                break;
        }
    }

    /**
     * The tabs are not rebuilt here. Instead, every fragment the manager holds is cast to
     * SessionFragment and told it is visible again, so every fragment added to this activity must
     * be a SessionFragment.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            ((SessionFragment) fragment).onVisible();
        }
    }


    /**
     * Each call resets all configuration fields, fontScale included, to their defaults and applies
     * them to the Resources before returning, so text sizes ignore the system font scale,
     * including during the dp conversion in initViews.
     */
    @Override
    public Resources getResources() //禁止系统动态修改字体
    {
        Resources resources = super.getResources();
        android.content.res.Configuration configuration = new android.content.res.Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * The page count follows tabTitles while getItem indexes bids, so every page index must also
     * be valid in bids. FragmentPagerAdapter calls getItem only when no fragment exists yet for
     * that page.
     */
    public final class QuotationPagerAdapter extends FragmentPagerAdapter {
        public QuotationPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public final int getCount() {
            return tabTitles.length;
        }

        @Override
        public final Fragment getItem(int position) {
            return NewFragQuotation.newInstance(bids[position]);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
