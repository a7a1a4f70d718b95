/*
 * Holds address book info from the response as a single boolean inside a private nested type.
 */
package com.zalvono.dsmail.net.vos.response.contact;

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class MailAddressBookInfoGetInfoResponseVo extends BasicResponseVo {

    AddressBookGetInfoVo data;

    private static class AddressBookGetInfoVo{
        boolean database_ready;
    }
}
