/*
 * Declares no members, so implementing it adds nothing to a class.
 */
package com.lanvadex.fcs.shared;

public interface Globals
{
}
