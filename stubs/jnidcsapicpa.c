/*
 * Stand-in for the vendor's encryption module library libjnidcsapicpa, which can't be had here.
 * It exports the native methods that the Java code calls and does their work over OpenSSL 3's
 * libcrypto: SM3 key derivation, SM4-ECB with PKCS#7 padding, SM2 sign, verify, encryption and
 * decryption, SM2 keys encrypted under a password (PKCS#8, PBES2) and random bytes.
 *
 * Each call returns 0 on success and a non-zero code on any failure. Each output array gets a
 * 4-byte little-endian length, then that many bytes; nothing is written past an array's end.
 * Key files (stubs/make-keys.sh): 8-byte node id, 14-byte generate time yyyyMMddHHmmss, then DER:
 * the encrypted PKCS#8 key for the private file, the SubjectPublicKeyInfo for the public file.
 * Envelopes: 4-byte little-endian length of c1 || c1 || c2, c1 the SM2 encryption of an SM4 key.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/pkcs12.h>
#include <openssl/rand.h>
#include <openssl/x509.h>

#define ERR_INPUT  1   /* missing or malformed input */
#define ERR_SPACE  2   /* output array too small */
#define ERR_CRYPTO 3   /* wrong password or key, bad padding, a failed operation */
#define ERR_VERIFY 4   /* the signature does not match */

#define NODEID_LEN  8
#define TIME_LEN    14
#define SM4_KEY_LEN 16
#define SM2_ID      "1234567812345678"

typedef struct { unsigned char *data; int len; } buf;

/* A copy of a Java byte array; data is NULL for a null array */
static buf get(JNIEnv *env, jbyteArray a) {
    buf b = { NULL, 0 };
    if (a == NULL) return b;
    b.len = (*env)->GetArrayLength(env, a);
    if ((b.data = malloc(b.len + 1)) != NULL)
        (*env)->GetByteArrayRegion(env, a, 0, b.len, (jbyte *)b.data);
    return b;
}

/* A copy of a Java string's UTF-8 bytes; data is NULL for a null string */
static buf str(JNIEnv *env, jstring s) {
    buf b = { NULL, 0 };
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    if (c == NULL) return b;
    b.len = (int)strlen(c);
    if ((b.data = malloc(b.len + 1)) != NULL) memcpy(b.data, c, b.len);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return b;
}

static void le32_put(unsigned char *p, int n) {
    p[0] = n & 0xff; p[1] = (n >> 8) & 0xff; p[2] = (n >> 16) & 0xff; p[3] = (n >> 24) & 0xff;
}

/* Writes len little-endian, then data, into out */
static int put(JNIEnv *env, jbyteArray out, const unsigned char *data, int len) {
    unsigned char n[4];
    if (out == NULL) return ERR_INPUT;
    if ((*env)->GetArrayLength(env, out) - 4 < len) return ERR_SPACE;
    le32_put(n, len);
    (*env)->SetByteArrayRegion(env, out, 0, 4, (jbyte *)n);
    (*env)->SetByteArrayRegion(env, out, 4, len, (const jbyte *)data);
    return 0;
}

/* The length of c1 at the head of an envelope, or -1 when it doesn't fit the envelope */
static long c1_len(const buf *b) {
    unsigned long n;
    if (b->len < 4) return -1;
    n = b->data[0] | b->data[1] << 8 | b->data[2] << 16 | (unsigned long)b->data[3] << 24;
    return n <= (unsigned long)(b->len - 4) ? (long)n : -1;
}

/* key = first 16 bytes of SM3(id || factor) */
static int derive(const unsigned char *id, int idLen, const unsigned char *factor, int factorLen,
                  unsigned char *key) {
    unsigned char md[EVP_MAX_MD_SIZE];
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    int ok = ctx && EVP_DigestInit_ex(ctx, EVP_sm3(), NULL) && EVP_DigestUpdate(ctx, id, idLen)
             && EVP_DigestUpdate(ctx, factor, factorLen) && EVP_DigestFinal_ex(ctx, md, NULL);
    EVP_MD_CTX_free(ctx);
    if (ok) memcpy(key, md, SM4_KEY_LEN);
    return ok;
}

