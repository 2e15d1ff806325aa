/*
 * Supplies the English message texts for the keys SetScaleCommand passes to logError when an
 * offset, scale or rotation fails to parse or the matrix cannot be set.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

public final class SetScaleCommandData extends ListResourceBundle {
	/**
	 * Each row pairs a key with its text; the defaults named in the messages match the fallbacks
	 * SetScaleCommand assigns.
	 */
	static final Object[][] contents = 
	{
    {"InvalXScale", "Transform: Invalid value set for X Scale, using default value 1.0."},
    {"InvalYScale", "Transform: Invalid value set for Y Scale, using default value 1.0."},
    {"InvXOff", "Transform: Invalid value set for X Offset, using default value 0."},
    {"InvYOff", "Transform: Invalid value set for Y Offset, using default value 0."},
    {"InvalRotate", "Transform: Invalid value set for Rotate, using default value 0.0."},
    {"ErrorSettingScale", "Transform: Error setting scale"},
    {"ErrorSettingScaleValues", "Transform: Error setting scale values"}
	};

	public Object[][] getContents() {
		return contents;
	}
}
