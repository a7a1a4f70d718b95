/*
 * Opens the mail composer for external share, mailto or send intents and for in-app edit requests.
 * onCreate stops early if the user is not logged in, or if quota is full and the intent does not
 * skip that check. Otherwise it turns the intent into a CompositionInfo bundle, adds the entry
 * value and passes it to GDPRHelper.checkAgreement. onGDPRAgreed reads that bundle back and places
 * ComposerFragment in the content frame. Back presses go to the fragment, and the fragment's
 * finish callback closes the activity. Each parse helper prefers the mailto field and falls back
 * to the standard intent extras.
 */
package com.zalvono.dsmail.activities

import android.content.Context
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.util.Rfc822Tokenizer
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.bcc
import com.zalvono.dsmail.ext.getRootView
import com.zalvono.dsmail.fragments.ComposerFragment
import com.zalvono.dsmail.model.data.CompositionInfo
import com.zalvono.dsmail.model.login.LoginManager
import com.zalvono.dsmail.model.runtime.AccountManager
import com.zalvono.dsmail.util.GDPRUtil
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.MailInsetsHelper
import com.zalvono.sylibx.gdprhelper.AgreementInfo
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import javax.inject.Inject

class ComposerActivity : BaseActivity(), ComposerFragment.Callbacks, GDPRHelper.Callbacks {

    @Inject
    lateinit var loginManager: LoginManager

    @Inject
    lateinit var accountManager: AccountManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        if (intent == null) {
            LogUtil.e(LOG_TAG, "null intent.")
            return
        }
        // Both exit checks show a dialog that finishes the activity on dismiss. Returning here
        // also skips the agreement check, so no composer fragment is created.
        if (checkNeedLoginExit()) {
            return
        }
        // generateIntent sets this extra to true, so in-app edits bypass the quota dialog while
        // external intents are checked.
        if (!intent.getBooleanExtra(EXTRA_SKIP_QUOTA_CHECK, false) && checkQuotaFullExit()) {
            return
        }

        val compositionInfo = parseCompositionInfo(intent)

        val args = compositionInfo.toBundle().apply {
            // The entry value travels inside the same bundle so onGDPRAgreed can recover it from
            // its args.
            putSerializable(EXTRA_ENTRY_VALUE, intent.getSerializableExtra(EXTRA_ENTRY_VALUE))
        }

        // Only on first creation, so a recreated activity does not rerun the agreement check and
        // replace the composer again.
        if (savedInstanceState == null) {
            GDPRHelper.checkAgreement(this, supportFragmentManager, args)
        }

        // apply window insets
        with(MailInsetsHelper) { getRootView().applyDefaultMailWindowInsets() }

