package com.android.vending.billing;

/** Test code only: switches the billing stand-in between unpaid and paid. */
public class BillingSwitch {
    public static void setPaid(boolean paid) {
        PlayBilling.paid = paid;
    }
}
