/*
 * Startup screen that picks servers, registers the device and then hands over to a start screen.
 * onResume launches one ServerProbeTask per address on a ten-thread pool: HTTP checks for the
 * protocol list and TCP connects for the push list. onPostExecute tallies the results on the UI
 * thread under a lock on the activity and keeps the first reachable address of each kind in
 * ATradeApp.appName and ATradeApp.marketName. Once both are chosen, initDeviceInfo binds
 * BackService, stores device details in preferences and starts RegisterThread.
 * handleRegisterMessage turns a registration result message into the agreement dialog, the home
 * page or an error dialog, and enterHomePage releases the service binding before routing by trade
 * pattern.
 */
package com.quarilia.mit_atrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.activity.AtyBase;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.socket.service.BackService;
import com.quarilia.mit_atrade.commons.socket.service.BackServiceBinder;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.http.UrlUtils;
import com.quarilia.mit_atrade.commons.util.json.JsonMapParser;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;
import com.quarilia.mit_atrade.commons.util.prefs.PreferenceUtils;
import com.quarilia.mit_atrade.commons.widget.dialog.CustomDialog;
import com.quarilia.mit_atrade.commons.widget.dialog.MessageDialog;
import com.quarilia.mit_atrade.market.activity.optional.AtyOptional;
import com.quarilia.mit_atrade.market.activity.optional.OtcAtyOptional;
import com.quarilia.mit_atrade.market.activity.optional.SaleAtyOptional;
import com.quarilia.mit_atrade.market.activity.optional.TZPActiyOptional;
import com.quarilia.mit_atrade.market.activity.quotation.AtyQuotation;
import com.quarilia.mit_atrade.market.activity.quotation.DuoAtyQuotation;
import com.quarilia.mit_atrade.market.activity.quotation.NewAtyQuotation;
import com.quarilia.mit_atrade.market.activity.quotation.OtcAtyQuotation;
import com.quarilia.mit_atrade.market.activity.quotation.TZPActiyQuotation;
import com.quarilia.mit_atrade.trapattern.TradePattern;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * APP启动画面Activity
 */
public class AtyWelcome extends AtyBase {

    static final String TAG = Logger.tagOf(AtyWelcome.class);

    /**
     * Formats with millisecond precision so the start and finish log lines of each probe can be
     * compared; probe tasks take a clone rather than using this shared instance directly.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss:SSS");

    /**
     * Start time in epoch millis of each probe, keyed by the raw address string as listed in the
     * resource array; a concurrent map because pool threads write to it.
     */
    private Map requestStartTimes = null;

    /**
     * Finish time in millis for each address that answered, or Long.MAX_VALUE for one that failed,
     * so a smaller value means an earlier success; also written from pool threads.
     */
    private Map requestResults = null;

    // 最佳服务器
    private String selectedServer = "";

    // 最佳推送服务器
    private String selectedPushServer = "";

    // 是否已找到最佳服务器
    private boolean serverFound = false;

    // 是否已找到最佳推送服务器
    private boolean pushServerFound = false;

    // 已检测协议地址个数
    private int serverChecked = 0;

    // 已检测推送地址个数
    private int pushServerChecked = 0;

    // 协议地址总个数
    private int totalServerCount = 0;

    /**
     * Private preferences file named "count", holding the launch counter and the isCode flag read
     * in onCreate.
     */
    SharedPreferences preferences;
    /**
     * Launch counter as read in onCreate; a first launch reads 0 here even though 1 is committed,
     * and the home-page branches of handleRegisterMessage require a nonzero value.
     */
    int launchCount;
    /**
     * Read from the "isCode" key; together with a nonzero launchCount it hides the code input and
     * lets a successful registration go straight to the home page.
     */
    boolean isCode = false;
    private EditText authCodeInput;            // 邀请码输入编辑框

    private LinearLayout authCodeLayout;   // 邀请码布局

    Handler handler;

