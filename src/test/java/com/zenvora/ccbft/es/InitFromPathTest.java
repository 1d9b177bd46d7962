/*
 * Checks the module before and after init from an explicit library path. @Order runs the
 * before-init test first, since init cannot be undone within the JVM. Then init runs with a file
 * path built from the platform prefix, and a store round trip confirms that the loaded library
 * works.
 */
package com.zenvora.ccbft.es;

import static com.zenvora.ccbft.es.DCS_CryptoAPITest.assertThrowsMessage;
import static org.junit.jupiter.api.Assertions.*;

import com.zenvora.ccbft.es.utils.Platform;
import java.io.File;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Calls before init, then init from a file path; the build runs this class in a JVM of its own,
 * where init has not run.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InitFromPathTest {

    @Test
    @Order(1)
    void callsBeforeInitThrow() {
        // The message is the method name joined to "not call init function error!" with no space.
        // All-null arguments still yield it, so the init check comes before the null checks.
        assertThrowsMessage("data_store_encryptnot call init function error!",
            () -> DCS_CryptoAPI.data_store_encrypt(null, null, null));
        assertThrowsMessage("sm2PubKey_exportnot call init function error!", () -> DCS_CryptoAPI.sm2PubKey_export(null));
        assertThrowsMessage("data_sm2Sign_verifynot call init function error!",
            () -> DCS_CryptoAPI.data_sm2Sign_verify(null, null, null, null));
        assertThrowsMessage("data_envelope_sm4_ecb_decryptnot call init function error!",
            () -> DCS_CryptoAPI.data_envelope_sm4_ecb_decrypt(null, null, null, null));
        assertThrowsMessage("decrypt_workkey_and_data_cpanot call init function error!",
            () -> DCS_CryptoAPI.decrypt_workkey_and_data_cpa(null, null, null, null));
    }

    @Test
    @Order(2)
    void initFromLibraryPath() throws Exception {
        // For example, on amd64 Linux this resolves to
        // target/stub/lib/linux-x86-64/libjnidcsapicpa.0.0.1.0.so, made absolute against the
        // working directory.
        String path = new File("target/stub/lib/" + Platform.getNativeLibraryResourcePrefix()
            + "/libjnidcsapicpa.0.0.1.0.so").getAbsolutePath();
        assertTrue(DCS_CryptoAPI.init("rmcAddress", path));
        byte[] factor = DCS_CryptoAPI.rand_data_gen(16);
        byte[] cipher = DCS_CryptoAPI.data_store_encrypt("rmcAddress", factor, "plain".getBytes());
        // Encrypt and decrypt use the same address and factor, so the plain comes back unchanged.
        assertEquals("plain", new String(DCS_CryptoAPI.data_store_decrypt("rmcAddress", factor, cipher)));
    }
}
