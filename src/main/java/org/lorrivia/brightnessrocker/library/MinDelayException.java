/*
 * Thrown in BRPrefs when the delay is below the minimum.
 */
package org.lorrivia.brightnessrocker.library;

final class MinDelayException extends Exception { }
