/*
 * Checks two rules of StateMachine with a three-state Machine. A message that a child returns
 * NOT_HANDLED for is passed to its parent, and transitionTo takes effect only after processMessage
 * returns. The machine logs each enter, exit and handled message. The test sends one MSG_INIT,
 * waits for idle to release a latch, and compares the whole log.
 */
package com.ixravel.rocketvpn.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {

    static final int MSG_INIT = 1;
    static final int MSG_STEP = 2;
    static final int MSG_IDLE = 3;

    /**
     * HomeStateMachine's shape: a step is a child of the init state and leaves MSG_INIT to it;
     * idle is a top-level state.
     */
    static final class Machine extends StateMachine {
        /**
         * Filled on the machine's thread; countDown after the last add, and await in the test,
         * give the test's read a happens-before edge.
         */
        final List<String> log = new ArrayList<>();
        final CountDownLatch idle = new CountDownLatch(1);
        /**
         * Counts init's MSG_INIT runs: the first leads to step, any later one to idle.
         */
        int initRuns = 0;

        final State initState = new State() {
            @Override
            public void enter() {
                log.add("enter init");
            }

            @Override
            public void exit() {
                log.add("exit init");
            }

            @Override
            public boolean processMessage(Message msg) {
                if (msg.what != MSG_INIT) {
                    return NOT_HANDLED;
                }
                // Asked first and logged after: the states change only once this returns.
                transitionTo(initRuns++ == 0 ? stepState : idleState);
                log.add("init handles " + msg.what);
                // initRuns was raised above, so the first run sends MSG_STEP and the second, at 2,
                // sends MSG_IDLE.
                sendMessage(obtainMessage(initRuns == 1 ? MSG_STEP : MSG_IDLE));
                return HANDLED;
            }
        };

        final State stepState = new State() {
            @Override
            public void enter() {
                log.add("enter step");
            }

            @Override
            public void exit() {
                log.add("exit step");
            }

            @Override
            public boolean processMessage(Message msg) {
                if (msg.what != MSG_STEP) {
                    return NOT_HANDLED;
                }
                log.add("step handles " + msg.what);
                // Step rejects MSG_INIT at the check above, so it goes up to init, its parent.
                sendMessage(obtainMessage(MSG_INIT));
                return HANDLED;
            }
        };

        final State idleState = new State() {
            @Override
            public void enter() {
                log.add("enter idle");
            }

            @Override
            public boolean processMessage(Message msg) {
                log.add("idle handles " + msg.what);
                // Idle takes any message, so the first one after entering it releases the latch.
                idle.countDown();
                return HANDLED;
            }
        };

        Machine() {
            super("test");
            addState(initState);
            addState(idleState);
            // As a child, step is entered with init still active, and the move to idle exits step
            // and then init.
            addState(stepState, initState);
            setInitialState(initState);
        }
    }

    @Test
    public void childLeavesMessageToParentAndTransitionFollowsProcessMessage() throws Exception {
        Machine machine = new Machine();
        machine.start();
        machine.sendMessage(machine.obtainMessage(MSG_INIT));

        assertTrue(machine.idle.await(5, TimeUnit.SECONDS));
        // Init's second handle comes before "exit step": the transition asked for inside
        // processMessage waits for it to return.
        assertEquals(Arrays.asList(
                "enter init",
                "init handles 1", "enter step",
                "step handles 2",
                "init handles 1", "exit step", "exit init", "enter idle",
                "idle handles 3"), machine.log);
    }
}
