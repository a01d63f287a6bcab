/*
 * Declares an empty final class with no fields or methods.
 */
package com.tool.audio.mix;

public final class Holder {
}
