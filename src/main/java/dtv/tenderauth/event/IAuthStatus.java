package dtv.tenderauth.event;

import dtv.i18n.IFormattable;

/**
 * Progress of an authorization in flight.
 */
public interface IAuthStatus {

    IFormattable getMessage();

    int getPercentComplete();
}
