/*
 * Checked exception with a fixed user-suspended message and no cause.
 */
package com.bradaza.caketube.exceptions;

public class UserSuspendedException extends Exception {
    public UserSuspendedException() {
        super("User suspended");
    }
}
