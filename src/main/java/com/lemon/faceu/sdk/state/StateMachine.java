package com.lemon.faceu.sdk.state;

import java.util.HashMap;
import java.util.Map;

/**
 * A state plus rules "in state S, action A leads to state T".
 */
public class StateMachine {
    private final Map<Long, Integer> rules = new HashMap<>();
    private int state;

    private static long key(int state, int action) {
        return ((long) state << 32) | (action & 0xffffffffL);
    }

    public void addRule(int state, int action, int nextState) {
        rules.put(key(state, action), nextState);
    }

    public boolean hasRule(int state, int action) {
        return rules.containsKey(key(state, action));
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /** Moves to the state the rule for the current state and action names; no rule, no move. */
    public void applyAction(int action) {
        Integer next = rules.get(key(state, action));
        if (next != null) {
            state = next;
        }
    }
}
