/*
 * Shows the recharge tiers parsed from DataMgr.ShopGoodsCfg as buttons tagged with their lv, and
 * runs Alipay in three steps. A tap asks DataMgr.alipayGetOrderInfo for an order. The broadcast
 * alipay_get_order_info_suc carries orderInfo back to the receiver. Then pay runs PayTask on a
 * worker thread and payFinish reacts on the UI thread. The receiver lives only from onStart to
 * onStop, so an order that arrives while the screen is stopped is not paid.
 */
package com.priletor.remind.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.ui.base.activity.BaseActivity;
import com.priletor.remind.utils.StringUtil;
import com.priletor.remind.utils.ToastUtil;

import java.util.Map;

/**
 * 充值中心：列出 DataMgr.ShopGoodsCfg 的档位，点击一档向服务器请求订单，
 * 收到 alipay_get_order_info_suc 后把订单交给支付宝支付，竹子由服务器在支付后发放
 */
public class ActivityRecharge extends BaseActivity implements View.OnClickListener {

    private LinearLayout mGoodsGroup;
    private TextView mMyGold;
    private TextView mRechargeTips;

    /**
     * One receiver instance for the whole life of the screen, so onStop unregisters exactly what
     * onStart registered.
     */
    private ActivityRechargeBroadcastReciver receiver = new ActivityRechargeBroadcastReciver();

    public static void show(Context context) {
        context.startActivity(new Intent(context, ActivityRecharge.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initView() {
        setStatusBarDarkMode();
        findViewById(R.id.back_btn).setOnClickListener(this);
        mGoodsGroup = (LinearLayout) findViewById(R.id.goods_group);
        mMyGold = (TextView) findViewById(R.id.my_gold);
        mRechargeTips = (TextView) findViewById(R.id.recharge_tips);
    }

    @Override
    protected void initData() {
        //商品档位 {"cfg":[{"lv":1,"cost":"0.99","gold":100},...]}
        JSONArray cfg = JSONObject.parseObject(DataMgr.get().ShopGoodsCfg).getJSONArray("cfg");
        // Each cfg entry becomes one button; the commented example gives the label "100竹子
        // ￥0.99" and the tag 1.
        for (int i = 0; i < cfg.size(); i++) {
            JSONObject one = cfg.getJSONObject(i);
            Button btn = new Button(this);
            btn.setText(one.getInteger("gold") + "竹子    ￥" + one.getString("cost"));
            // The tier level is stored as an Integer tag and read back with a cast in onClick.
            btn.setTag(one.getInteger("lv"));
            btn.setOnClickListener(this);
            mGoodsGroup.addView(btn);
        }
        if (DataMgr.get().RechargeIsOpen == 0) {
            mRechargeTips.setText("充值功能暂未开放");
            mRechargeTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("alipay_get_order_info_suc");
        // Not exported, so only broadcasts from inside the app reach this receiver.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DataMgr.get().isLogin()) {
            // Refreshed on every resume; when the user is not logged in, the label keeps its
            // layout text.
            mMyGold.setText("我的竹子：" + DataMgr.get().User.Gold);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
            return;
        }
        // Checked again here because the tier buttons exist even when recharge is closed.
        if (DataMgr.get().RechargeIsOpen == 0) {
            ToastUtil.ShowText("充值功能暂未开放");
            return;
        }
        //按档位向服务器请求订单
        DataMgr.get().alipayGetOrderInfo((Integer) v.getTag());
    }

    //支付宝支付会阻塞，放到子线程，结果回到主线程
    private void pay(final String orderInfo) {
        // payV2 blocks until the payment flow ends, so it runs off the main thread; the result map
        // is handed to payFinish via runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ActivityRecharge.this);
                final Map<String, String> result = alipay.payV2(orderInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payFinish(result.get("resultStatus"));
                    }
                });
            }
        }).start();
    }

    private void payFinish(String resultStatus) {
        // Status 9000 counts as success and 6001 as a user cancel; every other value counts as
        // failure. On success the stored user id and password log in again, so User.Gold picks up
        // what the server granted.
        if (StringUtil.IsSameStr("9000", resultStatus)) {
            ToastUtil.ShowText("支付成功");
            //竹子由服务器发放，重新拉取用户数据
            DataMgr.get().loginByUserIdPassword(DataMgr.get().User.UserId, DataMgr.get().User.PassWord);
        } else if (StringUtil.IsSameStr("6001", resultStatus)) {
            ToastUtil.ShowText("支付已取消");
        } else {
            ToastUtil.ShowText("支付失败");
        }
    }

    private class ActivityRechargeBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only this action, so the check is a guard; orderInfo goes unchanged
            // to pay.
            if (intent.getAction().equals("alipay_get_order_info_suc")) {
                pay(intent.getStringExtra("orderInfo"));
            }
        }
    }
}
