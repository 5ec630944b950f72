/*
 * Supplies shared behaviour for the app's activities: it registers the activity with AppManager
 * and sets up CrashHandler when the activity is created, shows and hides a loading dialog, toasts
 * and snack bars, and makes the status bar translucent on request. While the activity is started,
 * seven broadcast receivers listen for notices, campaigns and order events; onStart registers them
 * and onStop unregisters them. Each receiver shows a dialog whose confirm button opens or replaces
 * a screen based on the foreground activity's name. A runtime-permission helper picks between
 * requesting, explaining with a snack bar, or sending the user to system settings, using a
 * per-request-code flag in preferences.
 */
package com.taltanix.daijia.consumer.saclient.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.taltanix.daijia.consumer.saclient.R;
import com.taltanix.daijia.consumer.saclient.adapter.AppManager;
import com.taltanix.daijia.consumer.saclient.app.Api;
import com.taltanix.daijia.consumer.saclient.app.App;
import com.taltanix.daijia.consumer.saclient.app.Application;
import com.taltanix.daijia.consumer.saclient.data.ShenBuOrder;
import com.github.mrengineer13.snackbar.SnackBar;
import com.taltanix.daijia.consumer.saclient.utils.CrashHandler;
import com.taltanix.daijia.consumer.saclient.utils.ToastUtil;
import com.taltanix.daijia.consumer.saclient.utils.Utils;
import com.taltanix.daijia.consumer.saclient.viewInterface.BaseViewInterface;
import com.taltanix.daijia.consumer.saclient.widget.ProgressHUD;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Activity的基类
 */
public class BaseActivity extends FragmentActivity implements BaseViewInterface, SnackBar.OnMessageClickListener {
    /**
     * Each receiver field is replaced with a new instance on every onStart, and onStop unregisters
     * the same instance, so both callbacks must keep these fields paired.
     */
    protected NewNoticeBroadcastReceiver newNoticeReceiver;

    protected NewActivityBroadcastReceiver newActivityReceiver;

    protected OrderAcceptBroadcastReceiver orderAcceptReceiver;

    protected OrderArriveBroadcastReceiver orderArriveReceiver;

    protected OrderConfirmBroadcastReceiver orderConfirmBroadcastReceiver;

    protected OrderCancelBroadcastReceiver orderCancelBroadcastReceiver;

    protected OrderPayCompleteReceiver orderPayCompleteReceiver;


    /**
     * Created lazily by the first showLoading call and reused after that, so there is at most one
     * loading dialog per activity.
     */
    ProgressHUD dialog;
    /**
     * Holds the most recent snack bar so onMessageClick can clear and hide it.
     */
    SnackBar snackBar;
    String message = ""; //信息提示
    protected Application mApp;
    /**
     * Filled by the success path of findOne with the parsed order and its type number.
     */
    private ShenBuOrder mOder;
    /**
     * Shared by the accept, arrive, confirm and pay-complete receivers, which each dismiss the
     * previous dialog first, so only the latest order dialog stays on screen. The cancel and
     * notice receivers do not use it.
     */
    AlertDialog alertDialog;
    /**
     * 广播过滤器标识
     * 1、新的任务到达
     * 2、新的活动到达
     * 3、订阅订单被接单
     * 4、订阅订单被重新出发
     */
    public static final
    String NEW_NOTICE_ARRIVED = "com.taltanix.daijia.consumer.saclient.view.activity.NEW_NOTICE_ARRIVED",
            NEW_ACTIVITY_ARRIVED = "com.taltanix.daijia.consumer.saclient.view.activity.NEW_ACTIVITY_ARRIVED",
            ORDER_ACCEPT = "com.taltanix.daijia.consumer.saclient.view.activity.ORDER_ACCEPT",
            ORDER_ARRIVE = "com.taltanix.daijia.consumer.saclient.view.activity.ORDER_ARRIVE",
            ORDER_CONFIRM = "com.taltanix.daijia.consumer.saclient.view.activity.ORDER_CONFIRM",
            ORDER_CANCEL = "com.taltanix.daijia.consumer.saclient.view.activity.ORDER_CANCEL",
            ORDER_FINISHED = "com.taltanix.daijia.consumer.saclient.view.activity.ORDER_FINISHED";

