/*
 * Empty interface with no methods, usable only to tag the types that implement it.
 */
package com.melsabex.assistant.dadapter.common;

public interface ItemMarker {
}
