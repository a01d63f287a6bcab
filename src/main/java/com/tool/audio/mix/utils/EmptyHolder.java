/*
 * Declares a public class with no fields or methods.
 */
package com.tool.audio.mix.utils;

public class EmptyHolder {

}
