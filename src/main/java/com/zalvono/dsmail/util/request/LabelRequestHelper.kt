/*
 * Starts label list, create, update and delete work against the mail work environment read from
 * StatusManager on each call. Each method wraps its work and the caller's nullable handler in a
 * coroutine work task and starts it with execute(), without a dedicated executor. Results,
 * including the Int that creation yields, reach the caller only through that handler.
 */
package com.zalvono.dsmail.util.request

import com.zalvono.dsmail.model.data.label.LabelColor
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.label.LabelCreateAndUpdateWork
import com.zalvono.dsmail.model.work.label.LabelDeleteAndUpdateWork
import com.zalvono.dsmail.model.work.label.LabelListComplexWork
import com.zalvono.dsmail.model.work.label.LabelSetAndUpdateWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

import kotlin.Unit

object LabelRequestHelper {
    private val workEnvironment: WorkEnvironment
        get() = StatusManager.getMailWorkEnvironmentInstance()

    @JvmOverloads
    @JvmStatic
    fun requestToFetchLabel(statusHandler: WorkStatusHandler<Unit>? = null) {
        LabelListComplexWork(workEnvironment)
            .let { CoroutineWorkExecutorFactory.generateWorkTask(it, statusHandler) }
            .execute()
    }

    /**
     * The handler is typed to Int for the result of the create work, unlike the Unit handlers of
     * the other label requests.
     */
    fun requestToCreateLabel(
        labelName: String,
        labelColor: LabelColor,
        parentId: Int,
        statusHandler: WorkStatusHandler<Int>?
    ) {
        LabelCreateAndUpdateWork(
            workEnvironment,
            labelName,
            labelColor,
            parentId
        )
            .let { CoroutineWorkExecutorFactory.generateWorkTask(it, statusHandler) }
            .execute()
    }

    /**
     * Each new value is nullable and passed through as is, leaving it to LabelSetAndUpdateWork to
     * treat null as unchanged or otherwise.
     */
    fun requestToSetLabel(
        labelId: Int,
        newLabelName: String?,
        newLabelColor: LabelColor?,
        newParentId: Int?,
        statusHandler: WorkStatusHandler<Unit>?
    ) {
        LabelSetAndUpdateWork(
            workEnvironment,
            labelId,
            newLabelName,
            newLabelColor,
            newParentId
        )
            .let { CoroutineWorkExecutorFactory.generateWorkTask(it, statusHandler) }
            .execute()
    }

    /**
     * Takes a list so that several labels go into one work task. The list is passed through
     * without checks for empty input or duplicates.
     */
    fun requestToDeleteLabel(
        toBeDeletedLabelIdList: List<Int>,
        statusHandler: WorkStatusHandler<Unit>?
    ) {
        LabelDeleteAndUpdateWork(workEnvironment, toBeDeletedLabelIdList)
            .let { CoroutineWorkExecutorFactory.generateWorkTask(it, statusHandler) }
            .execute()
    }
}
