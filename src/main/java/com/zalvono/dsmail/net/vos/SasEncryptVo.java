/*
 * Groups three public strings (a ciphertext, a function and a nonce) with no getters or checks.
 */
package com.zalvono.dsmail.net.vos;

public class SasEncryptVo {
    public String ciphertext;
    public String function;
    public String nonce;
}
