/*
 * Stand-in for the job-queue library's Action: the work a Job runs.
 */
package com.github.airk.trigger;

public abstract class Action {
    protected abstract void act();
}
