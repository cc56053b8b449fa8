/*
 * Builds the discover tab as a list of entries that each open another screen. Clicks go through
 * the single onClick switch. The air-manager entry first requires a signed-in account.
 * startAirManager then chooses between a download prompt and the control panel, depending on
 * whether its folder exists on external storage.
 */
package com.branoro.ai.b2b.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityLogin;
import com.branoro.ai.b2b.activitys.ActivityWebView;
import com.branoro.ai.b2b.fragments.base.FragmentMBase;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;
import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.utilitys.FileUtils;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CommonDialog;

import java.io.File;

public class FragmentMore extends FragmentMBase implements View.OnClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.discover_midea_shop).setOnClickListener(this);
        view.findViewById(R.id.discover_ir).setOnClickListener(this);
        view.findViewById(R.id.discover_scan).setOnClickListener(this);
        view.findViewById(R.id.discover_air_manager).setOnClickListener(this);
        view.findViewById(R.id.discover_virtual_exp).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_midea_shop:
                // The shop entry opens the generic web activity with type 13, which that activity
                // interprets.
                Intent intent = new Intent(getActivity(), ActivityWebView.class);
                intent.putExtra("type", 13);
                startActivity(intent);
                break;
            case R.id.discover_air_manager:
                // Signed-out users are sent to login for a result; the result handler only calls
                // the base class.
                if (!MainApplication.isAccountLogined()) {
                    Intent loginIntent = new Intent(getActivity(), ActivityLogin.class);
                    startActivityForResult(loginIntent, USER_FOR_LOGIN);
                } else {
                    startAirManager();
                }
                break;
            case R.id.discover_virtual_exp:
                startActivity(MangerFrgamentActivity.actionToVirtualFrgament(getActivity()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startAirManager() {
        // The folder's presence decides the branch: if missing, the user is offered the download,
        // and if present, its controlPanel.html is opened.
        boolean exist = FileUtils.isExistFile(FileUtils.createSDCardDir() + File.separator + "T0x01" );
        if (!exist) {
            UiUtils.showAlertTips(getActivity(), getString(R.string.title_butler_download),
                    getString(R.string.msg_butler_download),
                    getActivity().getString(R.string.airm_yes),
                    getActivity().getString(R.string.airm_no),
                    1, new CommonDialog.DialogCallback() {
                        public void onDialogCallback(boolean isConfirm, boolean isNottip, int Position) {
                            // Declining or dismissing the dialog does nothing; only confirm opens
                            // the update-info screen with the fixed bean.
                            if (isConfirm) {
                                UpdateResultBean bean=new UpdateResultBean("0x01","0");
                                getActivity().startActivity(MangerFrgamentActivity.actionToUpdateInfoFrgament(getActivity(),bean));
                            }
                        }
                    });
        } else {
            // The control screen gets the entry's title, the folder path and the page file name
            // inside it.
            getActivity().startActivity(MangerFrgamentActivity.actionToControlAirFrgament(getActivity()
                    , getString(R.string.discover_air_manager),
                    FileUtils.createSDCardDir() + File.separator + "T0x01",
                    "controlPanel.html"));
        }
    }

    @Override
    public void onSelected(int position) {
        super.onSelected(position);
    }
}