    /**
     * 信息提示条
     */
    public void snackBarShow(String message) {
        // Tapping the bar calls back into onMessageClick because this activity is passed as the
        // click listener. The duration of 2000 is in milliseconds, and it is cast to short because
        // the builder takes that type.
        snackBar = new SnackBar.Builder(this)
                .withOnClickListener(this)
                .withMessage(message)
                .withStyle(SnackBar.Style.DEFAULT)
                .withBackgroundColorId(R.color.sb__snack_bkgnd)
                .withDuration((short) 2000)
                .show();
    }


    /**
     * 设置状态栏一体化
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStateBar() {
        // Below API 21 nothing changes, so callers can use this on any release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status bar
            Window window = getWindow();
            // With a translucent status bar the content is drawn underneath it, which is why the
            // next steps restore insets on the layout.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 设置FitsSystemWindows属性
            ViewGroup rootView = findViewById(android.R.id.content);
            // This must run after setContentView. Before that, the content frame has no child, the
            // null check skips the step, and content would sit under the status bar.
            View mChildView;
            mChildView = rootView.getChildAt(0);
            if (mChildView != null) {  //注意不是设置 ContentView 的 FitsSystemWindows, 而是 ContentView的第一个子View . 使其不为系统 View 留下空间.
                // The insets go on the inflated root layout, not on the system content frame, so
                // that this layout is the one padded below the status bar.
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the activity to the AppManager stack. onDestroy removes it again, so every subclass
        // must call through to both super methods.
        AppManager.getAppManager().addActivity(this);      //加入Activity管理

        // The cast requires the application context to be the app's own Application subclass; any
        // other type throws ClassCastException here.
        mApp = (Application) Application.getContext();
        // The CrashHandler is built on every onCreate, so each activity instance creates one with
        // the application context.
        new CrashHandler(mApp);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // A receiver is registered only while the activity is visible, between onStart and onStop.
        // A broadcast sent while it is stopped is not delivered to this activity.
        newNoticeReceiver = new NewNoticeBroadcastReceiver();
        IntentFilter newNoticeFilter = new IntentFilter(NEW_NOTICE_ARRIVED);
        // The registration goes through registerAppReceiver so that the API 33 export flag is
        // handled in one place for all seven receivers.
        registerAppReceiver(newNoticeReceiver, newNoticeFilter);

        newActivityReceiver = new NewActivityBroadcastReceiver();
        IntentFilter newActivityFilter = new IntentFilter(NEW_ACTIVITY_ARRIVED);
        registerAppReceiver(newActivityReceiver, newActivityFilter);

        orderAcceptReceiver = new OrderAcceptBroadcastReceiver();
        IntentFilter orderAcceptFilter = new IntentFilter(ORDER_ACCEPT);
        registerAppReceiver(orderAcceptReceiver, orderAcceptFilter);

        orderArriveReceiver = new OrderArriveBroadcastReceiver();
        IntentFilter orderArriveFilter = new IntentFilter(ORDER_ARRIVE);
        registerAppReceiver(orderArriveReceiver, orderArriveFilter);

        orderConfirmBroadcastReceiver = new OrderConfirmBroadcastReceiver();
        IntentFilter orderConfirmFilter = new IntentFilter(ORDER_CONFIRM);
        registerAppReceiver(orderConfirmBroadcastReceiver, orderConfirmFilter);

        orderCancelBroadcastReceiver = new OrderCancelBroadcastReceiver();
        IntentFilter orderCancelFilter = new IntentFilter(ORDER_CANCEL);
        registerAppReceiver(orderCancelBroadcastReceiver, orderCancelFilter);

        orderPayCompleteReceiver = new OrderPayCompleteReceiver();
        IntentFilter orderPayFilter = new IntentFilter(ORDER_FINISHED);
        // The ORDER_FINISHED action is received by the pay-complete receiver, which opens the
        // review screen.
        registerAppReceiver(orderPayCompleteReceiver, orderPayFilter);
    }

    /**
     * 注册仅接收本应用广播的接收器
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of these
        // receivers. Older releases have no such flag and use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * 根据订单id,订单类型查找订单
     *
     * @param orderId   订单id
     * @param orderType 订单类型
     */
    private void findOnOrder(long orderId, int orderType) {
        // Maps the order type to its lookup endpoint: 0 uses the daijia findOne path, 1 zhuanche,
        // 2 the freight findByOrderId path, and 3 the errand v2 path. For example, orderType 2
        // with orderId 42 goes to the freight endpoint. Any other type makes no request.
        if (orderType == 0) {
            findOne("http://api.example/api/daijia/findOne?", orderId, orderType);
        } else if (orderType == 1) {
            findOne("http://api.example/api/zhuanche/findOne?", orderId, orderType);
        } else if (orderType == 2) {
            findOne("http://api.example/api/freight/findByOrderId?", orderId, orderType);
        } else if (orderType == 3) {
            findOne("http://api.example/api/errand/v2/orders/findOne?", orderId, orderType);
        }

    }