/* SM4-ECB with PKCS#7 padding; out holds inLen + 16 bytes */
static int sm4(int enc, const unsigned char *key, const unsigned char *in, int inLen,
               unsigned char *out, int *outLen) {
    int n = 0, m = 0;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int ok = ctx && EVP_CipherInit_ex(ctx, EVP_sm4_ecb(), NULL, key, NULL, enc)
             && EVP_CipherUpdate(ctx, out, &n, in, inLen) && EVP_CipherFinal_ex(ctx, out + n, &m);
    EVP_CIPHER_CTX_free(ctx);
    *outLen = n + m;
    return ok;
}

/* SM4-ECB of in under the first 16 bytes of SM3(id || factor), written to out */
static int derived_sm4(JNIEnv *env, int enc, buf id, jbyteArray factor, jbyteArray in, jbyteArray out) {
    unsigned char key[SM4_KEY_LEN];
    buf f = get(env, factor), i = get(env, in);
    unsigned char *res = i.data ? malloc(i.len + 16) : NULL;
    int len, rc = ERR_INPUT;
    if (id.data && f.data && res)
        rc = derive(id.data, id.len, f.data, f.len, key) && sm4(enc, key, i.data, i.len, res, &len)
             ? put(env, out, res, len) : ERR_CRYPTO;
    free(res); free(i.data); free(f.data); free(id.data);
    return rc;
}

/* key when it is an SM2 key, else NULL (and key freed) */
static EVP_PKEY *only_sm2(EVP_PKEY *key) {
    if (key && !EVP_PKEY_is_a(key, "SM2")) { EVP_PKEY_free(key); key = NULL; }
    return key;
}

/* The private key of an encrypted PKCS#8 DER, opened with the password */
static EVP_PKEY *open_key(const buf *pbe, const unsigned char *der, int derLen) {
    const unsigned char *p = der;
    EVP_PKEY *key = NULL;
    X509_SIG *p8 = d2i_X509_SIG(NULL, &p, derLen);
    PKCS8_PRIV_KEY_INFO *info = p8 ? PKCS8_decrypt(p8, (const char *)pbe->data, pbe->len) : NULL;
    if (info) key = EVP_PKCS82PKEY(info);
    PKCS8_PRIV_KEY_INFO_free(info);
    X509_SIG_free(p8);
    return only_sm2(key);
}

/* The public key of a SubjectPublicKeyInfo DER */
static EVP_PKEY *public_key(const buf *der) {
    const unsigned char *p = der->data;
    return only_sm2(der->data ? d2i_PUBKEY(NULL, &p, der->len) : NULL);
}

/* SM2 encryption (enc) or decryption under key; the result is malloc'ed, NULL on failure */
static unsigned char *sm2(int enc, EVP_PKEY *key, const unsigned char *in, size_t inLen, size_t *outLen) {
    int (*start)(EVP_PKEY_CTX *) = enc ? EVP_PKEY_encrypt_init : EVP_PKEY_decrypt_init;
    int (*run)(EVP_PKEY_CTX *, unsigned char *, size_t *, const unsigned char *, size_t) =
        enc ? EVP_PKEY_encrypt : EVP_PKEY_decrypt;
    unsigned char *out = NULL;
    EVP_PKEY_CTX *ctx = key ? EVP_PKEY_CTX_new(key, NULL) : NULL;
    if (!ctx || start(ctx) <= 0 || run(ctx, NULL, outLen, in, inLen) <= 0
        || (out = malloc(*outLen)) == NULL || run(ctx, out, outLen, in, inLen) <= 0) {
        free(out);
        out = NULL;
    }
    EVP_PKEY_CTX_free(ctx);
    return out;
}

/* SM2 decryption of in with the private key in keyCipher, opened by the password */
static unsigned char *sm2_open(const buf *pbe, const buf *keyCipher, const unsigned char *in, size_t inLen,
                               size_t *outLen) {
    EVP_PKEY *key = open_key(pbe, keyCipher->data, keyCipher->len);
    unsigned char *out = sm2(0, key, in, inLen, outLen);
    EVP_PKEY_free(key);
    return out;
}