        // register onBackPressed callback
        listenBackPressed()
    }

    private fun listenBackPressed() {
        // The callback is always enabled, so system back never closes the activity directly. If no
        // composer fragment is found, back does nothing.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                (supportFragmentManager.findFragmentByTag(FRAGMENT_NAME_COMPOSER_FRAGMENT) as? ComposerFragment)?.onBackPressed()
            }
        })
    }

    override fun onGDPRAgreed(fromDialog: Boolean, agreementInfo: AgreementInfo, args: Bundle?) {
        GDPRUtil.onGDPRAgreed(this, agreementInfo)

        // Null args yield a blank new composition.
        val compositionInfo = if (args != null) CompositionInfo.fromBundle(args) else CompositionInfo.generateInstanceForCreate()

        // A missing entry, or one of another type, defaults to Share.
        val entry = args?.getSerializable(EXTRA_ENTRY_VALUE) as? ComposerFragment.Entry ?: ComposerFragment.Entry.Share
        ComposerFragment.newInstance(compositionInfo, entry).let { fragment ->
            supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, fragment, FRAGMENT_NAME_COMPOSER_FRAGMENT)
                    .commit()
        }
    }

    /**
     * Fills loginManager and accountManager, which the exit checks in onCreate read.
     */
    override fun setupActivityComponent() {
        getActivityComponent().inject(this)
    }

    /**
     * Returns true once the dialog is shown; the OK button has no listener of its own, so pressing
     * it simply dismisses the dialog and the dismiss listener finishes the activity.
     */
    private fun checkNeedLoginExit(): Boolean {
        if (!loginManager.isLogin) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.share)
                    .setMessage(R.string.error_create_link_first)
                    .setPositiveButton(R.string.str_ok, null)
                    .setOnDismissListener { finish() }
                    .show()
            return true
        } else {
            return false
        }
    }

    private fun checkQuotaFullExit(): Boolean {
        if (accountManager.quotaInfo.isFull) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.mailplus_quota_full_title)
                    .setMessage(R.string.mailplus_quota_full_message)
                    .setPositiveButton(R.string.str_ok, null)
                    .setOnDismissListener { finish() }
                    .show()
            return true
        } else {
            return false
        }
    }

    /**
     * For example, ACTION_VIEW with scheme mailto goes to parseMailToIntent, while ACTION_VIEW
     * with any other scheme yields a blank composition. SEND and SEND_MULTIPLE read extras. The
     * edit action with no bundle extra becomes fromBundle of an empty Bundle.
     */
    private fun parseCompositionInfo(intent: Intent): CompositionInfo {
        val scheme = intent.scheme
        val action = intent.action

        return if (Intent.ACTION_VIEW == action || Intent.ACTION_SENDTO == action) {
            // mailto
            if ("mailto" == scheme) {
                parseMailToIntent(intent)
            } else {
                CompositionInfo.generateInstanceForCreate()
            }
        } else if (Intent.ACTION_SEND == action || Intent.ACTION_SEND_MULTIPLE == action) {
            parseUriIntent(intent)
        } else if (ACTION_EDIT_COMPOSITION == action) {
            val bundle = intent.getBundleExtra(EXTRA_COMPOSER_INFO) ?: Bundle()
            CompositionInfo.fromBundle(bundle)
        } else {
            CompositionInfo.generateInstanceForCreate()
        }
    }

    private fun parseMailToIntent(intent: Intent): CompositionInfo {
        val info = CompositionInfo.generateInstanceForCreate()
        val mailTo = MailTo.parse(intent.dataString ?: "")

        info.subject = parseSubject(intent, mailTo)
        info.body = parseBody(intent, mailTo)
        info.toList = parseTo(intent, mailTo)
        info.ccList = parseCc(intent, mailTo)
        info.bccList = parseBcc(intent, mailTo)

        return info
    }

    private fun parseUriIntent(intent: Intent): CompositionInfo {
        // Called without a MailTo, so every field below comes straight from the intent extras.
        val info = CompositionInfo.generateInstanceForCreate()

        info.subject = parseSubject(intent)
        info.body = parseBody(intent)
        info.toList = parseTo(intent)
        info.ccList = parseCc(intent)
        info.bccList = parseBcc(intent)
        //handle multiple
        info.uriList = if (Intent.ACTION_SEND_MULTIPLE == intent.action) {
            intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM) ?: emptyList()
        } else {
            // A single EXTRA_STREAM becomes a one-element list; if it is absent, the list is
            // empty.
            intent.getParcelableExtra<Uri?>(Intent.EXTRA_STREAM)?.let(::listOf) ?: emptyList()
        }

        return info
    }

    /**
     * An empty or null mailto subject falls through to EXTRA_SUBJECT, so a blank subject in the
     * URI does not hide the extra.
     */
    private fun parseSubject(intent: Intent, mailTo: MailTo? = null): String? {
        var text: String? = null
        if (mailTo != null) {
            text = mailTo.subject
        }
        if (TextUtils.isEmpty(text)) {
            text = intent.getStringExtra(Intent.EXTRA_SUBJECT)
        }
        return text
    }

    private fun parseBody(intent: Intent, mailTo: MailTo? = null): String? {
        var text: String? = null
        if (mailTo != null) {
            text = mailTo.body
        }

        if (TextUtils.isEmpty(text)) {
            // prefer HTML text, otherwise escape the plain text
            val htmlBody = intent.getStringExtra(Intent.EXTRA_HTML_TEXT)
            val stringBody = intent.getStringExtra(Intent.EXTRA_TEXT)
            // getStringExtra gives null when EXTRA_TEXT was stored as a non-String CharSequence.
            // This read covers that case, and its text is taken with toString before escaping.
            val charBody = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)
            // HTML is used as is, and plain text is escaped, e.g. "a < b" becomes "a &lt; b".
            if (!TextUtils.isEmpty(htmlBody)) {
                text = htmlBody
            } else if (!TextUtils.isEmpty(stringBody)) {
                text = TextUtils.htmlEncode(stringBody)
            } else if (!TextUtils.isEmpty(charBody)) {
                text = TextUtils.htmlEncode(charBody.toString())
            }
        }
        return text
    }

    private fun parseTo(intent: Intent, mailTo: MailTo? = null): List<String> {
        var text: String? = null
        if (mailTo != null) {
            text = mailTo.to
        }

        val to = if (TextUtils.isEmpty(text)) {
            intent.getStringArrayExtra(Intent.EXTRA_EMAIL)?.toList()
        } else {
            Rfc822Tokenizer.tokenize(text).map { it.toString() }
        }
        return to ?: emptyList()
    }

    /**
     * Same rules as parseTo, using the cc field and EXTRA_CC; an absent value gives an empty list.
     */
    private fun parseCc(intent: Intent, mailTo: MailTo? = null): List<String> {
        var text: String? = null
        if (mailTo != null) {
            text = mailTo.cc
        }
        val cc = if (TextUtils.isEmpty(text)) {
            intent.getStringArrayExtra(Intent.EXTRA_CC)?.toList()
        } else {
            Rfc822Tokenizer.tokenize(text).map { it.toString() }
        }
        return cc ?: emptyList()
    }

    /**
     * Same rules as parseTo, using the bcc value and EXTRA_BCC.
     */
    private fun parseBcc(intent: Intent, mailTo: MailTo? = null): List<String> {
        var text: String? = null
        if (mailTo != null) {
            text = mailTo.bcc
        }

        val bcc = if (TextUtils.isEmpty(text)) {
            intent.getStringArrayExtra(Intent.EXTRA_BCC)?.toList()
        } else {
            Rfc822Tokenizer.tokenize(text).map { it.toString() }
        }
        return bcc ?: emptyList()
    }

    /**
     * Called by ComposerFragment when composing ends; the activity closes.
     */
    override fun onFinishComposition() {
        finish()
    }

    companion object {
        private val LOG_TAG = "ComposerActivity"
        private val EXTRA_SKIP_QUOTA_CHECK = "skip_quota_check"
        private val EXTRA_COMPOSER_INFO = "composer_info"
        private val ACTION_EDIT_COMPOSITION = "edit_composition"
        private const val EXTRA_ENTRY_VALUE = "entry_value"
        private const val FRAGMENT_NAME_COMPOSER_FRAGMENT = "composer_fragment"

        /**
         * Builds the in-app edit intent. The custom action routes parseCompositionInfo to the
         * bundle branch, and the skip flag suppresses the quota check.
         */
        @JvmStatic
        fun generateIntent(context: Context, compositionInfo: CompositionInfo, entryValue: ComposerFragment.Entry): Intent {
            val intent = Intent(context, ComposerActivity::class.java)
            intent.action = ACTION_EDIT_COMPOSITION
            intent.putExtra(EXTRA_COMPOSER_INFO, compositionInfo.toBundle())
            intent.putExtra(EXTRA_SKIP_QUOTA_CHECK, true)
            intent.putExtra(EXTRA_ENTRY_VALUE, entryValue)
            return intent
        }
    }
}
