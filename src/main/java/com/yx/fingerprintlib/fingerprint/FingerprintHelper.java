package com.yx.fingerprintlib.fingerprint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.yx.fingerprintlib.utils.FingerprintUtil;
import com.yx.fingerprintlib.utils.SPUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Fingerprint login on the system's FingerprintManager.
 *
 * init, setCallback, then for each attempt: generateKey, setPurpose (KeyProperties.PURPOSE_ENCRYPT
 * to switch fingerprint login on / log in, PURPOSE_DECRYPT to read back what was stored) and
 * authenticate. A matching finger reports onAuthenticationSucceeded with the stored login secret
 * ("sp_a_p"), encrypted or decrypted with a key that only a fingerprint unlocks when the Android
 * key store is there, as stored otherwise; it also records the enrolled fingerprints and turns
 * "sp_had_open_fingerprint_login" on. stopAuthenticate cancels a running attempt; closeAuthenticate
 * switches fingerprint login off.
 */
public class FingerprintHelper {

    private static final String TAG = "FingerprintHelper";

    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "yx_fingerprint_login_key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    public static final String SP_HAD_OPEN_FINGERPRINT_LOGIN = "sp_had_open_fingerprint_login";
    private static final String SP_SECRET = "sp_a_p";
    private static final String SP_CIPHER_TEXT = "sp_fingerprint_cipher_text";
    private static final String SP_IV = "sp_fingerprint_iv";

    /** Adapter for the outcome of an attempt; override what is needed. */
    public abstract static class SimpleAuthenticationCallback {
        public void onAuthenticationSucceeded(String value) {
        }

        /** A finger was read but did not match. */
        public void onAuthenticationFail() {
        }

        /** The attempt ended without success (no hardware, no fingerprint, lockout, ...). */
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        /** A hint while reading (finger moved too fast, dirty sensor, ...). */
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static volatile FingerprintHelper sInstance;

    private Context mContext;
    private FingerprintManager mManager;
    private SimpleAuthenticationCallback mCallback;
    private CancellationSignal mCancellationSignal;
    private boolean mSelfCancelled;
    private int mPurpose = KeyProperties.PURPOSE_ENCRYPT;
    private Cipher mCipher;

    private FingerprintHelper() {
    }

