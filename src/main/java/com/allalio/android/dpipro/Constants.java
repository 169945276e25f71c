/*
 * Holds a compile-time flag that marks this build as the pro edition.
 */
package com.allalio.android.dpipro;

public class Constants {
    
    public final static boolean IS_PRO_VERSION = true;
    
}
