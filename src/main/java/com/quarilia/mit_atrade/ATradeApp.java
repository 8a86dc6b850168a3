/*
 * Application object that holds the app's process-wide state as static fields. onCreate fills
 * those fields from string resources: version flags, the trade pattern, the shared TradeConfig and
 * empty cache maps. It also registers a Baidu location listener, which later writes the client's
 * position into the same statics. startQuotation and startTrade use the current tradePattern to
 * pick the next screen, and they cast the given Context to the Activity they finish. The instance
 * keeps a list of open activities that finishAllActivities closes before it ends the process. Most
 * statics are unset or hold only their initial value until onCreate runs, so the helpers must not
 * be used before the application is created.
 */
package com.quarilia.mit_atrade;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.market.activity.quotation.AtyQuotation;
import com.quarilia.mit_atrade.market.activity.quotation.DuoAtyQuotation;
import com.quarilia.mit_atrade.market.activity.quotation.NewAtyQuotation;
import com.quarilia.mit_atrade.market.activity.quotation.OtcAtyQuotation;
import com.quarilia.mit_atrade.market.activity.quotation.TZPActiyQuotation;
import com.quarilia.mit_atrade.trapattern.common.ExitHelper;
import com.quarilia.mit_atrade.trapattern.common.model.TradeConfig;
import com.quarilia.mit_atrade.trapattern.common.model.UserInfo;
import com.quarilia.mit_atrade.trapattern.TradePattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ATradeApp extends Application
{
	/**
	 * //==========================Version=====================================
	 */
	public static Boolean debug; // 是否是debug模式
	/**
	 * Unboxed by startQuotation, so it must be set by onCreate first; true picks the two-sided
	 * quotation screen and false picks the single one.
	 */
	public static Boolean showBid; // 是否显示双边报价
	/**
	 * JQ is only a default; onCreate always replaces it from the patterntype resource.
	 */
	public static TradePattern tradePattern = TradePattern.JQ; // 当前交易模式
	/**
	 * Parsed with Integer.parseInt in onCreate, so a non-numeric resource makes start-up throw.
	 */
	public static int decimalPlaces; // 精度位数
	public static String versionName; // 版本号
	public static String marketName;
	public static String marketCode; // 市场Code
	/**
	 * These four flags are read by startQuotation: while the flag for the current pattern is true,
	 * it exits through ExitHelper instead of opening the quotation screen again.
	 */
	public static boolean jqAtyOpened = false;
	public static boolean tzpAtyOpened = false;
	public static boolean otcAtyOpened = false;
	public static boolean nfxgAtyOpened = false;
	public static Map extraParams = null;
	public static boolean specialOptional = false; // 是否需要特殊自选
	public static boolean cacheEnabled = true;
	public static boolean optionEnabled = true;
	public static String licenseNo;
	public static int pageSize = 15;
	public static String[] stringValues;

	public static String branchCode;
	public static String loginName;
	public static String accountNo;
	public static String sessionId = new String();

	/**
	 * An empty value makes SubscribeTask subscribe with "getWareInfo"; any other value is passed
	 * to the subscription as it is.
	 */
	public static String subscribeCode = "";

	
	/**
	 * //==========================Config=====================================
	 */
	public static TradeConfig tradeConfig;
	
	/**
	 * //========================cacheData===================================
	 */
	public static Map quoteCache;
	/**
	 * RegisterThread compares this map's size with subscribedCount to decide when start-up loading
	 * has finished.
	 */
	public static Map productMap;
	public static Map marketMap;
	public static Map accountMap;
	public static Map orderMap;
	public static Map priceMap;
	public static Map stockMap;
	public static Map futureMap;
	public static Map contractMap;
	public static Map bondMap;
	public static Map fundMap;
	public static Map positionMap;
	public static Map tradeMap;
	public static Map historyMap;
	public static Map alarmMap;
	public static Map subscriptionMap;
	public static Map depthMap;
	public static Map tickMap;
	public static List tickList;
	public static Map klineMap;
	public static Map indexMap;
	public static Map sessionMap;
	public static Map settingMap;
	public static List pendingList;
	/**
	 * onCreate sets this to "-1", meaning no count yet; RegisterThread waits until it equals
	 * productMap's size as text.
	 */
	public static String subscribedCount;
	/**
	 * Written as text by LocationReceiver on each fix, e.g. 39.9 becomes "39.9".
	 */
	public static String latitude; // 客户位置信息
	public static String longitude; // 客户位置信息
	/**
	 * Updated only for GPS or network fixes, so other fix types leave the previous address in
	 * place.
	 */
	public static String address; // 客户位置信息
	public static String appName; // MIS-Adapter地址 "http://host:port"，由AtyWelcome探测后设置
	public static UserInfo userInfo;
	public static Map marketStates;
	public static String[] bidIDs;
	public static String lvl;
	public static boolean sortStop = false;
	public static String optionalWares;
	public static Map lstTimesLines;
	public static Map lstMinuteKLines_1;
	public static Map lstMinuteKLines_5;
	public static Map lstMinuteKLines_15;
	public static Map lstMinuteKLines_30;
	public static Map lstMinuteKLines_60;
	public static Map lstMinuteKLines_1_cache;
	public static Map lstMinuteKLines_5_cache;
	public static Map lstMinuteKLines_15_cache;
	public static Map lstMinuteKLines_30_cache;
	public static Map lstMinuteKLines_60_cache;
	
	public LocationClient locationClient; // 定位客户端
	public LocationReceiver locationListener; // 定位监听器
	public Vibrator vibrator; // 震动
	/**
	 * Set at the start of onCreate; getInstance returns null before that.
	 */
	private static ATradeApp instance;
	/**
	 * Optional display target for the location text; when null, the location is only stored in the
	 * statics.
	 */
	public TextView locationText; // 详细地处描述信息显示框

	public static ATradeApp getInstance()
	{
		return ATradeApp.instance;
	}

	/**
	 * 交易系统跳转
	 */
	public static void startQuotation(Context context)
	{
		// Each pattern has its own opened flag. When the flag is false, the quotation screen is
		// started with FLAG_ACTIVITY_CLEAR_TOP and the calling activity is finished, so context
		// must be an Activity. A pattern that matches no branch does nothing.
		if (TradePattern.JQ.equals(tradePattern))
		{
			if (!ATradeApp.jqAtyOpened)
			{
				Intent intent = new Intent();
				// Because showBid is a Boolean, a null value here would throw on unboxing.
				if (showBid)
				{
					intent.setClass(context, DuoAtyQuotation.class);
				}
				else
				{
					intent.setClass(context, NewAtyQuotation.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				((Activity) context).finish();
			}
			else
			{
				ExitHelper.exit((Activity) context);
			}
		}
		else if (TradePattern.OTC.equals(tradePattern))
		{
			if (!ATradeApp.otcAtyOpened)
			{
				Intent intent = new Intent();
				intent.setClass(context, OtcAtyQuotation.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				((Activity) context).finish();
			}
			else
			{
				ExitHelper.exit((Activity) context);
			}
		}
		else if (TradePattern.TZP.equals(tradePattern))
		{
			if (!ATradeApp.tzpAtyOpened)
			{
				Intent intent = new Intent();
				intent.setClass(context, TZPActiyQuotation.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				((Activity) context).finish();
			}
			else
			{
				ExitHelper.exit((Activity) context);
			}
		}
		else if (TradePattern.NFXG.equals(tradePattern))
		{
			if (!ATradeApp.nfxgAtyOpened)
			{
				Intent intent = new Intent();
				intent.setClass(context, AtyQuotation.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				((Activity) context).finish();
			}
			else
			{
				ExitHelper.exit((Activity) context);
			}
		}
		else if (TradePattern.SALE.equals(tradePattern))
		{
			if (!tzpAtyOpened)
			{
				Intent intent = new Intent();
				// SALE opens the same pair of quotation screens as JQ, also chosen by showBid.
				if (showBid)
				{
					intent.setClass(context, DuoAtyQuotation.class);
				}
				else
				{
					intent.setClass(context, NewAtyQuotation.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				((Activity) context).finish();
			}
			else
			{
				ExitHelper.exit((Activity) context);
			}
		}
	}

	/**
	 * 交易页面跳转
	 */
	public static void startTrade(Context context)
	{
		// Records when trading started and the timeout on the shared TradeConfig before the trade
		// screen opens. The timeout resource is parsed with Integer.valueOf, so a non-numeric
		// value throws and no screen is started.
		tradeConfig.setStartTime(System.currentTimeMillis());
		tradeConfig.setTimeout(Integer.valueOf(context.getResources().getString(R.string.timeout)));
		
		Intent intent = new Intent();
		if (TradePattern.JQ.equals(tradePattern))
		{
			intent.setClass(context, com.quarilia.mit_atrade.trapattern.jq.trade.AtyFragmentTransaction.class);
		}
		else if (TradePattern.TZP.equals(tradePattern))
		{
			intent.setClass(context,com.quarilia.mit_atrade.trapattern.tzp.trade.TzpAtyFragmentTransaction.class);
		}
		else if (TradePattern.OTC.equals(tradePattern))
		{
			intent.setClass(context,com.quarilia.mit_atrade.trapattern.otc.trade.OtcAtyFragmentTransaction.class);
		}
		else if (TradePattern.NFXG.equals(tradePattern))
		{
			intent.setClass(context,com.quarilia.mit_atrade.trapattern.nfxg.trade.XGAtyFragmentTransaction.class);
		}
		else if (TradePattern.SALE.equals(tradePattern))
		{
			intent.setClass(context,com.quarilia.mit_atrade.trapattern.sale.trade.SaleAtyFragmentTransaction.class);
		}
		// The caller is always finished after the start, so the trade screen replaces it.
		context.startActivity(intent);
		((Activity) context).finish();
	}
	
	/**
	 * 应用程序管理器
	 */
	private LinkedList activityStack = new LinkedList();

	public final void addActivity(Activity activity)
	{
		this.activityStack.add(activity);
	}

	/**
	 * Calls finish on every tracked activity in insertion order, then ends the whole process with
	 * System.exit(0). The list itself is never cleared.
	 */
	public final void finishAllActivities()
	{
		Iterator iterator = this.activityStack.iterator();
		do
		{
			if (!iterator.hasNext())
			{
				break;
			}
			Activity activity = (Activity) iterator.next();
			activity.finish();
		} while (true);
		System.exit(0);
	}

	public final void removeActivity(Activity activity)
	{
		// LinkedList.remove drops only the first match, so an activity that was added twice is
		// still listed once afterwards.
		if (this.activityStack.contains(activity))
		{
			this.activityStack.remove(activity);
		}
	}

	public final boolean containsActivity(Activity activity)
	{
		return this.activityStack.contains(activity);
	}

	/**
	 * 百度定位监听类
	 */
	public final class LocationReceiver implements BDLocationListener
	{

		/**
		 * Builds a multi-line description (time, latitude, longitude, address for GPS or network
		 * fixes, location description) and stores the coordinates and address in the statics as a
		 * side effect.
		 */
		@Override
		public final void onReceiveLocation(BDLocation location)
		{
			StringBuffer sb = new StringBuffer(256);
			sb.append("当前时间：");
			sb.append(location.getTime());
			sb.append("\n纬度：");
			sb.append(location.getLatitude());
			latitude = location.getLatitude() + "";
			sb.append("\n经度：");
			sb.append(location.getLongitude());
			longitude = location.getLongitude() + "";

			if (location.getLocType() == BDLocation.TypeGpsLocation)
			{
				sb.append("\n地址信息：");
				sb.append(location.getAddrStr());
				address = location.getAddrStr();
			}
			else if (location.getLocType() == BDLocation.TypeNetWorkLocation)
			{
				sb.append("\n地址信息：");
				sb.append(location.getAddrStr());
				address = location.getAddrStr();
			}
			sb.append("\n位置描述：");
			sb.append(location.getLocationDescribe());
			String str = sb.toString();
			try
			{
				// Any exception from setText is printed and swallowed; the statics above are
				// already updated by then.
				if (locationText != null)
					locationText.setText(str);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 应用启动时的启动操作
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set first so that getInstance works for everything that runs during and after start-up.
		instance = this;
		
		/**
		 * ============================Version=======================================
		 */
		ATradeApp.versionName = getString(R.string.versionName);
		// Only the exact text "true" turns the flag on; anything else, including "TRUE", leaves it
		// false.
		ATradeApp.debug = "true".equals(getString(R.string.debug)) ? true : false;
		ATradeApp.showBid = "true".equals(getString(R.string.is_show_bid)) ? true : false;
		ATradeApp.decimalPlaces = Integer.parseInt(getString(R.string.otc_value_decimal_place_count));
		ATradeApp.marketCode = getString(R.string.marketCode);
		// In single-pattern mode the whole patterntype string is matched. Any value that is not
		// JQ, OTC, TZP or NFXG falls through to SALE.
		if ("true".equals(getString(R.string.singlepattern)))
		{
			if ("JQ".equals(getString(R.string.patterntype)))
			{
				ATradeApp.tradePattern = TradePattern.JQ;
			}
			else if ("OTC".equals(getString(R.string.patterntype)))
			{
				ATradeApp.tradePattern = TradePattern.OTC;
			}
			else if ("TZP".equals(getString(R.string.patterntype)))
			{
				ATradeApp.tradePattern = TradePattern.TZP;
			}
			else if ("NFXG".equals(getString(R.string.patterntype)))
			{
				ATradeApp.tradePattern = TradePattern.NFXG;
			}
			else
			{
				ATradeApp.tradePattern = TradePattern.SALE;
			}
		}
		else
		{
			// In multi-pattern mode only the first comma-separated entry counts, e.g. "OTC,JQ"
			// gives OTC. Anything that is not JQ, OTC or TZP becomes NFXG, so SALE is never chosen
			// here.
			if ("JQ".equals(getString(R.string.patterntype).split(",")[0]))
			{
				ATradeApp.tradePattern = TradePattern.JQ;
			}
			else if ("OTC".equals(getString(R.string.patterntype).split(",")[0]))
			{
				ATradeApp.tradePattern = TradePattern.OTC;
			}
			else if ("TZP".equals(getString(R.string.patterntype).split(",")[0]))
			{
				ATradeApp.tradePattern = TradePattern.TZP;
			}
			else 
			{
				ATradeApp.tradePattern = TradePattern.NFXG;
			}
		}
		/**
		 * ============================Config=======================================
		 */
		tradeConfig = TradeConfig.getInstance();
		ATradeApp.tradeConfig.setAppName(getString(R.string.app_name));
		// The flag is only ever set to true here; a value that is not "true" leaves the field's
		// default of false.
		if ("true".equals(getResources().getString(R.string.is_sepcial_optional)))
		{
			ATradeApp.specialOptional = true;
		}
		
		/**
		 * ============================CacheData=======================================
		 */
		ATradeApp.quoteCache = new HashMap();
		ATradeApp.productMap = new HashMap();
		ATradeApp.marketMap = new HashMap();
		ATradeApp.accountMap = new HashMap();
		ATradeApp.orderMap = new HashMap();
		ATradeApp.priceMap = new HashMap();
		ATradeApp.stockMap = new HashMap();
		ATradeApp.futureMap = new HashMap();
		ATradeApp.contractMap = new HashMap();
		ATradeApp.bondMap = new HashMap();
		ATradeApp.fundMap = new HashMap();
		ATradeApp.positionMap = new HashMap();
		ATradeApp.tradeMap = new HashMap();
		ATradeApp.historyMap = new HashMap();
		ATradeApp.alarmMap = new HashMap();
		ATradeApp.subscriptionMap = new HashMap();
		ATradeApp.depthMap = new HashMap();
		ATradeApp.tickMap = new HashMap();
		ATradeApp.tickList = new ArrayList();
		ATradeApp.klineMap = new HashMap();
		ATradeApp.indexMap = new HashMap();
		ATradeApp.sessionMap = new HashMap();
		ATradeApp.settingMap = new HashMap();
		ATradeApp.pendingList = new ArrayList();
		// "-1" marks the subscription count as not yet known; RegisterThread relies on this value.
		ATradeApp.subscribedCount = "-1";
		ATradeApp.userInfo = new UserInfo();
		ATradeApp.marketStates = new HashMap();
		ATradeApp.optionalWares = "";
		ATradeApp.lstTimesLines = new HashMap();
		ATradeApp.lstMinuteKLines_1 = new HashMap();
		ATradeApp.lstMinuteKLines_5 = new HashMap();
		ATradeApp.lstMinuteKLines_15 = new HashMap();
		ATradeApp.lstMinuteKLines_30 = new HashMap();
		ATradeApp.lstMinuteKLines_60 = new HashMap();
		ATradeApp.lstMinuteKLines_1_cache = new HashMap();
		ATradeApp.lstMinuteKLines_5_cache = new HashMap();
		ATradeApp.lstMinuteKLines_15_cache = new HashMap();
		ATradeApp.lstMinuteKLines_30_cache = new HashMap();
		ATradeApp.lstMinuteKLines_60_cache = new HashMap();
		
		/**
		 * ============================Location=======================================
		 */
		locationClient = new LocationClient(getApplicationContext());
		locationListener = new LocationReceiver();
		locationClient.registerLocationListener(locationListener);
		vibrator = (Vibrator) this.getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}
	
	/**
	 * This method is for use in emulated process environments. It will never be called on a 
	 * production Android device, where processes are removed by simply killing them.
	 */
	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}

}
