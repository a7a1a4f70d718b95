/*
 * Carries the list of personalize toolbar items to listeners.
 */
package com.zalvono.dsmail.model.datachanged

import com.zalvono.dsmail.util.PersonalizeToolbarHelper

class PersonalizeToolbarChangeEvent(val list: List<PersonalizeToolbarHelper.Item>)
