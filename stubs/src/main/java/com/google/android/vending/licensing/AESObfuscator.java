/*
 * Stand-in for the Play licensing library's obfuscator of cached licence answers. This stand-in
 * caches nothing, so it only keeps what it is built from.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