    /**
     * findOne方法
     * @param urlHost 请求地址
     * @param orderId 订单id
     */
    private void findOne(String urlHost, long orderId, final int type) {
        // Shows the loading dialog before the asynchronous request starts.
        showLoading(this);
        // The callback runs later, when the Api call completes, so mOder is not set when this
        // method returns.
        Api.getInstance().findOne(urlHost, orderId, new Api.ApiCallbackJson1() {
            @Override
            public void doSuccess(JsonElement data) {
                // Gson maps the returned JSON element onto ShenBuOrder. The type passed in is then
                // stored on the order, because it selected the endpoint rather than coming from
                // the response.
                Gson gson = new Gson();
                mOder = gson.fromJson(data, ShenBuOrder.class);
                mOder.setType(type);
            }

            @Override
            public void doError(String message) {
                // Wraps the server's error text in a Message with what = 15.
                Message message1 = new Message();
                message1.what = 15;
                message1.obj = message;
            }

            @Override
            public void connErr() {
                // A connection failure builds the same what = 15 Message as doError, but with the
                // localized conn_error string instead of a server message.
                Message message1 = new Message();
                message1.what = 15;
                message1.obj = getResources().getString(R.string.conn_error);
            }
        });
    }


    /**
     * 节省持久用SharedPreferences
     * */
    public SharedPreferences getMyPreferences() {
        // Uses the private preferences file "em". The notice receivers read the "login" and
        // "isAgreed" flags from this same file.
        return getSharedPreferences("em", MODE_PRIVATE);
    }

    /**
     * 节省持久用SharedPreferences
     * */
    @SuppressLint("CommitPrefEdits")
    public SharedPreferences.Editor getPreferencesEditor() {
        // Each call returns a new editor, and changes take effect only once the caller commits or
        // applies it.
        return getMyPreferences().edit();
    }

    @Override
    public void showLoading(Context context) {
        // Nothing is shown while the activity is finishing, since a dialog cannot be attached to a
        // window that is being torn down.
        if (!isFinishing()) {
            if (dialog == null) {
                // 转圈圈的自定义类，包括背景
                dialog = ProgressHUD.show(context, getResources().getString(R.string.please_wait), false, true, null);
            } else {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void hideLoading(Context context) {
        // Safe to call before any showLoading, because a null dialog is skipped. It also does
        // nothing while the activity is finishing.
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void showMessage(Context context, String msg) {
        // Delegates to ToastUtil with the caller's context, which does not have to be this
        // activity.
        ToastUtil.showMessage(context, msg);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void onMessageClick(Parcelable token) {
        // The token is ignored; any tap on the bar clears its queue and hides it.
        if (snackBar != null) {
            snackBar.clear();
            snackBar.hide();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters exactly the instances created in onStart. A subclass that skips
        // super.onStart would leave these fields unregistered or null when onStop runs.
        unregisterReceiver(newNoticeReceiver);
        unregisterReceiver(newActivityReceiver);
        unregisterReceiver(orderAcceptReceiver);
        unregisterReceiver(orderArriveReceiver);
        unregisterReceiver(orderConfirmBroadcastReceiver);
        unregisterReceiver(orderCancelBroadcastReceiver);
        unregisterReceiver(orderPayCompleteReceiver);
    }

    @Override
    protected void onDestroy() {
        // Removed from the AppManager stack before the framework teardown in super.onDestroy.
        AppManager.getAppManager().removeActivity(this);  // 从栈中取出与管理

        super.onDestroy();
    }

    /**
     * Gives layouts a shared back handler that simply finishes the current activity.
     */
    public void backAction(View view) {
        finish();
    }

    /**
     * 1、新的任务到达 广播
     */
    class NewNoticeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The title and message come from extras set by the sender, and both are shown
            // unchanged in the dialog.
            String title = intent.getStringExtra("title");//获取点击消息的标识
            String message = intent.getStringExtra("message");//获取点击消息的标识

            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Routes by the saved flags: if isAgreed is false, the agreement
                            // screen opens; if agreed and logged in, the notification screen
                            // opens; if agreed but not logged in, the login screen opens. For
                            // example, with isAgreed true and login false, the user goes to
                            // LoginActivity.
                            dialog.dismiss();
                            SharedPreferences sp = getMyPreferences();
                            boolean isLogin = sp.getBoolean("login", false);
                            boolean isAgreed = sp.getBoolean("isAgreed", false);
                            if(isAgreed){
                                if (isLogin) {
                                    Intent intent = new Intent();
                                    intent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                                    // A "message" extra of true tells the notification screen this
                                    // came from a new notice. The campaign receiver passes false.
                                    intent.putExtra("message", true);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(BaseActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            }else{
                                Intent intent = new Intent(BaseActivity.this,AgreementActivity.class);
                                startActivity(intent);
                            }
                        }
                    }).show();
        }


    }

    /**
     * 2、新的活动到达 广播
     */
    class NewActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same flow as the notice receiver. The only difference is the "message" extra passed
            // to the notification screen.
            String title = intent.getStringExtra("title");//获取点击消息的标识
            String message = intent.getStringExtra("message");//获取点击消息的标识
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SharedPreferences sp = getMyPreferences();
                            boolean isLogin = sp.getBoolean("login", false);
                            boolean isAgreed = sp.getBoolean("isAgreed", false);
                            if(isAgreed){
                                if (isLogin) {
                                    Intent intent = new Intent();
                                    intent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                                    // false marks this as a campaign arrival, as opposed to a
                                    // notice arrival.
                                    intent.putExtra("message", false);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(BaseActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            }else{
                                Intent intent = new Intent(BaseActivity.this,AgreementActivity.class);
                                startActivity(intent);
                            }
                        }
                    }).show();
        }
    }

