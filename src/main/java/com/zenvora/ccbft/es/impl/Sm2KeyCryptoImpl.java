/*
 * Exports SM2 private and public keys from key file bytes through native routines, returning each
 * result as an EsRetSM2Key. Both methods follow one path: check_init, checkByteParamIsEmpty on the
 * inputs, fixed output buffers of 32 bytes for node id, 32 for generation time and 256 for the
 * key, the native call writing into them, its status sent to checkError, and each buffer passed
 * through getByteFromC. Neither method takes an address or local id, unlike the data wrappers.
 */
package com.zenvora.ccbft.es.impl;

import com.zenvora.ccbft.es.entity.DCSCryptoAPIException;
import com.zenvora.ccbft.es.entity.EsRetSM2Key;
import com.zenvora.ccbft.es.utils.EsSecsUtil;

/**
 * 功能介绍：SM2密钥加密解密[类]-密钥基本方法
 *
 *===========================================================================
 *
 * Function: SM2 key encryption and decryption [class] - Key basic method
 */
public class Sm2KeyCryptoImpl {


    /********************************************************************************************************
     * Method
     ********************************************************************************************************/
    /*
     * 功       能：SM2私钥导出
     *
     * 入       参：pbe：认证密码sm2PriKeyFileData：SM2密钥文件
     * 返       回：nodeId, generateTime, sm2Key
     *
     * Function: Private key export
     *
     * Input parameter: PBE: authentication password sm2PriKeyFileData：SM2 key file
     *  Return: nodeId, generateTime, sm2Key
     */
    public static EsRetSM2Key sm2PriKey_export(byte[] pbe,byte[] sm2PriKeyFileData) throws DCSCryptoAPIException {
        String curMethodName = "sm2PriKey_export";
        EsSecsUtil.check_init(curMethodName);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"pbe",pbe);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"sm2PriKeyFileData",sm2PriKeyFileData);
        // Buffer sizes do not depend on the input, so node id and time must fit in 32 bytes each
        // and the key in 256.
        byte[] nodeId = new byte[32];
        byte[] generateTime = new byte[32];
        byte[] sm2Key = new byte[256];
        int status = sm2prikey_export0(pbe, sm2PriKeyFileData,nodeId,generateTime,sm2Key);
        EsSecsUtil.checkError(curMethodName,status);
        // Each of the three buffers is converted with getByteFromC before going into the holder,
        // in node id, time, key order matching the constructor.
        return new EsRetSM2Key(EsSecsUtil.getByteFromC(nodeId),EsSecsUtil.getByteFromC(generateTime),EsSecsUtil.getByteFromC(sm2Key));
    }

    /*
     * 功       能：SM2公钥导出
     *
     * 入       参：sm2PubKeyFileData：SM2密钥文件
     * 返       回：nodeId, generateTime, sm2Key
     *
     * Function: Public key export
     *
     * Input parameter: sm2PubKeyFileData：SM2 key file
     *
     * Return: nodeId, generateTime, sm2Key
     */
    public static EsRetSM2Key sm2PubKey_export(byte[] sm2PubKeyFileData) throws DCSCryptoAPIException {
        String curMethodName = "sm2PubKey_export";
        EsSecsUtil.check_init(curMethodName);
        // Only the file data is checked here, since the public export takes no password.
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"sm2PubKeyFileData",sm2PubKeyFileData);
        byte[] nodeId = new byte[32];
        byte[] generateTime = new byte[32];
        byte[] sm2Key = new byte[256];
        // Same buffer layout as the private export, so callers read both results the same way.
        int status = sm2pubkey_export0(sm2PubKeyFileData,nodeId,generateTime,sm2Key);
        EsSecsUtil.checkError(curMethodName,status);
        return new EsRetSM2Key(EsSecsUtil.getByteFromC(nodeId),EsSecsUtil.getByteFromC(generateTime),EsSecsUtil.getByteFromC(sm2Key));
    }

    /********************************************************************************************************
     * Native Method
     ********************************************************************************************************/
    private static native int sm2key_gen_and_encrypt0(String localId, byte[] pbe, byte[] sm2PriKeyFileData, byte[] cipher,byte[] pubKey);

    private static native int sm2key_cipher_to_encrypt0(String localId, byte[] pbe, byte[] sm2PriKeyCipher, byte[]pubKey, byte[] cipher, byte[] plain);
    // 导出时额外返回nodeId和generateTime
    private static native int sm2prikey_export0(byte[] pbe, byte[] sm2PriKeyFileData, byte[] nodeId, byte[] generateTime, byte[] sm2Key);
    /**
     * Takes the file data and then the three output arrays in the order the wrapper allocates
     * them, returning an int status.
     */
    private static native int sm2pubkey_export0(byte[] sm2PubKeyFileData, byte[] nodeId, byte[] generateTime, byte[] sm2Key);

}
