package com.amazon.blueshift.types;

/**
 * Represents a list of contextual entity types
 */

public enum ContextualEntityType {
    /**
     * Jackson writes and reads these by constant name, as the type of a ContextualEntity.
     */
    CONTEXTUAL_ATTRIBUTE, CONTEXTUAL_LITERAL, CONTEXTUAL_CHOICE
}
