/*
 * Runs one traded product's quote screen: a price header, buy and sell depth lists, a recent-deals
 * list, and a chart that shows either a time-sharing line or K-line bars, with arrows that step
 * through the product list. Live data arrives as local broadcasts from BackService, which
 * refreshData binds and onStop unbinds. QuoteReceiver dispatches each broadcast by action and
 * merges quotes, deals, time-sharing points and K-line pages into the activity's lists, then
 * redraws the views. The chosen product, period and K-line type are kept in ATradeApp.tradeConfig,
 * while static fields such as pageIndex and autoScroll carry K-line paging state into every
 * setKLineData call. initView must run before initData, because initData reads the option store
 * that initView creates; initData then ends by calling initViews.
 */
package com.quarilia.mit_atrade.market.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.AtyBaseMenu;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.logging.AppLogger;
import com.quarilia.mit_atrade.commons.socket.codec.KLineDataUtils;
import com.quarilia.mit_atrade.commons.socket.service.BackService;
import com.quarilia.mit_atrade.commons.socket.service.BackServiceBinder;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.list.ListUtil;
import com.quarilia.mit_atrade.commons.util.datetime.DateTimeUtils;
import com.quarilia.mit_atrade.commons.util.notice.NoticeUtil;
import com.quarilia.mit_atrade.commons.util.number.DecimalMath;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;
import com.quarilia.mit_atrade.commons.widget.WidgetSlidingTab;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;
import com.quarilia.mit_atrade.market.adapter.QuoteListAdapter;
import com.quarilia.mit_atrade.market.adapter.TradeDetailAdapter;
import com.quarilia.mit_atrade.market.helper.FlipAnimation;
import com.quarilia.mit_atrade.market.helper.OptionStore;
import com.quarilia.mit_atrade.third.achartengine.ChartConfig;
import com.quarilia.mit_atrade.third.achartengine.MyGraphicalView;
import com.quarilia.mit_atrade.trapattern.common.activity.AtySet;
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;
import com.quarilia.mit_atrade.trapattern.common.entity.TradeState;
import com.quarilia.mit_atrade.trapattern.TradePattern;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity driven from two sides: clicks and touches are handled here, and pushed data is handled
 * by QuoteReceiver on the main thread. Most view fields are filled in initData and initViews and
 * are read everywhere else, so any call that runs before those two would find them null.
 */
public class AtyTimesharingKLine extends AtyBaseMenu implements View.OnClickListener, View.OnTouchListener
{
    static final String LOG_TAG = AppLogger.tagOf(AtyTimesharingKLine.class);
    /**
     * Position of the shown product in tradeConfig's code and name lists. It is static, so it
     * outlives this instance, and switchProduct reads it again from tradeConfig before moving.
     */
    private static int currentIndex;
    /**
     * Static timer that onStop cancels and clears when it is set.
     */
    private static Timer refreshTimer;
    /**
     * Passed to both charts with every K-line set, and set back to true whenever a K-line set is
     * drawn while pageIndex is 1.
     */
    static boolean autoScroll = true;
    /**
     * One-based page of K-line history being requested. resetChartState and getLayoutResId put it
     * back to 1, a K-line reply with no message raises it, and the K-line branch of QuoteReceiver
     * caps it at the product's indexMap value plus 2.
     */
    static int pageIndex = 1;
    /**
     * Zeroed together with klineEndPos by resetChartState and again each time a non-empty K-line
     * set is drawn.
     */
    static int klineStartPos = 0;
    static int klineEndPos = 0;
    /**
     * Bar count of the last K-line set, kept as text.
     */
    static String klineCountText;
    ImageView prevArrow;
    ImageView nextArrow;
    Button leftButton;
    Button rightButton;
    ProgressBar loadingBar;
    MyGraphicalView chartView;
    /**
     * Monotonic time from SystemClock.elapsedRealtime taken in initView, so wall-clock changes do
     * not affect it.
     */
    long createdAt;
    private WidgetSlidingTab tabBar;
    LinearLayout timeLineLayout;
    /**
     * Number of bars between the right edge of the visible K-line window and the newest bar; 0
     * keeps the newest bar in view. onTouch sets it, a product switch resets it to 0, and the
     * receiver uses it to place the window when new bars arrive.
     */
    int scrollCount;
    private TextView wareNameText;
    private TextView wareIdText;
    private TextView newPriceText;
    private TextView raiseLoseText;
    private TextView zdfText;
    private TextView openPriceText;
    private TextView setPriceText;
    private TextView countNumText;
    private TextView holdNumText;
    private TextView headerLabel1;
    private TextView headerLabel2;
    private TextView headerValue1;
    private TextView headerValue2;
    private TextView addOptionText;
    private TextView delOptionText;
    private View chartToggleShow;
    private View chartToggleHide;
    /**
     * Whether the chart container is shown. updateChartToggle and the two chart buttons read it,
     * and switching product sets it back to true.
     */
    private boolean chartVisible;
    private LinearLayout chartContainer;
    private OptionStore optionStore;
    private View setButton;
    private View backButton;
    private View optBackButton;
    private ListView sellList;
    private ListView buyList;
    /**
     * Row maps shown by sellAdapter and buyAdapter. updateDepthLists clears and refills these same
     * list objects instead of making new ones.
     */
    private ArrayList sellRows;
    private ArrayList buyRows;
    private QuoteListAdapter sellAdapter;
    private QuoteListAdapter buyAdapter;
    private View chartRightPanel1;
    private RelativeLayout chartRightPanel2;
    private LinearLayout klineDetailLayout;
    private Button fiveSpeedButton1;
    private Button fiveSpeedButton2;
    private Button detailButton1;
    private Button detailButton2;
    /**
     * Uses the in and out animations chosen by animIndex in initViews.
     */
    private ViewAnimator fiveMxSwitcher;
    private Animation[] inAnimations;
    private Animation[] outAnimations;
    private int animIndex;
    private int animDuration;
    private ListView dealDetailList;
    /**
     * Rows shown by dealAdapter, kept at ROW_COUNT rows by padding with placeholder rows whose
     * HQTIME is "--:--:--". A "--" in HQTIME is how the deal code tells placeholders apart from
     * real deals.
     */
    private ArrayList dealRows;
    private TradeDetailAdapter dealAdapter;
    private MyGraphicalView chartNumView;
    BackServiceBinder socketService;
    private IntentFilter actionFilter;
    private QuoteReceiver klineReceiver;
    private LocalBroadcastManager broadcastManager;
    private Intent serviceIntent;
    private Handler uiHandler;
    private Map pendingMap;
    private TimerTask refreshTask;
    private PollingHelper pollingHelper;
    /**
     * Latest quote map for the shown product. It is read from ATradeApp.marketMap on the first
     * refresh or on a product switch, and then replaced by each merged push.
     */
    private Map currentWareInfo;
    /**
     * Bars given to both charts; each K-line response, and each set rebuilt from a quote, replaces
     * the whole list.
     */
    private ArrayList klineRows;
    /**
     * Time-sharing points given to both charts, replaced in full by each time-sharing push.
     */
    private ArrayList timesharingRows;
    /**
     * While true, the K-line code leaves each chart's own scroll window alone. clearInitialLoad
     * sets it to false, and from then on new bars are placed using scrollCount.
     */
    boolean initialLoad = true;
    /**
     * COUNTDATE of the first bar in chartView's data, taken after each K-line response that has
     * data.
     */
    String firstKlineDate = "";
    /**
     * Number of depth levels as text, from ATradeApp.tickMap. It is parsed with Integer.parseInt,
     * so it must hold digits before the depth lists are built.
     */
    private String depthCount;
    /**
     * Both formats use a fixed locale. mergeDealDetails uses dateFormat to write today's date and
     * dateTimeFormat to turn deal times into milliseconds.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Stops onTouch from starting a new history request while it is set. refreshData clears it,
     * and so does each K-line response of the current type.
     */
    boolean loadingHistory;
    /**
     * The same instance is used to bind in refreshData and to unbind in onStop.
     */
    private ServiceConnection serviceConnection = new SocketServiceConnection(this);

    /**
     * Builds a new map whose keys are exactly the local quote's keys: each holds the pushed value
     * when the push has that key, and the local value otherwise, so keys found only in the push
     * are dropped. Values are turned into strings, so a null value in either map throws. When the
     * push carries NEWPRICE, RAISELOSE and ZDF are recomputed. Neither input map is changed.
     */
    public static Map mergeQuote(Map localQuote, Map pushedQuote) {
        Map merged = new HashMap();
        Iterator iterator = localQuote.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            if (pushedQuote.containsKey(entry.getKey())) {
                merged.put(entry.getKey().toString(), ((String)pushedQuote.get(entry.getKey())).toString());
            } else {
                merged.put(entry.getKey().toString(), entry.getValue().toString());
            }
        }

        // Example: local SETPRICE 100 and pushed NEWPRICE 102 give RAISELOSE 2, and ZDF from 2 /
        // 100 = 0.02 passed to DecimalMath.toPercent. The base price is read from localQuote even
        // when the push brings its own SETPRICE.
        if (pushedQuote.containsKey("NEWPRICE")) {
            merged.put("RAISELOSE", DecimalMath.subtract(DecimalParser.parseNumber((String)pushedQuote.get("NEWPRICE")), DecimalParser.parseNumber((String)localQuote.get("SETPRICE"))) + "");
            AppLogger.logInfo(LOG_TAG, "新行情：" + pushedQuote.toString());
            AppLogger.logInfo(LOG_TAG, "本地行情：" + localQuote.toString());
            merged.put("ZDF", DecimalMath.toPercent(DecimalMath.divide(DecimalMath.subtract(DecimalParser.parseNumber((String)pushedQuote.get("NEWPRICE")), DecimalParser.parseNumber((String)localQuote.get("SETPRICE"))), DecimalParser.parseNumber((String)localQuote.get("SETPRICE")))) + "");
        }

