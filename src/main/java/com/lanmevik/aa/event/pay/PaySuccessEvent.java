package com.lanmevik.aa.event.pay;

/**
 * Posted once a payment has been confirmed; carries no state.
 */
public class PaySuccessEvent {

    public PaySuccessEvent() {
    }

}
