package manito.eft.opi.messages;
// Stand-in for the EFTLink client library's manito.eft.opi.messages.OPIServiceSession: an administrative request
// (the request type is a number the server knows).

import java.util.Map;

import manito.eft.interfaces.EPSResult;

public class OPIServiceSession extends OPISession {

    private final int serviceType_;
    private final String merchant_;
    private EPSResult result_;

    public OPIServiceSession(String argWorkstationId, int argServiceType, String argHost, int argPort, String argMerchant) {
        super(argWorkstationId, argHost, argPort);
        serviceType_ = argServiceType;
        merchant_ = argMerchant;
    }

    /** @return the server's result; error code 2 when the server was not reached */
    public EPSResult getResult() {
        return result_;
    }

    @Override
    protected String getRequestType() {
        return "ServiceRequest";
    }

    @Override
    protected void putRequest(Map<String, String> argMessage) {
        argMessage.put("serviceType", Integer.toString(serviceType_));
        OPIWire.put(argMessage, "merchant", merchant_);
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
