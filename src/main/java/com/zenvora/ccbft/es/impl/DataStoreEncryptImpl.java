/*
 * Encrypts and decrypts stored data with a key factor through native routines. Each method turns
 * the address into a local id with get_localId, calls check_init and checkByteParamIsEmpty on its
 * inputs, sizes an output buffer from the input length, lets the native call write into it, hands
 * the returned status to checkError, and returns what getByteFromC makes of the buffer. The two
 * methods share no state of their own beyond the initialized native library.
 */
package com.zenvora.ccbft.es.impl;

import com.zenvora.ccbft.es.entity.DCSCryptoAPIException;
import com.zenvora.ccbft.es.utils.EsSecsUtil;

/**
 * 功能介绍：国密算法[类]-数据加密解密
 *
 *===============================================
 *
 * Function: National cryptographic algorithm [class] - data encryption and decryption
 *
 */
public class DataStoreEncryptImpl {

    /********************************************************************************************************
     * Method
     ********************************************************************************************************/
    /*
     * 功       能：数据加密
     *
     * 入       参：keyFactor：密钥因子
     *           plain：明文
     * 返       回：密文
     *
     * Function: Data encryption
     *
     * Input parameter: KeyFactor: Key factor
     *               plain: plaintext
     *
     * Return:  cipher: Ciphertext
     */
    public static byte[] data_store_encrypt(String rmcAddress,byte[] keyFactor, byte[] plain) throws DCSCryptoAPIException {
    	// The address is converted to a local id before check_init runs, so this conversion is the
    	// first step of every call.
    	String localId=EsSecsUtil.get_localId(rmcAddress);
        String curMethodName = "data_store_encrypt";
        EsSecsUtil.check_init(curMethodName);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"keyFactor",keyFactor);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"plain",plain);
        int plain_len=plain.length;
        // Room for the ciphertext is the plain length plus half of it plus 1024; for 100 plain
        // bytes that is 100 + 50 + 1024 = 1174.
        byte[] cipher = new byte[plain_len + (plain_len >> 1) + 1024];
        int status = data_store_encrypt0(localId,keyFactor,plain,cipher);
        EsSecsUtil.checkError(curMethodName,status);
        return EsSecsUtil.getByteFromC(cipher);
    }

    /*
     * 功       能：数据解密
     *
     * 入       参：keyFactor：密钥因子
     *           cipher：密文
     * 返       回：明文
     *
     * Function: Data decryption
     *
     * Input parameter: Keyfactor: keyfactor
     *               cipher: ciphertext
     * Return:  plaintext
     */
    public static byte[] data_store_decrypt(String rmcAddress,byte[] keyFactor, byte[] cipher) throws DCSCryptoAPIException {
    	String localId=EsSecsUtil.get_localId(rmcAddress);
        String curMethodName = "data_store_decrypt";
        EsSecsUtil.check_init(curMethodName);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"keyFactor",keyFactor);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"cipher",cipher);
        int cipherLen = cipher.length;
        // The plain buffer is the cipher length plus 16, for example 80 bytes for a 64-byte
        // ciphertext, and the native side writes into it.
        byte[] plain =new byte[cipherLen+16];
        int status = data_store_decrypt0(localId,keyFactor,cipher,plain);
        EsSecsUtil.checkError(curMethodName,status);
        return EsSecsUtil.getByteFromC(plain);
    }


    /********************************************************************************************************
     * Native Method
     ********************************************************************************************************/
    private static native int data_store_encrypt0(String localId,byte[] keyFactor, byte[] plain, byte[] cipher);

    /**
     * Returns an int status that the wrapper passes to checkError; the plain array is the output
     * parameter read back afterwards.
     */
    private static native int data_store_decrypt0(String localId,byte[] keyFactor, byte[] cipher, byte[] plain);
}