/* A digest context for SM2 with SM3 and SM2's default distinguishing id */
static EVP_MD_CTX *sm2_sm3(EVP_PKEY *key, int sign) {
    EVP_MD_CTX *md = key ? EVP_MD_CTX_new() : NULL;
    EVP_PKEY_CTX *pctx = NULL;
    if (md && (sign ? EVP_DigestSignInit(md, &pctx, EVP_sm3(), NULL, key)
                    : EVP_DigestVerifyInit(md, &pctx, EVP_sm3(), NULL, key)) > 0
        && EVP_PKEY_CTX_set1_id(pctx, SM2_ID, strlen(SM2_ID)) > 0)
        return md;
    EVP_MD_CTX_free(md);
    return NULL;
}

/* Node id and generate time at the head of a key file, written out; the DER follows them */
static int put_head(JNIEnv *env, const buf *file, jbyteArray nodeId, jbyteArray generateTime) {
    int rc;
    if (file->data == NULL || file->len <= NODEID_LEN + TIME_LEN) return ERR_INPUT;
    rc = put(env, nodeId, file->data, NODEID_LEN);
    return rc ? rc : put(env, generateTime, file->data + NODEID_LEN, TIME_LEN);
}

JNIEXPORT jint JNICALL Java_com_zenvora_ccbft_es_impl_EsCommonImpl_init0(JNIEnv *env, jclass cls, jstring localId) {
    return localId != NULL && RAND_status() == 1 ? 0 : ERR_INPUT;
}

