/*
 * A task for Purposes.submit whose call() runs on a pool thread.
 */
package com.learn.english.daily.phrase.core.purpose

import java.util.concurrent.Callable

interface SimplePurpose<V> : Callable<V>
