package com.zenvora.ccbft.es.impl;

import com.zenvora.ccbft.es.entity.DCSCryptoAPIException;
import com.zenvora.ccbft.es.entity.EsRetValue;
import com.zenvora.ccbft.es.utils.EsSecsUtil;

/**
 * 功能介绍：应用联合方案[类]
 *
 *====================================================================
 *
 * Function: Application federation scheme [class]
 *
 */
public class APPEncryptImpl {

    /********************************************************************************************************
     * Method
     ********************************************************************************************************/
    /*
     * 功       能：认证工作密钥解密
     *
     * 入       参：userId：用户ID
     *           pbe：保护设备私钥的密码
     *           sm2PriKeyCipher：SM2密钥密文
     *           keyCipher：待解密的工作密钥密文
     * 返       回：解密得到的工作密钥
     *
     * Function: Authentication work key decryption
     *
     * Input parameter: userId：user ID
     *               pbe：password protecting the device private key
     *               sm2PriKeyCipher：SM2 key cipher
     *               keyCipher：workkey cipher to be decrypted
     * Return:  work key obtained by decryption
     */
    public static byte[] decrypt_workkey_cpa(byte[] userId, byte[] pbe, byte[] sm2PriKeyCipher, byte[] keyCipher) throws DCSCryptoAPIException {
        String curMethodName = "decrypt_workkey_cpa";
        EsSecsUtil.check_init(curMethodName);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"userId",userId);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"pbe",pbe);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"sm2PriKeyCipher",sm2PriKeyCipher);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"keycipher",keyCipher);
        byte[] key = new byte[256];
        int status = decrypt_workkey_cpa0(userId, pbe, sm2PriKeyCipher,keyCipher,key);
        EsSecsUtil.checkError(curMethodName,status);
        return EsSecsUtil.getByteFromC(key);
    }

    /*
     * 功       能：数据加密
     *
     * 入       参：userId：用户ID
     *           key：工作密钥明文
     *           plain:待加密明文
     * 返       回：cipher：加密密文
     *
     * Function: Data encryption
     *
     * Input parameter: userId：user ID
     *                 key：plaintext of work key
     *                 plain: plaintext to be encrypted
     * Return:  cipher: encrypted cipher
     */
    public static byte[] data_encrypt_cpa(byte[] userId, byte[] key, byte[] plain) throws DCSCryptoAPIException {
        String curMethodName = "data_encrypt_cpa";
        EsSecsUtil.check_init(curMethodName);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"userId",userId);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"key",key);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"plain",plain);
        int plain_len = plain.length;
        byte[] cipher = new byte[plain_len + (plain_len >> 1) + 1024];
        int status = data_encrypt_cpa0(userId,key,plain,cipher);
        EsSecsUtil.checkError(curMethodName,status);
        return EsSecsUtil.getByteFromC(cipher);
    }

    /*
     * 功       能：数据解密
     *
     * 入       参：userId：用户ID
     *           key：工作密钥
     *           cipher：待解密密文
     * 返       回：plain：明文
     *
     * Function: Data decryption
     *
     * Input parameter: userId：user ID
     *               key：workkey
     *               cipher：ciphertext to be decrypted
     * Return:  plain: plaintext
     */
    public static byte[] data_decrypt_cpa(byte[] userId, byte[] key, byte[] cipher) throws DCSCryptoAPIException {
        String curMethodName = "data_decrypt_cpa";
        EsSecsUtil.check_init(curMethodName);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"userId",userId);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"key",key);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"cipher",cipher);
        int cipherLen = cipher.length;
        byte[] plain = new byte[cipherLen + 16];
        int status = data_decrypt_cpa0(userId,key,cipher,plain);
        EsSecsUtil.checkError(curMethodName,status);
        return EsSecsUtil.getByteFromC(plain);
    }

    /*
     * 功       能：解密工作密钥及数据
     *
     * 入       参：userId：用户ID
     *           pbe：保护设备私钥的密码
     *           sm2PriKeyCipher：SM2密钥密文
     *           cipher：待解密密文
     * 返       回：EsRetValue：key工作密钥；plain明文
     *
     * Function: Decrypt work key and data
     *
     * Input parameter: userId：user ID
     *               pbe：password protecting the device private key
     *               sm2PriKeyCipher：SM2 key cipher
     *               cipher：Ciphertext to be decrypted
     * Return:  EsRetValue：key workkey; plain plaintext
     */
    public static EsRetValue decrypt_workkey_and_data_cpa(byte[] userId, byte[] pbe, byte[] sm2PriKeyCipher, byte[] cipher) throws DCSCryptoAPIException {
        String curMethodName = "decrypt_workkey_and_data_cpa";
        EsSecsUtil.check_init(curMethodName);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"userId",userId);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"pbe",pbe);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"sm2PriKeyCipher",sm2PriKeyCipher);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"cipher",cipher);
        byte[] key = new byte[256];
        byte[] plain = new byte[cipher.length + 16];
        int status = decrypt_workkey_and_data_cpa0(userId, pbe, sm2PriKeyCipher, cipher,key,plain);
        EsSecsUtil.checkError(curMethodName,status);
        return new EsRetValue(EsSecsUtil.getByteFromC(plain),EsSecsUtil.getByteFromC(key));
    }


    /********************************************************************************************************
     * Native Method
     ********************************************************************************************************/
    private static native int decrypt_workkey_cpa0(byte[] userId, byte[] pbe, byte[] sm2PriKeyCipher, byte[] keyCipher,byte[] key);

    private static native int data_encrypt_cpa0(byte[] userId, byte[] key, byte[] plain, byte[] cipher);

    private static native int data_decrypt_cpa0(byte[] userId, byte[] key, byte[] cipher, byte[] plain);

    private static native int decrypt_workkey_and_data_cpa0(byte[] userId, byte[] pbe, byte[] sm2PriKeyCipher, byte[] cipher,byte[] key, byte[] plain);
}
