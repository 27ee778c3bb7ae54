/*
 * Describes a read-only view of one call: its current state, the contact and peer involved, and
 * how an incoming answer or an outgoing request ended.
 */
package app.call;

import app.devices2.DeviceInfo;
import app.peer.Peer;

public interface CallContext {

	State getState();

	DeviceInfo getContact();

	Peer getPeer();

	AnswerResult getAnswerResult();

	OutgoingResult getOutgoingResult();

	/**
	 * The states fall into incoming-request phases, outgoing-request phases, and the talk phases
	 * that follow either one, ending in Finished.
	 */
	enum State {

		StartingIncomingRequest, IncomingRequestWaitingAnswer, AcceptingIncomingRequest, DecliningIncomingRequest,

		OutgoingRequest, CancellingOutgoingRequest,

		StartingTalkAfterIncomingRequest, StartingTalkAfterOutgoingRequest, Talking, EndingCall, Finished,

	}

	enum AnswerResult {

		NoAnswer, NetworkProblem,

		IncorrectAnswer, Aborted, Declined
	}


	enum OutgoingResult {

		NetworkProblem, IncorrectAnswer, IncorrectType, Aborted, Declined
	}


	enum EndReason {

        IncomingRequestCancelled,

		OutgoingRequestCancelled,

		EndIncomingRequestReceived,

		FinishedWithOutgoingRequest,

		FinishedWithoutOutgoingRequest
	}

	enum Direction {

		Incoming, Outgoing

	}
}
