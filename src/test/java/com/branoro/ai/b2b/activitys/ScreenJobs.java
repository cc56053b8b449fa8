package com.branoro.ai.b2b.activitys;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The screens' job tests: the cloud stand-in up for the class, the app's models fresh for each test. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class ScreenJobs {

    @BeforeClass
    public static void cloud() throws Exception {
        Ui.cloud();
    }

    @AfterClass
    public static void stop() throws Exception {
        Ui.stop();
    }

    @Before
    public void fresh() throws Exception {
        Ui.fresh();
    }
}
