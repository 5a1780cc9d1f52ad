package com.ixtavio.mobad.ad;

import com.ixtavio.cmn.an.log.LogUtils;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * A small state machine: it moves to any state that was added, starting in the first one. Safe
 * to use from several threads.
 */
public final class StateMachine {
    private final Set<Integer> states;
    private int state;

    private StateMachine(Set<Integer> states, int start) {
        this.states = states;
        this.state = start;
    }

    /**
     * Moves to target when it was added.
     *
     * @return the state it is in afterwards
     */
    public synchronized int moveTo(int target) {
        if (states.contains(target)) {
            state = target;
        }
        return state;
    }

    /**
     * Moves to target when it was added and action completes; action runs inside the move, so no
     * other move comes between them.
     *
     * @return the state it is in afterwards
     */
    public synchronized int moveTo(int target, Callable<?> action) {
        if (!states.contains(target)) {
            return state;
        }
        try {
            action.call();
        } catch (Exception e) {
            LogUtils.error("StateMachine", "move to " + target + " failed", e);
            return state;
        }
        state = target;
        return state;
    }

    public static final class Builder {
        private final Set<Integer> states = new LinkedHashSet<>();
        private Integer start;

        public Builder addStates(int... added) {
            for (int s : added) {
                states.add(s);
            }
            return this;
        }

        /**
         * Takes the first state added as the start.
         */
        public Builder init() {
            start = states.iterator().next();
            return this;
        }

        public StateMachine build() {
            return new StateMachine(states, start);
        }
    }
}