    /**
     * 3、订阅订单被接单 广播
     */
    class OrderAcceptBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The previous order dialog is dismissed so that a new order event replaces it instead
            // of stacking on top.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            // A missing "orderId" extra becomes 0, and a missing "orderType" extra becomes 0
            // below.
            Long orderID = intent.getLongExtra("orderId", 0L);
            //标题
            String title = intent.getStringExtra("title");//获取点击消息的标识

            //体
            String message = intent.getStringExtra("message");//获取点击消息的标识

            //订单种类
            final int type = intent.getIntExtra("orderType", 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The check uses the name that Utils.getCurrentActivityName gives for the
                    // foreground activity, compared with the fully qualified name of
                    // OrderDetailRunning.
                    String currentName = Utils.getCurrentActivityName(context);
                    // On any other screen, OrderDetailRunning is opened on top of it.
                    if (!currentName.equals("com.taltanix.daijia.consumer.saclient.view.OrderDetailRunning")) {
                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        startActivity(orderAcceptIntent);
                    } else {
                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        // When the running-order screen is already in front, this activity
                        // finishes before a new instance starts with the new id and type, so the
                        // screen is replaced rather than stacked twice.
                        BaseActivity.this.finish();
                        startActivity(orderAcceptIntent);
                    }
                }
            });
            // The dialog is stored so that the next order event can dismiss it.
            alertDialog = builder.show();
        }
    }

    /**
     * 4、订阅订单被重新出发 广播
     */
    class OrderArriveBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            //点击消息后的意图
            Long orderId = intent.getLongExtra("orderId", 0L);
            //标题
            String title = intent.getStringExtra("title");//获取点击消息的标识
            //体
            String message = intent.getStringExtra("message");//获取点击消息的标识
            // Defaults to 0 when the sender gives no "orderType" extra.
            int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);

            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String currentName = Utils.getCurrentActivityName(context);
                            // Same replace-or-open rule as the accept receiver: the running-order
                            // screen is restarted with the new order if it is in front, and opened
                            // fresh otherwise.
                            if (!currentName.equals("com.taltanix.daijia.consumer.saclient.view.OrderDetailRunning")) {
                                Intent orderAcceptIntent = new Intent();
                                orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                                orderAcceptIntent.putExtra("orderId", orderId);
                                orderAcceptIntent.putExtra("orderType", type);
                                startActivity(orderAcceptIntent);
                            } else {
                                Intent orderAcceptIntent = new Intent();
                                orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                                orderAcceptIntent.putExtra("orderId", orderId);
                                orderAcceptIntent.putExtra("orderType", type);
                                // Finishing before starting the new screen keeps only one
                                // OrderDetailRunning on the back stack.
                                BaseActivity.this.finish();
                                startActivity(orderAcceptIntent);
                            }

                        }
                    });
            // The dialog is kept in the shared field so that the next order event can dismiss it.
            alertDialog = builder.show();
        }
    }

    /**
     * Handles an order that is ready for payment, sent with the ORDER_CONFIRM action. The dialog
     * offers to open the payment screen.
     */
    class OrderConfirmBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears any earlier order dialog so that only this payment prompt is showing.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            //标题
            String title = intent.getStringExtra("title");//获取点击消息的标识

            //体
            String message = intent.getStringExtra("message");//获取点击消息的标识

            //订单的ID

            long orderId = intent.getLongExtra("orderId", 0L);

            //订单类型
            final int orderType = intent.getIntExtra("orderType", 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            // The user cannot dismiss this dialog with back or an outside tap, so one of the two
            // buttons must be chosen.
            builder.setCancelable(false);
            //点击确定后,若当前不是支付页面,跳转至支付页面
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Both checks below use the same name. On OrderDetailRunning, confirming opens
                    // PostPaid and also finishes the running screen; on PostPaid itself, nothing
                    // new opens.
                    String acticityName = Utils.getCurrentActivityName(context);
                    if (!acticityName.equals("com.taltanix.daijia.consumer.saclient.view.PostPaid")) {
                        Intent orderAcceptIntent = new Intent(context, PostPaid.class);
                        orderAcceptIntent.putExtra("orderId", orderId);
                        orderAcceptIntent.putExtra("orderType", orderType);
                        BaseActivity.this.startActivity(orderAcceptIntent);
                    }
                    // This runs independently of the PostPaid check, so leaving the running screen
                    // happens even after PostPaid has been started.
                    if(acticityName.equals("com.taltanix.daijia.consumer.saclient.view.OrderDetailRunning")){
                        BaseActivity.this.finish();
                    }
                }
            });
            builder.setNegativeButton(BaseActivity.this.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            String acticityName = Utils.getCurrentActivityName(context);
                            // Cancelling still closes the running-order screen, so the user does
                            // not stay on a detail page for an order that is awaiting payment.
                            if(acticityName.equals("com.taltanix.daijia.consumer.saclient.view.OrderDetailRunning")){
                                BaseActivity.this.finish();
                            }
                        }
                    });
            // The dialog is stored so that a later order event can dismiss it.
            alertDialog = builder.show();
        }
    }

    /**
     * 5、司机已取消订单广播
     */
    class OrderCancelBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");//获取点击消息的标识
            String message = intent.getStringExtra("message");//获取点击消息的标识
            // serviceType is passed to MyOrderActivity, presumably to pick which list of orders to
            // show.
            final String serviceType = intent.getStringExtra("serviceType");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            // The dialog is not stored in alertDialog, so other order events do not dismiss it,
            // and it cannot be closed by back or an outside tap.
            builder.setCancelable(false);
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //要判断当前在哪个界面
                    String acticityName = Utils.getCurrentActivityName(context);
                    // This check uses the runtime type of this activity, not the foreground name.
                    // If the dialog is on MyOrderActivity, that screen refreshes in place;
                    // otherwise it is started with serviceType.
                    if (!(BaseActivity.this instanceof MyOrderActivity)){
                        Intent orderAcceptIntent = new Intent(context, MyOrderActivity.class);
                        orderAcceptIntent.putExtra("serviceType", serviceType);
                        BaseActivity.this.startActivity(orderAcceptIntent);
                    }else {
                        MyOrderActivity activity = (MyOrderActivity) BaseActivity.this;
                        activity.onRefresh();
                    }

                    // After routing, the running-order screen is finished if it is in front, so
                    // the user does not return to a cancelled order.
                    if (acticityName.equals("com.taltanix.daijia.consumer.saclient.view.OrderDetailRunning")) {
                        BaseActivity.this.finish();
                    }
                }
            });

            builder.setNegativeButton(BaseActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            // The negative button only closes the dialog and leaves the current screen as it is.
            builder.show();
        }
    }


    /**
     * 6、已支付完成广播
     */
    class OrderPayCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //点击消息后的意图
            if (alertDialog != null) {
                // Dismisses the previous order dialog before showing the payment-complete one.
                alertDialog.dismiss();
            }
            Long orderId = intent.getLongExtra("orderId", 0L);
            //标题
            String title = intent.getStringExtra("title");//获取点击消息的标识
            //体
            String message = intent.getStringExtra("message");//获取点击消息的标识
            // A missing "orderType" extra defaults to 0, and a missing "orderId" extra defaults to
            // 0.
            int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);

            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String currentName = Utils.getCurrentActivityName(context);
                            // The review screen opens only if neither OrderDetailReview nor
                            // PostPaid is in front. For example, on the running-order screen
                            // confirming opens OrderDetailReview, while on PostPaid nothing opens.
                            if (!currentName.equals("com.taltanix.daijia.consumer.saclient.view.OrderDetailReview") && !currentName.equals("com.taltanix.daijia.consumer.saclient.view.PostPaid")) {
                                Intent orderAcceptIntent = new Intent();
                                orderAcceptIntent.setClass(BaseActivity.this, OrderDetailReview.class);
                                orderAcceptIntent.putExtra("orderId", orderId);
                                orderAcceptIntent.putExtra("orderType", type);
                                startActivity(orderAcceptIntent);
                            }
                        }
                    });
            // The dialog is kept so that a later order event can dismiss it.
            alertDialog = builder.show();
        }
    }

    /**
     * 权限的回调
     */
    public interface PermissionCallback{
        /**
         * Called synchronously by myCheckPermission, and only when every requested permission is
         * already granted at the time of the check.
         */
        void perAccept();
    }

    /**
     * android 端动态获取权限方法.
     * @param permissions 权限的集合
     * @param shouldShowStr 只要拒绝一次就会出现的提示
     * @param refuseStr 拒绝两次以上之后出现的提示
     * @param reCode 请求码
     * @param rootView snackbar监听事件的绑定
     * @param callback 用于同意后的业务逻辑
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void myCheckPermission(final String[] permissions, String shouldShowStr, String refuseStr,final int reCode,
                                     final View rootView,final PermissionCallback callback){
        // Checks every permission. canNext stays true only if all of them report
        // PERMISSION_GRANTED, and an empty array also leaves it true.
        int[] hasLocPer = new int[permissions.length];
        boolean canNext = true;//是否已全部授权
        for (int i = 0;i<permissions.length;i++) {
            hasLocPer[i] = ContextCompat.checkSelfPermission(this, permissions[i]);
            canNext &= (hasLocPer[i] == PackageManager.PERMISSION_GRANTED);
        }
        if (canNext) {
            //已全部授权
            callback.perAccept();
        } else {
            // Only the first permission decides whether to show a rationale, so callers should put
            // the permission that matters most first.
            boolean shouldShow = ActivityCompat.
                    shouldShowRequestPermissionRationale(this, permissions[0]);
            Log.e("shouldShow", shouldShow+"");
            // The framework returns true after the user has denied the permission once without
            // blocking further prompts. The snack bar explains why, and its button asks again.
            if (shouldShow) {
                //第一次拒绝后进行提示,指定点,点击后再执行权限申请程序

                Snackbar.make(rootView, shouldShowStr, Snackbar
                        .LENGTH_LONG).setAction(R.string.ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The result goes to onRequestPermissionsResult with reCode. The callback
                        // is not invoked from here, so the caller must handle a grant there.
                        ActivityCompat.requestPermissions(BaseActivity.this, permissions, reCode);
                    }
                }).show();
            }else{
                //第一次 || 第三次等都执行
                SharedPreferences sharedPreferences = App.me().getSharedPreferences();
                SharedPreferences.Editor edit = sharedPreferences.edit();
                boolean notFirstShow = sharedPreferences.getBoolean("notFirstLocPer" + reCode, false);
                // Once the flag is set and the rationale is false, a new request would be refused
                // without a prompt, so the user is offered the app's settings page instead.
                if (notFirstShow){
                    Snackbar.make(rootView, refuseStr, Snackbar
                            .LENGTH_LONG).setAction(R.string.ensure, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到应用详情设置页
                            PackageManager packageManager = getPackageManager();
                            String packageName = "";
                            try {
                                // The package name is read through PackageManager so that the
                                // settings intent can target this app's details page.
                                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                                packageName = packageInfo.packageName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // The "package:" URI scheme makes ACTION_APPLICATION_DETAILS_SETTINGS
                            // open the details page for that package.
                            Uri packageURI = Uri.parse("package:" + packageName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }).show();
                }else {
                    // This is the first request for this code. The flag is set immediately
                    // afterwards, so a later call with a false rationale goes to the settings
                    // route.
                    requestPermissions(permissions, reCode);
                    edit.putBoolean("notFirstLocPer" + reCode, true);
                    // apply writes the flag asynchronously. The in-memory preferences already show
                    // it as set for the next call.
                    edit.apply();
                }
            }
        }
    }
}
