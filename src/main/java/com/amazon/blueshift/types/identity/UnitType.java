package com.amazon.blueshift.types.identity;

/**
 * A Unit can have types that correspond to what kind
 * of device a unit is. By default, the only scoped
 * units are {@code SOURCE_UNIT}, or {@code ROAMER_UNIT} units.
 * Otherwise, you can set{@code UNKNOWN}.
 *
 * A device can either be the Source Unit - the device whose capabilities and
 * device type determine the requests capabilities and device type -
 * or a Roamer Unit - devices that are standalone or part of a mesh network.
 * From these units, the capabilities and device types that are of interest
 * are the same for all entities in the request - and therefore will be
 * a capabilities map that is the cross product of all source and roamer
 * unit capabilities.
 *
 * If you are not sure what type of unit a unit object refers to, you
 * can use 'UNKNOWN' to specify this.
 */
public enum UnitType {
    /**
     * The device whose capabilities and device type determine those of the request.
     */
    SOURCE_UNIT,
    ROAMER_UNIT,
    /**
     * Default when a unit's role is not known, since Unit does not accept a null type.
     */
    UNKNOWN;
}