    /**
     * Read from the FIRSTAGREEFLAG preference; handleRegisterMessage offers the agreement again
     * for flag B only when this is false.
     */
    Boolean firstAgreeFlag;

    protected BackServiceBinder socketClient;
    protected IntentFilter receiverFilter;
    protected Intent serviceIntent;
    protected LocalBroadcastManager broadcastManager;
    /**
     * Registered with the local broadcast manager in initDeviceInfo and unregistered in the same
     * places the service is unbound, so the two are always released as a pair.
     */
    protected MessageBackReciver messageReceiver;
    /**
     * Set in initDeviceInfo; enterHomePage and the all-failed probe path unbind and reset it to
     * null, so onDestroy, which checks for null, does not unbind the same connection again.
     */
    protected ServiceConnection serviceConnection = null;

    private TelephonyManager telephonyManager;
    private DisplayMetrics displayMetrics;

    /**
     * Device attributes filled by initDeviceInfo; each is also written to preferences under its
     * own key such as mBrand, mModel or mOs.
     */
    String brand;
    String model;
    String osName;
    String osVersion;
    String resolution;
    String density;
    String deviceId;
    String osId;
    String versionName;

    /**
     * 处理注册结果消息
     */
    static void handleRegisterMessage(AtyWelcome welcome, Message message) {
        // Only message code 11111 is acted on. On success it saves SIGNATURE, RISKFLAG and IS_BIND
        // when present, then branches on AGREEFLAG: A shows the agreement dialog with false, B
        // shows it with true if the user has not agreed before, and otherwise, or with no
        // AGREEFLAG, the home page opens only for a repeat launch with isCode set. A failure shows
        // the server's MSG; any other or null result shows the generic registration error.
        switch (message.what) {
            case 11111:
                if (message.obj != null) {
                    Map result = (Map) message.obj;
                    if (CommonUtils.isSuccess(result)) {
                        if (MapUtil.hasValue(result, "SIGNATURE")) {
                            // The signature goes both to preferences and to the in-memory user
                            // info, so it is kept for later launches and usable at once.
                            PreferenceUtils.putString(welcome, "SIGNATURE", result.get("SIGNATURE").toString());
                            ATradeApp.userInfo.setSignature(result.get("SIGNATURE").toString());
                        }
                        if (MapUtil.hasValue(result, "RISKFLAG")) {
                            PreferenceUtils.putString(welcome, "RISKFLAG", result.get("RISKFLAG").toString());
                        }
                        if (MapUtil.hasValue(result, "IS_BIND")) {
                            PreferenceUtils.putString(welcome, "IS_BIND", result.get("IS_BIND").toString());
                        }
                        if (MapUtil.hasValue(result, "AGREEFLAG")) {
                            PreferenceUtils.putString(welcome, "AGREEFLAG", result.get("AGREEFLAG").toString());
                            // For example AGREEFLAG B with firstAgreeFlag true skips both dialogs
                            // and falls through to the home-page check.
                            String agreeFlag = result.get("AGREEFLAG").toString();
                            if ("A".equals(agreeFlag)) {
                                welcome.showAgreementDialog(Boolean.valueOf(false));
                            } else if (!welcome.firstAgreeFlag && "B".equals(agreeFlag)) {
                                welcome.showAgreementDialog(Boolean.valueOf(true));
                            } else if (welcome.launchCount != 0 && welcome.isCode) {
                                welcome.enterHomePage();
                            }
                        } else if (welcome.launchCount != 0 && welcome.isCode) {
                            welcome.enterHomePage();
                        }
                    } else if (CommonUtils.isFailure(result)) {
                        welcome.showMessageDialog(result.get("MSG").toString());
                    } else {
                        welcome.showMessageDialog(welcome.getString(R.string.regist_service_failed));
                    }
                } else {
                    welcome.showMessageDialog(welcome.getString(R.string.regist_service_failed));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化设备信息
     */
    public final void initDeviceInfo() {
        // 获取App版本号
        versionName = getResources().getString(R.string.versionName);

        // 读取是否已同意协议的标记
        firstAgreeFlag = PreferenceUtils.getBoolean(this, "FIRSTAGREEFLAG");

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // 判断网络可用性
        if (!CommonUtils.isNetworkAvailable(this)) {
            // Offline, nothing is bound or registered; only the dialog is shown.
            showMessageDialog(getString(R.string.network_not_available));
        } else {
            // 建立与后台Service之间的数据传输服务
            broadcastManager = LocalBroadcastManager.getInstance(this);
            // The receiver is registered for the heartbeat and data actions before the service is
            // bound below.
            messageReceiver = new MessageBackReciver();

            serviceIntent = new Intent(this, BackService.class);
            receiverFilter = new IntentFilter();
            receiverFilter.addAction("SOCKET_PUSH_HEART_BEAT_ACTION");
            receiverFilter.addAction("SOCKET_PUSH_DATA_ACTION");
            broadcastManager.registerReceiver(messageReceiver, receiverFilter);
            serviceConnection = new BackendServiceConnection(this);
            // BIND_AUTO_CREATE creates BackService if it is not already running; the binding is
            // released in enterHomePage, on total probe failure, or in onDestroy.
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

            // 手机品牌
            brand = Build.BRAND;
            PreferenceUtils.putString(AtyWelcome.this, "mBrand", brand);

            // 手机型号
            model = Build.MODEL;
            PreferenceUtils.putString(AtyWelcome.this, "mModel", model);

            // 操作系统
            osName = "Android";
            PreferenceUtils.putString(AtyWelcome.this, "mOs", osName);

            // 版本号
            osVersion = Build.VERSION.RELEASE;
            PreferenceUtils.putString(this, "mOsVersion", osVersion);

            // 获取分辨率
            displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // For example a display 1080 pixels wide and 1920 high gives "1080x1920".
            resolution = displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
            PreferenceUtils.putString(AtyWelcome.this, "mResolution", resolution);

            // 获取像素密度
            density = displayMetrics.density + "";
            // Saved as the float's text, for example "3.0" for a density of 3.
            PreferenceUtils.putString(AtyWelcome.this, "mMidu", density);

            // 获取手机识别码
            deviceId = telephonyManager.getDeviceId();
            // When the telephony ID is null or blank, a previously saved mUqid is reused, and only
            // if none exists is brand plus a random UUID generated; writing the result back to
            // mUqid below keeps the value stable across launches.
            if (null == deviceId || "".equals(deviceId.trim())) {
                // 识别码为空时，优先使用已保存的标识，否则生成新标识
                if (PreferenceUtils.hasKey(AtyWelcome.this, "mUqid")) {
                    deviceId = PreferenceUtils.getString(AtyWelcome.this, "mUqid");
                } else {
                    deviceId = brand + UUID.randomUUID().toString();
                }
            }

            // The chosen ID also becomes the app-wide account number.
            ATradeApp.accountNo = deviceId;
            PreferenceUtils.putString(AtyWelcome.this, "mUqid", deviceId);

            // 获取手机系统ID
            osId = Build.ID;
            PreferenceUtils.putString(this, "mOsid", osId);

            // Registration starts on its own thread only after every device field above has been
            // set and saved.
            new RegisterThread(AtyWelcome.this).start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the application object is also asked to finish its
        // activities.
        ATradeApp.getInstance().finishAllActivities();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.logError(TAG, "######@@@@@@启动APP，进入欢迎界面@@@@@@######");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        preferences = getSharedPreferences("count", Context.MODE_PRIVATE);
        // 取得相应的值，如果没有该值，说明还未写入，使用默认值
        launchCount = preferences.getInt("count", 0);
        isCode = preferences.getBoolean("isCode", false);
        authCodeLayout = (LinearLayout) findViewById(R.id.input_auth_code_layout);
        // On the first launch the code input is shown and count 1 is committed at once, so the
        // next launch takes the else branch even if this one never gets further.
        if (launchCount == 0) {
            this.authCodeLayout.setVisibility(View.VISIBLE);
            //存入数据
            SharedPreferences.Editor editor = preferences.edit();
            //存入数据
            editor.putInt("count", 1);
            editor.commit();

        } else {
            // 已经不是第一次启动了
            if (isCode) {
                this.authCodeLayout.setVisibility(View.GONE);
            } else {
                this.authCodeLayout.setVisibility(View.VISIBLE);
            }
        }

        authCodeInput = (EditText) findViewById(R.id.et_input_auth_code);

        authCodeInput.addTextChangedListener(new InviteCodeWatcher(AtyWelcome.this));

        // 腾讯分析Debug版本开关设定
        if (getResources().getString(R.string.debug).equals("true")) {
            // The debug resource is compared as text, so only the exact string "true" selects
            // debug statistics; the same test controls push debugging below.
            setupStatistics(true);
        } else {
            setupStatistics(false);
        }

        try {
            // 获取腾讯分析的appkey
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // A NameNotFoundException or the statistics SDK's startup exception is caught and
            // logged, and onCreate carries on to push registration.
            String appkey = ai.metaData.getString("TA_APPKEY");

            // 腾讯分析中注册App
            com.tencent.stat.StatService.startStatService(this, appkey, "2.0.2");
            com.tencent.stat.StatService.trackCustomEvent(this, "onCreate", "");

        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(TAG, "读取META-DATA发生异常 " + e.getMessage());
            e.printStackTrace();
        } catch (com.tencent.stat.MtaSDkException e) {
            Logger.logError(TAG, "初始化腾讯云分析发生异常 " + e.getMessage());
            e.printStackTrace();
        }

        // 腾讯推送Debug版本开关设定
        if (getResources().getString(R.string.debug).equals("true")) {
            XGPushConfig.enableDebug(this, true);
        } else {
            XGPushConfig.enableDebug(this, false);
        }

        // 注册相关push事件回调
        XGPushManager.registerPush(getApplicationContext(), new PushRegisterCallback(this));

        // Set in onCreate, before onResume starts any probe, so it already exists when a finished
        // probe calls initDeviceInfo and the register thread starts.
        handler = new WelcomeHandler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 未进入主界面即退出时，解除Service绑定和注销Receiver
        if (serviceConnection != null) {
            // Reached only while the connection is still held; after enterHomePage or the
            // all-failed path has cleared it, a second unbind of the same connection would throw.
            unbindService(serviceConnection);
            broadcastManager.unregisterReceiver(messageReceiver);
        }
        ATradeApp.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 判断网络可用性
        if (!CommonUtils.isNetworkAvailable(this)) {
            // Offline, probing is skipped; since onResume runs on every return to this screen, a
            // later resume probes again.
            showMessageDialog(getString(R.string.network_not_available));
        } else {
            //对多协议地址进行谁哪个最优，先要初始化进行判断的数据结构
            requestStartTimes = new ConcurrentHashMap();
            // Fresh maps and zeroed counters on each resume, so a new round of probes starts from
            // an empty tally.
            requestResults = new ConcurrentHashMap();
            serverChecked = 0;
            pushServerChecked = 0;

            // servers and tsServers must be loaded before any ServerProbeTask is built, because
            // each task copies the array reference in its constructor.
            servers = getResources().getStringArray(R.array.server);
            // For example 3 protocol and 2 push addresses add 5 to this total on this resume.
            totalServerCount += servers.length;

            tsServers = getResources().getStringArray(R.array.ts_server);
            totalServerCount += tsServers.length;

            // 采用多线程对每个协议地址进行访问，访问的内容是该协议地址是否可用
            ExecutorService probePool = Executors.newFixedThreadPool(10);
            // Ten threads run at most ten probes at once; with 12 addresses in total, the last two
            // wait in the queue. The shutdown after both loops accepts no new tasks but lets
            // queued and running probes finish.
            for (int i = 0, len = servers.length; i < len; i++) {
                // Type 0 marks a protocol-address probe and type 1 a push-address probe; i selects
                // the entry in the matching array.
                new ServerProbeTask(i, 0).executeOnExecutor(probePool);
            }

            // 采用多线程对每个推送地址进行访问，访问的内容是是否连通
            for (int i = 0, len = tsServers.length; i < len; i++) {
                new ServerProbeTask(i, 1).executeOnExecutor(probePool);
            }
            // 检测完毕后线程随之结束
            probePool.shutdown();
        }

    }

    // 腾讯云统计配置
    private void setupStatistics(boolean isDebug) {
        // The debug branch sends statistics with instant reporting and then sets the periodic
        // strategy last; the release branch sends in batches.
        if (isDebug) {
            // 使用debug方式，方便及时看到统计的数据
            com.tencent.stat.StatConfig.setDebugEnable(true);
            com.tencent.stat.StatConfig.setStatSendStrategy(com.tencent.stat.StatReportStrategy.INSTANT);
            com.tencent.stat.StatConfig.z();
            com.tencent.stat.StatConfig.A();
            com.tencent.stat.StatConfig.B();

            com.tencent.stat.StatService.e(getApplicationContext());
            com.tencent.stat.StatConfig.o();
            com.tencent.stat.StatConfig.k();
            com.tencent.stat.StatConfig.setStatSendStrategy(com.tencent.stat.StatReportStrategy.PERIOD);
            com.tencent.stat.StatConfig.o();
        } else {

            com.tencent.stat.StatConfig.setDebugEnable(false);
            com.tencent.stat.StatConfig.q();
            // 使用BATCH发送
            com.tencent.stat.StatConfig.setStatSendStrategy(com.tencent.stat.StatReportStrategy.BATCH);
            com.tencent.stat.StatConfig.o();
        }
    }

    // 进入主界面
    final void enterHomePage() {
        // The service and receiver are released before the next screen opens; a second call finds
        // null and only logs.
        if (serviceConnection != null) {
            Logger.logWarn(TAG, "解除Service绑定和注销Receiver");
            unbindService(serviceConnection);
            broadcastManager.unregisterReceiver(messageReceiver);
            serviceConnection = null;
        } else {
            Logger.logError(TAG, "conn is null.");
        }

        Logger.logDebug(TAG, "######即将进入行情主页面######");

        // The start screen is chosen per trade pattern. A saved <pattern>DefaultStartPage of "1"
        // opens the quotation screen, and any other saved value opens the optional list. Without
        // that key, a preference keyed by the pattern's name leads to the optional list, otherwise
        // to quotation. For JQ and SALE the quotation screen is DuoAtyQuotation when showBid is
        // set, else NewAtyQuotation. A pattern matching none of the five opens nothing.
        if(TradePattern.JQ.equals(ATradeApp.tradePattern)) {
            /* 如果用户存在缺省起始页标记，则按用户的缺省起始页标记进入对应的页面 */
            if(PreferenceUtils.hasKey(this, "jqDefaultStartPage")) {
                if("1".equals(PreferenceUtils.getString(this, "jqDefaultStartPage"))) {
                    if(ATradeApp.showBid) {
                        openActivity(DuoAtyQuotation.class, true);
                    } else {
                        openActivity(NewAtyQuotation.class, true);
                    }
                } else {
                    openActivity(AtyOptional.class, true);
                }
            } else {
                /* 如果存在交易模式标记，则进入自选，否则进入行情 */
                if(PreferenceUtils.hasKey(this, TradePattern.JQ.toString())) {
                    openActivity(AtyOptional.class, true);
                } else if(ATradeApp.showBid) {
                    openActivity(DuoAtyQuotation.class, true);
                } else {
                    openActivity(NewAtyQuotation.class, true);
                }
            }
        } else if(TradePattern.OTC.equals(ATradeApp.tradePattern)) {
            /* 如果用户存在缺省起始页标记，则按用户的缺省起始页标记进入对应的页面 */
            if(PreferenceUtils.hasKey(this, "otcDefaultStartPage")) {
                if("1".equals(PreferenceUtils.getString(this, "otcDefaultStartPage"))) {
                    openActivity(OtcAtyQuotation.class, true);
                } else {
                    openActivity(OtcAtyOptional.class, true);
                }
            } else {
                /* 如果存在交易模式标记，则进入自选，否则进入行情 */
                if(PreferenceUtils.hasKey(this, TradePattern.OTC.toString())) {
                    openActivity(OtcAtyOptional.class, true);
                } else {
                    openActivity(OtcAtyQuotation.class, true);
                }
            }
        } else if(TradePattern.TZP.equals(ATradeApp.tradePattern)) {
            /* 如果用户存在缺省起始页标记，则按用户的缺省起始页标记进入对应的页面 */
            if(PreferenceUtils.hasKey(this, "tzpDefaultStartPage")) {
                if("1".equals(PreferenceUtils.getString(this, "tzpDefaultStartPage"))) {
                    openActivity(TZPActiyQuotation.class, true);
                } else {
                    openActivity(TZPActiyOptional.class, true);
                }
            } else {
                /* 如果存在交易模式标记，则进入自选，否则进入行情 */
                if(PreferenceUtils.hasKey(this, TradePattern.TZP.toString())) {
                    openActivity(TZPActiyOptional.class, true);
                } else {
                    openActivity(TZPActiyQuotation.class, true);
                }
            }
        } else if(TradePattern.NFXG.equals(ATradeApp.tradePattern)) {
            /* 如果用户存在缺省起始页标记，则按用户的缺省起始页标记进入对应的页面 */
            if(PreferenceUtils.hasKey(this, "nfxgDefaultStartPage")) {
                if("1".equals(PreferenceUtils.getString(this, "nfxgDefaultStartPage"))) {
                    openActivity(AtyQuotation.class, true);
                } else {
                    openActivity(AtyOptional.class, true);
                }
            } else {
                /* 如果存在交易模式标记，则进入自选，否则进入行情 */
                if(PreferenceUtils.hasKey(this, TradePattern.NFXG.toString())) {
                    openActivity(AtyOptional.class, true);
                } else {
                    openActivity(AtyQuotation.class, true);
                }
            }
        } else if(TradePattern.SALE.equals(ATradeApp.tradePattern)) {
            /* 如果用户存在缺省起始页标记，则按用户的缺省起始页标记进入对应的页面 */
            if(PreferenceUtils.hasKey(this, "saleDefaultStartPage")) {
                if("1".equals(PreferenceUtils.getString(this, "saleDefaultStartPage"))) {
                    if(ATradeApp.showBid) {
                        openActivity(DuoAtyQuotation.class, true);
                    } else {
                        openActivity(NewAtyQuotation.class, true);
                    }
                } else {
                    openActivity(SaleAtyOptional.class, true);
                }
            } else {
                /* 如果存在交易模式标记，则进入自选，否则进入行情 */
                if(PreferenceUtils.hasKey(this, TradePattern.SALE.toString())) {
                    openActivity(SaleAtyOptional.class, true);
                } else if(ATradeApp.showBid){
                    openActivity(DuoAtyQuotation.class, true);
                } else {
                    openActivity(NewAtyQuotation.class, true);
                }
            }
        }
    }

    /*
     * ---------------------------------------- *** *** 如下代码块为：服务器查询相关逻辑 *** ***
     * ---------------------------------------
     */
    // 服务器地址列表
    private String[] servers;

    // 推送服务器列表
    private String[] tsServers;

    /**
     * 显示协议
     */
    private void showAgreementDialog(Boolean isAgree) {
        CustomDialog.Builder dialog = new CustomDialog.Builder(AtyWelcome.this);

        View view = LayoutInflater.from(AtyWelcome.this).inflate(R.layout.risk_note, null);

        WebView mWebView = (WebView) view.findViewById(R.id.custom_view);
        mWebView.requestFocus();
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        Logger.logError(TAG, "使用说明书地址：" + ATradeApp.appName + "/xieyi/agree.html");
        mWebView.loadUrl(ATradeApp.appName + "/xieyi/agree.html");
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        dialog.setContentView(view);
        // Both listeners receive isAgree as passed from handleRegisterMessage: false for flag A
        // and true for flag B.
        dialog.setPositiveButton("同意", new AgreeListener(this, isAgree));
        dialog.setNegativeButton("不同意", new DisagreeListener(this, isAgree));
        dialog.create().show();
    }

    /**
     * Registered for the heartbeat and data actions; its onReceive body is empty, so those
     * broadcasts cause no action on this screen.
     */
    protected class MessageBackReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Each task probes one address on a pool thread and reports on the UI thread. doInBackground
     * returns 0 when the address is reachable, 1 when it is not, and -1 when the probe threw.
     */
    private final class ServerProbeTask extends AsyncTask {

        /**
         * Index into serverList and the probe kind; the -1 defaults are always replaced by the
         * constructor.
         */
        int serverIndex = -1;
        int serverType = -1;
        String[] serverList = null;

        public ServerProbeTask(int serverIndex, int serverType) {
            this.serverIndex = serverIndex;
            this.serverType = serverType;

            // For any type other than 0 or 1, serverList stays null; probeServer then takes
            // neither branch and returns 1.
            if (serverType == 0) {
                this.serverList = servers;
            } else if (serverType == 1) {
                this.serverList = tsServers;
            }
        }

        // 测试地址的连通性
        private Integer probeServer() {
            // 各检测线程使用各自的格式化器副本，SimpleDateFormat不能多线程共用
            SimpleDateFormat timeFormat = (SimpleDateFormat) AtyWelcome.timeFormat.clone();
            Integer result;
            try {
                boolean isOk = false;
                // A protocol probe succeeds only when the parsed JSON has STATE equal to the
                // string "0".
                if (serverType == 0) {
                    Logger.logError(TAG, "协议地址" + serverList[serverIndex] + "开始请求：" + timeFormat.format(new Date()));

                    requestStartTimes.put(serverList[serverIndex], System.currentTimeMillis());
                    String adapterUrl = "http://" + serverList[serverIndex] + "/MIS-Adapter/commonAdapter.action?";
                    Map adapterParam = new HashMap();
                    adapterParam.put("ADAPTER", "MT1006");

                    adapterUrl = UrlUtils.buildUrl(adapterUrl, adapterParam);
                    Logger.logDebug(TAG, adapterUrl);

                    // 接口请求
                    Map result_parse = JsonMapParser
                            .parse(adapterUrl);

                    // A null result, a missing STATE or any other value counts as failure; a
                    // non-String STATE throws ClassCastException and ends as -1 in the catch.
                    if (null != result_parse && result_parse.containsKey("STATE")
                            && ((String) result_parse.get("STATE")).equals("0")) {
                        isOk = true;
                    }

                    Logger.logError(TAG, "协议地址" + serverList[serverIndex] + "连通情况：" + timeFormat
                            .format(new Date()) + (isOk ? " OK!" : " Error!"));
                    // Successful addresses record their finish time and failures Long.MAX_VALUE,
                    // so every failure sorts after every success.
                    requestResults.put(serverList[serverIndex],
                            (isOk ? System.currentTimeMillis() : Long.MAX_VALUE));

                } else if (serverType == 1) {
                    // Push entries are host:port; for example "host:9000" gives serverIp "host"
                    // and port 9000. An entry without a colon throws and the task returns -1.
                    String serverIp = serverList[serverIndex].split(":")[0];
                    int port = DecimalParser.parse(serverList[serverIndex].split(":")[1]).intValue();

                    Logger.logError(TAG, "推送地址" + serverList[serverIndex] + "开始请求：" + timeFormat.format(new Date()));

                    requestStartTimes.put(serverList[serverIndex], System.currentTimeMillis());
                    isOk = isPortOpen(serverIp, port);
                    Logger.logError(TAG, "推送地址" + serverList[serverIndex] + "连通情况：" + timeFormat
                            .format(new Date()) + (isOk ? " OK!" : " Error!"));

                    requestResults.put(serverList[serverIndex],
                            (isOk ? System.currentTimeMillis() : Long.MAX_VALUE));
                }

                result = isOk ? 0 : 1;
            } catch (Exception e) {
                Logger.logError(TAG, e.getMessage());
                result = -1;
            }

            return result;
        }

        private boolean isPortOpen(String ip, int port) {
            // A port of 0 is replaced by 80 before connecting.
            if (0 == port) {
                port = 80;
            }
            Socket socket = new Socket();
            try {
                // 超时时间设为10s
                socket.connect(new InetSocketAddress(ip, port), 10000);
                // Reaching this line means connect succeeded; a refusal or timeout raises
                // IOException and returns false instead, and the finally block closes the socket
                // on both paths.
                return socket.isConnected();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return probeServer();
        }

        @Override
        protected final void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            // onPostExecute runs on the UI thread in completion order, so the first probe of each
            // type to report success wins, not necessarily the first entry in the array.
            Integer result = (Integer) obj;

            // 汇总各地址的检测结果
            synchronized (AtyWelcome.this) {
                // 如果当前为协议地址
                if (serverType == 0) {
                    // 如果存在协议地址连通，则保存为最佳协议地址
                    if (result == 0 && selectedServer.equals("")) {
                        Logger.logError(TAG, "协议地址"
                                + servers[serverIndex] + " 较快且可用");
                        selectedServer = "http://" + servers[serverIndex];

                        ATradeApp.appName = selectedServer;
                        serverFound = true;
                    }

                    // Counted whether the probe succeeded or not, so the all-checked test below is
                    // met once every task of this type has reported.
                    ++serverChecked;
                } else if (serverType == 1) {
                    // 如果存在推送地址连通，则保存为最佳推送地址
                    if (result == 0 && selectedPushServer.equals("")) {
                        Logger.logError(TAG, "推送地址 " + tsServers[serverIndex]
                                + " 较快且可用");
                        selectedPushServer = tsServers[serverIndex];
                        ATradeApp.marketName = selectedPushServer;
                        pushServerFound = true;
                    }

                    ++pushServerChecked;
                }

                // Each found flag becomes true only while its selected address is still empty, and
                // these addresses are never cleared, so initDeviceInfo runs at most once per
                // activity instance, right after the second kind has been chosen.
                if (serverFound && pushServerFound) {
                    initDeviceInfo();
                    serverFound = false;
                    pushServerFound = false;
                }

                // Compared only with the array lengths: if either kind has no reachable address,
                // the error appears after the last probe reports; otherwise this block only logs.
                if (serverChecked == servers.length
                        && pushServerChecked == tsServers.length) {
                    Logger.logError(TAG, "所有地址都已判断完毕");

                    // 如果没有可用地址，则显示异常
                    if (selectedServer.equals("") || selectedPushServer.equals("")) {
                        showMessageDialog(getString(R.string.server_not_available));
                        // If a binding is held it is released here and the field cleared, so later
                        // unbind paths skip it.
                        if (serviceConnection != null) {
                            Logger.logWarn(TAG, "unbindService is called.");
                            unbindService(serviceConnection);
                            broadcastManager.unregisterReceiver(messageReceiver);
                            serviceConnection = null;
                        } else {
                            Logger.logWarn(TAG, "conn is null.");
                        }
                    }
                }
            }
        }
    }

    /**
     * Every error on this screen goes through this single-button dialog; the button's action is
     * defined by ExitDialogListener, which receives this activity.
     */
    private void showMessageDialog(String msg) {
        MessageDialog.Builder builder = new MessageDialog.Builder(AtyWelcome.this);
        builder.setMessage(msg);
        builder.setTitle("信息提示");
        builder.setPositiveButton("确定", new ExitDialogListener(this));
        builder.create().show();
    }

}
