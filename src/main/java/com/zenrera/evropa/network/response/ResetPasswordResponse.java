package com.zenrera.evropa.network.response;

/**
 * Reply of /auth/reminder: a bare message ("OK", "NO_EMAIL"), without the usual code envelope.
 */
public class ResetPasswordResponse {
    private String message;

    /**
     * Null when the reply has no message field.
     */
    public String getMessage() {
        return message;
    }
}
