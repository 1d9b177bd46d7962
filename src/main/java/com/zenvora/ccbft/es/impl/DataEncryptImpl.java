package com.zenvora.ccbft.es.impl;

import com.zenvora.ccbft.es.entity.DCSCryptoAPIException;
import com.zenvora.ccbft.es.utils.EsSecsUtil;

/**
 * 功能介绍：国密算法[类]-数据信封加密解密
 *
 *====================================================================
 *
 * Function: National cryptographic algorithm [class] - Data envelope encryption and decryption
 *
 */
public class DataEncryptImpl {

    /********************************************************************************************************
     * Method
     ********************************************************************************************************/
    /*
     * 功       能：数据信封加密(不含私钥)
     *
     * 入       参：pubKey：SM2公钥
     *           plain: 待加密明文
     * 返       回：cipher：数据信封加密密文
     *
     * Function: Data envelope encryption (excluding private key)
     *
     * Input parameter: pubKey：SM2 public key
     *               plain: data to be encrypted
     *
     * Return:  cipher: data envelope ciphertext
     */
    public static byte[] data_envelope_sm4_ecb_encrypt(String rmcAddress,byte[] pubKey, byte[] plain) throws DCSCryptoAPIException {
    	String localId=EsSecsUtil.get_localId(rmcAddress);
        String curMethodName = "data_envelope_sm4_ecb_encrypt";
        EsSecsUtil.check_init(curMethodName);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"pubKey",pubKey);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"plain",plain);
        int plain_len=plain.length;
        byte[] cipher = new byte[plain_len + (plain_len >> 1) + 1024];
        int status = data_envelope_sm4_ecb_encrypt0(localId,pubKey,plain,cipher);
        EsSecsUtil.checkError(curMethodName,status);
        return EsSecsUtil.getByteFromC(cipher);
    }

    /*
     * 功       能：数据信封解密
     *
     * 入       参：pbe: 保护设备私钥的密码
     *           sm2PriKeyCipher：SM2密钥密文
     *           cipher：待解密密文
     * 返       回：明文
     *
     * Function: Data envelope decryption
     *
     * Input parameter: pbe: password protecting the device private key
     *               sm2PriKeyCipher：SM2 key cipher
     *               cipher：Ciphertext to be decrypted
     * Return:  plaintext
     */
    public static byte[] data_envelope_sm4_ecb_decrypt(String rmcAddress,byte[] pbe, byte[] sm2PriKeyCipher, byte[] cipher) throws DCSCryptoAPIException {
    	String localId=EsSecsUtil.get_localId(rmcAddress);
        String curMethodName = "data_envelope_sm4_ecb_decrypt";
        EsSecsUtil.check_init(curMethodName);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"pbe",pbe);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"sm2PriKeyCipher",sm2PriKeyCipher);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"cipher",cipher);
        int cipherLen = cipher.length;
        byte[] plain =new byte[cipherLen+16];
        int status = data_envelope_sm4_ecb_decrypt0(localId,pbe,sm2PriKeyCipher,cipher,plain);
        EsSecsUtil.checkError(curMethodName,status);
        return EsSecsUtil.getByteFromC(plain);
    }


    /********************************************************************************************************
     * Native Method
     ********************************************************************************************************/
    private static native int data_envelope_sm4_ecb_encrypt0(String localId,byte[] pubKey, byte[] plain, byte[] cipher);

    private static native int data_envelope_sm4_ecb_decrypt0(String localId,byte[] pbe, byte[] sm2PriKeyCipher, byte[] cipher, byte[] plain);
}
