/*
 * Holds, in one lazily created instance, the market column configuration from MarketConfigLoader,
 * the fixed three-entry menu, the K-line header labels and keys, the product list and indices that
 * the quote list passes to the K-line page, and a per-pattern account and trade state. The
 * constructor loads the market config once, and the column getters read it without ever returning
 * null. Several setters with different names write the same field: four set defaultIndex, four set
 * the period while resetting its code to time-sharing, and three set currentIndex. The per-pattern
 * maps create their entries on first request.
 */
package com.quarilia.mit_atrade.trapattern.common.model;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.util.xmlconfig.MarketConfigLoader;
import com.quarilia.mit_atrade.commons.widget.menu.config.MenuConfig;
import com.quarilia.mit_atrade.trapattern.TradePattern;
import com.quarilia.mit_atrade.trapattern.common.bean.MarketConfig;
import com.quarilia.mit_atrade.trapattern.common.bean.TradeAccount;
import com.quarilia.mit_atrade.trapattern.common.entity.TradeState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易配置（单例）：菜单、行情列配置（assets市场配置文件）、行情列表传给K线页面的商品和选项卡、各交易模式的账户和当前商品。
 */
public class TradeConfig {
	/**
	 * 分时线选项卡的周期代码
	 */
	public static final String TIME_SHARING = "EE";

	/**
	 * Created by getInstance on its first call and kept while the class stays loaded.
	 */
	private static TradeConfig instance;

	private String appName;
	private long startTime;
	private int timeout;
	private final MarketConfig marketConfig;
	private final MenuConfig menuConfig;
	/**
	 * Both lists come from Arrays.asList and are fixed-size, so callers of the getters can replace
	 * elements but not add or remove them; doing so throws UnsupportedOperationException.
	 */
	private final List headerLabels = Arrays.asList("开盘：", "昨结：", "成交量：", "订货量：",
			"开盘：", "昨收：", "成交量：", "持仓量：");
	private final List headerKeys = Arrays.asList("WAREID", "WARENAME", "NEWPRICE", "RAISELOSE", "ZDF",
			"OPENPRICE", "CONTNUM", "SETPRICE", "HIGHPRICE", "HODENUM");

	/**
	 * setWareIds replaces this with the caller's own list, so later changes to that list show
	 * here; a null passed in is stored and returned as null.
	 */
	private List productCodes = new ArrayList();
	private List productNames = new ArrayList();
	/**
	 * Position of the chosen product in productCodes and productNames; nothing here checks it
	 * against their size.
	 */
	private int currentIndex;
	private int defaultIndex;
	private int periodIndex;
	/**
	 * Starts as TIME_SHARING, so a K-line page opened before any period is set shows the
	 * time-sharing tab's code.
	 */
	private String klineType = TIME_SHARING;
	private String productCode;
	private String productName;
	/**
	 * Keyed by TradePattern and only touched inside the synchronized getters, which create a value
	 * on first use.
	 */
	private final Map traders = new HashMap();
	private final Map tradeStates = new HashMap();

	private TradeConfig() {
		MarketConfig mc = MarketConfigLoader.loadMarketConfig();
		// A null from the loader is replaced by an empty MarketConfig so the column getters can
		// still be called.
		marketConfig = mc != null ? mc : new MarketConfig();
		// 菜单项：0 行情，1 自选，2 交易
		menuConfig = new MenuConfig(new String[] { "行情", "自选", "交易" },
				new int[] { R.drawable.menu_icon_normal, R.drawable.menu_icon_normal, R.drawable.menu_icon_normal },
				new int[] { R.drawable.menu_icon_pressed, R.drawable.menu_icon_pressed, R.drawable.menu_icon_pressed },
				new int[] { R.drawable.menu_bg, R.drawable.menu_bg, R.drawable.menu_bg },
				R.drawable.menu_icon_active, R.drawable.menu_bg_active);
	}

	/**
	 * Synchronized so two first calls on different threads cannot each build an instance and load
	 * the config twice.
	 */
	public static synchronized TradeConfig getInstance() {
		if (instance == null) {
			instance = new TradeConfig();
		}
		return instance;
	}

