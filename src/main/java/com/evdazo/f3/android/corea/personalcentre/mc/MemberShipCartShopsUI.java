/*
 * Shows how many shops belong to a membership card. onCreate reads the member_id extra and sends
 * it through McNetController.getShops, with this screen as the tag. The callback writes the total
 * count from the ShopBean into the TextView of the reused manual layout. onDestroy cancels the
 * pending request by that same tag.
 */
package com.evdazo.f3.android.corea.personalcentre.mc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.evdazo.f3.android.corea.entity.Response4Java;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.corea.personalcentre.mc.bean.ShopBean;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec690537.android.R;

public class MemberShipCartShopsUI extends UI {
    private TextView mInfoTv;
    private PreferencesManager mPreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reuses the card-explanation layout; only its info_tv view is used here.
        setContentView(R.layout.framework_usercentre_membership_manual);
        super.onCreate(savedInstanceState);
        mPreferencesManager = new PreferencesManager(this);
        mInfoTv = findViewById(R.id.info_tv);
        getShopsFromServer();
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending shop request, which was posted with this activity as its tag.
        McNetController.destroyAllTask(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
        default:
            break;
        }
    }

    private String getMemberId() {
        // Returns null if the extra is missing; getShops sends this value under the cardSetId key.
        return getIntent().getStringExtra("member_id");
    }

    // 获取商铺列表
    private HttpManager.ResultCallback<Response4Java<ShopBean>> mGetShopsCallback = new HttpManager.ResultCallback<Response4Java<ShopBean>>() {
        @Override
        public void onError(Request request, Exception e) {
            // An error is shown only when the network is unavailable; other failures produce no
            // message.
            if (!NetUtils.isNetworkAvailable(MemberShipCartShopsUI.this)) {
                EasyToast.showShort(R.string.global_failed_network);
            }
        }

        @Override
        public void onResponse(Response4Java<ShopBean> response) {
            // The server message is shown as a toast on both success and failure.
            EasyToast.showShort(MemberShipCartShopsUI.this, response.getMessage());
            if (response.success()) {
                // Only the total count is displayed, not the shop rows; a total of 12 gives
                // 店铺数量为:12.
                mInfoTv.setText("店铺数量为:" + Integer.toString(response.getData().getTotalCount()));
                LogManager.d("UI--->getShopsFromServer success.");
            } else {
                LogManager.d("UI--->getShopsFromServer fail");
            }
        }
    };

    private void getShopsFromServer() {
        McNetController.getShops(getMemberId(), mGetShopsCallback, MemberShipCartShopsUI.this);
    }
}
