/*
 * Contract each state implements: enter and exit hooks, message handling, and a name.
 */
package com.ixravel.rocketvpn.statemachine;

import android.os.Message;

public interface IState {
    boolean HANDLED = true;
    boolean NOT_HANDLED = false;
	
    void enter();
    boolean processMessage(Message msg);
    void exit();
    String getName();
 }
