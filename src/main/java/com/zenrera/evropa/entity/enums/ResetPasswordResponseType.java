/*
 * Three outcomes of a password reset: OK, NO_EMAIL or SERVER_ERROR.
 */
package com.zenrera.evropa.entity.enums;

public enum ResetPasswordResponseType {
    OK,
    NO_EMAIL,
    SERVER_ERROR
}
