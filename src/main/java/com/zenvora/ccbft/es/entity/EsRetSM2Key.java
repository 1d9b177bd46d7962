/*
 * Serializable holder for the three byte arrays an SM2 key export yields: node id, generation time
 * and key bytes, each filled by the export wrappers.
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
public class EsRetSM2Key implements Serializable {
    private static final long serialVersionUID = 1L;

    private byte[] nodeId;

    private byte[] generateTime;

    private byte[] sm2Key;

    public EsRetSM2Key() {
    }

    /**
     * Stores the given arrays by reference, not copies, and the getters return those same arrays,
     * so later changes to them show through.
     */
    public EsRetSM2Key(byte[] nodeId, byte[] generateTime, byte[] sm2Key) {
        this.nodeId = nodeId;
        this.generateTime = generateTime;
        this.sm2Key = sm2Key;
    }

    public byte[] getNodeId() {
        return nodeId;
    }

    public void setNodeId(byte[] nodeId) {
        this.nodeId = nodeId;
    }

    public byte[] getGenerateTime() {
        return generateTime;
    }

    public void setGenerateTime(byte[] generateTime) {
        this.generateTime = generateTime;
    }

    public byte[] getSm2Key() {
        return sm2Key;
    }

    public void setSm2Key(byte[] sm2Key) {
        this.sm2Key = sm2Key;
    }
}
