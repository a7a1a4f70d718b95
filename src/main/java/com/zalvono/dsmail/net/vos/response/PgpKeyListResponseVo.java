/*
 * Wraps a PGP key list response. The nested data holds key records, each with an email, name,
 * text, key id and integer type that are read through getters.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PgpKeyListResponseVo extends BasicResponseVo {
    private Data data;

    private static class Data {
        List<PgpKeyInfoVo> key;
    }

    /**
     * Public so callers can read each key record, while its fields stay package-private. The
     * getters return the stored values unchanged.
     */
    public static class PgpKeyInfoVo {
        String email;
        String name;
        String text;
        String key_id;
        int type;

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        /**
         * Exposes the snake_case key_id field under a camel-case getter.
         */
        public String getKeyId() {
            return key_id;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Without data this returns the immutable shared empty list, so callers must not add to the
     * result.
     */
    public Collection<PgpKeyInfoVo> getKeys() {
        if (data != null) {
            return data.key;
        }
        return Collections.emptyList();
    }
}
