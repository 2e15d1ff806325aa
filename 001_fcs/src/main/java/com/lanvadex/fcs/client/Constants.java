/*
 * Declares an empty interface that holds no constants or methods.
 */
package com.lanvadex.fcs.client;

public interface Constants {
}
