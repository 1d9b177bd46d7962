/*
 * Serializable holder pairing a private key in enciphered form with its public key, both kept as
 * raw byte arrays.
 */
package com.zenvora.ccbft.es.entity;

import java.io.Serializable;

/**
 * 功能：SM2密钥返回值对象
 *
 * ==============================
 *
 * Function：SM2 Key Return Value Object
 *
 */
public class EsRetSm2CipherKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private byte[] priCipherKey;

    private byte[] pubKey;

    public EsRetSm2CipherKey() {
    }

    /**
     * Keeps the caller's arrays by reference; the no-argument constructor leaves both fields null
     * until the setters run.
     */
    public EsRetSm2CipherKey(byte[] priCipherKey, byte[] pubKey) {
        this.priCipherKey = priCipherKey;
        this.pubKey = pubKey;
    }

    public byte[] getPriCipherKey() {
        return priCipherKey;
    }

    public void setPriCipherKey(byte[] priCipherKey) {
        this.priCipherKey = priCipherKey;
    }

    public byte[] getPubKey() {
        return pubKey;
    }

    public void setPubKey(byte[] pubKey) {
        this.pubKey = pubKey;
    }
}