        return merged;
    }

    static void handleUiMessage(Message message) {
        int what = message.what;
    }

    /**
     * true steps to the previous product and false to the next, wrapping at both ends. With five
     * codes, true at index 0 gives 4 and false at index 4 gives 0. The new index, code and name
     * are saved in tradeConfig, so the receiver's WAREID filters follow the new product.
     */
    private void switchProduct(Boolean direction) {
        List codes = ATradeApp.tradeConfig.getProductCodes();
        AppLogger.logInfo(LOG_TAG, "商品代码集合:" + codes.toString());
        List names = ATradeApp.tradeConfig.getProductNames();
        AppLogger.logInfo(LOG_TAG, "商品名称集合:" + names.toString());
        // Read again from tradeConfig, so the step starts from the saved position rather than from
        // whatever value this static last held.
        currentIndex = ATradeApp.tradeConfig.getCurrentIndex();
        if (direction) {
            if (!ListUtil.isEmpty(codes) && currentIndex > 0) {
                --currentIndex;
            } else {
                currentIndex = codes.size() - 1;
            }
        } else if (!ListUtil.isEmpty(codes) && currentIndex < codes.size() - 1) {
            ++currentIndex;
        } else {
            currentIndex = 0;
        }

        this.wareNameText.setText((CharSequence)names.get(currentIndex));
        this.wareIdText.setText((CharSequence)codes.get(currentIndex));
        AppLogger.logError(LOG_TAG, "切换前品种信息：" + this.currentWareInfo.toString());
        // The product's KEY from productMap indexes ATradeApp.marketMap to fetch the product's
        // stored quote map.
        this.currentWareInfo = (Map)ATradeApp.marketMap.get(((Map)ATradeApp.productMap.get(codes.get(currentIndex))).get("KEY"));
        AppLogger.logError(LOG_TAG, "切换后品种信息：" + this.currentWareInfo.toString());
        // The arrows stay disabled and the loading bar stays shown until a broadcast reaches the
        // end of QuoteReceiver.onReceive, which enables the arrows again.
        this.prevArrow.setEnabled(false);
        this.nextArrow.setEnabled(false);
        this.loadingBar.setVisibility(View.VISIBLE);
        this.timeLineLayout.setVisibility(View.GONE);
        // Saved before the resets and before the worker thread starts, so any code that reads
        // tradeConfig already sees the new product.
        ATradeApp.tradeConfig.setCurrentIndex(currentIndex);
        ATradeApp.tradeConfig.setProductCode((String)codes.get(currentIndex));
        ATradeApp.tradeConfig.setProductName((String)names.get(currentIndex));
        // Replaces the old product's deals with placeholders. The depth lists are rebuilt below
        // from the new quote, whose SETPRICE is passed as the adapters' base price.
        this.resetDealList();
        this.bindWareInfo(this.currentWareInfo);
        // The new product's board may have another depth level count, which also labels the
        // depth buttons.
        this.depthCount = (String)ATradeApp.tickMap.get(((Map)ATradeApp.productMap.get(codes.get(currentIndex))).get("BID"));
        this.fiveSpeedButton1.setText("3".equals(this.depthCount) ? "三档" : "五档");
        this.fiveSpeedButton2.setText(this.fiveSpeedButton1.getText());
        this.updateDepthLists(this.currentWareInfo, (String)this.currentWareInfo.get("SETPRICE"));
        // Drops the previous product's bars and paging, then leaves the rest of the loading to
        // ProductSwitchRunnable on a new thread.
        this.resetChartState();
        (new Thread(new ProductSwitchRunnable(this))).start();
    }

    /**
     * Fills the two header label/value pairs and the count and hold figures from tradeConfig's
     * header lists. Non-OTC patterns use labels 0 to 3 and OTC uses labels 4 to 7, while the
     * figures come from the quote keys at index 6 and 9 of getHeaderKeys. A blank label shows "--"
     * for its figure. The SALE pattern swaps in fixed captions and shows COUNTMONEY in white
     * instead of the key at index 9.
     */
    private void updateHeader(Map quote) {
        List labels = ATradeApp.tradeConfig.getHeaderLabels();
        List keys = ATradeApp.tradeConfig.getHeaderKeys();
        if (!ATradeApp.tradePattern.equals(TradePattern.OTC)) {
            this.headerLabel1.setText((CharSequence)labels.get(0));
            this.headerValue1.setText((CharSequence)labels.get(2));
            if (TradePattern.SALE.equals(ATradeApp.tradePattern)) {
                this.headerLabel2.setText("昨收：");
                this.headerValue2.setText("成交额：");
            } else {
                this.headerLabel2.setText((CharSequence)labels.get(1));
                this.headerValue2.setText((CharSequence)labels.get(3));
            }

            // The count figure follows label 2: a blank label shows "--", and a quote that lacks
            // the key only logs, leaving the previous text in place.
            if (labels.get(2) != null && !"".equals(labels.get(2))) {
                if (quote.containsKey(keys.get(6))) {
                    this.countNumText.setText(DecimalParser.formatValue((String)quote.get(keys.get(6)), 1));
                } else {
                    AppLogger.logInfo(LOG_TAG, (String)keys.get(6) + "字段缺失");
                }
            } else {
                this.countNumText.setText("--");
            }

            if (TradePattern.SALE.equals(ATradeApp.tradePattern)) {
                this.holdNumText.setTextColor(this.getResources().getColor(R.color.white));
                if (quote.containsKey("COUNTMONEY")) {
                    this.holdNumText.setText(DecimalParser.formatValue((String)quote.get("COUNTMONEY"), 1));
                } else {
                    AppLogger.logInfo(LOG_TAG, "COUNTMONEY字段缺失");
                }
            } else if (labels.get(3) != null && !"".equals(labels.get(3))) {
                this.holdNumText.setText(DecimalParser.formatValue((String)quote.get(keys.get(9)), 1));
            } else {
                this.holdNumText.setText("--");
            }
        } else {
            // OTC branch: labels 4 to 7 take the places that labels 0 to 3 hold in the branch
            // above.
            this.headerLabel1.setText((CharSequence)labels.get(4));
            this.headerValue1.setText((CharSequence)labels.get(6));
            this.headerValue2.setText((CharSequence)labels.get(7));
            if (labels.get(6) != null && !"".equals(labels.get(6))) {
                this.countNumText.setText(DecimalParser.formatValue((String)quote.get(keys.get(6)), 1));
            } else {
                this.countNumText.setText("--");
            }

            if (TradePattern.SALE.equals(ATradeApp.tradePattern)) {
                this.headerLabel2.setText("昨收：");
                this.holdNumText.setTextColor(this.getResources().getColor(R.color.white));
                this.holdNumText.setText(DecimalParser.formatValue((String)quote.get("COUNTMONEY"), 1));
            } else {
                this.headerLabel2.setText((CharSequence)labels.get(5));
                if (labels.get(7) != null && !"".equals(labels.get(7))) {
                    this.holdNumText.setText(DecimalParser.formatValue((String)quote.get(keys.get(9)), 1));
                } else {
                    this.holdNumText.setText("--");
                }
            }
        }

    }

    /**
     * Rebuilds both depth lists in place from the quote keys SALPRICEn/SALQTYn and
     * BUYPRICEn/BUYQTYn. With depthCount "5", the sell rows run from level 5 down to 1 and the buy
     * rows from 1 up to 5. A missing key becomes a null entry in its row, not an error.
     */
    private void updateDepthLists(Map quote, String basePrice) {
        this.sellRows.clear();

        int level;
        HashMap row;
        for(level = Integer.parseInt(this.depthCount); level > 0; --level) {
            row = new HashMap();
            row.put("NAME", "卖" + level);
            row.put("PRICE", quote.get("SALPRICE" + level));
            row.put("QTY", quote.get("SALQTY" + level));
            this.sellRows.add(row);
        }

        // The base price is set before the notify, so the redraw already uses the new price.
        synchronized(this.sellAdapter) {
            this.sellAdapter.setBasePrice(basePrice);
            this.sellAdapter.notifyDataSetChanged();
        }

        this.buyRows.clear();

        for(level = 1; level <= Integer.parseInt(this.depthCount); ++level) {
            row = new HashMap();
            row.put("NAME", "买" + level);
            row.put("PRICE", quote.get("BUYPRICE" + level));
            row.put("QTY", quote.get("BUYQTY" + level));
            this.buyRows.add(row);
        }

        synchronized(this.buyAdapter) {
            this.buyAdapter.setBasePrice(basePrice);
            this.buyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes the text to NoticeUtil.show with the activity as context; showTip and showHint do the
     * same.
     */
    static void showMessage(AtyTimesharingKLine activity, String text) {
        NoticeUtil.show(activity, text);
    }

    /**
     * Makes wareInfo the current quote and writes it into the header. New price, change and change
     * rate are coloured by getPriceColor of NEWPRICE against SETPRICE, and the open price by
     * OPENPRICE against SETPRICE. When ATradeApp.decimalPlaces is 4, the formatPriceFixed and
     * three-argument formatValue variants are used. The method also records the product in the
     * pattern's TradeState and shows whichever of the add or remove option fits the OptionStore
     * content.
     */
    private void bindWareInfo(Map wareInfo) {
        this.currentWareInfo = wareInfo;
        this.wareNameText.setText((CharSequence)wareInfo.get("WARENAME"));
        this.wareIdText.setText((CharSequence)wareInfo.get("WAREID"));
        int priceColor = CommonUtils.getPriceColor((String)wareInfo.get("NEWPRICE"), (String)wareInfo.get("SETPRICE"));
        this.newPriceText.setTextColor(priceColor);
        if (ATradeApp.decimalPlaces == 4) {
            this.newPriceText.setText(DecimalParser.formatPriceFixed((String)wareInfo.get("NEWPRICE"), 1, true));
        } else {
            this.newPriceText.setText(DecimalParser.formatPrice((String)wareInfo.get("NEWPRICE"), 1));
        }

        this.raiseLoseText.setTextColor(priceColor);
        // A missing RAISELOSE or ZDF only logs and leaves the old text shown.
        if (wareInfo.containsKey("RAISELOSE")) {
            if (ATradeApp.decimalPlaces == 4) {
                this.raiseLoseText.setText(DecimalParser.formatValue((String)wareInfo.get("RAISELOSE"), 1, true));
            } else {
                this.raiseLoseText.setText(DecimalParser.formatValue((String)wareInfo.get("RAISELOSE"), 1));
            }
        } else {
            AppLogger.logInfo(LOG_TAG, "获取涨跌量时出错啦，不存在RAISELOSE键值");
        }

        this.zdfText.setTextColor(priceColor);
        if (wareInfo.containsKey("ZDF")) {
            // When the formatter returns "--", the percent sign is left off.
            if ("--".equals(DecimalParser.formatValue((String)wareInfo.get("ZDF"), 1))) {
                this.zdfText.setText("--");
            } else {
                this.zdfText.setText(DecimalParser.formatValue((String)wareInfo.get("ZDF"), 1) + "%");
            }
        } else {
            AppLogger.logInfo(LOG_TAG, "获取涨跌幅时出错啦，不存在ZDF键值");
        }

        this.openPriceText.setTextColor(CommonUtils.getPriceColor((String)wareInfo.get("OPENPRICE"), (String)wareInfo.get("SETPRICE")));
        if (ATradeApp.decimalPlaces == 4) {
            this.openPriceText.setText(DecimalParser.formatPriceFixed((String)wareInfo.get("OPENPRICE"), 1, true));
            this.setPriceText.setText(DecimalParser.formatPriceFixed((String)wareInfo.get("SETPRICE"), 1, true));
        } else {
            this.openPriceText.setText(DecimalParser.formatPrice((String)wareInfo.get("OPENPRICE"), 1));
            this.setPriceText.setText(DecimalParser.formatPrice((String)wareInfo.get("SETPRICE"), 1));
        }

        this.updateHeader(wareInfo);
        TradeState tradeState = ATradeApp.tradeConfig.getTradeState(ATradeApp.tradePattern);
        tradeState.setWareId((String)wareInfo.get("WAREID"));
        tradeState.setWareName((String)wareInfo.get("WARENAME"));
        // Exactly one of the add and remove texts is visible; onClick flips them the same way when
        // the user taps one.
        if (!this.optionStore.containsCode((String)wareInfo.get("WAREID"))) {
            this.addOptionText.setVisibility(View.VISIBLE);
            this.delOptionText.setVisibility(View.GONE);
        } else {
            this.delOptionText.setVisibility(View.VISIBLE);
            this.addOptionText.setVisibility(View.GONE);
        }

    }

    static void showTip(AtyTimesharingKLine activity, String text) {
        NoticeUtil.show(activity, text);
    }

    static void showHint(AtyTimesharingKLine activity, String text) {
        NoticeUtil.show(activity, text);
    }

    /**
     * Runs a ChartRefreshRunnable through chartView.postRefresh; this is called after each
     * non-empty K-line set is drawn.
     */
    static void refreshChartLater(AtyTimesharingKLine activity) {
        activity.chartView.postRefresh(new ChartRefreshRunnable(activity));
    }

    /**
     * Applies chartVisible to both toggle buttons and to the chart container. resetChartState
     * hides all three, so this must be called afterwards whenever the chart should reappear.
     */
    private void updateChartToggle() {
        if (this.chartVisible) {
            this.chartToggleShow.setVisibility(View.VISIBLE);
            this.chartToggleHide.setVisibility(View.GONE);
            this.chartContainer.setVisibility(View.VISIBLE);
        } else {
            this.chartToggleShow.setVisibility(View.GONE);
            this.chartToggleHide.setVisibility(View.VISIBLE);
            this.chartContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Puts K-line paging back to page 1 with no bars, and hides the chart and both toggles until
     * updateChartToggle shows them again. pageIndex and the positions are static, so this also
     * resets what the next setKLineData call receives.
     */
    final void resetChartState() {
        pageIndex = 1;
        klineStartPos = 0;
        klineEndPos = 0;
        this.klineRows.clear();
        this.chartToggleShow.setVisibility(View.GONE);
        this.chartToggleHide.setVisibility(View.GONE);
        this.chartContainer.setVisibility(View.GONE);
    }

    /**
     * Finishes setup that needs the arrows, buttons and texts found in initData, so it must run
     * after initData, which calls it last. It wires the right-hand panels, depth lists and deal
     * list, installs the view-switcher animation, and builds the depth rows and the placeholder
     * deals.
     */
    private void initViews() {
        this.klineDetailLayout = (LinearLayout)this.findViewById(R.id.kline_Detail_llyt);
        this.chartRightPanel1 = (RelativeLayout)this.findViewById(R.id.chartRight1);
        this.chartRightPanel1.setOnClickListener(this);
        this.fiveSpeedButton1 = (Button)this.findViewById(R.id.fiveSpeed1);
        this.fiveSpeedButton1.setOnClickListener(this);
        this.detailButton1 = (Button)this.findViewById(R.id.detail1);
        this.detailButton1.setOnClickListener(this);
        this.chartRightPanel2 = (RelativeLayout)this.findViewById(R.id.chartRight2);
        this.chartRightPanel2.setOnClickListener(this);
        this.detailButton2 = (Button)this.findViewById(R.id.detail2);
        this.detailButton2.setOnClickListener(this);
        this.fiveSpeedButton2 = (Button)this.findViewById(R.id.fiveSpeed2);
        this.fiveSpeedButton2.setOnClickListener(this);
        // In OTC the detail layout and panel 1 are hidden, and panel 2 stays visible on a
        // transparent background. The onClick and onTouch branches that would bring panel 1 back
        // skip OTC.
        if (ATradeApp.tradePattern.equals(TradePattern.OTC)) {
            this.klineDetailLayout.setVisibility(View.GONE);
            this.chartRightPanel1.setVisibility(View.GONE);
            this.chartRightPanel2.setBackgroundColor(this.getResources().getColor(R.color.transparent));
            this.chartRightPanel2.setVisibility(View.VISIBLE);
        }

        this.fiveMxSwitcher = (ViewAnimator)this.findViewById(R.id.viewaniFiveMx);
        // Three animations are built, and the one at index 1, the FlipAnimation, is installed.
        // Each slot uses a single object for both entering and leaving, and each animation lasts
        // 390 ms.
        this.animIndex = 1;
        this.animDuration = 390;
        this.inAnimations = new Animation[3];
        this.outAnimations = new Animation[3];
        // Scales the width from 10% up to full while the height stays unchanged.
        this.inAnimations[0] = new ScaleAnimation(0.1F, 1.0F, 1.0F, 1.0F);
        this.outAnimations[0] = this.inAnimations[0];
        this.inAnimations[0].setDuration(this.animDuration);
        this.inAnimations[0].setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_interpolator));
        this.inAnimations[1] = new FlipAnimation();
        this.outAnimations[1] = this.inAnimations[1];
        this.inAnimations[1].setDuration(this.animDuration);
        // Slides right by 100 pixels.
        this.inAnimations[2] = new TranslateAnimation(0.0F, 100.0F, 0.0F, 0.0F);
        this.inAnimations[2].setDuration(this.animDuration);
        this.outAnimations[2] = this.inAnimations[2];
        this.inAnimations[2].setRepeatMode(-1);
        this.inAnimations[2].setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
        this.fiveMxSwitcher.setInAnimation(this.inAnimations[this.animIndex]);
        this.fiveMxSwitcher.setOutAnimation(this.outAnimations[this.animIndex]);
        this.dealDetailList = (ListView)this.findViewById(R.id.liviDealDetail);
        this.sellList = (ListView)this.findViewById(R.id.listViewSFiveSpeed);
        this.buyList = (ListView)this.findViewById(R.id.listViewBFiveSpeed);
        // Depth level count for the product saved in tradeConfig: productMap gives the product's
        // BID, which is the key into ATradeApp.tickMap.
        this.depthCount = (String)ATradeApp.tickMap.get(((Map)ATradeApp.productMap.get(ATradeApp.tradeConfig.getProductCode())).get("BID"));
        this.sellRows = PollingHelper.createSellRows(Integer.parseInt(this.depthCount));
        this.sellAdapter = new QuoteListAdapter(this, this.sellRows);
        this.buyRows = PollingHelper.createBuyRows(Integer.parseInt(this.depthCount));
        this.buyAdapter = new QuoteListAdapter(this, this.buyRows);
        this.sellList.setAdapter(this.sellAdapter);
        this.buyList.setAdapter(this.buyAdapter);
        // Touches on these lists swap the right-hand panels on press; see onTouch.
        this.sellList.setOnTouchListener(this);
        this.buyList.setOnTouchListener(this);
        this.dealDetailList.setOnTouchListener(this);
        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
        this.prevArrow.setOnClickListener(this);
        this.nextArrow.setOnClickListener(this);
        this.addOptionText.setOnClickListener(this);
        this.delOptionText.setOnClickListener(this);
        // Starts with ROW_COUNT placeholder rows, so the list already has the shape
        // mergeDealDetails expects when it reads rows 0 and 11.
        this.dealRows = new ArrayList();

        int rowIndex;
        for(rowIndex = 0; rowIndex < PollingHelper.ROW_COUNT; ++rowIndex) {
            Map emptyRow = new HashMap();
            emptyRow.put("HQTIME", "--:--:--");
            emptyRow.put("NEWPRICE", "--");
            emptyRow.put("NOWNUM", "--");
            this.dealRows.add(emptyRow);
        }

        // The adapter receives the SETPRICE text shown on screen at this moment.
        this.dealAdapter = new TradeDetailAdapter(this, this.dealRows, this.setPriceText.getText().toString());
        synchronized(this.dealAdapter) {
            this.dealDetailList.setAdapter(this.dealAdapter);
            this.dealAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Returns the deal list to ROW_COUNT placeholder rows, reusing the same list object that was
     * given to the adapter. The deal receiver then treats the list as empty, because the first
     * row's HQTIME contains "--".
     */
    private void resetDealList() {
        if (this.dealRows != null) {
            this.dealRows.clear();
        }

        int rowIndex;
        Map emptyRow;
        for(rowIndex = 0; rowIndex < PollingHelper.ROW_COUNT; ++rowIndex) {
            emptyRow = new HashMap();
            emptyRow.put("HQTIME", "--:--:--");
            emptyRow.put("NEWPRICE", "--");
            emptyRow.put("NOWNUM", "--");
            this.dealRows.add(emptyRow);
        }

        // Same lock that the deal broadcast takes when it swaps in new rows.
        synchronized(this.dealAdapter) {
            this.dealDetailList.setAdapter(this.dealAdapter);
            this.dealAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ends the initial-load phase, so later K-line sets place the window using scrollCount. The
     * return value is false.
     */
    static boolean clearInitialLoad(AtyTimesharingKLine activity) {
        activity.initialLoad = false;
        return false;
    }

    @Override
    public final int getLayoutResId() {
        ATradeApp.alarmMap.clear();
        pageIndex = 1;
        int layoutId;
        // Landscape goes full screen with 70 bars per screen, while portrait
        // shows 50. The alarm map is cleared and the page number is reset each time the layout is
        // chosen.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // visibleCount is static and is read by the K-line code for each chart's window, so
            // both charts follow the orientation chosen here.
            ChartConfig.visibleCount = 70;
            layoutId = R.layout.timesharingkline_horscreen;
        } else {
            ChartConfig.visibleCount = 50;
            layoutId = R.layout.timesharingkline;
        }

        return layoutId;
    }

    /**
     * Joins the current deal rows with a pushed batch: local rows come first, pushed ones follow,
     * and placeholders go at the end. newList must hold at least twelve rows, because rows 0 and
     * 11 are logged. If newList has real rows, the result has exactly ROW_COUNT rows. If every
     * local row is a placeholder, the batch's rows for the current product are used alone and
     * padded, and this result can be longer than ROW_COUNT.
     */
    public final List mergeDealDetails(List newList, List receivedRecords) {
        // Index of the last real local row. The search starts at 11, the last row this method
        // assumes is present.
        int lastValidIndex = 11;
        int fillIndex = 0;
        List mergedList = new ArrayList();
        Map oldLast = new HashMap();
        AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "本地成交明细：" + newList.toString());
        AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "本地第1笔成交明细时间：" + (String)((Map)newList.get(0)).get("HQTIME"));
        AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "本地第12笔成交明细时间：" + (String)((Map)newList.get(11)).get("HQTIME"));

        // search backwards for the newest local row that holds real data
        while (true) {
            // No real row was found: the index becomes 0 and oldLast stays empty, which sends the
            // method to the pushed-only branch below.
            if (lastValidIndex < 0) {
                lastValidIndex = 0;
                break;
            }

            if (!((String)((Map)newList.get(lastValidIndex)).get("HQTIME")).contains("--")) {
                oldLast = (Map)newList.get(lastValidIndex);
                break;
            }

            --lastValidIndex;
        }

        AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "本地最新成交明细时间：" + (String)oldLast.get("HQTIME"));
        if (oldLast.size() > 0) {
            String newTimestamp;
            // A row with a TIMESTAMP key holds a full date-time in HQTIME. Other rows hold only a
            // time of day, so today's date is put in front: a row at 10:15:30 is parsed as today's
            // yyyy-MM-dd followed by 10:15:30. A parse failure leaves newTimestamp empty.
            if (oldLast.containsKey("TIMESTAMP")) {
                try {
                    newTimestamp = "" + dateTimeFormat.parse((String)oldLast.get("HQTIME")).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    newTimestamp = "";
                }
            } else {
                try {
                    newTimestamp = "" + dateTimeFormat.parse(dateFormat.format(new Date()) + " " + (String)oldLast.get("HQTIME")).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    newTimestamp = "";
                }
            }

            AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "推送行情记录数：" + receivedRecords.size());

            // Finds the first pushed record for the current product whose HQTIME, parsed as a full
            // date-time, passes DateTimeUtils.isNotBefore against the newest local deal. Records
            // before it are skipped, and a record whose time cannot be parsed is logged and passed
            // over.
            for(int i = 0; i < receivedRecords.size(); ++i) {
                Map record = ((DataRecord)receivedRecords.get(i)).getFields();
                if (ATradeApp.tradeConfig.getProductCode().equals(record.get("WAREID"))) {
                    AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "推送行情：" + record.toString());

                    try {
                        if (DateTimeUtils.isNotBefore("" + dateTimeFormat.parse((String)record.get("HQTIME")).getTime(), newTimestamp)) {
                            // From that record on, each record for the current product is appended
                            // after local rows 0 to lastValidIndex, and placeholder rows beyond
                            // lastValidIndex are dropped. The outer loop stops here.
                            List pushedList = receivedRecords.subList(i, receivedRecords.size());
                            mergedList.addAll(newList.subList(0, lastValidIndex + 1));

                            for(int j = 0; j < pushedList.size(); ++j) {//追加缓存后面的元素
                                if (ATradeApp.tradeConfig.getProductCode().equals(((DataRecord)pushedList.get(j)).getFields().get("WAREID"))) {
                                    AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "补充行情：" + ((DataRecord)pushedList.get(j)).getFields().toString());
                                    mergedList.add(((DataRecord)pushedList.get(j)).getFields());
                                }
                            }
                            break;
                        }

                        AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "position111:" + lastValidIndex);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "合并推送成交明细到本地发生错误：" + e.getMessage());
                    }
                }
            }

            // No pushed deal to append: the local rows stay as they are.
            if (mergedList.size() == 0) {
                mergedList.addAll(newList.subList(0, lastValidIndex + 1));
            }

            if (mergedList.size() > 0) {
                AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "推送、本地成交明细合并后第1笔：" + ((Map)mergedList.get(0)).toString());
                AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "推送、本地成交明细合并后最后1笔：" + mergedList.size() + "---" + ((Map)mergedList.get(mergedList.size() - 1)).toString());
            }

            // Keeps the newest ROW_COUNT rows. With 10 real local rows and 5 new deals, 15 rows
            // are merged, and when ROW_COUNT is below 15 the oldest 15 − ROW_COUNT of them are
            // dropped. The result is a subList view of the merged list.
            if (mergedList.size() > PollingHelper.ROW_COUNT) {
                mergedList = mergedList.subList(mergedList.size() - PollingHelper.ROW_COUNT, mergedList.size());
                AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "valsnew第1笔：" + ((Map)mergedList.get(0)).toString());
                AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "valsnew最后1笔：" + mergedList.size() + "---" + ((Map)mergedList.get(mergedList.size() - 1)).toString());
                return mergedList;
            }

            // Pads with placeholders up to ROW_COUNT. A row is added only while the list size is
            // at most fillIndex, so rows already present are left alone: 7 merged rows get
            // ROW_COUNT − 7 placeholders appended at the end.
            if (mergedList.size() < PollingHelper.ROW_COUNT) {
                for(; fillIndex < PollingHelper.ROW_COUNT; ++fillIndex) {
                    Map emptyRow = new HashMap();
                    if (mergedList.size() <= fillIndex) {
                        emptyRow.put("HQTIME", "--:--:--");
                        emptyRow.put("NEWPRICE", "--");
                        emptyRow.put("NOWNUM", "--");
                        mergedList.add(emptyRow);
                    }
                }
            }
        } else {
            // Nothing real locally: the batch's rows for the current product are used as they are,
            // and rows for other products are logged and dropped.
            for(int i = 0; i < receivedRecords.size(); ++i) {
                Map record = ((DataRecord)receivedRecords.get(i)).getFields();
                if (ATradeApp.tradeConfig.getProductCode().equals(record.get("WAREID"))) {
                    mergedList.add(record);
                } else {
                    AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "接受新成交明细数据不是当前查看品种的数据");
                }
            }

            for(; fillIndex < PollingHelper.ROW_COUNT; ++fillIndex) {
                Map emptyRow = new HashMap();
                if (mergedList.size() <= fillIndex) {
                    emptyRow.put("HQTIME", "--:--:--");
                    emptyRow.put("NEWPRICE", "--");
                    emptyRow.put("NOWNUM", "--");
                    mergedList.add(emptyRow);
                }
            }
        }

        AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "最终合并后成交明细：" + mergedList.toString());
        return mergedList;
    }

    @Override
    protected final void initView() {
        this.optionStore = new OptionStore(this, ATradeApp.tradePattern);
        this.pendingMap = new HashMap();
        this.uiHandler = new UiHandler(this);
        this.pollingHelper = new PollingHelper(this.uiHandler);
        this.createdAt = SystemClock.elapsedRealtime();
    }

    @Override
    protected final void initData() {
        String[] tabTitles = this.getResources().getStringArray(R.array.time_kline);
        this.timesharingRows = new ArrayList();
        this.klineRows = new ArrayList();
        this.prevArrow = (ImageView)this.findViewById(R.id.imgViewLeft);
        this.nextArrow = (ImageView)this.findViewById(R.id.imgViewRight);
        this.addOptionText = (TextView)this.findViewById(R.id.addoption_txt);
        this.delOptionText = (TextView)this.findViewById(R.id.deloption_txt);
        this.wareNameText = (TextView)this.findViewById(R.id.txt_ware_name);
        this.wareIdText = (TextView)this.findViewById(R.id.txt_ware_id);
        this.newPriceText = (TextView)this.findViewById(R.id.newpriceTxtView);
        this.raiseLoseText = (TextView)this.findViewById(R.id.raiseloseTxtView);
        this.zdfText = (TextView)this.findViewById(R.id.ZDFTxtView);
        this.headerLabel1 = (TextView)this.findViewById(R.id.kLineTop01);
        this.headerLabel2 = (TextView)this.findViewById(R.id.kLineTop02);
        this.headerValue1 = (TextView)this.findViewById(R.id.kLineTop03);
        this.headerValue2 = (TextView)this.findViewById(R.id.kLineTop04);
        this.openPriceText = (TextView)this.findViewById(R.id.openpriceTxtView);
        this.setPriceText = (TextView)this.findViewById(R.id.setpriceTxtview);
        this.countNumText = (TextView)this.findViewById(R.id.countnumTxtView);
        this.holdNumText = (TextView)this.findViewById(R.id.hodenumTxtView);
        this.chartToggleShow = (ImageButton)this.findViewById(R.id.chartBtn);
        this.chartToggleHide = (ImageButton)this.findViewById(R.id.chartBtn1);
        this.chartContainer = (LinearLayout)this.findViewById(R.id.myView);
        this.chartView = (MyGraphicalView)this.findViewById(R.id.chart);
        this.chartNumView = (MyGraphicalView)this.findViewById(R.id.chartNum);
        // In OTC, chartNumView is hidden and chartView is left on its own.
        if (TradePattern.OTC.equals(ATradeApp.tradePattern)) {
            this.chartNumView.setVisibility(View.GONE);
        }

        // Both charts report their touches to onTouch, which forwards every event to both charts
        // so they move together.
        this.chartView.setOnTouchListener(this);
        this.chartNumView.setOnTouchListener(this);
        this.chartToggleShow.setOnClickListener(this);
        this.chartToggleHide.setOnClickListener(this);
        this.timeLineLayout = (LinearLayout)this.findViewById(R.id.time_line_layout);
        this.loadingBar = (ProgressBar)this.findViewById(R.id.proBar_quotation);
        this.tabBar = (WidgetSlidingTab)this.findViewById(R.id.tab);
        this.tabBar.setLabels(tabTitles);
        this.leftButton = (Button)this.findViewById(R.id.left);
        this.rightButton = (Button)this.findViewById(R.id.right);
        this.tabBar.setTabSelectedListener(new TabClickListener(this));
        this.tabBar.setTabEdgeListener(new TabChangeListener(this));
        this.chartVisible = true;
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.klineReceiver = new QuoteReceiver();
        this.serviceIntent = new Intent(this, BackService.class);
        // SOCKET_PUSH_HEART_BEAT_ACTION is registered but lands in the receiver's last else
        // branch, which only logs; the arrows are still enabled at the end of onReceive.
        this.actionFilter = new IntentFilter();
        this.actionFilter.addAction("SOCKET_PUSH_HEART_BEAT_ACTION");
        this.actionFilter.addAction("SOCKET_PUSH_DATA_ACTION");
        this.actionFilter.addAction("SOCKET_PUSH_TIMES_DETAILS_DATA_ACTION");
        this.actionFilter.addAction("SOCKET_PUSH_KLINESS_DETAILS_DATA_ACTION");
        this.actionFilter.addAction("SOCKET_PUSH_DEALS_DATA_ACTION");
        if (this.getIntent() != null) {
            EntyMarket market = (EntyMarket)this.getIntent().getParcelableExtra("ListArray");
            // The product code is set from the saved index in tradeConfig, while the header text
            // below comes from the market passed in the intent.
            currentIndex = ATradeApp.tradeConfig.getCurrentIndex();
            ATradeApp.tradeConfig.setProductCode((String)ATradeApp.tradeConfig.getProductCodes().get(currentIndex));
            this.wareNameText.setText((CharSequence)((Map)market.getFields()).get("WARENAME"));
            this.wareIdText.setText((CharSequence)((Map)market.getFields()).get("WAREID"));
            String setPrice = (String)((Map)market.getFields()).get("SETPRICE");
            int priceColor = CommonUtils.getPriceColor((String)((Map)market.getFields()).get("NEWPRICE"), setPrice);
            this.newPriceText.setTextColor(priceColor);
            // Same formatting rules as bindWareInfo: the formatPriceFixed variants apply when
            // decimalPlaces is 4, and the percent sign is left off when ZDF formats to "--".
            if (ATradeApp.decimalPlaces == 4) {
                this.newPriceText.setText(DecimalParser.formatPriceFixed((String)((Map)market.getFields()).get("NEWPRICE"), 1, true));
            } else {
                this.newPriceText.setText(DecimalParser.formatPrice((String)((Map)market.getFields()).get("NEWPRICE"), 1));
            }

            this.raiseLoseText.setTextColor(priceColor);
            if (ATradeApp.decimalPlaces == 4) {
                this.raiseLoseText.setText(DecimalParser.formatValue((String)((Map)market.getFields()).get("RAISELOSE"), 1, true));
            } else {
                this.raiseLoseText.setText(DecimalParser.formatValue((String)((Map)market.getFields()).get("RAISELOSE"), 1));
            }

            this.zdfText.setTextColor(priceColor);
            if ("--".equals(DecimalParser.formatValue((String)((Map)market.getFields()).get("ZDF"), 1))) {
                this.zdfText.setText("--");
            } else {
                this.zdfText.setText(DecimalParser.formatValue((String)((Map)market.getFields()).get("ZDF"), 1) + "%");
            }

            int openColor = CommonUtils.getPriceColor((String)((Map)market.getFields()).get("OPENPRICE"), setPrice);
            this.openPriceText.setTextColor(openColor);
            this.updateHeader(market.getFields());
            if (ATradeApp.decimalPlaces == 4) {
                this.openPriceText.setText(DecimalParser.formatPriceFixed((String)((Map)market.getFields()).get("OPENPRICE"), 1, true));
                this.setPriceText.setText(DecimalParser.formatPriceFixed((String)((Map)market.getFields()).get("SETPRICE"), 1, true));
            } else {
                this.openPriceText.setText(DecimalParser.formatPrice((String)((Map)market.getFields()).get("OPENPRICE"), 1));
                this.setPriceText.setText(DecimalParser.formatPrice((String)((Map)market.getFields()).get("SETPRICE"), 1));
            }

            TradeState tradeState = ATradeApp.tradeConfig.getTradeState(ATradeApp.tradePattern);
            tradeState.setWareId(market.getWareId());
            tradeState.setWareName((String)((Map)market.getFields()).get("WARENAME"));
            // Landscape layouts carry optBack and portrait layouts carry the set and back buttons.
            // Only the views for the current orientation are looked up, so the others stay null.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.optBackButton = (LinearLayout)this.findViewById(R.id.optBack);
                this.optBackButton.setOnClickListener(this);
            } else {
                this.setButton = (ImageButton)this.findViewById(R.id.ibtnSet);
                this.setButton.setOnClickListener(this);
                this.backButton = (ImageButton)this.findViewById(R.id.ibtnBack);
                this.backButton.setOnClickListener(this);
            }

            if (!this.optionStore.containsCode(market.getWareId())) {
                this.addOptionText.setVisibility(View.VISIBLE);
                this.delOptionText.setVisibility(View.GONE);
            } else {
                this.delOptionText.setVisibility(View.VISIBLE);
                this.addOptionText.setVisibility(View.GONE);
            }
        }

        // Needs the arrows, buttons and option texts found above.
        this.initViews();
    }

    @Override
    protected final void refreshData() {
        AppLogger.logError(LOG_TAG, "initTask is called");
        this.loadingHistory = false;
        this.resetChartState();
        if (ATradeApp.tradeConfig.getPeriodIndex() == 0) {
            this.updateChartToggle();
        }

        // A count of "3" shows "三档" and any other count shows "五档"; switchProduct applies the same
        // labels.
        if ("3".equals(this.depthCount)) {
            this.fiveSpeedButton1.setText("三档");
            this.fiveSpeedButton2.setText("三档");
        } else {
            this.fiveSpeedButton1.setText("五档");
            this.fiveSpeedButton2.setText("五档");
        }

        // Runs only while no quote is loaded; after that, pushes keep currentWareInfo current. The
        // depth lists are built only when the quote has SETPRICE.
        if (this.currentWareInfo == null) {
            this.currentWareInfo = (Map)ATradeApp.marketMap.get(((Map)ATradeApp.productMap.get(ATradeApp.tradeConfig.getProductCode())).get("KEY"));
            if (this.currentWareInfo != null && this.currentWareInfo.containsKey("SETPRICE")) {
                this.updateDepthLists(this.currentWareInfo, (String)this.currentWareInfo.get("SETPRICE"));
            }
        }

        this.broadcastManager.registerReceiver(this.klineReceiver, this.actionFilter);
        AppLogger.logInfo(LOG_TAG, "bindService is called .");
        this.bindService(this.serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final int getSelectedIndex() {
        return ATradeApp.tradeConfig.getDefaultIndex();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ibtnBack:
            case R.id.optBack:
                this.onBackPressed();
                break;
            case R.id.ibtnSet:
                this.openActivity(AtySet.class, false);
                break;
            case R.id.left:
                this.tabBar.selectPreviousTab();
                break;
            case R.id.right:
                this.tabBar.selectNextTab();
                break;
            case R.id.imgViewLeft:
                // Both arrows reset scrollCount so the new product's K-line opens at its newest
                // bars. resetChartState runs again after switchProduct, which has already called
                // it.
                AppLogger.logError(LOG_TAG, "######查看上一品种######");
                this.chartVisible = true;
                if (ATradeApp.tradeConfig.getPeriodIndex() == 0) {
                    this.updateChartToggle();
                }

                this.scrollCount = 0;
                this.switchProduct(true);
                this.resetChartState();
                break;
            case R.id.imgViewRight:
                AppLogger.logError(LOG_TAG, "######查看下一品种######");
                this.chartVisible = true;
                if (ATradeApp.tradeConfig.getPeriodIndex() == 0) {
                    this.updateChartToggle();
                }

                this.scrollCount = 0;
                this.switchProduct(false);
                this.resetChartState();
                break;
            case R.id.addoption_txt:
                // Adding puts the code in front of the comma-separated saved list: saved "B,C"
                // plus current "A" stores "A,B,C". An empty code stores nothing.
                this.addOptionText.setVisibility(View.GONE);
                this.delOptionText.setVisibility(View.VISIBLE);
                OptionStore store = this.optionStore;
                String code = ATradeApp.tradeConfig.getProductCode();
                if (code != null && !code.equals("")) {
                    String savedCodes = store.getSavedCodes();
                    if (savedCodes != null && !savedCodes.equals("")) {
                        code = code + "," + savedCodes;
                    }

                    store.saveCodes(code);
                }
                break;
            case R.id.deloption_txt:
                this.addOptionText.setVisibility(View.VISIBLE);
                this.delOptionText.setVisibility(View.GONE);
                this.optionStore.removeCode(ATradeApp.tradeConfig.getProductCode());
                break;
            // chartBtn hides the chart and chartBtn1 shows it; each also updates chartVisible for
            // later updateChartToggle calls.
            case R.id.chartBtn:
                this.chartVisible = false;
                this.chartToggleShow.setVisibility(View.GONE);
                this.chartToggleHide.setVisibility(View.VISIBLE);
                this.chartContainer.setVisibility(View.GONE);
                break;
            case R.id.chartBtn1:
                this.chartVisible = true;
                this.chartToggleShow.setVisibility(View.VISIBLE);
                this.chartToggleHide.setVisibility(View.GONE);
                this.chartContainer.setVisibility(View.VISIBLE);
                break;
            // detail1 and chartRight1 switch to panel 2. fiveSpeed2 and chartRight2 switch back to
            // panel 1, except in OTC, which keeps panel 2.
            case R.id.detail1:
            case R.id.chartRight1:
                this.chartRightPanel1.setVisibility(View.GONE);
                this.chartRightPanel2.setVisibility(View.VISIBLE);
                break;
            case R.id.fiveSpeed2:
            case R.id.chartRight2:
                if (!ATradeApp.tradePattern.equals(TradePattern.OTC)) {
                    this.chartRightPanel2.setVisibility(View.GONE);
                    this.chartRightPanel1.setVisibility(View.VISIBLE);
                }
        }

    }

    @Override
    protected void onStop() {
        AppLogger.logDebug(LOG_TAG, "解除Service绑定,注销Receiver");
        this.unbindService(this.serviceConnection);
        this.broadcastManager.unregisterReceiver(this.klineReceiver);
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (this.refreshTask != null) {
            this.refreshTask.cancel();
            this.refreshTask = null;
        }

        super.onStop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch(view.getId()) {
            // Events from either chart go to both, chartNumView first, so a pan on one chart moves
            // the other.
            case R.id.chart:
                if (this.chartNumView != null && this.chartView != null) {
                    this.chartNumView.onTouchEvent(event);
                    this.chartView.onTouchEvent(event);
                }
                break;
            case R.id.chartNum:
                if (this.chartNumView != null && this.chartView != null) {
                    this.chartNumView.onTouchEvent(event);
                    this.chartView.onTouchEvent(event);
                }
                break;
            case R.id.liviDealDetail:
                // Touching the deal list shows panel 1, except in OTC,
                // which keeps panel 2 only.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !ATradeApp.tradePattern.equals(TradePattern.OTC)) {
                    this.chartRightPanel2.setVisibility(View.GONE);
                    this.chartRightPanel1.setVisibility(View.VISIBLE);
                }
                break;
            // A press on either depth list shows panel 2, in OTC as well.
            case R.id.listViewBFiveSpeed:
            case R.id.listViewSFiveSpeed:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.chartRightPanel2.setVisibility(View.VISIBLE);
                    this.chartRightPanel1.setVisibility(View.GONE);
                }
        }

        // A pan of the K-line that ends on its first bar asks for older bars; scrollCount keeps
        // the window's distance from the newest bar for the next refresh.
        if ((view == this.chartView || view == this.chartNumView) && event.getAction() == MotionEvent.ACTION_UP && ATradeApp.tradeConfig.getPeriodIndex() != 0) {
            // Example: 200 bars with the window ending at bar 180 give scrollCount 20, so the next
            // K-line set ends its window 20 bars before the newest bar.
            this.scrollCount = this.klineRows.size() - (int) this.chartView.scroller.getEnd();
            // Older bars are requested only when there are bars, the window starts at or before 0,
            // and loadingHistory is not set. The runnable receives the receiver.
            if (this.klineRows.size() > 0 && this.chartView.scroller.getStart() <= 0 && !this.loadingHistory) {
                new Thread(new HistoryLoadRunnable(this.klineReceiver)).start();
            }
        }

        return true;
    }

    /**
     * Receives BackService pushes through LocalBroadcastManager, which delivers on the main
     * thread, so the views are updated directly. Each branch keeps only the rows for the product
     * code in tradeConfig.
     */
    final class QuoteReceiver extends BroadcastReceiver {
        final AtyTimesharingKLine activity = AtyTimesharingKLine.this;
        private QuoteReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            int fillIndex = 0;
            String action = intent.getAction();
            // Quote push: each record for the shown product is merged into currentWareInfo, so
            // fields the push leaves out keep their last values, and the merged quote then drives
            // the header and the depth lists.
            if (action.equals("SOCKET_PUSH_DATA_ACTION")) {
                AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "UI端收到标准行情广播");
                List records = (List)intent.getSerializableExtra("message");

                try {
                    if (!ListUtil.isEmpty(records)) {
                        for(int i = 0; i < records.size(); ++i) {
                            Map quote = ((DataRecord)records.get(i)).getFields();
                            if (ATradeApp.tradeConfig.getProductCode().equals(quote.get("WAREID"))) {
                                if (AtyTimesharingKLine.this.currentWareInfo != null) {
                                    quote = mergeQuote(AtyTimesharingKLine.this.currentWareInfo, quote);
                                } else {
                                    AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "currentWareInfo is null.");
                                }

                                AtyTimesharingKLine.this.currentWareInfo = quote;
                                AppLogger.logDebug(AtyTimesharingKLine.LOG_TAG, "标准行情抵达后，合并推送行情结果:" + quote.toString());
                                AtyTimesharingKLine.this.bindWareInfo(quote);
                                AtyTimesharingKLine.this.updateDepthLists(quote, (String)quote.get("SETPRICE"));
                                // On a K-line period whose type is E, F or G and that already
                                // shows bars, the bar set is rebuilt from the merged quote by
                                // KLineDataUtils.buildKLineData and redrawn. Other types wait for
                                // K-line responses instead.
                                if (ATradeApp.tradeConfig.getPeriodIndex() != 0 && ("E".equals(ATradeApp.tradeConfig.getKlineType()) || "F".equals(ATradeApp.tradeConfig.getKlineType()) || "G".equals(ATradeApp.tradeConfig.getKlineType())) && AtyTimesharingKLine.this.klineRows.size() > 0) {
                                    List klineRecords = KLineDataUtils.buildKLineData(ATradeApp.tradeConfig.getKlineType(), quote);
                                    if (klineRecords.size() > 0) {
                                        AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "UI端收到K线行情广播，数据量：" + klineRecords.size());
                                        // The rebuilt set replaces all current bars.
                                        AtyTimesharingKLine.this.klineRows.clear();

                                        try {
                                            ((DataRecord)klineRecords.get(0)).getFields().get("WAREID");
                                            ArrayList klineData = new ArrayList();

                                            for(int j = 0; j < klineRecords.size(); ++j) {
                                                klineData.add(((DataRecord)klineRecords.get(j)).getFields());
                                            }

                                            if (!ListUtil.isEmpty(klineData)) {
                                                AtyTimesharingKLine.klineCountText = klineData.size() + "";
                                                AtyTimesharingKLine.this.klineRows.addAll(klineData);
                                                if (AtyTimesharingKLine.this.klineRows.size() == 0) {
                                                    if (AtyTimesharingKLine.pageIndex > 1) {
                                                        --AtyTimesharingKLine.pageIndex;
                                                    }

                                                    AtyTimesharingKLine.this.chartView.setKLineData(AtyTimesharingKLine.this.klineRows, "2", ChartConfig.visibleCount, AtyTimesharingKLine.autoScroll, AtyTimesharingKLine.pageIndex, ATradeApp.tradeConfig.getKlineType());
                                                    AtyTimesharingKLine.this.chartNumView.setKLineData(AtyTimesharingKLine.this.klineRows, "3", ChartConfig.visibleCount, AtyTimesharingKLine.autoScroll, AtyTimesharingKLine.pageIndex, ATradeApp.tradeConfig.getKlineType());
                                                } else if (AtyTimesharingKLine.this.klineRows.size() > 0) {
                                                    AtyTimesharingKLine.klineStartPos = 0;
                                                    AtyTimesharingKLine.klineEndPos = 0;
                                                    AtyTimesharingKLine.this.chartView.setKLineData(AtyTimesharingKLine.this.klineRows, "2", ChartConfig.visibleCount, AtyTimesharingKLine.autoScroll, AtyTimesharingKLine.pageIndex, ATradeApp.tradeConfig.getKlineType());
                                                    AtyTimesharingKLine.this.chartNumView.setKLineData(AtyTimesharingKLine.this.klineRows, "3", ChartConfig.visibleCount, AtyTimesharingKLine.autoScroll, AtyTimesharingKLine.pageIndex, ATradeApp.tradeConfig.getKlineType());
                                                    // After the initial load, and with at least one
                                                    // screen of bars, the window is placed using
                                                    // scrollCount. With 120 bars, scrollCount 30 and
                                                    // visibleCount 50, the window starts at 40 and ends
                                                    // at 90; scrollCount 0 gives 70 to 120. Both charts
                                                    // get the same window.
                                                    if (!AtyTimesharingKLine.this.initialLoad && AtyTimesharingKLine.this.klineRows.size() >= ChartConfig.visibleCount) {
                                                        AppLogger.logDebug(AtyTimesharingKLine.LOG_TAG, "mKLineLists.size():" + AtyTimesharingKLine.this.klineRows.size() + ";miCount:" + AtyTimesharingKLine.this.scrollCount);
                                                        AtyTimesharingKLine.this.chartView.scroller.setEnd((double)(AtyTimesharingKLine.this.klineRows.size() - AtyTimesharingKLine.this.scrollCount));
                                                        AtyTimesharingKLine.this.chartView.scroller.setStart((double)(AtyTimesharingKLine.this.klineRows.size() - AtyTimesharingKLine.this.scrollCount - ChartConfig.visibleCount));
                                                        AtyTimesharingKLine.this.chartNumView.scroller.setEnd((double)(AtyTimesharingKLine.this.klineRows.size() - AtyTimesharingKLine.this.scrollCount));
                                                        AtyTimesharingKLine.this.chartNumView.scroller.setStart((double)(AtyTimesharingKLine.this.klineRows.size() - AtyTimesharingKLine.this.scrollCount - ChartConfig.visibleCount));
                                                        if (AtyTimesharingKLine.this.scrollCount != 0) {
                                                            AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "保持图表位置在上一次滑动的地方——开始位置：" + (AtyTimesharingKLine.this.klineRows.size() - AtyTimesharingKLine.this.scrollCount - ChartConfig.visibleCount) + ";结束位置：" + (AtyTimesharingKLine.this.klineRows.size() - AtyTimesharingKLine.this.scrollCount) + (String)((Map)AtyTimesharingKLine.this.klineRows.get(AtyTimesharingKLine.this.klineRows.size() - AtyTimesharingKLine.this.scrollCount)).get("HQTIME") + ";总数：" + AtyTimesharingKLine.this.klineRows.size() + ";miCount:" + AtyTimesharingKLine.this.scrollCount);
                                                        }

                                                        AtyTimesharingKLine.this.chartView.redraw();
                                                        AtyTimesharingKLine.this.chartNumView.redraw();
                                                    }

                                                    AtyTimesharingKLine.this.loadingBar.setVisibility(View.GONE);
                                                    AtyTimesharingKLine.this.timeLineLayout.setVisibility(View.VISIBLE);
                                                    // Back on page 1, autoScroll is turned on again
                                                    // before the delayed refresh.
                                                    if (AtyTimesharingKLine.pageIndex == 1) {
                                                        AtyTimesharingKLine.autoScroll = true;
                                                    }

                                                    AtyTimesharingKLine.refreshChartLater(AtyTimesharingKLine.this);
                                                }
                                            } else {
                                                AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "解析后得到的K线响应数据为空");
                                            }

                                            AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "K线绘制刷新完毕");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "解析K线数据发生异常：" + e.getMessage());
                                            AtyTimesharingKLine.this.timeLineLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "获取K线响应数据为空");
                                    }
                                }
                            } else {
                                AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "接受数据不是当前查看品种");
                            }
                        }
                    } else {
                        AppLogger.logDebug(AtyTimesharingKLine.LOG_TAG, "收到标准行情数据为空");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "解析标准行情响应发生异常：" + e.getMessage());
                }
            } else if (action.equals("SOCKET_PUSH_DEALS_DATA_ACTION")) {
                // Deal push: builds a list of at least ROW_COUNT rows for the shown product and
                // swaps it into dealRows under the adapter lock.
                AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "UI端收到成交明细广播");
                List records = (List)intent.getSerializableExtra("message");

                try {
                    if (!ListUtil.isEmpty(records)) {
                        List deals = new ArrayList();
                        // A batch of more than 11 records stands on its own: the last ROW_COUNT
                        // records are filtered by product and padded, and the local rows are not
                        // used.
                        if (records.size() > 11) {
                            for(int i = records.size() - PollingHelper.ROW_COUNT; i < records.size(); ++i) {
                                Map deal = ((DataRecord)records.get(i)).getFields();
                                if (ATradeApp.tradeConfig.getProductCode().equals(deal.get("WAREID"))) {
                                    deals.add(deal);
                                } else {
                                    AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "接收到的成交明细数据不是当前查看品种");
                                }
                            }

                            for(int i = 0; i < PollingHelper.ROW_COUNT; ++i) {
                                Map emptyRow = new HashMap();
                                if (deals.size() <= i) {
                                    emptyRow.put("HQTIME", "--:--:--");
                                    emptyRow.put("NEWPRICE", "--");
                                    emptyRow.put("NOWNUM", "--");
                                    deals.add(emptyRow);
                                }
                            }
                        } else if (AtyTimesharingKLine.this.dealRows != null && AtyTimesharingKLine.this.dealRows.size() > 0 && !((String)((Map)AtyTimesharingKLine.this.dealRows.get(0)).get("HQTIME")).contains("--")) {
                            deals = AtyTimesharingKLine.this.mergeDealDetails(AtyTimesharingKLine.this.dealRows, records);
                        } else {
                            for(int i = 0; i < records.size(); ++i) {
                                Map deal = ((DataRecord)records.get(i)).getFields();
                                if (ATradeApp.tradeConfig.getProductCode().equals(deal.get("WAREID"))) {
                                    deals.add(deal);
                                } else {
                                    AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "接收到的成交明细数据不是当前查看品种");
                                }
                            }
                        }

                        // An empty result, for example when every record belongs to another
                        // product, leaves the list untouched.
                        if (deals.size() > 0) {
                            if (deals.size() < PollingHelper.ROW_COUNT) {
                                for(; fillIndex < PollingHelper.ROW_COUNT; ++fillIndex) {
                                    Map emptyRow = new HashMap();
                                    if (deals.size() <= fillIndex) {
                                        emptyRow.put("HQTIME", "--:--:--");
                                        emptyRow.put("NEWPRICE", "--");
                                        emptyRow.put("NOWNUM", "--");
                                        deals.add(emptyRow);
                                    }
                                }
                            }

                            // The list object passed to the adapter is cleared and refilled, and
                            // the adapter is set again before the notify.
                            synchronized(AtyTimesharingKLine.this.dealAdapter) {
                                AtyTimesharingKLine.this.dealRows.clear();
                                AtyTimesharingKLine.this.dealRows.addAll(deals);
                                AtyTimesharingKLine.this.dealDetailList.setAdapter(AtyTimesharingKLine.this.dealAdapter);
                                AtyTimesharingKLine.this.dealAdapter.notifyDataSetChanged();
                            }
                        } else {
                            AppLogger.logDebug(AtyTimesharingKLine.LOG_TAG, "生成的成交明细数据集合为零！");
                        }
                    } else {
                        AppLogger.logDebug(AtyTimesharingKLine.LOG_TAG, "接收到的成交明细数据为空");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "解析成交明细发生异常：" + e.getMessage());
                }
            } else if (action.equals("SOCKET_PUSH_TIMES_DETAILS_DATA_ACTION")) {
                // Time-sharing push: handled only while the selected period code is "EE";
                // otherwise the method returns early, before the arrows are enabled.
                AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "UI端收到品种分时行情广播");
                if (!"EE".equals(PollingHelper.PERIOD_CODES[ATradeApp.tradeConfig.getPeriodIndex()])) {
                    return;
                }

                // A "vals" extra means no points yet: both charts get an empty point list together
                // with the session time ranges, and the loading state ends.
                if (intent.getStringExtra("vals") != null) {
                    AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "分时数据尚未生成！");
                    AtyTimesharingKLine.this.timesharingRows.clear();

                    try {
                        // Session times come from ATradeApp.depthMap, keyed by the first two
                        // characters of the product's subscriptionMap entry. The value is split on
                        // commas into "start-end" pairs, and each pair is expanded by
                        // DateTimeUtils.getTimeRanges; empty pieces, such as one left by a
                        // trailing comma, are skipped.
                        String[] sessions = ((String)ATradeApp.depthMap.get(((String)ATradeApp.subscriptionMap.get(ATradeApp.tradeConfig.getProductCode())).substring(0, 2))).split(",");
                        ArrayList timeRanges = new ArrayList();

                        for(int i = 0; i < sessions.length; ++i) {
                            if (sessions[i].length() > 0) {
                                timeRanges.addAll(DateTimeUtils.getTimeRanges(sessions[i].split("-")[0], sessions[i].split("-")[1]));
                            }
                        }

                        AtyTimesharingKLine.this.chartView.setTimeData(AtyTimesharingKLine.this.timesharingRows, timeRanges, "0");
                        AtyTimesharingKLine.this.chartNumView.setTimeData(AtyTimesharingKLine.this.timesharingRows, timeRanges, "1");
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "生成空的品种分时图表时发生异常" + e.getMessage());
                    }

                    AtyTimesharingKLine.this.timeLineLayout.setVisibility(View.VISIBLE);
                    AtyTimesharingKLine.this.updateChartToggle();
                    AtyTimesharingKLine.this.loadingBar.setVisibility(View.GONE);
                    AtyTimesharingKLine.this.prevArrow.setEnabled(true);
                    AtyTimesharingKLine.this.nextArrow.setEnabled(true);
                } else {
                    List records = (List)intent.getSerializableExtra("message");
                    if (records.size() > 0) {
                        AtyTimesharingKLine.this.timesharingRows.clear();

                        try {
                            // Here the subscription lookup uses the first record's WAREID rather
                            // than the code in tradeConfig.
                            String wareId = (String)((DataRecord)records.get(0)).getFields().get("WAREID");

                            for(int i = 0; i < records.size(); ++i) {
                                Map point = ((DataRecord)records.get(i)).getFields();
                                AtyTimesharingKLine.this.timesharingRows.add(point);
                            }

                            String[] sessions = ((String)ATradeApp.depthMap.get(((String)ATradeApp.subscriptionMap.get(wareId)).substring(0, 2))).split(",");
                            ArrayList timeRanges = new ArrayList();

                            for(int i = 0; i < sessions.length; ++i) {
                                if (sessions[i].length() > 0) {
                                    timeRanges.addAll(DateTimeUtils.getTimeRanges(sessions[i].split("-")[0], sessions[i].split("-")[1]));
                                }
                            }

                            AtyTimesharingKLine.this.chartView.setTimeData(AtyTimesharingKLine.this.timesharingRows, timeRanges, "0");
                            AtyTimesharingKLine.this.chartNumView.setTimeData(AtyTimesharingKLine.this.timesharingRows, timeRanges, "1");
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "生成品种分时图表时发生异常：" + e.getMessage());
                        }

                        AtyTimesharingKLine.this.timeLineLayout.setVisibility(View.VISIBLE);
                    } else {
                        AppLogger.logDebug(AtyTimesharingKLine.LOG_TAG, "获取品种分时数据为空");
                        // INVISIBLE rather than GONE keeps the layout's space.
                        AtyTimesharingKLine.this.timeLineLayout.setVisibility(View.INVISIBLE);
                    }

                    AtyTimesharingKLine.this.updateChartToggle();
                    AtyTimesharingKLine.this.loadingBar.setVisibility(View.GONE);
                    AtyTimesharingKLine.this.prevArrow.setEnabled(true);
                    AtyTimesharingKLine.this.nextArrow.setEnabled(true);
                }
            } else if (action.equals("SOCKET_PUSH_KLINESS_DETAILS_DATA_ACTION")) {
                // K-line response: applied only when its ktype matches the selected K-line type,
                // so a late reply for a period the user has already left is logged and dropped.
                AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "UI端收到K线行情广播");
                AtyTimesharingKLine.this.chartView.setEnabled(true);
                AtyTimesharingKLine.this.chartNumView.setEnabled(true);
                if (intent.getStringExtra("ktype") != null) {
                    AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "本次响应结果周期类型：" + intent.getStringExtra("ktype") + ",当前选项卡类型：" + ATradeApp.tradeConfig.getKlineType());
                    if (ATradeApp.tradeConfig.getKlineType().equals(intent.getStringExtra("ktype"))) {
                        // Both the history reply and the same-day reply clear loadingHistory,
                        // which lets onTouch ask for more.
                        if (intent.getStringExtra("history") != null) {
                            AtyTimesharingKLine.this.loadingHistory = false;
                            AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "加载完毕");
                        } else {
                            AtyTimesharingKLine.this.loadingHistory = false;
                            AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "UI端收到当日分K线行情广播");
                        }

                        // With a message, the bars replace klineRows and are drawn in the same way
                        // as in the quote branch.
                        if (intent.getSerializableExtra("message") != null) {
                            List records = (List)intent.getSerializableExtra("message");
                            if (records.size() > 0) {
                                AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "UI端收到K线行情广播，数据量：" + records.size());
                                AtyTimesharingKLine.this.klineRows.clear();

                                try {
                                    ((DataRecord)records.get(0)).getFields().get("WAREID");
                                    ArrayList klineData = new ArrayList();

                                    for(int j = 0; j < records.size(); ++j) {
                                        klineData.add(((DataRecord)records.get(j)).getFields());
                                    }

                                    if (!ListUtil.isEmpty(klineData)) {
                                        AtyTimesharingKLine.klineCountText = klineData.size() + "";
                                        AtyTimesharingKLine.this.klineRows.addAll(klineData);
                                        if (AtyTimesharingKLine.this.klineRows.size() == 0) {
                                            if (AtyTimesharingKLine.pageIndex > 1) {
                                                --AtyTimesharingKLine.pageIndex;
                                            }

                                            AtyTimesharingKLine.this.chartView.setKLineData(AtyTimesharingKLine.this.klineRows, "2", ChartConfig.visibleCount, AtyTimesharingKLine.autoScroll, AtyTimesharingKLine.pageIndex, ATradeApp.tradeConfig.getKlineType());
                                            AtyTimesharingKLine.this.chartNumView.setKLineData(AtyTimesharingKLine.this.klineRows, "3", ChartConfig.visibleCount, AtyTimesharingKLine.autoScroll, AtyTimesharingKLine.pageIndex, ATradeApp.tradeConfig.getKlineType());
                                        } else if (AtyTimesharingKLine.this.klineRows.size() > 0) {
                                            AtyTimesharingKLine.klineStartPos = 0;
                                            AtyTimesharingKLine.klineEndPos = 0;
                                            AtyTimesharingKLine.this.chartView.setKLineData(AtyTimesharingKLine.this.klineRows, "2", ChartConfig.visibleCount, AtyTimesharingKLine.autoScroll, AtyTimesharingKLine.pageIndex, ATradeApp.tradeConfig.getKlineType());
                                            AtyTimesharingKLine.this.chartNumView.setKLineData(AtyTimesharingKLine.this.klineRows, "3", ChartConfig.visibleCount, AtyTimesharingKLine.autoScroll, AtyTimesharingKLine.pageIndex, ATradeApp.tradeConfig.getKlineType());
                                            if (!AtyTimesharingKLine.this.initialLoad && AtyTimesharingKLine.this.klineRows.size() >= ChartConfig.visibleCount) {
                                                AppLogger.logDebug(AtyTimesharingKLine.LOG_TAG, "mKLineLists.size():" + AtyTimesharingKLine.this.klineRows.size() + ";miCount:" + AtyTimesharingKLine.this.scrollCount);
                                                AtyTimesharingKLine.this.chartView.scroller.setEnd((double)(AtyTimesharingKLine.this.klineRows.size() - AtyTimesharingKLine.this.scrollCount));
                                                AtyTimesharingKLine.this.chartView.scroller.setStart((double)(AtyTimesharingKLine.this.klineRows.size() - AtyTimesharingKLine.this.scrollCount - ChartConfig.visibleCount));
                                                AtyTimesharingKLine.this.chartNumView.scroller.setEnd((double)(AtyTimesharingKLine.this.klineRows.size() - AtyTimesharingKLine.this.scrollCount));
                                                AtyTimesharingKLine.this.chartNumView.scroller.setStart((double)(AtyTimesharingKLine.this.klineRows.size() - AtyTimesharingKLine.this.scrollCount - ChartConfig.visibleCount));
                                                if (AtyTimesharingKLine.this.scrollCount != 0) {
                                                    AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "保持图表位置在上一次滑动的地方——开始位置：" + (AtyTimesharingKLine.this.klineRows.size() - AtyTimesharingKLine.this.scrollCount - ChartConfig.visibleCount) + ";结束位置：" + (AtyTimesharingKLine.this.klineRows.size() - AtyTimesharingKLine.this.scrollCount) + (String)((Map)AtyTimesharingKLine.this.klineRows.get(AtyTimesharingKLine.this.klineRows.size() - AtyTimesharingKLine.this.scrollCount)).get("HQTIME") + ";总数：" + AtyTimesharingKLine.this.klineRows.size() + ";miCount:" + AtyTimesharingKLine.this.scrollCount);
                                                }

                                                AtyTimesharingKLine.this.chartView.redraw();
                                                AtyTimesharingKLine.this.chartNumView.redraw();
                                            }

                                            AtyTimesharingKLine.this.loadingBar.setVisibility(View.GONE);
                                            AtyTimesharingKLine.this.timeLineLayout.setVisibility(View.VISIBLE);
                                            if (AtyTimesharingKLine.pageIndex == 1) {
                                                AtyTimesharingKLine.autoScroll = true;
                                            }

                                            AtyTimesharingKLine.refreshChartLater(AtyTimesharingKLine.this);
                                        }
                                    } else {
                                        AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "解析后得到的K线响应数据为空");
                                    }

                                    AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "K线绘制刷新完毕");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "解析K线数据发生异常：" + e.getMessage());
                                    AtyTimesharingKLine.this.timeLineLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "获取K线响应数据为空");
                            }

                            AtyTimesharingKLine.this.prevArrow.setEnabled(true);
                            AtyTimesharingKLine.this.nextArrow.setEnabled(true);
                            AtyTimesharingKLine.this.loadingBar.setVisibility(View.GONE);
                            // firstKlineDate takes the COUNTDATE of the chart's first bar.
                            if (AtyTimesharingKLine.this.chartView != null && AtyTimesharingKLine.this.chartView.dataList != null && AtyTimesharingKLine.this.chartView.dataList.size() > 0) {
                                AtyTimesharingKLine.this.firstKlineDate = (String)((Map)AtyTimesharingKLine.this.chartView.dataList.get(0)).get("COUNTDATE");
                                AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "K数据第一条记录为" + AtyTimesharingKLine.this.firstKlineDate);
                            }

                            // With fewer bars than one screen, older history is requested on a new
                            // thread, provided the product has an indexMap entry.
                            if (AtyTimesharingKLine.this.chartView.dataList.size() < ChartConfig.visibleCount) {
                                AppLogger.logDebug(AtyTimesharingKLine.LOG_TAG, "数据量小于一屏,继续加载历史数据-本次响应结果周期类型：" + intent.getStringExtra("ktype"));
                                if (ATradeApp.indexMap.get(ATradeApp.subscriptionMap.get(ATradeApp.tradeConfig.getProductCode())) != null) {
                                    (new Thread(new HistoryLoadRunnable(this))).start();
                                }
                            }
                        } else {
                            // No message: the next page is tried. maxPage is the indexMap value
                            // plus 2. With a value of 3, pages up to 5 are requested; a step to 6
                            // is undone and loading stops.
                            AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "本次响应结果数据为空，对应周期类型：" + intent.getStringExtra("ktype"));
                            ++AtyTimesharingKLine.pageIndex;
                            if (ATradeApp.indexMap.get(ATradeApp.subscriptionMap.get(ATradeApp.tradeConfig.getProductCode())) != null) {
                                long maxPage = Long.valueOf((String)ATradeApp.indexMap.get(ATradeApp.subscriptionMap.get(ATradeApp.tradeConfig.getProductCode()))) + 2L;
                                if (AtyTimesharingKLine.pageIndex <= maxPage) {
                                    (new Thread(new NextPageLoadRunnable(this))).start();
                                } else {
                                    AppLogger.logDebug(AtyTimesharingKLine.LOG_TAG, "当前请求页码" + AtyTimesharingKLine.pageIndex + "超出品种交易日索引" + maxPage);
                                    --AtyTimesharingKLine.pageIndex;
                                    AtyTimesharingKLine.this.loadingBar.setVisibility(View.GONE);
                                    AtyTimesharingKLine.this.timeLineLayout.setVisibility(View.VISIBLE);
                                    // If no bars have been drawn, pageIndex drops once more when
                                    // it is above 1, and both charts get the empty set.
                                    if (AtyTimesharingKLine.this.klineRows.size() == 0) {
                                        if (AtyTimesharingKLine.pageIndex > 1) {
                                            --AtyTimesharingKLine.pageIndex;
                                        }

                                        AtyTimesharingKLine.this.chartView.setKLineData(AtyTimesharingKLine.this.klineRows, "2", ChartConfig.visibleCount, AtyTimesharingKLine.autoScroll, AtyTimesharingKLine.pageIndex, ATradeApp.tradeConfig.getKlineType());
                                        AtyTimesharingKLine.this.chartNumView.setKLineData(AtyTimesharingKLine.this.klineRows, "3", ChartConfig.visibleCount, AtyTimesharingKLine.autoScroll, AtyTimesharingKLine.pageIndex, ATradeApp.tradeConfig.getKlineType());
                                    }
                                }
                            }
                        }
                    } else {
                        AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "当前选项卡已经不是本次UI端收到品种K线数据周期");
                    }
                } else {
                    AppLogger.logError(AtyTimesharingKLine.LOG_TAG, "UI端收到品种K线数据异常");
                }
            } else {
                AppLogger.logInfo(AtyTimesharingKLine.LOG_TAG, "UI端收到其他广播，相应Action：" + intent.getAction());
            }

            // Enables the arrows that switchProduct disabled; this runs after any action,
            // including heartbeat and unknown ones.
            AtyTimesharingKLine.this.prevArrow.setEnabled(true);
            AtyTimesharingKLine.this.nextArrow.setEnabled(true);
        }
    }
}
