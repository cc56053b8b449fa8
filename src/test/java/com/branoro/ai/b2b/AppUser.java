package com.branoro.ai.b2b;

import static org.junit.Assert.assertEquals;

import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelB2bManager;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelDeviceManager;
import com.branoro.ai.b2b.models.ModelHomeMananger;
import com.branoro.ai.b2b.models.ModelPushManager;
import com.branoro.ai.b2b.models.ModelSaleManager;
import com.branoro.ai.b2b.models.ModelUpdateManager;
import com.branoro.ai.b2b.models.ModelUserManager;
import com.branoro.ai.b2b.models.ModelVersionManager;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.PswEncode;
import com.branoro.msmartsdk.middleware.SdkJob;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import stubs.cloud.CloudStub;

/** A made-up user of the app, registered with the cloud stand-in. */
public final class AppUser {
    public static final String PASSWORD = "abc12345";

    private AppUser() {
    }

    /**
     * Robolectric starts a new application for each test but keeps the statics of its sandbox: the
     * app's model singletons would still hold the SDK managers (and so the preferences) of an
     * earlier test's application, and the app would still count as signed in. Dropping them lets
     * this test's application make its own and start signed out, as a new process does.
     */
    public static void fresh() {
        MainApplication.setLogin(false);
        for (Class<?> model : new Class<?>[] {ModelAccountManager.class, ModelB2bManager.class,
                ModelBindDeviceManager.class, ModelDeviceManager.class, ModelHomeMananger.class,
                ModelPushManager.class, ModelSaleManager.class, ModelUpdateManager.class,
                ModelUserManager.class, ModelVersionManager.class}) {
            for (Field f : model.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == model) {
                    ReflectionHelpers.setStaticField(f, null);
                }
            }
        }
    }

    /**
     * A user who registered earlier (nickname 用户 + the mobile's last four digits), with a home
     * and an air conditioner bound for each name given; signed out of the SDK again. Returns the
     * appliances' SNs.
     */
    public static String[] signUp(String mobile, String... devices) throws Exception {
        MSmartSDK sdk = MSmartSDK.getInstance();
        run(l -> sdk.getUserManager().getVerifyCodeWithPhoneNum(mobile, "1", l));
        run(l -> sdk.getUserManager().registerWithPhoneNum(mobile, PASSWORD,
                CloudStub.lastVerifyCode(mobile), "用户" + mobile.substring(7), l));
        run(l -> sdk.getUserManager().loginWithAccount(mobile, PASSWORD, l));
        run(l -> sdk.getFamilyManager().createFamily("我的家", "", "", "", l));
        String[] sns = new String[devices.length];
        for (int i = 0; i < devices.length; i++) {
            String sn = String.format("000000P0000000Q1B88C0A2E%04d%s", i, mobile.substring(7));
            String name = devices[i];
            run(l -> sdk.getDeviceManager().bindUserDeviceBySn(sn, name, "0xAC", (short) 2, l));
            sns[i] = sn;
        }
        run(l -> sdk.getUserManager().logout(l));
        return sns;
    }

    /** Signs in through ModelAccountManager as the login screen does. */
    public static void login(String mobile) throws Exception {
        final int[] code = {-2};
        ModelAccountManager.getInstance().login(mobile, PswEncode.encodePsw(PASSWORD), "", false, new ModelCallback() {
            public void onStart() {
            }

            public void onFinish(ModelData data) {
                code[0] = 0;
            }

            public void onError(int errorCode, String msg) {
                code[0] = errorCode;
            }
        });
        Run.until(() -> code[0] != -2);
        assertEquals(0, code[0]);
    }

    public interface Call {
        void with(SdkJob.Result listener);
    }

    /** Makes the SDK call and waits for its success. */
    public static SdkJob.Result run(Call call) throws Exception {
        SdkJob.Result result = new SdkJob.Result();
        call.with(result);
        return result.ok();
    }
}
