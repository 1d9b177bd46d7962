/*
 * Carries the two results of decrypt_workkey_and_data_cpa: the decrypted data and the decrypted
 * work key. The constructor and setters store the given arrays, and the getters return those same
 * arrays. After the no-argument constructor both fields are null.
 */
package com.zenvora.ccbft.es.entity;

import java.io.Serializable;

/**
 * 功能：解密工作密钥及数据返回值对象
 *
 * ==============================
 *
 * Function：Work Key And Data Decryption Return Value Object
 *
 */
public class EsRetValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private byte[] plain;

    private byte[] key;

    public EsRetValue() {
    }

    public EsRetValue(byte[] plain, byte[] key) {
        this.plain = plain;
        this.key = key;
    }

    public byte[] getPlain() {
        return plain;
    }

    public void setPlain(byte[] plain) {
        this.plain = plain;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }
}
