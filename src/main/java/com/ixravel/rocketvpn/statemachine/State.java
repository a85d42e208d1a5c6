package com.ixravel.rocketvpn.statemachine;

import android.os.Message;

/**
 * Base class of the states added to a {@link StateMachine}. By default a state does nothing on
 * enter and exit, and leaves every message to its parent.
 */
public class State implements IState {

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        // Passes the message to the parent. A state that handles a message must return true.
        return NOT_HANDLED;
    }

    @Override
    public String getName() {
        // Shown in the machine's transition log. For an anonymous subclass this is an empty
        // string.
        return getClass().getSimpleName();
    }
}
