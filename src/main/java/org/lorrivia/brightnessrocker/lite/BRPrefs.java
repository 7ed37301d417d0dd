/*
 * Empty subclass that places the shared settings screen in the lite package.
 */
package org.lorrivia.brightnessrocker.lite;

public class BRPrefs extends org.lorrivia.brightnessrocker.library.BRPrefs { }
