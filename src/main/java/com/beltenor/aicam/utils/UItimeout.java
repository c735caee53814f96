/*
 * An empty interface with no members; it can serve only as a marker type.
 */
package com.beltenor.aicam.utils;

public interface UItimeout {
}
