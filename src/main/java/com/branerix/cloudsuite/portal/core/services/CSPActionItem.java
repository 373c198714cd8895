package com.branerix.cloudsuite.portal.core.services;

import java.util.List;

/**
 * Represents an action item containing an action {@link #name} and dependencies (names of other action items). When
 * the client issues an action (plus optional dependencies) to be run, a {@link CSPActionManager} instance
 * creates a new {@link CSPActionItem} object containing the provided name and dependencies.
 *
 * If there's at least one dependency assigned to the action, the client will wait for the dependent actions
 * to finish running. Once the dependencies have finished running, if there were no errors, the action the client issued
 * will be run. Dependencies also include actions that may have been run in previous client sessions.
 *
 * If one or more than one dependency has failed, the action will not be run. An exception will be thrown instead that
 * will allow the user to address the dependency issue.
 */
public class CSPActionItem {
    /**
     * The name of the action.
     */
    public String name;

    /**
     * The list of dependencies. Each dependency is the name of another action item.
     */
    public List<String> dependencies;

    /**
     * The current state of the action. Default is {@link State#NotCompleted}.
     */
    public State currentState = State.NotCompleted;

    /**
     * Represents the current state of the action.
     */
    public enum State {
        /**
         * The action has not finished running.
         */
        NotCompleted,

        /**
         * The action has finished running with no errors.
         */
        Passed,

        /**
         * The action has finished running with one or more errors.
         */
        Failed
    }
}
