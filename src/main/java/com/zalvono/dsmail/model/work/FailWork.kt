/*
 * A DummyWork with a Unit result that adds nothing to its base class.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.sylib.syapi.webapi.work.DummyWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class FailWork(workEnvironment: WorkEnvironment) : DummyWork<Unit>(workEnvironment)
