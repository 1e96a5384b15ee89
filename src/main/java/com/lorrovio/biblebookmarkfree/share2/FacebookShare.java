/*
 * Supplies the package name that SocialShare checks for and sends text shares to.
 */
package com.lorrovio.biblebookmarkfree.share2;

public class FacebookShare extends SocialShare {
    @Override
    public String getTargetPackage() {
        return "com.facebook.katana";
    }
}
