package com.zalvono.dsmail.model.pgp;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyPGPUtil {

    private static final int READ_AHEAD = 60;

    /**
     * Binary OpenPGP data (the first byte is a packet tag, high bit set) comes back as it is; any
     * other input is taken as ASCII armor and wrapped in a MyArmoredInputStream.
     */
    public static InputStream getDecoderStream(InputStream in) throws IOException {
        if (!in.markSupported()) {
            in = new BufferedInputStream(in);
        }

        in.mark(READ_AHEAD);
        int ch = in.read();
        in.reset();

        if ((ch & 0x80) != 0) {
            return in;
        }

        return new MyArmoredInputStream(in);
    }
}
