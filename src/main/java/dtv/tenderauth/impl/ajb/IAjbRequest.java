/*
 * Describes an AJB authorization request: its message text and node id, its sent flag, and its
 * reversal handling. It also turns a reply, split into an array of fields, into an auth response.
 */
package dtv.tenderauth.impl.ajb;

import dtv.i18n.IFormattable;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;

public interface IAjbRequest extends ITenderAuthRequest {

    void clearReversal();

    IFormattable getMessage(String argKey);

    String getMessageString();

    String getNodeId();

    IAuthResponse getResponse(String[] argResponseArray, String argRawResponse);

    boolean getReversalRequired();

    boolean isSent();

    boolean makeReversal(String argMethodCode);

    void setSent(boolean argIsSent);

}
