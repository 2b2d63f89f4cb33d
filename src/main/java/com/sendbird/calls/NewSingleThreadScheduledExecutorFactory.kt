/*
 * Builds a new executor backed by one thread on each call, so its scheduled tasks run one at a
 * time.
 */
package com.sendbird.calls

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

internal object NewSingleThreadScheduledExecutorFactory : () -> ScheduledExecutorService {
    override fun invoke(): ScheduledExecutorService {
        return Executors.newSingleThreadScheduledExecutor()
    }
}
