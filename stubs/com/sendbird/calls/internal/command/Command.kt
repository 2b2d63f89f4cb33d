// Stand-in for the Sendbird Calls SDK, which no registry serves: a request or response exchanged
// with the in-memory CommandSender.
package com.sendbird.calls.internal.command

internal abstract class Command
