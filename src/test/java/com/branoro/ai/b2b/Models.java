package com.branoro.ai.b2b;

import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelB2bManager;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.models.ModelDeviceManager;
import com.branoro.ai.b2b.models.ModelHomeMananger;
import com.branoro.ai.b2b.models.ModelUserManager;
import com.branoro.ai.b2b.models.ModelVersionManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric starts a new application for each test but keeps the statics of its sandbox: the
 * app's model singletons would still hold the SDK managers (and so the preferences) of an earlier
 * test's application. Dropping them lets this test's application make its own, as one process does.
 */
public final class Models {

    private Models() {
    }

    public static void fresh() {
        for (Class<?> model : new Class<?>[] {ModelAccountManager.class, ModelB2bManager.class,
                ModelBindDeviceManager.class, ModelDeviceManager.class, ModelHomeMananger.class,
                ModelUserManager.class, ModelVersionManager.class}) {
            ReflectionHelpers.setStaticField(model, "sInstance", null);
        }
    }
}
