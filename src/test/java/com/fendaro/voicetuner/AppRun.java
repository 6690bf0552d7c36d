package com.fendaro.voicetuner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.huawei.hms.iap.IapClient;
import com.lanvetor.shared_hms_iap.di.EcosystemDependencyFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does and reads what it posts. Tests share one sandbox, so the app's
 * singletons from an earlier test are reset first.
 */
public final class AppRun {

    private AppRun() {
    }

    public static void reset() throws ReflectiveOperationException {
        Field repository = EcosystemDependencyFactory.class.getDeclaredField("ecosystemRepository");
        repository.setAccessible(true);
        repository.set(EcosystemDependencyFactory.INSTANCE, null);
        IapClient.setPaid(false);
        ShadowLog.clear();
    }

    /**
     * The activity that the manifest marks as launcher, created, started and resumed.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup();
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The analytics events posted so far.
     */
    public static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytic")) {
            events.add(item.msg);
        }
        return events;
    }
}
