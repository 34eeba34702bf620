package manito.eft.opi.messages;
// Stand-in for the EFTLink client library's manito.eft.opi.messages.OPICardServiceSession: a card service request.

import java.util.Map;

import manito.eft.interfaces.EPSRequest;
import manito.eft.interfaces.EPSResult;

public class OPICardServiceSession extends OPISession {

    private final EPSRequest request_;
    private EPSResult result_;

    public OPICardServiceSession(EPSRequest argRequest, String argWorkstationId, String argHost, int argPort) {
        super(argWorkstationId, argHost, argPort);
        request_ = argRequest;
    }

    /** @return the server's result; error code 2 when the server was not reached */
    public EPSResult getResult() {
        return result_;
    }

    @Override
    protected String getRequestType() {
        return "CardServiceRequest";
    }

    @Override
    protected void putRequest(Map<String, String> argMessage) {
        OPIWire.put(argMessage, "request", request_);
    }

    @Override
    protected void takeResponse(Map<String, String> argReply) {
        result_ = OPIWire.get(argReply, "result", EPSResult.class);
    }

    @Override
    protected void failed() {
        result_ = new EPSResult(false);
        result_.setErrorCode(2);
    }
}
