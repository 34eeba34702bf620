/*
 * Contract for listing auth method codes, getting each method's process and enabled state, and
 * making auth requests by request type from a line item, from a method code and line item, or from
 * a method code and free arguments.
 */
package dtv.tenderauth;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.xst.dao.trl.IAuthorizableLineItem;

import java.util.Collection;

/**
 * Makes the configured auth processes and requests.
 */
public interface IAuthFactory {

    Collection<String> getAuthMethodCodes();

    IAuthProcess getAuthProcess(String argAuthMethodCode);

    boolean isAuthProcessEnabled(String argAuthMethodCode);

    IAuthRequest makeAuthRequest(AuthRequestType argType, IAuthorizableLineItem argLineItem,
        TenderUsageCodeType argUsage, boolean argRequired);

    IAuthRequest makeAuthRequest(String argAuthMethodCode, AuthRequestType argType,
        IAuthorizableLineItem argLineItem, boolean argRequired);

    IAuthRequest makeAuthRequest(String argAuthMethodCode, AuthRequestType argType, Object... argObjects);
}
