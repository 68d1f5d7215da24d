/*
 * Declares no methods, so implementing it tags a type without adding any obligations.
 */
package com.draletro.beauty.widget;

public interface EffectMarker {
}
