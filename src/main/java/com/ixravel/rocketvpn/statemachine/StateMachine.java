package com.ixravel.rocketvpn.statemachine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A small hierarchical state machine. States are added with an optional parent; every callback
 * (enter, exit, processMessage) runs on the machine's own HandlerThread, one message at a time.
 * A message the current state leaves NOT_HANDLED goes to its parent, and so on up to a top-level
 * state. A transition asked for while a message is processed takes effect once processMessage
 * returns: states are exited up to the common ancestor, then entered down to the target.
 */
public class StateMachine {
    private static final String TAG = "StateMachine";

    private final String mName;
    private final Handler mHandler;
    /** Each added state mapped to its parent; top-level states map to null. */
    private final HashMap<IState, IState> mParents = new HashMap<>();
    private IState mInitialState;
    private IState mCurrentState;
    private IState mDestState;

    /**
     * Each machine gets its own looper thread named after it. All state callbacks run on it, one
     * message at a time.
     */
    protected StateMachine(String name) {
        mName = name;
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };
    }

    protected final void addState(State state) {
        addState(state, null);
    }

    protected final void addState(State state, State parent) {
        // A parent that was never added counts as top-level, because mParents.get returns null for
        // it.
        mParents.put(state, parent);
    }

    protected final void setInitialState(State initialState) {
        mInitialState = initialState;
    }

    /**
     * Enters the initial state and its parents, outermost first. Messages sent after this call are
     * processed after those enter calls.
     */
    public void start() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The chain is innermost first, so this enters outermost first. For C under B
                // under A the chain is [C, B, A], and A, B, C are entered in that order.
                List<IState> chain = chainOf(mInitialState);
                for (int i = chain.size() - 1; i >= 0; i--) {
                    chain.get(i).enter();
                }
                mCurrentState = mInitialState;
                // Makes any transition asked for during those enter calls.
                performTransition();
            }
        });
    }

    /**
     * Asks for a transition; it is made after the message being processed has been handled.
     */
    protected final void transitionTo(IState destState) {
        // Only the last call before processMessage returns counts. An earlier destination is
        // overwritten.
        mDestState = destState;
    }

    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    public Message obtainMessage(int what) {
        // The message targets this machine's handler, so msg.sendToTarget() also reaches
        // processMessage.
        return Message.obtain(mHandler, what);
    }

    private void processMessage(Message msg) {
        IState state = mCurrentState;
        // Walks up the parents until a state returns true. null means even the top-level state
        // passed it on.
        while (state != null && !state.processMessage(msg)) {
            state = mParents.get(state);
        }
        if (state == null) {
            Log.d(TAG, mName + ": message not handled, what=" + msg.what);
        }
        // Runs even when no state handled the message, so a pending transition is still made.
        performTransition();
    }

    private void performTransition() {
        // A transition asked for in enter or exit is made in turn.
        while (mDestState != null) {
            IState dest = mDestState;
            mDestState = null;

            List<IState> destChain = chainOf(dest);
            IState state = mCurrentState;
            // Exits up to the first state shared with the target's chain. From C (C→B→A) to D
            // (D→B→A), only C is exited, B is at index 1, and only D is entered. A transition to
            // the current state exits and enters nothing.
            while (state != null && !destChain.contains(state)) {
                state.exit();
                state = mParents.get(state);
            }
            // With no common ancestor, the whole target chain is entered, outermost first.
            int commonIndex = state == null ? destChain.size() : destChain.indexOf(state);
            for (int i = commonIndex - 1; i >= 0; i--) {
                destChain.get(i).enter();
            }
            mCurrentState = dest;
            Log.d(TAG, mName + ": now in " + dest.getName());
        }
    }

    /** The state followed by its parents, innermost first. */
    private List<IState> chainOf(IState state) {
        List<IState> chain = new ArrayList<>();
        for (IState s = state; s != null; s = mParents.get(s)) {
            chain.add(s);
        }
        return chain;
    }
}
