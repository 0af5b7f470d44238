package net.alnorex.ae2craftingreservations;

/** Where a menu is in the replan-and-resubmit retry loop. Lets the machinery tell retries apart from user actions. */
public enum RetryPhase {
    /**
     * Not retrying, so plan and submit requests come from the user.
     */
    IDLE,
    REPLANNING,
    RESUBMITTING
}
