/*
 * Empty subclass that gives the shared dialog a class name in the lite package.
 */
package org.lorrivia.brightnessrocker.lite;

public class BRDialog extends org.lorrivia.brightnessrocker.library.BRDialog { }
