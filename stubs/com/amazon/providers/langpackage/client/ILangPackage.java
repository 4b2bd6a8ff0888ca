package com.amazon.providers.langpackage.client;

import java.util.List;

/**
 * Stand-in for one downloadable language pack.
 */
public interface ILangPackage {
    int getID();

    LangPackageContract.PackageType getType();

    LangPackageContract.PackageStatus getStatus();

    LangPackageContract.PackageEvent getLastEvent();

    String getName();

    String getDisplayName();

    List<String> getLanguages(LangPackageContract.Source source);

    List<ILangPackageBundle> getBundles(LangPackageContract.Source source);

    void requestDownload(boolean wifiOnly);

    void requestInstall(boolean force);

    void remove();
}
