/*
 * Holder of a ciphertext, its nonce and a function name, all as public strings.
 */
package com.zalvono.dsmail.net.vos.member;

public class SasEncryptVo {

    public String ciphertext;
    public String nonce;
    public String function;

}
