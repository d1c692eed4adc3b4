package com.zenrera.evropa.utils;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.Base64;
import com.zenrera.europaplustv.tool.Utils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class CryptUtil {

    public static String encryptPassword(String oldPassword) {
        String password = null;
        try {
            oldPassword = Utils.md5(Utils.getSHA1String(Base64.encodeBytes(oldPassword.getBytes())));
            password = oldPassword;
        } catch (NoSuchAlgorithmException e) {
            Log.e(e);
        } catch (UnsupportedEncodingException e) {
            Log.e(e);
        }
        return password;
    }

    public static String getSignCommand() {
        final String baseAuth = "api" + ":" + Utils.simplePassword();
        String sing = Base64.encodeBytes(baseAuth.getBytes());
        return "Basic " + sing;
    }

    public static String getAdAppHash(long id, long contuesTime) {
        return Utils.md5(String.format(Locale.getDefault(), "%d%s%d", id, "-placeholder-salt-", contuesTime));
    }
}
