/*
 * Checks, under Robolectric, the StateMachine rules these assertions expect. The machine starts at
 * the first state added and moves only to added states. With an action, it moves only when the
 * action returns without throwing.
 */
package com.ixtavio.mobad.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {

    @Test
    public void startsAtFirstAddedAndMovesOnlyToAddedStates() {
        StateMachine machine = new StateMachine.Builder().addStates(5, 0, 1).init().build();
        // moveTo returns the state the machine is in afterwards, so a refused move returns the
        // unchanged state.
        assertEquals("refused, still at the start", 5, machine.moveTo(7));
        assertEquals(0, machine.moveTo(0));
        assertEquals(1, machine.moveTo(1));
        assertEquals(1, machine.moveTo(3));
    }

    @Test
    public void actionMovesOnlyWhenItCompletes() {
        StateMachine machine = new StateMachine.Builder().addStates(0, 1).init().build();
        // The thrown exception is expected to be absorbed, since the assertion reads a return
        // value of 0 from moveTo.
        assertEquals(0, machine.moveTo(1, () -> {
            throw new IllegalStateException("boom");
        }));
        AtomicBoolean ran = new AtomicBoolean();
        assertEquals(0, machine.moveTo(9, () -> ran.getAndSet(true)));
        assertFalse("no action for a refused state", ran.get());
        assertEquals(1, machine.moveTo(1, () -> ran.getAndSet(true)));
        assertTrue(ran.get());
    }
}
