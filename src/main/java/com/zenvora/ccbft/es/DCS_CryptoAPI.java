package com.zenvora.ccbft.es;

import com.zenvora.ccbft.es.entity.DCSCryptoAPIException;
import com.zenvora.ccbft.es.entity.EsRetSM2Key;
import com.zenvora.ccbft.es.entity.EsRetValue;
import com.zenvora.ccbft.es.impl.APPEncryptImpl;
import com.zenvora.ccbft.es.impl.DataEncryptImpl;
import com.zenvora.ccbft.es.impl.DataStoreEncryptImpl;
import com.zenvora.ccbft.es.impl.EsCommonImpl;
import com.zenvora.ccbft.es.impl.Sm2KeyCryptoImpl;
import com.zenvora.ccbft.es.impl.Sm2SignCryptoAPI;

public class DCS_CryptoAPI {
	
    /**
     * 功       能： 初始化函数，从指定路径加载加密模块库文件
     * 入       参：自定义标识; 加密模块库文件路径
     * 返       回：true：初始化成功
     */
	
    /**
     * Function：Initialize function, loads the encryption module library from the given path
     * In parameter: Customize; Encryption module library file path
     * Return: true: init correctly
     */
	public static boolean init(String rmcAddress,String libraryPath) throws DCSCryptoAPIException{
		return EsCommonImpl.init(rmcAddress,libraryPath);
	}
	
	public static boolean init(String localId) throws DCSCryptoAPIException{
		return EsCommonImpl.init(localId);
	}
	
    /**
     * 功       能：数据密钥因子生成函数
     * 
     * 入       参：len：随机数长度
     * 返       回：加密组件内部生成的key因子随机数
     */
	
    /**
     * Function：Data key factor generation function
     * 
     * In parameter: len: random number length
     * Return: The key factor random number generated internally by the encryption component
     * 
     */
	public static byte[] rand_data_gen(int len) throws DCSCryptoAPIException{
		return EsCommonImpl.rand_data_gen(len);
	}
	
    /**
     * 功       能：数据加密
     * 
     * 入       参：keyFactor：密钥因子plain：明文
     * 返       回：密文
     */
	
    /**
     * Function：Data encryption
     * 
     * In parameter: KeyFactor: Key factor plain: plaintext
     * Return: Ciphertext
     * 
     */
	public static byte[] data_store_encrypt(String localId,byte[] keyFactor, byte[] plain) throws DCSCryptoAPIException{
		return DataStoreEncryptImpl.data_store_encrypt(localId,keyFactor, plain);
	}
	
    /**
     * 功       能：数据解密
     * 
     * 入       参：keyFactor：密钥因子 cipher：密文
     * 返       回：明文
     */
	
    /**
     * Function：Data decryption
     * 
     * In parameter: Keyfactor: keyfactor cipher: ciphertext
     * Return: plaintext
     * 
     */
	public  static byte[] data_store_decrypt(String localId,byte[] keyFactor, byte[] cipher) throws DCSCryptoAPIException{
		return DataStoreEncryptImpl.data_store_decrypt(localId,keyFactor, cipher);
	}
	
    /**
     * 功       能：SM2私钥导出
     * 
     * 入       参：pbe：保护设备私钥的密码sm2PriKeyFileData：SM2密钥文件
     * 返       回：nodeId, generateTime, sm2Key
     */
	
    /**
     * Function：Private key export
     * 
     * In parameter: PBE: password protecting the device private key sm2PriKeyFileData：SM2 key file
     *  
     * Return: nodeId, generateTime, sm2Key
     */
	public static EsRetSM2Key sm2PriKey_export(byte[] pbe, byte[] sm2PriKeyFileData) throws DCSCryptoAPIException{
		return Sm2KeyCryptoImpl.sm2PriKey_export(pbe, sm2PriKeyFileData);
	}
	
    /**
     * 功       能：SM2公钥导出
     * 
     * 入       参：sm2PubKeyFileData：SM2公钥文件
     * 返       回：nodeId, generateTime, sm2Key
     */
	
    /**
     * Function：Public key export
     * 
     * In parameter: sm2PubKeyFileData：SM2 public key file
     *  
     * Return: nodeId, generateTime, sm2Key
     */
	public static EsRetSM2Key sm2PubKey_export(byte[] sm2PubKeyFileData) throws DCSCryptoAPIException{
		return Sm2KeyCryptoImpl.sm2PubKey_export(sm2PubKeyFileData);
	}
	
    /**
     * 功       能：SM2数据签名
     * 
     * 入       参：pbe：保护设备私钥的密码sm2PriKeyCipher：SM2密钥密文plain：待签名明文
     * 返       回：signValue：SM2签名值
     */
	
    /**
     * Function：SM2 data signature
     * 
     * In parameter: PBE: password protecting the device private key sm2PriKeyCipher：SM2 key ciphertext Plain: plaintext to be signed
     *  
     * Return: signValue：SM2 signature value
     */
	public static byte[] data_sm2Sign(String localId,byte[] pbe,byte[] sm2PriKeyCipher, byte[] plain) throws DCSCryptoAPIException{
		return Sm2SignCryptoAPI.data_sm2Sign(localId,pbe,sm2PriKeyCipher, plain);	
	}
	
