/*
 * Holds a contact's given, middle and family name parts, all optional and mutable, and joins the
 * non-empty parts into one display string.
 */
package com.zalvono.dsmail.model.contact.data

import android.text.TextUtils
import com.zalvono.dsmail.net.vos.member.contact.ContactNameVo

class NameDetail(
        var givenName:String? = null,
        var middleName:String? = null,
        var familyName:String? = null
) : Cloneable {

    /**
     * A null value object yields all three parts null; the object's additionalName fills
     * middleName.
     */
    constructor(contactNameVo: ContactNameVo?) : this(contactNameVo?.givenName,contactNameVo?.additionalName,contactNameVo?.familyName)

    public override fun clone(): NameDetail {
        // Object.clone gives a shallow field copy, so reassigning a part on the clone leaves the
        // original unchanged.
        return super.clone() as? NameDetail ?: NameDetail(null,null,null)
    }

    fun getTotalName():String {
        val sb = StringBuilder()

        if(!TextUtils.isEmpty(givenName)) {
            sb.append(givenName)
        }

        if(!TextUtils.isEmpty(middleName)) {
            // A space goes only between parts, e.g. given "Ann", no middle, family "Lee" gives
            // "Ann Lee"; all parts empty gives "".
            if(!TextUtils.isEmpty(sb)) {
                sb.append(" ")
            }
            sb.append(middleName)
        }

        if(!TextUtils.isEmpty(familyName)) {
            if(!TextUtils.isEmpty(sb)) {
                sb.append(" ")
            }
            sb.append(familyName)
        }

        return sb.toString()
    }
}
