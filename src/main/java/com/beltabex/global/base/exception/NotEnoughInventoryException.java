/*
 * Checked exception for insufficient stock that also records the on-hand quantity as a Number, so
 * callers can read the amount without parsing the message. ExceptionFactory sets the quantity
 * after construction; a constructor alone leaves it null.
 */
package com.beltabex.global.base.exception;

public class NotEnoughInventoryException extends ServiceException {

    private Number inventoryQuantity;

    public Number getInventoryQuantity() {
        return inventoryQuantity;
    }

    public void setInventoryQuantity(Number inventoryQuantity) {
        this.inventoryQuantity = inventoryQuantity;
    }


    public NotEnoughInventoryException() {
    }

    public NotEnoughInventoryException(String message) {
        super(message);
    }

    public NotEnoughInventoryException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public NotEnoughInventoryException(Throwable rootCause) {
        super(rootCause);
    }
    
}
