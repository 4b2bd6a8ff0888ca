/*
 * Maps each contextual entity subtype constant to the string form used for it, which toString
 * returns.
 */
package com.amazon.blueshift.types;

/**
 * Represents a list of contextual entity subtypes
 */
public enum ContextualEntitySubType {

    USER_GEOLOCATION("user_geo_location"),
    SDK_DYNAMICDIALOGACT("SDK-DynamicDialogAct"),
    LOCATION_LATITUDE("latitude"), LOCATION_LONGITUDE("longitude"), LOCATION_ACCURACY("accuracy"),
    LIST_NAME("ListName"),
    LIST_CONTENT("ListContent"),
    EVENT_NAME("EventName"),
    ITEM_NAME("ItemName"),
    TODO_CONTENT("ToDoContent"),
    USER_COUNTRY_OF_RESIDENCE("account.inferred.CountryCode"),
    FORCED_ALIGNMENT_TOKENS("ForcedAlignmentTokens");

    private final String subType;

    private ContextualEntitySubType(final String subType) {
        this.subType = subType;
    }

    @Override
    public String toString() {
        // Returns the mapped string, not the constant name. So USER_COUNTRY_OF_RESIDENCE prints as
        // account.inferred.CountryCode, while name() and valueOf still use the constant name.
        return this.subType;
    }
}
