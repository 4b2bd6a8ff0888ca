package com.amazon.providers.langpackage.client;

import java.util.List;

/**
 * Stand-in for the language-pack provider's package manager.
 */
public interface ILangPackageManager {
    /** Which packages getPackages lists. */
    final class Query {
        private LangPackageContract.PackageType mType;

        public Query setFilterByType(LangPackageContract.PackageType type) {
            mType = type;
            return this;
        }

        public LangPackageContract.PackageType getFilterByType() {
            return mType;
        }
    }

    ILangPackage getPackage(int packageId) throws ProviderUnavailableException;

    List<ILangPackage> getPackages(Query query) throws ProviderUnavailableException;

    void registerListener(ILangPackageListener listener);

    void unregisterListener();
}
