/*
 * Supplies a call count that is always zero, for callers expecting a no-argument function.
 */
package com.sendbird.calls

internal object ActiveCallCountDefault : () -> Int {
    override fun invoke(): Int {
        var count = 0
        return count
    }
}
