package dtv.tenderauth.event;

import dtv.i18n.IFormattable;
import dtv.pos.iframework.action.DataActionGroupKey;
import dtv.pos.iframework.event.IXstEvent;
import dtv.tenderauth.AuthFailedActionType;
import dtv.tenderauth.IAuthInfo;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.xst.dao.ttr.ITenderAuthLog;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The answer to an authorization request. It is itself the event that the authorize op receives.
 */
public interface IAuthResponse extends IXstEvent {

    BigDecimal getAmount();

    String getAuthorizationCode();

    String getAuthorizationToken();

    IAuthProcess getAuthProcess();

    /** @return the actions the cashier may take after a failure */
    AuthFailedActionType[] getAvailableActions();

    BigDecimal getBalance();

    String getBankReferenceNumber();

    DataActionGroupKey getDataActionGroup();

    String getExpirationDate();

    IFormattable getMessage();

    IAuthRequest getRequest();

    IAuthInfo getRequiredInfo();

    /** @return the adjudication code */
    String getResponseCode();

    boolean isReenteringCID();

    boolean isSuccess();

    void markAuthLogEntry(ITenderAuthLog argLogEntry);

    void setAuthProcess(IAuthProcess argProcess);

    void setAvailableActions(AuthFailedActionType[] argTypes);

    void setDataActionGroup(DataActionGroupKey argGroup);

    void setEndTimestamp(Date argTimestamp);

    void setMessage(IFormattable argMessage);

    void setStartTimestamp(Date argTimestamp);
}
