/*
 * Declares no members, so an instance carries nothing but its type.
 */
package com.dormenix.kgteacher.bean;

public class FootInfo {
}
