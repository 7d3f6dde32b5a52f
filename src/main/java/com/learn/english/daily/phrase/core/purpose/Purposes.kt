/*
 * Runs background tasks on a shared pool and hands their results back through MainThreadExecutor.
 * Callers wrap work in a SimplePurpose and receive its value through a SimplePurposeDelegate.
 */
package com.learn.english.daily.phrase.core.purpose

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object Purposes {
    private val numCores = Runtime.getRuntime().availableProcessors()
    /**
     * Core and maximum sizes are both twice the core count and the queue is unbounded, so extra
     * tasks wait instead of adding threads.
     */
    private val threadPoolExecutor = ThreadPoolExecutor(numCores * 2, numCores * 2, 60L,
        TimeUnit.SECONDS,
        LinkedBlockingQueue()
    )

    // Runs the task on the pool and delivers its result on the main thread; failures are dropped.
    fun <V> submit(purpose: SimplePurpose<V>, callback: SimplePurposeDelegate<V>) {
        threadPoolExecutor.execute(object : Runnable {
            override fun run() {
                try {
                    val result = purpose.call()

                    MainThreadExecutor.INSTANCE.execute(Runnable {
                        callback.didCompleted(result)
                    })

                } catch (e: Exception) {
                }
            }

        })
    }
}
