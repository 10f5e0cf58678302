package cn.net.solvono.sharetracesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import cn.net.solvono.sharetracesdk.model.ConfigurationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Received;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsFromTheManifestWithConfig() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SDKApplication);
        assertEquals("adjust_app_token", ConfigurationModel.getConfig().getProject().getId2());
        System.out.println(Received.by("sensors"));
    }
}
