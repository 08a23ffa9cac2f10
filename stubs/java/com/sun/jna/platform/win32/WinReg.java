/*
 * Stand-in for JNA's WinReg: the registry's root keys, by name. The real jna-platform can't read a
 * Windows registry on this machine (its Advapi32 does not load here); see Advapi32Util.
 */
package com.sun.jna.platform.win32;

public abstract class WinReg {

	public static final String HKEY_LOCAL_MACHINE = "HKEY_LOCAL_MACHINE";
}
