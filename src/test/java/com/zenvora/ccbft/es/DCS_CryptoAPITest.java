/*
 * Tests DCS_CryptoAPI calls in one JVM after a single init. @BeforeAll makes SM2 key files with a
 * bash script in a shared temp directory, and the tests read those files. Helpers turn the files
 * into a private key cipher, a DER public key file and an openssl-made work-key cipher, so results
 * can be cross-checked with the openssl command, which must be on the PATH. Failures of the module
 * are asserted by the exception message "<method> return error code[n]" with a nonzero n.
 */
package com.zenvora.ccbft.es;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvora.ccbft.es.entity.DCSCryptoAPIException;
import com.zenvora.ccbft.es.entity.EsRetSM2Key;
import com.zenvora.ccbft.es.entity.EsRetValue;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every call of DCS_CryptoAPI but init from a file path, with the module's stand-in loaded by init
 * from the classpath and key files made by stubs/make-keys.sh.
 */
class DCS_CryptoAPITest {
    /**
     * Must equal the password passed to the key script below, or every private-key export fails.
     */
    static final byte[] PBE = "secret".getBytes();
    static final byte[] USER_ID = "user-001".getBytes();
    /**
     * Sixteen bytes, the length used as an SM4 work key here.
     */
    static final byte[] WORK_KEY = "0123456789abcdef".getBytes();
    static final byte[] PLAIN = "plain text of the test".getBytes();

    @TempDir
    static Path dir;
    static byte[] priKeyFile;
    static byte[] pubKeyFile;

    @BeforeAll
    static void initAndMakeKeys() throws Exception {
        // The cast selects the init(String) overload for a null argument.
        assertTrue(DCS_CryptoAPI.init((String) null));
        // The script takes the node id, the password and the output directory; NODE0001 is checked
        // again in the export tests.
        run("bash", "stubs/make-keys.sh", "NODE0001", "secret", dir.toString());
        priKeyFile = Files.readAllBytes(dir.resolve("sm2_private.key"));
        pubKeyFile = Files.readAllBytes(dir.resolve("sm2_public.key"));
    }

    static void run(String... command) throws Exception {
        // inheritIO shows the command's own output. A nonzero exit fails the calling test, with
        // the command line as the message.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor(), String.join(" ", command));
    }

    static void assertThrowsMessage(String message, Executable call) {
        assertEquals(message, assertThrows(DCSCryptoAPIException.class, call).getMessage());
    }

    static void assertErrorCode(String method, Executable call) {
        String message = assertThrows(DCSCryptoAPIException.class, call).getMessage();
        // Accepts any nonzero integer, negative ones included. For example, "data_store_decrypt
        // return error code[-5]" matches, but "[0]" does not.
        assertTrue(message.matches(method + " return error code\\[-?[1-9]\\d*\\]"), message);
    }

    /**
     * Exports again on each call, so no test depends on another test's results.
     */
    static byte[] priKeyCipher() throws Exception {
        return DCS_CryptoAPI.sm2PriKey_export(PBE, priKeyFile).getSm2Key();
    }

    static Path publicKeyDer() throws Exception {
        // openssl reads the key from this file with -keyform DER. Each call overwrites it.
        return Files.write(dir.resolve("public.der"), DCS_CryptoAPI.sm2PubKey_export(pubKeyFile).getSm2Key());
    }

    /** The work key encrypted under the public key by the openssl command: the form of c1 */
    static byte[] workKeyCipher() throws Exception {
        Path in = Files.write(dir.resolve("workkey"), WORK_KEY), out = dir.resolve("workkey.sm2");
        run("openssl", "pkeyutl", "-encrypt", "-pubin", "-keyform", "DER", "-inkey", publicKeyDer().toString(),
            "-in", in.toString(), "-out", out.toString());
        // The SM2 ciphertext openssl writes; its form is the c1 that the cpa calls take.
        return Files.readAllBytes(out);
    }

    @Test
    void initAgainReturnsAtOnce() throws Exception {
        // A second init in the same JVM with another address still returns true.
        assertTrue(DCS_CryptoAPI.init("87654321"));
    }

    @Test
    void randDataGenGivesFreshBytes() throws Exception {
        byte[] factor = DCS_CryptoAPI.rand_data_gen(32);
        assertEquals(32, factor.length);
        // Two draws are expected to differ; equal 32-byte outputs would point to a fixed source.
        assertFalse(Arrays.equals(factor, DCS_CryptoAPI.rand_data_gen(32)));
    }

    @Test
    void dataStoreDecryptGivesPlainBackUnderItsFactorOnly() throws Exception {
        byte[] cipher = DCS_CryptoAPI.data_store_encrypt("12345678", "factor-1".getBytes(), PLAIN);
        // Checks that the cipher's leading bytes are not the plain passed through unchanged.
        assertFalse(Arrays.equals(PLAIN, Arrays.copyOf(cipher, PLAIN.length)));
        // A null first argument still decrypts what was encrypted with "12345678", so the round
        // trip rests on the factor.
        assertArrayEquals(PLAIN, DCS_CryptoAPI.data_store_decrypt(null, "factor-1".getBytes(), cipher));
        assertErrorCode("data_store_decrypt", () -> DCS_CryptoAPI.data_store_decrypt(null, "factor-2".getBytes(), cipher));
    }

