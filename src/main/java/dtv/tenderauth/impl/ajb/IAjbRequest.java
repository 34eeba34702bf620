package dtv.tenderauth.impl.ajb;

import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;

public interface IAjbRequest extends ITenderAuthRequest {

    void clearReversal();

    String getMessageString();

    String getNodeId();

    IAuthResponse getResponse(String[] argResponseArray, String argRawResponse);

    boolean getReversalRequired();

    boolean isSent();

    boolean makeReversal(String argMethodCode);

    void setSent(boolean argIsSent);

}
