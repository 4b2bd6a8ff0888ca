package com.amazon.providers.langpackage.client;

/**
 * Stand-in for the language-pack provider's constants.
 */
public final class LangPackageContract {
    private LangPackageContract() {
    }

    public enum PackageType {
        DICTIONARY, HANDWRITING, SPEECH
    }

    public enum PackageStatus {
        UNKNOWN, NOT_YET_REQUESTED, DOWNLOADING, DOWNLOADED, INSTALLED, UPDATE_AVAILABLE
    }

    public enum Source {
        ANY, MANIFEST
    }

    /** What last happened to a package; fromInt reads the number a broadcast carries. */
    public enum PackageEvent {
        UNKNOWN, DOWNLOAD_STARTED, DOWNLOAD_SUSPENDED, DOWNLOAD_FAILED, DOWNLOAD_FINISHED, INSTALL_SUCCEED,
        INSTALL_FAILED, REMOVED;

        public static PackageEvent fromInt(int value) {
            final PackageEvent[] events = values();
            return value >= 0 && value < events.length ? events[value] : UNKNOWN;
        }
    }
}
