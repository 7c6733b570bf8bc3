/*
 * Declares an empty interface with no methods or constants.
 */
package com.ixralio.ringtonemaker.Views;

public interface IndicatorMarker {
}