    /**
     * 功       能：SM2签名值验证
     * 
     * 入       参：pubKey：SM2公钥plain：待验签的明文signValue：SM2签名值
     * 返       回：true：验签成功
     */
	
    /**
     * Function：SM2 signature verification
     * 
     * In parameter: pubKey: SM2 public key plain: plaintext to be verified signValue: SM2 signature value
     *  
     * Return: true: Signature verification succeeded
     */
	public static boolean data_sm2Sign_verify(String localId,byte[] pubkey,  byte[] plain, byte[] signValue) throws DCSCryptoAPIException{
		return Sm2SignCryptoAPI.data_sm2Sign_verify(localId,pubkey,  plain, signValue);	
	}
	
    /**
     * 功       能：数据信封加密(不含私钥)
     * 
     * 入       参：pubKey：SM2公钥plain: 待加密明文
     * 返       回：cipher：数据信封加密密文
     */
	
    /**
     * Function：Data envelope encryption (excluding private key)
     * 
     * In parameter: pubKey：SM2 public key plain: data to be encrypted
     * Return: Cipher: data envelope ciphertext
     */
	public static byte[] data_envelope_sm4_ecb_encrypt(String localId,byte[] pubKey, byte[] plain) throws DCSCryptoAPIException{
		return DataEncryptImpl.data_envelope_sm4_ecb_encrypt(localId,pubKey, plain);	
	}
	
    /**
     * 功       能：数据信封解密
     * 
     * 入       参：pbe: 保护设备私钥的密码sm2PriKeyCipher：SM2密钥密文cipher：待解密密文
     * 返       回：明文
     */
	
    /**
     * Function：Data envelope decryption
     * 
     * In parameter: PBE: password protecting the device private key sm2PriKeyCipher：SM2 key cipher  Cipher: Ciphertext to be decrypted
     * Return: plaintext
     */
	public static byte[] data_envelope_sm4_ecb_decrypt(String localId,byte[] pbe, byte[] sm2PriKeyCipher, byte[] cipher) throws DCSCryptoAPIException{
		return DataEncryptImpl.data_envelope_sm4_ecb_decrypt(localId,pbe, sm2PriKeyCipher, cipher);
	}
	
    /**
     * 功       能：认证工作密钥解密
     * 
     * 入       参：userId：用户IDpbe：保护设备私钥的密码 sm2PriKeyCipher：SM2密钥密文keyCipher：待解密的工作密钥密文
     * 返       回：解密得到的工作密钥
     */
	
    /**
     * Function：Authentication work key decryption
     * 
     * In parameter: userId：user ID pbe：password protecting the device private key sm2PriKeyCipher：SM2 key cipher keyCipher：workkey cipher to be decrypted
     * Return: work key obtained by decryption
     */
	public static byte[] decrypt_workkey_cpa(byte[] userId, byte[] pbe, byte[] sm2PriKeyCipher, byte[] keyCipher) throws DCSCryptoAPIException{
		return APPEncryptImpl.decrypt_workkey_cpa(userId, pbe, sm2PriKeyCipher, keyCipher);
	}
	
    /**
     * 功       能：数据加密
     * 
     * 入       参：userId：用户IDkey：工作密钥明文plain:待加密明文
     * 返       回：cipher：加密密文
     */
	
    /**
     * Function：Data encryption
     * 
     * In parameter: userId：user ID key：plaintext of work key plain: plaintext to be encrypted
     * Return: cipher: encrypted cipher
     */
	public static byte[] data_encrypt_cpa(byte[] userId, byte[] key, byte[] plain) throws DCSCryptoAPIException{
		return APPEncryptImpl.data_encrypt_cpa(userId, key, plain);
	}
	
    /**
     * 功       能：数据解密
     * 
     * 入       参：userId：用户IDkey：工作密钥cipher：待解密密文
     * 返       回：plain：明文
     */
	
    /**
     * Function：Data decryption
     * 
     * In parameter: userId：user ID Key: workkey cipher: ciphertext to be decrypted
     * Return: plain: plaintext
     */
	public static byte[] data_decrypt_cpa(byte[] userId, byte[] key, byte[] cipher) throws DCSCryptoAPIException{
		return APPEncryptImpl.data_decrypt_cpa(userId, key, cipher);
	}
	
    /**
     * 功       能：解密工作密钥及数据
     * 
     * 入       参：userId：用户IDpbe：保护设备私钥的密码sm2PriKeyCipher：SM2密钥密文cipher：待解密密文
     * 返       回：EsRetValue：key工作密钥；plain明文
     */
	
    /**
     * Function：Decrypt work key and data
     * 
     * In parameter: userId：user ID pbe：password protecting the device private key sm2PriKeyCipher：SM2 key cipher cipher：Ciphertext to be decrypted
     * Return: EsRetValue：key workkey; plain plaintext
     */
	public static EsRetValue decrypt_workkey_and_data_cpa(byte[] userId, byte[] pbe, byte[] sm2PriKeyCipher, byte[] cipher) throws DCSCryptoAPIException{
		return APPEncryptImpl.decrypt_workkey_and_data_cpa(userId, pbe, sm2PriKeyCipher, cipher);
	}
}
