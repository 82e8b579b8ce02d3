package com.galmeto.kkcommon.cfg;

/**
 * Build switches of the account screens.
 */
public class KKConfig {
    /** Set to restore the stored password of every saved account, not only the last one. */
    public static boolean rememberAllPasswords = false;
}
