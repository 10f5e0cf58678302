/*
 * Builds the list of activity hooks named in the assets file project.json and holds the context
 * they share. init stores the context before loading, because reading the asset goes through that
 * context. The services list stays null until init has run. A single registry is created on the
 * first getInstance call and reused afterwards.
 */
package cn.net.solvono.sharetracesdk.activity.cocos;

import android.content.Context;
import android.content.res.AssetManager;

import cn.net.solvono.sharetracesdk.activity.cocos.service.BaseActivityHook;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * * 将需要在 project.json里 配置
 *                                  add specify service class name   package路径
                                    "serviceClassPath":[ ... ]
 *
 **/
public final class ServiceRegistry {

    private static ServiceRegistry instance = null;

    public static ServiceRegistry getInstance() {

        if (instance == null) {
            instance = new ServiceRegistry();
        }

        return instance;
    }

    // ===========================================================
    // Fields
    // ===========================================================

    List<BaseActivityHook> services;

    Context context = null;

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    private void setContext(final Context context) {
        this.context = context;
        for (final BaseActivityHook service : this.services) {
            service.context = context;
        }
    }

    private Context getContext() {
        return this.context;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private void loadServices() {
        // Each name in the serviceClassPath array must be a BaseActivityHook subclass with an
        // accessible no-argument constructor. Instances are added in array order.
        final ArrayList<BaseActivityHook> tmpServices = new ArrayList<BaseActivityHook>();
        try {
            String jsonString=readAssetText(this.context,"project.json");
            // A missing asset, invalid JSON or an absent serviceClassPath key throws here and
            // leaves the list empty.
            final JSONArray serviceClassPaths = new JSONObject(jsonString).getJSONArray("serviceClassPath");
            if (serviceClassPaths == null) {
                return;
            }
            final int serviceClassPathCount = serviceClassPaths.length();
            for (int i = 0; i < serviceClassPathCount; ++i) {
                final String serviceClassPath  = serviceClassPaths.getString(i);
                final Class<?> serviceClass = Class.forName(serviceClassPath);
                // A failure on one entry stops the loop but keeps the hooks created before it. For
                // example, with three names where the second cannot be loaded, only the first hook
                // is kept.
                final BaseActivityHook service = (BaseActivityHook) serviceClass.newInstance();
                tmpServices.add(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned even after an exception, so services is never null once loadServices has run.
        this.services = tmpServices;
    }

    /**
     * Joins the file's lines with no separator and trims the result. On an IOException it returns
     * an empty string, which makes the JSON parse in loadServices fail and leaves no services.
     */
    private static String readAssetText(Context context, String assetFileName) {
        StringBuilder text = new StringBuilder();
        AssetManager am = context.getAssets();
        try (InputStream in = am.open(assetFileName);
             BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
            String line = br.readLine();
            while (line != null) {
                text.append(line);
                line = br.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
            text.delete(0, text.length());
        }
        return text.toString().trim();
    }

    /**
     * Called from AppActivity.onCreateView. Calling it again replaces the list with newly created
     * hook instances.
     */
    public void init(Context context) {
        this.context=context;
        loadServices();
        for (final BaseActivityHook service : this.services) {
        }
    }

    private void dispatchStart() {
        for (final BaseActivityHook service : this.services) {
        }
    }

    private void dispatchResume() {
        for (final BaseActivityHook service : this.services) {
        }
    }

    private void dispatchPause() {
        for (final BaseActivityHook service : this.services) {
        }
    }

    private void dispatchStop() {
        for (final BaseActivityHook service : this.services) {
        }
    }

    private void dispatchRestart() {
        for (final BaseActivityHook service : this.services) {
        }
    }

    private void dispatchDestroy() {
        for (final BaseActivityHook service : this.services) {
        }
    }

    private void dispatchNewIntent() {
        for (final BaseActivityHook service : this.services) {
        }
    }

    private void dispatchActivityResult() {
        for (final BaseActivityHook service : this.services) {
        }
    }

    private void dispatchConfigurationChanged() {
        for (final BaseActivityHook service : this.services) {
        }
    }

    private void dispatchBackPressed() {
        for (final BaseActivityHook service : this.services) {
        }
    }

    private void dispatchRestoreInstanceState() {
        for (final BaseActivityHook service : this.services) {
        }
    }

    private void dispatchSaveInstanceState() {
        for (final BaseActivityHook service : this.services) {
        }
    }
}