    public static FingerprintHelper getInstance() {
        if (sInstance == null) {
            synchronized (FingerprintHelper.class) {
                if (sInstance == null) {
                    sInstance = new FingerprintHelper();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SPUtil.init(mContext);
        mManager = FingerprintUtil.getManager(mContext);
    }

    public void setCallback(SimpleAuthenticationCallback callback) {
        mCallback = callback;
    }

    /** KeyProperties.PURPOSE_ENCRYPT (1) or KeyProperties.PURPOSE_DECRYPT (2). */
    public void setPurpose(int purpose) {
        mPurpose = purpose;
    }

    /**
     * Makes the key that a fingerprint unlocks, unless it exists. Without an Android key store
     * (an emulated runtime) there is no key and attempts run without encryption.
     */
    public void generateKey() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            if (keyStore.containsAlias(KEY_ALIAS)) {
                return;
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }
            generator.init(builder.build());
            generator.generateKey();
        } catch (Exception e) {
            Log.w(TAG, "no key store key, fingerprint attempts run without encryption: " + e);
        }
    }

    /** Starts an attempt; the outcome goes to the callback. */
    public void authenticate() {
        if (mCallback == null) {
            return;
        }
        if (mManager == null || !FingerprintUtil.isHardwareDetected(mContext)) {
            mCallback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT, "当前设备不支持指纹识别");
            return;
        }
        if (!FingerprintUtil.hasEnrolledFingerprints(mContext)) {
            mCallback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS, "请先在系统设置中录入指纹");
            return;
        }
        FingerprintManager.CryptoObject cryptoObject;
        try {
            mCipher = createCipher();
            cryptoObject = mCipher == null ? null : new FingerprintManager.CryptoObject(mCipher);
        } catch (KeyPermanentlyInvalidatedException e) {
            closeAuthenticate();
            mCallback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS, "指纹信息已变更，请重新开启指纹登录");
            return;
        }
        stopAuthenticate();
        mSelfCancelled = false;
        mCancellationSignal = new CancellationSignal();
        try {
            mManager.authenticate(cryptoObject, mCancellationSignal, 0, new SystemCallback(mCancellationSignal), null);
        } catch (SecurityException e) {
            mCallback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT, "没有使用指纹的权限");
        }
    }

    /** Cancels a running attempt; its cancellation is not reported as an error. */
    public void stopAuthenticate() {
        if (mCancellationSignal != null && !mCancellationSignal.isCanceled()) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
        }
        mCancellationSignal = null;
    }

    /** Switches fingerprint login off: forgets the key, what it encrypted and the fingerprints. */
    public void closeAuthenticate() {
        SPUtil sp = SPUtil.getInstance();
        sp.putBoolean(SP_HAD_OPEN_FINGERPRINT_LOGIN, false).remove(SP_CIPHER_TEXT).remove(SP_IV);
        if (mContext != null) {
            FingerprintUtil.clearLocalFingerprintInfo(mContext);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
                keyStore.load(null);
                keyStore.deleteEntry(KEY_ALIAS);
            } catch (Exception ignored) {
                // no key store: nothing to forget
            }
        }
    }

    /** The cipher for this attempt, or null without a key store key. */
    private Cipher createCipher() throws KeyPermanentlyInvalidatedException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
            if (key == null) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            if (mPurpose == KeyProperties.PURPOSE_DECRYPT) {
                String iv = SPUtil.getInstance().getString(SP_IV);
                if (iv.isEmpty()) {
                    return null;
                }
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            }
            return cipher;
        } catch (KeyPermanentlyInvalidatedException e) {
            throw e;
        } catch (Exception e) {
            Log.w(TAG, "attempt without encryption: " + e);
            return null;
        }
    }

    /** The login secret after a matching finger, through the unlocked cipher when there is one. */
    private String valueAfterSuccess(FingerprintManager.AuthenticationResult result) {
        SPUtil sp = SPUtil.getInstance();
        String secret = sp.getString(SP_SECRET);
        Cipher cipher = null;
        if (result != null && result.getCryptoObject() != null) {
            cipher = result.getCryptoObject().getCipher();
        }
        if (cipher == null) {
            return secret;
        }
        try {
            if (mPurpose == KeyProperties.PURPOSE_DECRYPT) {
                byte[] plain = cipher.doFinal(Base64.decode(sp.getString(SP_CIPHER_TEXT), Base64.NO_WRAP));
                return new String(plain, StandardCharsets.UTF_8);
            }
            byte[] encrypted = cipher.doFinal(secret.getBytes(StandardCharsets.UTF_8));
            sp.putString(SP_CIPHER_TEXT, Base64.encodeToString(encrypted, Base64.NO_WRAP))
                    .putString(SP_IV, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.w(TAG, "cipher failed after authentication: " + e);
            return secret;
        }
    }

    private class SystemCallback extends FingerprintManager.AuthenticationCallback {

        private final CancellationSignal mSignal;

        SystemCallback(CancellationSignal signal) {
            mSignal = signal;
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            if (mCancellationSignal == mSignal) {
                mCancellationSignal = null;
            }
            String value = valueAfterSuccess(result);
            SPUtil.getInstance().putBoolean(SP_HAD_OPEN_FINGERPRINT_LOGIN, true);
            if (mContext != null) {
                FingerprintUtil.saveLocalFingerprintInfo(mContext);
            }
            if (mCallback != null) {
                mCallback.onAuthenticationSucceeded(value);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            if (mCallback != null) {
                mCallback.onAuthenticationFail();
            }
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            if (mCancellationSignal == mSignal) {
                mCancellationSignal = null;
            }
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED && mSignal.isCanceled()) {
                return;
            }
            if (mCallback != null) {
                mCallback.onAuthenticationError(errorCode, errString);
            }
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            if (mCallback != null) {
                mCallback.onAuthenticationHelp(helpCode, helpString);
            }
        }
    }
}
