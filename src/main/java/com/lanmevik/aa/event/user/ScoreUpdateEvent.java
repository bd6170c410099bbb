package com.lanmevik.aa.event.user;

/**
 * Tells subscribers that the login user's score (balance) has changed; carries no state.
 */
public class ScoreUpdateEvent {

    public ScoreUpdateEvent() {
    }

}
