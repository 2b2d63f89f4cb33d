// Stand-in for the Sendbird Calls SDK, which no registry serves: the commands of a direct call.
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Command

internal class OfferRequest(val callId: String?, val calleeId: String) : Command()
internal class OfferResponse : Command()
internal class AnswerRequest(val callId: String?) : Command()
internal class AnswerResponse : Command()

internal abstract class BaseEndRequest(val callId: String?) : Command()
internal class CancelRequest(callId: String?) : BaseEndRequest(callId)
internal class DeclineRequest(callId: String?) : BaseEndRequest(callId)
internal class NoAnswerRequest(callId: String?) : BaseEndRequest(callId)
internal class EndRequest(callId: String?) : BaseEndRequest(callId)
internal class UnknownEndRequest(callId: String?) : BaseEndRequest(callId)
internal class TimeoutRequest(callId: String?) : BaseEndRequest(callId)
internal class ConnectionLostRequest(callId: String?) : BaseEndRequest(callId)
internal class CancelResponse : Command()
internal class DeclineResponse : Command()
internal class NoAnswerResponse : Command()
internal class EndResponse : Command()
internal class UnknownEndResponse : Command()
internal class TimeoutResponse : Command()
internal class ConnectionLostResponse : Command()

internal class HoldRequest(val callId: String?) : Command()
internal class HoldResponse(val isRelayed: Boolean, val holdedBy: Collection<String>) : Command()
internal class UnholdRequest(val callId: String?) : Command()
internal class UnholdResponse(val holdedBy: Collection<String>) : Command()

internal class UpdateCustomItemsRequest(val callId: String, val customItems: Map<String, String>) : Command()
internal class UpdateCustomItemsResponse(val customItems: Map<String, String>, val affectedKeys: List<String>) : Command()
internal class DeleteCustomItemsRequest(val callId: String, val customItemKeys: Set<String>) : Command()
internal class DeleteCustomItemsResponse(val customItems: Map<String, String>, val affectedKeys: List<String>) : Command()