JNIEXPORT jint JNICALL Java_com_zenvora_ccbft_es_impl_EsCommonImpl_rand_1data_1gen0(JNIEnv *env, jclass cls,
        jint len, jbyteArray keyFactor) {
    unsigned char *r = len >= 0 ? malloc((size_t)len + 1) : NULL;
    int rc = r == NULL ? ERR_INPUT : RAND_bytes(r, len) == 1 ? put(env, keyFactor, r, len) : ERR_CRYPTO;
    free(r);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_zenvora_ccbft_es_impl_DataStoreEncryptImpl_data_1store_1encrypt0(JNIEnv *env,
        jclass cls, jstring localId, jbyteArray keyFactor, jbyteArray plain, jbyteArray cipher) {
    return derived_sm4(env, 1, str(env, localId), keyFactor, plain, cipher);
}

JNIEXPORT jint JNICALL Java_com_zenvora_ccbft_es_impl_DataStoreEncryptImpl_data_1store_1decrypt0(JNIEnv *env,
        jclass cls, jstring localId, jbyteArray keyFactor, jbyteArray cipher, jbyteArray plain) {
    return derived_sm4(env, 0, str(env, localId), keyFactor, cipher, plain);
}

JNIEXPORT jint JNICALL Java_com_zenvora_ccbft_es_impl_APPEncryptImpl_data_1encrypt_1cpa0(JNIEnv *env, jclass cls,
        jbyteArray userId, jbyteArray key, jbyteArray plain, jbyteArray cipher) {
    return derived_sm4(env, 1, get(env, userId), key, plain, cipher);
}

JNIEXPORT jint JNICALL Java_com_zenvora_ccbft_es_impl_APPEncryptImpl_data_1decrypt_1cpa0(JNIEnv *env, jclass cls,
        jbyteArray userId, jbyteArray key, jbyteArray cipher, jbyteArray plain) {
    return derived_sm4(env, 0, get(env, userId), key, cipher, plain);
}

/* Checks that the password opens the key; the key cipher given back is the still encrypted DER */
JNIEXPORT jint JNICALL Java_com_zenvora_ccbft_es_impl_Sm2KeyCryptoImpl_sm2prikey_1export0(JNIEnv *env, jclass cls,
        jbyteArray pbe, jbyteArray sm2PriKeyFileData, jbyteArray nodeId, jbyteArray generateTime,
        jbyteArray sm2Key) {
    buf p = get(env, pbe), f = get(env, sm2PriKeyFileData);
    int off = NODEID_LEN + TIME_LEN, rc = p.data ? put_head(env, &f, nodeId, generateTime) : ERR_INPUT;
    EVP_PKEY *key = rc ? NULL : open_key(&p, f.data + off, f.len - off);
    if (!rc) rc = key ? put(env, sm2Key, f.data + off, f.len - off) : ERR_CRYPTO;
    EVP_PKEY_free(key);
    free(p.data); free(f.data);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_zenvora_ccbft_es_impl_Sm2KeyCryptoImpl_sm2pubkey_1export0(JNIEnv *env, jclass cls,
        jbyteArray sm2PubKeyFileData, jbyteArray nodeId, jbyteArray generateTime, jbyteArray sm2Key) {
    buf f = get(env, sm2PubKeyFileData), der;
    int rc = put_head(env, &f, nodeId, generateTime);
    EVP_PKEY *key = NULL;
    if (!rc) {
        der.data = f.data + NODEID_LEN + TIME_LEN;
        der.len = f.len - NODEID_LEN - TIME_LEN;
        key = public_key(&der);
        rc = key ? put(env, sm2Key, der.data, der.len) : ERR_CRYPTO;
    }
    EVP_PKEY_free(key);
    free(f.data);
    return rc;
}

/* localId only names the caller: the key is opened from the key cipher with the password */
JNIEXPORT jint JNICALL Java_com_zenvora_ccbft_es_impl_Sm2SignCryptoAPI_data_1sm2Sign0(JNIEnv *env, jclass cls,
        jstring localId, jbyteArray pbe, jbyteArray sm2PriKeyCipher, jbyteArray plain, jbyteArray signValue) {
    buf p = get(env, pbe), k = get(env, sm2PriKeyCipher), m = get(env, plain);
    unsigned char sig[256];
    size_t sigLen = sizeof sig;
    int rc = ERR_INPUT;
    if (p.data && k.data && m.data) {
        EVP_PKEY *key = open_key(&p, k.data, k.len);
        EVP_MD_CTX *md = sm2_sm3(key, 1);
        rc = md && EVP_DigestSign(md, sig, &sigLen, m.data, m.len) > 0 ? put(env, signValue, sig, (int)sigLen)
                                                                        : ERR_CRYPTO;
        EVP_MD_CTX_free(md);
        EVP_PKEY_free(key);
    }
    free(p.data); free(k.data); free(m.data);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_zenvora_ccbft_es_impl_Sm2SignCryptoAPI_data_1sm2Sign_1verify0(JNIEnv *env,
        jclass cls, jstring localId, jbyteArray pubkey, jbyteArray plain, jbyteArray signValue) {
    buf k = get(env, pubkey), m = get(env, plain), s = get(env, signValue);
    int rc = ERR_INPUT;
    if (k.data && m.data && s.data) {
        EVP_PKEY *key = public_key(&k);
        EVP_MD_CTX *md = sm2_sm3(key, 0);
        rc = !md ? ERR_CRYPTO : EVP_DigestVerify(md, s.data, s.len, m.data, m.len) == 1 ? 0 : ERR_VERIFY;
        EVP_MD_CTX_free(md);
        EVP_PKEY_free(key);
    }
    free(k.data); free(m.data); free(s.data);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_zenvora_ccbft_es_impl_DataEncryptImpl_data_1envelope_1sm4_1ecb_1encrypt0(
        JNIEnv *env, jclass cls, jstring localId, jbyteArray pubKey, jbyteArray plain, jbyteArray cipher) {
    buf k = get(env, pubKey), m = get(env, plain);
    unsigned char sm4Key[SM4_KEY_LEN], *c1 = NULL, *out = NULL;
    size_t c1Len = 0;
    int c2Len, rc = ERR_INPUT;
    if (k.data && m.data) {
        EVP_PKEY *key = public_key(&k);
        rc = ERR_CRYPTO;
        if (RAND_bytes(sm4Key, SM4_KEY_LEN) == 1 && (c1 = sm2(1, key, sm4Key, SM4_KEY_LEN, &c1Len)) != NULL
            && (out = malloc(4 + c1Len + m.len + 16)) != NULL
            && sm4(1, sm4Key, m.data, m.len, out + 4 + c1Len, &c2Len)) {
            le32_put(out, (int)c1Len);
            memcpy(out + 4, c1, c1Len);
            rc = put(env, cipher, out, 4 + (int)c1Len + c2Len);
        }
        EVP_PKEY_free(key);
    }
    OPENSSL_cleanse(sm4Key, SM4_KEY_LEN);
    free(c1); free(out); free(k.data); free(m.data);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_zenvora_ccbft_es_impl_DataEncryptImpl_data_1envelope_1sm4_1ecb_1decrypt0(
        JNIEnv *env, jclass cls, jstring localId, jbyteArray pbe, jbyteArray sm2PriKeyCipher, jbyteArray cipher,
        jbyteArray plain) {
    buf p = get(env, pbe), k = get(env, sm2PriKeyCipher), c = get(env, cipher);
    long n = c.data ? c1_len(&c) : -1;
    unsigned char *sm4Key = NULL, *out = NULL;
    size_t keyLen;
    int outLen, rc = ERR_INPUT;
    if (p.data && k.data && n >= 0) {
        rc = ERR_CRYPTO;
        if ((sm4Key = sm2_open(&p, &k, c.data + 4, n, &keyLen)) != NULL && keyLen == SM4_KEY_LEN
            && (out = malloc(c.len + 16)) != NULL && sm4(0, sm4Key, c.data + 4 + n, c.len - 4 - n, out, &outLen))
            rc = put(env, plain, out, outLen);
    }
    free(sm4Key); free(out); free(p.data); free(k.data); free(c.data);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_zenvora_ccbft_es_impl_APPEncryptImpl_decrypt_1workkey_1cpa0(JNIEnv *env, jclass cls,
        jbyteArray userId, jbyteArray pbe, jbyteArray sm2PriKeyCipher, jbyteArray keyCipher, jbyteArray key) {
    buf u = get(env, userId), p = get(env, pbe), k = get(env, sm2PriKeyCipher), c = get(env, keyCipher);
    unsigned char *workKey = NULL;
    size_t keyLen;
    int rc = ERR_INPUT;
    if (u.data && p.data && k.data && c.data)
        rc = (workKey = sm2_open(&p, &k, c.data, c.len, &keyLen)) != NULL ? put(env, key, workKey, (int)keyLen)
                                                                          : ERR_CRYPTO;
    free(workKey); free(u.data); free(p.data); free(k.data); free(c.data);
    return rc;
}

/* cipher = 4-byte little-endian length of c1 || c1 || the data under (userId, work key), c1 the work-key cipher */
JNIEXPORT jint JNICALL Java_com_zenvora_ccbft_es_impl_APPEncryptImpl_decrypt_1workkey_1and_1data_1cpa0(JNIEnv *env,
        jclass cls, jbyteArray userId, jbyteArray pbe, jbyteArray sm2PriKeyCipher, jbyteArray cipher, jbyteArray key,
        jbyteArray plain) {
    buf u = get(env, userId), p = get(env, pbe), k = get(env, sm2PriKeyCipher), c = get(env, cipher);
    long n = c.data ? c1_len(&c) : -1;
    unsigned char sm4Key[SM4_KEY_LEN], *workKey = NULL, *out = NULL;
    size_t keyLen;
    int outLen, rc = ERR_INPUT;
    if (u.data && p.data && k.data && n >= 0) {
        rc = ERR_CRYPTO;
        if ((workKey = sm2_open(&p, &k, c.data + 4, n, &keyLen)) != NULL
            && derive(u.data, u.len, workKey, (int)keyLen, sm4Key) && (out = malloc(c.len + 16)) != NULL
            && sm4(0, sm4Key, c.data + 4 + n, c.len - 4 - n, out, &outLen)
            && (rc = put(env, plain, out, outLen)) == 0)
            rc = put(env, key, workKey, (int)keyLen);
    }
    free(workKey); free(out); free(u.data); free(p.data); free(k.data); free(c.data);
    return rc;
}
