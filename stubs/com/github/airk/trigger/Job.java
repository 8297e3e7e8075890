/*
 * Stand-in for the job-queue library's Job: an action with its network condition, deadline and thread.
 */
package com.github.airk.trigger;

public class Job {
    final String id;
    final Action action;
    int networkType;
    long deadline = Long.MAX_VALUE;
    ThreadSpace threadSpace = ThreadSpace.MAIN;

    public Job(String id, Action action) {
        this.id = id;
        this.action = action;
    }

    /** 0: no condition; any other value: a connected network is needed. */
    public Job networkType(int networkType) {
        this.networkType = networkType;
        return this;
    }

    public Job deadline(long deadline) {
        this.deadline = deadline;
        return this;
    }

    public Job attachOn(ThreadSpace threadSpace) {
        this.threadSpace = threadSpace;
        return this;
    }
}
