/*
 * Five outcome codes covering authentication, database and unknown failures, an unpaid state, and
 * success.
 */
package com.renvebex.koshergator.common.constants;

public enum ErrorTypes {
    AUTHENTICATION_ERROR,
    DATABASE_ERROR,
    UNKNOWN_ERROR,
    NOT_PAID,
    SUCCESS
}
