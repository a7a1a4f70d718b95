package com.zalvono.dsmail.model.pgp;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.bcpg.ArmoredInputStream;

/**
 * The ASCII-armored input that MyPGPUtil.getDecoderStream hands back. PgpProcessor tells armored
 * from binary input by this type, and reads the clear text of a clear-signed message through it
 * while isClearText() holds; the signature block follows.
 */
public class MyArmoredInputStream extends ArmoredInputStream {

    public MyArmoredInputStream(InputStream in) throws IOException {
        super(in);
    }
}
