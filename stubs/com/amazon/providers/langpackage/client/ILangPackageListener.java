package com.amazon.providers.langpackage.client;

/**
 * Stand-in for the listener of language-pack downloads and installs.
 */
public interface ILangPackageListener {
    void onProgressChanged(int packageId, LangPackageContract.PackageEvent event, long total, long complete);

    void onEvent(int packageId, LangPackageContract.PackageEvent event);
}
