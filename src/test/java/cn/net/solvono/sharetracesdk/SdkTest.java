package cn.net.solvono.sharetracesdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.net.solvono.sharetracesdk.activity.cocos.AppActivity;
import cn.net.solvono.sharetracesdk.activity.cocos.ServiceRegistry;
import cn.net.solvono.sharetracesdk.ads.BannerAdManager;
import cn.net.solvono.sharetracesdk.ads.InterstitialAdManager;
import cn.net.solvono.sharetracesdk.ads.RewardedAdManager;
import cn.net.solvono.sharetracesdk.analytics.UmengReporter;
import cn.net.solvono.sharetracesdk.executor.ExecutorHolder;
import cn.net.solvono.sharetracesdk.pay.ShareTracePayManager;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.GameServer;
import standin.Received;

/**
 * The app as a phone runs it: Robolectric makes SDKApplication from the manifest for each test.
 * The SDK's singletons outlive a test in Robolectric's sandbox, so after each test they are made
 * anew, and TaichiTool takes this test's application, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    /** AppActivity created, started, resumed and shown, with the game's server on this machine. */
    static ActivityController<AppActivity> launched() throws Exception {
        GameServer.install();
        settle();
        ActivityController<AppActivity> activity = Robolectric.buildActivity(AppActivity.class).setup();
        settle();
        return activity;
    }

    static AppActivity launch() throws Exception {
        return launched().get();
    }

    /** The data of each callback of that name that reached the game, as the Cocos engine runs it. */
    static List<String> calls(String name) {
        List<String> data = new ArrayList<>();
        String head = "cc.SDKCallbackManager." + name + "(\"";
        for (String line : Received.by("game")) {
            if (!line.startsWith(head)) continue;
            StringBuilder text = new StringBuilder();
            for (int i = head.length(); i < line.length() - 2; i++) {
                if (line.charAt(i) == '\\') i++;
                text.append(line.charAt(i));
            }
            data.add(text.toString());
        }
        return data;
    }

    /** The SDK's thread pool, counting the work it is given and has not finished. */
    private static final class CountingPool extends ThreadPoolExecutor {
        static final AtomicInteger pending = new AtomicInteger();

        CountingPool() {
            super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>());
        }

        @Override
        public void execute(Runnable command) {
            pending.incrementAndGet();
            super.execute(command);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            pending.decrementAndGet();
        }
    }

    /**
     * Lets the app's threads and the main looper finish what they have to do now: the threads the
     * SDK starts (Thread-N) have ended and its pool has no work left.
     */
    public static void settle() throws Exception {
        ExecutorHolder holder = ExecutorHolder.getInstance();
        if (!(holder.executor instanceof CountingPool)) {
            Field executor = ExecutorHolder.class.getDeclaredField("executor");
            executor.setAccessible(true);
            executor.set(holder, new CountingPool());
        }
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = CountingPool.pending.get() > 0;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread.getName().matches("Thread-\\d+") && thread.isAlive();
            }
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) return;
            Thread.sleep(10);
        }
    }

    @Before
    public void taichiOfThisProcess() throws Exception {
        Field context = TaichiTool.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(TaichiTool.getInstance(), RuntimeEnvironment.getApplication());
    }

    @After
    public void newProcess() throws Exception {
        settle();
        Field adid = Adjust.class.getDeclaredField("adid");
        adid.setAccessible(true);
        adid.set(null, null);
        for (Class<?> type : new Class<?>[]{CoreSDK.class, ShareTracePayManager.class, RewardedAdManager.class,
                InterstitialAdManager.class, BannerAdManager.class, ServiceRegistry.class, UmengReporter.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
                    Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    field.setAccessible(true);
                    field.set(null, constructor.newInstance());
                }
            }
        }
        Field engineActivity = Cocos2dxHelper.class.getDeclaredField("activity");
        engineActivity.setAccessible(true);
        engineActivity.set(null, null);
        SDKApplication.ENGINE = null;
        GameBridge.gameInit = false;
        SDKApplication.thresholds = null;
        GameServer.redeem = null;
        GameServer.okState = null;
        BillingClient.reset();
        Received.clear();
    }
}
