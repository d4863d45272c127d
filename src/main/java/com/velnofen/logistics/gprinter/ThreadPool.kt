package com.velnofen.logistics.gprinter

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Parallel tasks start at once on a pool; serial tasks run one at a time in call order.
 */
class ThreadPool private constructor() {
    private val parallelExecutor: ExecutorService = Executors.newCachedThreadPool()
    private val serialExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    fun addParallelTask(task: Runnable) {
        parallelExecutor.execute(task)
    }

    fun addSerialTask(task: Runnable) {
        serialExecutor.execute(task)
    }

    companion object {
        private val instance by lazy { ThreadPool() }

        fun getInstantiation(): ThreadPool = instance
    }
}
