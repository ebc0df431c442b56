/*
 * Decides whether a particular app is installed on the device and signed with an expected
 * certificate. validateApp runs the install check first and, only if that passes, the signature
 * check. The signature check reads the package's signatures through getPackageSignature and
 * compares each one, lower-cased, with the stored hex string.
 */
package com.kwai.auth.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

public class PackageSdkUtil {

    private static final String KWAI_PACKAGE_NAME = "com.smile.gifmaker";
    // Expected signing certificate of the Kwai app, as lower-case hex chars
    private static final String KWAI_SIGNATURE = "3082024f308201b8a00302010202044e269662300d06092a864886f70d0101050500306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f68653020170d3131303732303038343833345a180f32303636303432323038343833345a306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f686530819f300d06092a864886f70d010101050003818d003081890281810093bce2a30779500e3a3160ce5b557f3fa34df50df25ac1ae38c181c8ad94e4709d00afbc532d27ccfd4a92c8f1bd5b19c1f04f37b8230020035e33eb39de2d482ad4c043f251fb08007cb3eac4a348e140a817784195f0fbafc7480c90f76ef966d220abd9c4ab3d246276c98ce6d77a7fcc4f451ae89eb387d9bff521898d970203010001300d06092a864886f70d0101050500038181001ce4eb9f42d76dfc4e0f5da07bc3efae2cf98b47a39790d35407f3aeb6b554cadd65e84c7252046b3ab72b2dfc86f0892e28fee3e6e4e801093e3a4f29bc560762d33839ceb29385583ded64548f245977d61925543dda7ac3d34e8153a88f9846f446ff96d4877ad808280bbd7c43b9bf5feea3dd8d6bd179bc8cf29f949163";

    /**
     * Returns null when the name is null or empty, or when the package is not found, and otherwise
     * returns the signatures array loaded with the GET_SIGNATURES flag.
     */
    public static Signature[] getPackageSignature(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return null;
        }

        PackageManager pkgMgr = context.getPackageManager();
        PackageInfo info;
        try {
            // GET_SIGNATURES is required here, because without that flag the signatures field of
            // the returned info is not filled in.
            info = pkgMgr.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("PackageUtil", e.getMessage());
            return null;
        }
        return info == null ? null : info.signatures;
    }

    /**
     * Passes flags 0 because only existence matters. A NameNotFoundException is swallowed, which
     * leaves kwaiInfo null, so the method returns false.
     */
    public static boolean isKwaiAppInstalled(Context context) {
        PackageInfo kwaiInfo = null;
        try {
            kwaiInfo = context.getPackageManager().getPackageInfo(KWAI_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return kwaiInfo != null ? true : false;
    }

    public static boolean validateApp(Context context) {
        // The && short-circuits, so the "Get signature failed" log is only written for an
        // installed app whose signatures could not be read.
        return isKwaiAppInstalled(context) && validateSignature(context);
    }

    public static boolean validateSignature(Context context) {
        Signature[] sigs = PackageSdkUtil
                .getPackageSignature(context, KWAI_PACKAGE_NAME);
        // A null array and an empty array take the same path: an error is logged and the method
        // returns false.
        if (sigs != null && sigs.length != 0) {
            String acceptedSignature = KWAI_SIGNATURE;
            for (int j = 0; j < sigs.length; j++) {
                // toCharsString yields the certificate as hex, and lower-casing it makes the
                // comparison independent of letter case. Matching any one entry of the array is
                // enough to accept the app.
                String currentSignature = sigs[j].toCharsString().toLowerCase();
                if (acceptedSignature.equals(currentSignature)) {
                    return true;
                }
            }
            Log.e("Kwai Open Sdk", "Signature check failed.");
            return false;
        } else {
            Log.e("Kwai Open Sdk", "Get signature failed");
            return false;
        }
    }
}
