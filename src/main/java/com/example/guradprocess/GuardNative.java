/*
 * Loads the native Guard library once, when the class is first used, and exposes two entry points
 * implemented in native code.
 */
package com.example.guradprocess;

public class GuardNative {

	static {
		System.loadLibrary("Guard");
	}

	public native void Init(String pIDfile);

	public native void GuardService(String pServiceName);

}
