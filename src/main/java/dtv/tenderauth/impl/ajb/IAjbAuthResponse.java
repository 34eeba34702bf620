/*
 * Extends the AJB response contract with account details and the approved amount.
 */
package dtv.tenderauth.impl.ajb;

import dtv.tenderauth.IAccountInformation;

import java.math.BigDecimal;

public interface IAjbAuthResponse extends IAjbResponse {

    public IAccountInformation getAccountInformation();

    public BigDecimal getApprovedAmount();
}
