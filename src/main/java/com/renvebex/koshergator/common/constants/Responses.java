/*
 * Groups response enums: an ErrorTypes without the UNKNOWN_ERROR of the top-level enum, and
 * password-reset outcomes keyed by integer code.
 */
package com.renvebex.koshergator.common.constants;

import java.util.HashMap;
import java.util.Map;

public class Responses {

    public enum ErrorTypes {
        AUTHENTICATION_ERROR,
        DATABASE_ERROR,
        NOT_PAID,
        SUCCESS
    }

    public enum PasswordResetEnum {

        RESET_SUCCESS(0),
        RESET_FAIL_NO_EMAIL(1),
        RESET_FAIL_ERROR(2);


        private static Map<Integer, PasswordResetEnum> map = new HashMap<Integer, PasswordResetEnum>();

        static {
            // Runs after all constants are built, because the map is still null while the
            // constructors run.
            for (PasswordResetEnum val : PasswordResetEnum.values()) {
                map.put(val.num, val);
            }
        }

        int num;

        PasswordResetEnum(int n) {
            num = n;
        }

        public int showNum(){
            return num;
        }

        /**
         * Overloads the name-based valueOf: 1 returns RESET_FAIL_NO_EMAIL, and an unknown code
         * such as 3 returns null.
         */
        public static PasswordResetEnum valueOf(int num) {
            return map.get(num);
        }
    }
}
