/*
 * Shows a centred spinner while choosing the next screen after login. The product from "appMsg" is
 * stored as current first. A non-portal app then opens XiaokeMainActivity at once. The portal app
 * instead queries the organisations with the saved token, and the callbacks open
 * PortalMainScreenActivity. Every path ends in open, which forwards the login flag and finishes
 * this activity.
 */
package com.dorsanix.union.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dorsanix.client.component.bean.PortalH5ToAppBean;
import com.dorsanix.client.component.bean.QueryDoctorOrganizeBean;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.portal.activity.PortalMainScreenActivity;
import com.dorsanix.union.contract.DoctorOrganizeContract;
import com.dorsanix.union.model.DoctorOrganizeModel;

import java.io.Serializable;
import java.util.List;

/**
 * After login: takes the product of "appMsg" as the current one and opens the main screen, passing
 * "login" on. The portal app first fetches the user's doctor organisations for it.
 */
public class LoadingActivity extends Activity implements DoctorOrganizeContract.QueryDoctorOrganizeDataView {
    /**
     * Read once in onCreate and copied by open onto whichever intent is started.
     */
    private boolean login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(new ProgressBar(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);
        login = getIntent().getBooleanExtra("login", false);
        String appMsg = getIntent().getStringExtra("appMsg");
        // A missing or empty appMsg leaves the product that ProtalUtils already holds as current.
        if (!TextUtils.isEmpty(appMsg)) {
            ProtalUtils.getInstance().setCurrentProductDatas(GsonUtils.getInstance().fromJson(appMsg, PortalH5ToAppBean.class));
        }
        if (ProtalUtils.getInstance().isPortalApp()) {
            // This activity fills only the query slot and the other three are null, so only the
            // query callbacks can fire; the token defaults to "" when none is saved.
            new DoctorOrganizeModel(this, null, null, null).queryDoctorOrganize((String) SpUtils.get("token", ""));
        } else {
            open(new Intent(this, XiaokeMainActivity.class));
        }
    }

    @Override
    public void onQueryDoctorOrganizeDataResponseSuccess(QueryDoctorOrganizeBean data) {
        Intent intent = new Intent(this, PortalMainScreenActivity.class);
        // A null service result or null data adds no organisation extras, and the portal screen
        // opens without them.
        List<QueryDoctorOrganizeBean.ServiceResultDTO.DataDTO> orgs = data.getServiceResult() == null ? null : data.getServiceResult().getData();
        if (orgs != null) {
            intent.putExtra(PortalMainScreenActivity.EXTRA_DOCTOR_ORGANIZE_LIST, (Serializable) orgs);
            // The loop does not stop at the first match, so if several entries are current the
            // last index wins: flags [false, true, true] give position 2. If none is current, the
            // position extra is absent.
            for (int i = 0; i < orgs.size(); i++) {
                if (orgs.get(i).isCurrent()) {
                    intent.putExtra(PortalMainScreenActivity.EXTRA_CURRENT_DOCTOR_ORG_SELECT_POSITION, i);
                }
            }
        }
        open(intent);
    }

    @Override
    public void onQueryDoctorOrganizeDataFailed(String error) {
        // A failed query still opens the portal screen, only without organisation extras, so the
        // login flow always moves on.
        open(new Intent(this, PortalMainScreenActivity.class));
    }

    /**
     * finish after startActivity takes the spinner screen off the back stack, so pressing back on
     * the next screen does not return here.
     */
    private void open(Intent intent) {
        intent.putExtra("login", login);
        startActivity(intent);
        finish();
    }
}
