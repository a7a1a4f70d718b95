/*
 * Supplies the mail app's work environment: file and cache directories come from Common helpers,
 * and mail-specific works are returned when the base environment asks for a Web API fetch or a
 * logout. It also holds a push notification manager bound to this environment and a
 * conversation-mode subject that other code can emit into and observe.
 */
package com.zalvono.dsmail.model.work.environment

import android.content.Context
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.model.push.PushNotificationManager
import com.zalvono.dsmail.model.work.MailPlusFetchWebApiWork
import com.zalvono.dsmail.model.work.loginlogout.MailPlusLogoutWork
import com.zalvono.sylib.syapi.webapi.net.ConnectionDataStore
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.RealWorkEnvironment
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.io.File

class MailWorkEnvironment : RealWorkEnvironment {
    val pushNotificationManager = PushNotificationManager(this)
    /**
     * Created empty, so subscribers receive nothing until a first value is emitted, and after that
     * they get the latest one.
     */
    val subjectServerConversationMode: Subject<Boolean> = BehaviorSubject.create()

    constructor(context: Context) : super(context)
    constructor(context: Context, objectFileName: String?) : super(context, ConnectionDataStore(context, objectFileName))

    override fun getFilesDir(): File {
        return Common.getFilesDir(context)
    }

    override fun getCacheDir(): File {
        return Common.getCacheDir(context)
    }

    override fun generateFetchWebApiWork(): AbstractWork<*> {
        return MailPlusFetchWebApiWork(this)
    }

    override fun generateLogoutWork(): AbstractWork<*> {
        return MailPlusLogoutWork(this)
    }
}
