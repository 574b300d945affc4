/*
 * Shows the text explanation of one membership card. onCreate reads the card_set_id extra and
 * requests the explanation through McNetController.getManual, with the screen itself as the tag.
 * The callback writes the returned text into the only TextView, and onDestroy cancels the request
 * by that same tag.
 */
package com.evdazo.f3.android.corea.personalcentre.mc;

import android.os.Bundle;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.evdazo.f3.android.corea.entity.Response4Java;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec690537.android.R;

public class MemberShipCartManualInfoUI extends UI {
    private TextView mInfoTv;
    private PreferencesManager mPreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base UI class already has the views when
        // it runs.
        setContentView(R.layout.framework_usercentre_membership_manual);
        super.onCreate(savedInstanceState);
        mPreferencesManager = new PreferencesManager(this);
        mInfoTv = findViewById(R.id.info_tv);
        getManual();
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the getManual request by using this activity as the tag, so the destroyed screen
        // no longer waits on its reply.
        McNetController.destroyAllTask(this);
    }

    private String getCardSetId() {
        // Returns null when the extra is missing; the value goes into the request unchecked.
        return getIntent().getStringExtra("card_set_id");
    }

    // 获取会员卡说明
    private HttpManager.ResultCallback<Response4Java<String>> mGetManualCallback = new HttpManager.ResultCallback<Response4Java<String>>() {
        @Override
        public void onError(Request request, Exception e) {
            // An error is shown only when the device has no network; any other failure leaves the
            // text empty with no message.
            if (!NetUtils.isNetworkAvailable(MemberShipCartManualInfoUI.this)) {
                EasyToast.showShort(R.string.global_failed_network);
            }
        }

        @Override
        public void onResponse(Response4Java<String> response) {
            // The server message is shown as a toast on both success and failure.
            EasyToast.showShort(MemberShipCartManualInfoUI.this, response.getMessage());
            if (response.success()) {
                mInfoTv.setText(response.getData());
                LogManager.d("UI--->getManual success.");
            } else {
                LogManager.d("UI--->getManual fail");
            }
        }
    };

    private void getManual() {
        McNetController.getManual(getCardSetId(), mGetManualCallback, MemberShipCartManualInfoUI.this);
    }
}
