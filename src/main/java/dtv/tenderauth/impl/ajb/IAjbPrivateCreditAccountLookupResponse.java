/*
 * Joins an AJB response with account information, so one lookup result serves as both.
 */
package dtv.tenderauth.impl.ajb;

import dtv.tenderauth.IAccountInformation;

public interface IAjbPrivateCreditAccountLookupResponse extends IAjbResponse,
        IAccountInformation {

}
