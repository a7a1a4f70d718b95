/*
 * Removes a record from the invisible history. When a cookie is stored for that record, it logs
 * that session out and then deletes the cookie.
 */
package com.zalvono.sylibx.switchaccount.core.history.helper;

import android.content.Context;

import com.zalvono.sylibx.switchaccount.core.history.manager.InvisibleHistoryManager;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.manager.other.model.CookieData;
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager;
import com.zalvono.sylibx.switchaccount.core.manager.other.util.LogoutUtil;

public class InvisibleHistoryDataHelper {
    public static void removeHistoryAndCookie(HistoryRecord record, Context context) {
        InvisibleHistoryManager invisibleHistoryManager = InvisibleHistoryManager.getInstance(context);
        invisibleHistoryManager.removeHistory(record);
        CookieManager cookieManager = CookieManager.getInstance(context);
        // The cookie is read before it is removed because the logout call needs it. With no
        // cookie, only the history entry goes.
        CookieData cookieData = cookieManager.getCookieData(record);
        if (cookieData != null) {
            LogoutUtil.doLogout(cookieData, context, null);
            cookieManager.removeCookieData(record);
        }
    }
}
