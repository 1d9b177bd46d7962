/*
 * Checked exception carrying only a message, raised by crypto wrappers.
 */
package com.zenvora.ccbft.es.entity;

public class DCSCryptoAPIException extends Exception {
    private static final long serialVersionUID = 1L;
    public DCSCryptoAPIException(String msg){
        super(msg);
    }
}
