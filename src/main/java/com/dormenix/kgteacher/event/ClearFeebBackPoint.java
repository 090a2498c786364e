/*
 * An empty marker type that carries no data beyond its type.
 */
package com.dormenix.kgteacher.event;

public class ClearFeebBackPoint {
}
