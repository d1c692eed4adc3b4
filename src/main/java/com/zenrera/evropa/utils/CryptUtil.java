/*
 * Produces credential strings. A password digest is made by Base64-encoding the text, taking its
 * SHA-1 string, then taking the MD5 of that. It also builds an HTTP Basic authorization value for
 * a fixed user name and an MD5 hash that ties an ad id to a timestamp.
 */
package com.zenrera.evropa.utils;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.Base64;
import com.zenrera.europaplustv.tool.Utils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class CryptUtil {

    public static String encryptPassword(String plainPassword) {
        // This stays null when either checked exception is thrown, so callers must handle a null
        // result.
        String password = null;
        try {
            password = Utils.md5(Utils.getSHA1String(Base64.encodeBytes(plainPassword.getBytes())));
        } catch (NoSuchAlgorithmException e) {
            Log.e(e);
        } catch (UnsupportedEncodingException e) {
            Log.e(e);
        }
        return password;
    }

    public static String getSignCommand() {
        final String baseAuth = "api" + ":" + Utils.simplePassword();
        String encodedCredentials = Base64.encodeBytes(baseAuth.getBytes());
        return "Basic " + encodedCredentials;
    }

    public static String getAdAppHash(long id, long timestamp) {
        return Utils.md5(String.format(Locale.getDefault(), "%d%s%d", id, "-placeholder-salt-", timestamp));
    }
}
