/*
 * Runs customer service end to end. It signs in, creates a family and binds one device through the
 * SDK, then loads the home list through the home model so the app holds the homes. From the "me"
 * tab it opens the service menu and checks that install/repair opens the web page with type 14 and
 * a non-empty token. The top-right button, confirmed in a dialog, leads to device selection.
 * Picking the one device starts the scanner; its result is fed back, and the upload dialog must
 * name the device and finally show the success text.
 */
package com.branoro.ai.b2b.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.Run;
import com.branoro.ai.b2b.activity.ActivityCapture;
import com.branoro.ai.b2b.fragments.FragmentCenter;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelHomeMananger;
import com.branoro.msmartsdk.middleware.SdkJob;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Customer service from the "me" tab: the menu, then a device picked and its product code uploaded. */
public class CustomerServiceJobTest extends BindJob {
    private static final String SN = "000000P0000000Q1B88C0A2E0E0A0601";

    @Test
    public void menuThenProductCodeOfAPickedDeviceUploaded() throws Exception {
        BindJob.signIn("13800000601");
        // The family is made before the device is bound, and each Result's ok() is called before
        // the next step.
        SdkJob.Result home = new SdkJob.Result();
        SdkJob.sdk().getFamilyManager().createFamily("我家", "两室", "某路1号", "", home);
        home.ok();
        SdkJob.Result bound = new SdkJob.Result();
        SdkJob.sdk().getDeviceManager().bindUserDeviceBySn(SN, "客厅空调", "0xAC", (short) 0, bound);
        bound.ok();
        // the homes the user heads, as the app keeps them when it lists the homes
        final boolean[] listed = new boolean[1];
        ModelHomeMananger.getInstance().getHomesList(new ModelCallback() {
            public void onStart() {
            }

            public void onFinish(ModelData data) {
                listed[0] = true;
            }

            public void onError(int code, String msg) {
            }
        });
        Run.until(() -> listed[0]);
        ActivityMain main = BindJob.start(ActivityMain.class, Run.launch());
        Ui.clickInTab(main, FragmentCenter.class, R.id.sale_service);
        ActivityCustomerServiceList menu = BindJob.next(main, ActivityCustomerServiceList.class);

        // install/repair opens its page with the account's service token
        menu.findViewById(R.id.sale_install).performClick();
        Run.until(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), page.getComponent().getClassName());
        // 14 is the type value the install/repair page is expected to open with.
        assertEquals(14, page.getIntExtra("type", 0));
        assertFalse(page.getStringExtra("token").isEmpty());

        menu.findViewById(R.id.top_bar_right).performClick();
        // The dialog's positive button must be pressed before the select screen starts, hence the
        // wait that follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Run.until(() -> shadowOf(menu).peekNextStartedActivity() != null);
        ActivityCustomServiceSelectDevice select = BindJob.next(menu, ActivityCustomServiceSelectDevice.class);
        ListView devices = (ListView) select.findViewById(R.id.device_list);
        // The device list fills asynchronously; once a row exists, position 0 is the one device
        // bound above.
        Run.until(() -> devices.getAdapter().getCount() > 0);
        devices.performItemClick(null, 0, 0);

        Intent scan = shadowOf(select).getNextStartedActivity();
        assertEquals(ActivityCapture.class.getName(), scan.getComponent().getClassName());
        // Hands the scanner's result back as RESULT_OK with "P0601ABC" as the product code, which
        // opens the upload dialog.
        shadowOf(select).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "P0601ABC"));
        AlertDialog upload = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("客厅空调", ((TextView) upload.findViewById(R.id.device_name)).getText().toString());
        upload.findViewById(R.id.button_right).performClick();
        TextView status = (TextView) upload.findViewById(R.id.upload_status);
        // The success text formatted with 2; contentEquals compares it to the status CharSequence
        // without a toString call.
        String done = String.format(select.getString(R.string.custom_service_upload_suc), 2);
        Run.until(() -> done.contentEquals(status.getText()));
    }
}
