package com.amazon.providers.langpackage.client;

import android.os.Bundle;

/**
 * Stand-in for a file bundle of a language pack; its properties name the vendor.
 */
public interface ILangPackageBundle {
    Bundle getProperties();
}
