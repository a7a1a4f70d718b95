/*
 * Response type whose nested data object carries one boolean flag, database_ready, beside the
 * inherited base fields.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class AddressBookInfoGetInfoResponseVo extends BasicResponseVo {

    AddressBookGetInfoVo data;

    private static class AddressBookGetInfoVo {
        boolean database_ready;
    }
}
