package com.evvalia.twozerotwo;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.Settings;

import com.evvalia.twozerotwo.com.ApplicationClass;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's part of starting the app: Android installs the manifest's content providers (FirebaseInitProvider,
 * FileProvider) before Application.onCreate, which Robolectric 4.18 leaves out, and every device has an
 * ANDROID_ID, which Robolectric leaves empty, and Retrofit sees Android's VM. Each test's application is also a new process, so the app's
 * static caches start empty, as Robolectric's shared class loader would not have them. This does all of that,
 * then runs the app's own Application class unchanged. Named in robolectric.properties.
 */
public class HostApplication extends ApplicationClass {

    @Override
    public void onCreate() {
        // Retrofit hands answers to the main thread only where it sees Android's VM, as on a phone.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                ContentProvider instance = (ContentProvider) Class.forName(provider.name).getDeclaredConstructor().newInstance();
                instance.attachInfo(this, provider);
                ShadowContentResolver.registerProviderInternal(provider.authority, instance);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        AccountSteps.freshProcess();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new java.util.Random().nextLong()));
        super.onCreate();
    }
}
