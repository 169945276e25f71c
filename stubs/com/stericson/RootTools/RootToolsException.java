/*
 * Stand-in for the RootTools library's exception (com.stericson.RootTools), which no registry serves
 * here: the checked exception that the app's root calls declare.
 */
package com.stericson.RootTools;

public class RootToolsException extends Exception {
}
