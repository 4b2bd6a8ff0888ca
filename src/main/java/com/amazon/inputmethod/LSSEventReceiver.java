/*
 * Broadcast receiver that installs dictionary language packages once their download finishes. It
 * accepts only the content support event action, reads a package id and event code from the
 * extras, looks the package up through the language package manager, and requests installation
 * only for a dictionary package whose event is DOWNLOAD_FINISHED. Other package types, events or
 * missing extras are ignored.
 */
package com.amazon.inputmethod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.providers.langpackage.client.ILangPackage;
import com.amazon.providers.langpackage.client.ILangPackageManager;
import com.amazon.providers.langpackage.client.LangPackageContract;
import com.amazon.providers.langpackage.client.LangPackageManagerProvider;
import com.amazon.providers.langpackage.client.ProviderUnavailableException;

public class LSSEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.amazon.kindle.CONTENT_SUPPORT_ON_EVENT".equals(intent.getAction())) {
            handleContentSupportEvent(context, intent);
        }
    }

    private void handleContentSupportEvent(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // Bundle.getInt returns 0 for a missing key, so absent extras look up package id 0 with
        // event code 0.
        int cspId = bundle.getInt("csp_id");
        LangPackageContract.PackageEvent event = LangPackageContract.PackageEvent.fromInt(bundle.getInt("csp_event"));
        // When no package manager is available the lookup is skipped and the event is ignored.
        ILangPackageManager packageManager = LangPackageManagerProvider.getPackageManager(context);
        try {
            ILangPackage langPackage = packageManager != null ? packageManager.getPackage(cspId) : null;
            if (langPackage != null && langPackage.getType() == LangPackageContract.PackageType.DICTIONARY) {
                if (event == LangPackageContract.PackageEvent.DOWNLOAD_FINISHED) {
                    langPackage.requestInstall(false);
                }
            }
        } catch (ProviderUnavailableException e) {
            // A provider that becomes unavailable mid-lookup drops this event after a warning;
            // nothing retries it.
            Log.w("LSSEventReceiver", "Internal error occurred in ContentSupportProvider, ignore this event.");
        }
    }
}
