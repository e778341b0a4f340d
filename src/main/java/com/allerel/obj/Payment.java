/*
 * Pairs an int blendPayment, 0 unless set, with a list of PaymentData entries and gives the pair
 * value semantics. Two instances are equal when both fields match, with the list compared by its
 * own equals.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

import java.util.List;

public class Payment extends AbstractBaseObj {

    private int blendPayment = 0;
    private List<PaymentData> paymentData;

    public Payment() {
    }

    public Payment(int blendPayment, List<PaymentData> paymentData) {
        this.blendPayment = blendPayment;
        this.paymentData = paymentData;
    }

    public void setBlendPayment(int blendpayment) {
        this.blendPayment = blendpayment;
    }

    public void setPaymentData(List<PaymentData> orderSnData) {
        this.paymentData = orderSnData;
    }

    public int getBlendPayment() {
        return blendPayment;
    }

    public List<PaymentData> getPaymentData() {
        return paymentData;
    }

    @Override
    public String toString() {
        return "Payment{" +
                "blendPayment=" + blendPayment +
                ", paymentData=" + paymentData +
                '}';
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        // Comparing exact classes means an instance of a subclass never equals a Payment, even
        // with the same field values.
        if (that == null || getClass() != that.getClass()) return false;

        Payment payment = (Payment) that;

        // The negated ternary is true when both lists are null or paymentData.equals holds; one
        // null list against a non-null one makes the whole result false.
        return blendPayment == payment.blendPayment &&
                !(paymentData != null ? !paymentData.equals(payment.paymentData) : payment.paymentData != null);
    }

    @Override
    public int hashCode() {
        int result = blendPayment;
        // Uses the same fields as equals and counts a null list as 0, e.g. blendPayment 1 with a
        // null list gives 31 * 1 + 0 = 31.
        result = 31 * result + (paymentData != null ? paymentData.hashCode() : 0);
        return result;
    }
}
