package com.lanvadex.fcs.client;

/**
 *
 * <code>Version</code> is an interface defining the product version number
 *
 */

public interface Version {
    /** the major and minor version numbers */
    public static final int MAJOR = 1;
    public static final int MINOR = 1;

    /** the micro/incremental/build version number */
    public static final int MICRO = 3;
}
