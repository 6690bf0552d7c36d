/*
 * Sets up the application process: when the class first loads, a framework is initialised with a
 * JSON configuration and a list of integration classes. The overridden lifecycle hooks then
 * register activity and component callbacks and install multidex support.
 */
package com.fendaro.voicetuner;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.eco.amplitude.AmplitudeAdapter;
import com.eco.appgalleryupdatehandler.AppGalleryUpdateManager;
import com.eco.bemetrics.BeMetrics;
import com.eco.framework.Framework;
import com.eco.gdpr.GDPRManager;
import com.eco.rxbase.ActivityCallback;
import com.eco.rxbase.ComponentCallback;
import com.eco.rxbase.Wrapper;

public class SsdApplication extends Application {
    /**
     * JSON configuration read by Framework.init, holding app identifiers, privacy and analytics
     * endpoints, and module versions.
     */
    static String appJson = "{\"orientation\":\"portrait\",\"inner_id\":\"android.577919.appgallery\",\"build_name\":\"1.0.0\",\"platform\":\"android\",\"gdpr_support\":\"default\",\"auth_gdpr\":false,\"company_id\":30,\"public_api_key\":\"YOUR_PUBLIC_API_KEY\",\"main_privacy_domain\":\"https://privacy0.company.example/api/v3/privacy/\",\"reserve_privacy_domain\":\"https://privacy1.company.example/api/v3/privacy/\",\"build_tech_version\":16,\"main_analytics_domain\":\"https://bh0.company.example/receiver/api/v2/events\",\"reserve_analytics_domain\":\"https://bh1.company.example/receiver/api/v2/events\",\"versions\":{\"rxbase\":\"2.6.1\",\"sadmanager\":\"5.4.9\",\"acsconfig\":\"1.2.7\",\"adfactory\":\"2.4.4\",\"crosspromovideo\":\"2.1.6\",\"crosspromofs\":\"3.3.4\",\"crosspromonative\":\"2.3.0\",\"crosspromohtml\":\"1.0.0\",\"standardbannerbase\":\"2.2.6\",\"crosspromobanner\":\"2.1.5\",\"launchscreen\":\"6.0.8\",\"internalfs\":\"1.2.1\",\"analytic-base\":\"3.4.2\",\"amplitude\":\"1.2.2\",\"bemetrics-nogoogleproduct\":\"3.5.1\",\"framework-full\":\"5.7.12\",\"appgalleryupdatehandler\":\"0.0.3\",\"gdpr\":\"3.3.1\",\"sadpurchase-appgallery\":\"3.3.1\"},\"AmplitudeID\":\"YOUR_AMPLITUDE_ID\",\"InnerID\":\"android.577919.appgallery\",\"project_type\":\"native\"}";
    /**
     * Integration wrapper classes passed to Framework.init together with the configuration.
     */
    static Class <? extends Wrapper> integrationClass[] = new Class[]{AmplitudeAdapter.class, BeMetrics.class, AppGalleryUpdateManager.class, GDPRManager.class};

    static {
        // Runs once when the class loads, before attachBaseContext or onCreate on any instance.
        Framework.init(appJson, integrationClass);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Forwards every activity lifecycle event to the callback object.
        registerActivityLifecycleCallbacks(new ActivityCallback());
        registerComponentCallbacks(new ComponentCallback());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super.attachBaseContext, because installing multidex needs the base context
        // to be attached first.
        MultiDex.install(this);
    }
}
