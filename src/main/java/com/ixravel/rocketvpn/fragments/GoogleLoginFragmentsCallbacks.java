/*
 * Lets the login fragment hand a Google sign-in button tap to its host activity.
 */
package com.ixravel.rocketvpn.fragments;

public interface GoogleLoginFragmentsCallbacks {
    void googleLoginButtonClicked();
}
