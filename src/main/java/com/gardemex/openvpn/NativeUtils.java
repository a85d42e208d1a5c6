/*
 * Loads the opvpnutil native library and declares its JNI methods.
 */
package com.gardemex.openvpn;

public class NativeUtils {
    static {
        System.loadLibrary("opvpnutil");
    }
    static native void jniclose(int fdint);

    public static native byte[] rsasign(byte[] input, int pkey);
}
