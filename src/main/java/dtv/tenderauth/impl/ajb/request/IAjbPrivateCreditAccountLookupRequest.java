package dtv.tenderauth.impl.ajb.request;

/**
 * Marker interface for AjbPrivateCreditLookupRequest
 *
 */
public interface IAjbPrivateCreditAccountLookupRequest {
    // no methods; use instanceof
}