	/**
	 * The fresh empty list is not stored, so adding to what a getter returned for a missing list
	 * changes nothing in the config.
	 */
	private static List orEmpty(List list) {
		return list != null ? list : new ArrayList();
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public MenuConfig getMenuConfig() {
		return menuConfig;
	}

	public List<String> getTitles() {
		return orEmpty(marketConfig.getTitles());
	}

	public List getMenuTitles() {
		// Same list as getTitles.
		return getTitles();
	}

	/**
	 * 列标题（每列一项）；列定义为每列三项：数据键、小数位、类型代码
	 */
	public List getSpotColumnKeys() {
		return orEmpty(marketConfig.getJqTypeTexts());
	}

	public List getSpotColumnDefs() {
		// Holds three entries per column in the order key, decimals, type code, so column i uses
		// entries 3i to 3i+2; with 4 keys there are 12 defs, and column 1 reads entries 3, 4 and
		// 5.
		return orEmpty(marketConfig.getJqTypeValues());
	}

	public List getChangeColumnKeys() {
		return orEmpty(marketConfig.getSaleTypeTexts());
	}

	public List getChangeColumnDefs() {
		return orEmpty(marketConfig.getSaleTypeValues());
	}

	public List getFuturesColumnKeys() {
		return orEmpty(marketConfig.getOtcTypeTexts());
	}

	public List getFuturesColumnDefs() {
		return orEmpty(marketConfig.getOtcTypeValues());
	}

	/**
	 * K线页头部标签：0-3 非OTC，4-7 OTC；空串表示该项不显示
	 */
	public List getHeaderLabels() {
		return headerLabels;
	}

	/**
	 * K线页头部取值的行情字段：6 成交量，9 订货量/持仓量
	 */
	public List getHeaderKeys() {
		return headerKeys;
	}

	public void setWareIds(List wareIds) {
		this.productCodes = wareIds;
	}

	public List getProductCodes() {
		return productCodes;
	}

	public void setWareNames(List wareNames) {
		this.productNames = wareNames;
	}

	public List getProductNames() {
		return productNames;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	/**
	 * setSelectedIndex and setPosition only forward to setCurrentIndex.
	 */
	public void setSelectedIndex(int selectedIndex) {
		setCurrentIndex(selectedIndex);
	}

	public void setPosition(int position) {
		setCurrentIndex(position);
	}

	/**
	 * K线页面底部菜单选中项（0 行情）
	 */
	public int getDefaultIndex() {
		return defaultIndex;
	}

	/**
	 * setChartType, setPhase, setMarketType and setType all store their argument in defaultIndex;
	 * their names do not change what they write.
	 */
	public void setChartType(int index) {
		this.defaultIndex = index;
	}

	public void setPhase(int index) {
		this.defaultIndex = index;
	}

	public void setMarketType(int index) {
		this.defaultIndex = index;
	}

	public void setType(int index) {
		this.defaultIndex = index;
	}

	/**
	 * K线页面的周期选项卡和它的周期代码（0 分时线，代码EE）
	 */
	public int getPeriodIndex() {
		return periodIndex;
	}

	public String getKlineType() {
		return klineType;
	}

	public void setPeriodIndex(int periodIndex, String klineType) {
		// Index and code are written together, so this method alone cannot leave the tab and its
		// code out of step.
		this.periodIndex = periodIndex;
		this.klineType = klineType;
	}

	// 行情列表打开K线页面时都选中分时线
	public void setPeriodType(int periodIndex) {
		setPeriodIndex(periodIndex, TIME_SHARING);
	}

	/**
	 * setChartIndex, setTradeMode and setFlag behave exactly like setPeriodType.
	 */
	public void setChartIndex(int periodIndex) {
		setPeriodIndex(periodIndex, TIME_SHARING);
	}

	public void setTradeMode(int periodIndex) {
		setPeriodIndex(periodIndex, TIME_SHARING);
	}

	public void setFlag(int periodIndex) {
		setPeriodIndex(periodIndex, TIME_SHARING);
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * 该交易模式的账户；没有登录功能，首次取时创建空账户
	 */
	public synchronized TradeAccount getTrader(TradePattern pattern) {
		// The first call for a pattern stores a fresh empty account, and every later call returns
		// that same instance; HashMap accepts a null key, so a null pattern also gets one.
		if (!traders.containsKey(pattern)) {
			traders.put(pattern, new TradeAccount());
		}
		return (TradeAccount) traders.get(pattern);
	}

	public synchronized TradeState getTradeState(TradePattern pattern) {
		// Same create-on-first-use rule as getTrader; the lock makes concurrent first calls share
		// one TradeState.
		if (!tradeStates.containsKey(pattern)) {
			tradeStates.put(pattern, new TradeState());
		}
		return (TradeState) tradeStates.get(pattern);
	}
}
