/*
 * Plain holder for three public strings (nonce, ciphertext and function) with no logic.
 */
package com.zalvono.dsmail.net.vos.member.sas;

public class SasEncryptVo {
    public String nonce;
    public String ciphertext;
    public String function;
}