    @Test
    void sm2PriKeyExportNeedsThePassword() throws Exception {
        EsRetSM2Key key = DCS_CryptoAPI.sm2PriKey_export(PBE, priKeyFile);
        assertEquals("NODE0001", new String(key.getNodeId()));
        // Checks the key file layout: 14 bytes of generate time at offset 8, then the key cipher
        // from offset 22 to the end.
        assertArrayEquals(Arrays.copyOfRange(priKeyFile, 8, 22), key.getGenerateTime());
        assertArrayEquals(Arrays.copyOfRange(priKeyFile, 22, priKeyFile.length), key.getSm2Key());
        // The wrong password gives an error code instead of a garbled key.
        assertErrorCode("sm2PriKey_export", () -> DCS_CryptoAPI.sm2PriKey_export("wrong".getBytes(), priKeyFile));
    }

    @Test
    void sm2PubKeyExportGivesThePublicKey() throws Exception {
        EsRetSM2Key key = DCS_CryptoAPI.sm2PubKey_export(pubKeyFile);
        assertEquals("NODE0001", new String(key.getNodeId()));
        // The generate time is 14 ASCII decimal digits.
        assertTrue(new String(key.getGenerateTime()).matches("\\d{14}"));
        assertArrayEquals(Arrays.copyOfRange(pubKeyFile, 22, pubKeyFile.length), key.getSm2Key());
    }

    @Test
    void sm2SignatureVerifiesWithOpenssl() throws Exception {
        Path plain = Files.write(dir.resolve("signed"), PLAIN);
        Path sign = Files.write(dir.resolve("signed.sig"), DCS_CryptoAPI.data_sm2Sign(null, PBE, priKeyCipher(), PLAIN));
        // openssl checks the signature with an SM3 digest and this distinguishing id. A signature
        // made any other way makes openssl exit nonzero, which fails run.
        run("openssl", "dgst", "-sm3", "-keyform", "DER", "-verify", publicKeyDer().toString(),
            "-sigopt", "distid:1234567812345678", "-signature", sign.toString(), plain.toString());
    }

    @Test
    void sm2SignVerifyAcceptsOnlyTheSignedPlain() throws Exception {
        byte[] pubKey = DCS_CryptoAPI.sm2PubKey_export(pubKeyFile).getSm2Key();
        byte[] sign = DCS_CryptoAPI.data_sm2Sign(null, PBE, priKeyCipher(), PLAIN);
        assertTrue(DCS_CryptoAPI.data_sm2Sign_verify(null, pubKey, PLAIN, sign));
        byte[] altered = PLAIN.clone();
        // Flips the lowest bit of the first byte, so the plain differs by one bit.
        altered[0] ^= 1;
        assertErrorCode("data_sm2Sign_verify", () -> DCS_CryptoAPI.data_sm2Sign_verify(null, pubKey, altered, sign));
        // Changes sign in place. This runs after the altered-plain check because that lambda reads
        // the same array.
        sign[sign.length - 1] ^= 1;
        assertErrorCode("data_sm2Sign_verify", () -> DCS_CryptoAPI.data_sm2Sign_verify(null, pubKey, PLAIN, sign));
    }

    @Test
    void envelopeOpensWithThePrivateKey() throws Exception {
        byte[] pubKey = DCS_CryptoAPI.sm2PubKey_export(pubKeyFile).getSm2Key();
        byte[] cipher = DCS_CryptoAPI.data_envelope_sm4_ecb_encrypt(null, pubKey, PLAIN);
        assertArrayEquals(PLAIN, DCS_CryptoAPI.data_envelope_sm4_ecb_decrypt(null, PBE, priKeyCipher(), cipher));
    }

    @Test
    void decryptWorkKeyCpaGivesTheWorkKey() throws Exception {
        // Shows that c1 made outside the module by openssl decrypts with the exported private key
        // cipher.
        assertArrayEquals(WORK_KEY, DCS_CryptoAPI.decrypt_workkey_cpa(USER_ID, PBE, priKeyCipher(), workKeyCipher()));
    }

    @Test
    void dataCpaDecryptNeedsTheSameUserId() throws Exception {
        byte[] cipher = DCS_CryptoAPI.data_encrypt_cpa(USER_ID, WORK_KEY, PLAIN);
        assertArrayEquals(PLAIN, DCS_CryptoAPI.data_decrypt_cpa(USER_ID, WORK_KEY, cipher));
        // The same key with a different user id fails, so the user id is part of the cipher.
        assertErrorCode("data_decrypt_cpa", () -> DCS_CryptoAPI.data_decrypt_cpa("user-002".getBytes(), WORK_KEY, cipher));
    }

    @Test
    void decryptWorkKeyAndDataCpaGivesPlainAndKey() throws Exception {
        byte[] c1 = workKeyCipher(), data = DCS_CryptoAPI.data_encrypt_cpa(USER_ID, WORK_KEY, PLAIN);
        // Builds the layout decrypt_workkey_and_data_cpa reads: a 4-byte little-endian c1 length,
        // c1, then the data cipher. For example, a 123-byte c1 gives the prefix 7B 00 00 00.
        byte[] cipher = ByteBuffer.allocate(4 + c1.length + data.length).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(c1.length).put(c1).put(data).array();
        EsRetValue value = DCS_CryptoAPI.decrypt_workkey_and_data_cpa(USER_ID, PBE, priKeyCipher(), cipher);
        assertArrayEquals(PLAIN, value.getPlain());
        assertArrayEquals(WORK_KEY, value.getKey());
    }

    @Test
    void nullArgumentIsNamed() {
        // Null checks name both the method and the parameter in the message.
        assertThrowsMessage("data_sm2Sign input sm2PriKeyCipher is NULL error!",
            () -> DCS_CryptoAPI.data_sm2Sign(null, PBE, null, PLAIN));
    }
}
