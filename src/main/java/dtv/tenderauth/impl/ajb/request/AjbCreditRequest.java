package dtv.tenderauth.impl.ajb.request;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.ajb.response.AjbCreditResponse;
import dtv.util.StringUtils;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

/**
 * AJB credit card request (message 100): field 13 the account number, 14 the expiration date, 15 the track 2 data
 * and 21 the card security code.
 */
public class AjbCreditRequest
    extends AbstractAjbAuthRequest {

    protected static final int ACCOUNT_NBR = 13;
    protected static final int EXP_DATE = 14;
    protected static final int TRACK2 = 15;

    /**
     * Constructor for a credit request.
     */
    public AjbCreditRequest(AuthRequestType argType, IAuthorizableLineItem argLine,
        TenderUsageCodeType argTenderUsageCode) {
        this(argType, argLine, argTenderUsageCode, "Credit");
    }

    /**
     * Constructor for a card request of the tender type (field 6), e.g. "Debit".
     */
    public AjbCreditRequest(AuthRequestType argType, IAuthorizableLineItem argLine,
        TenderUsageCodeType argTenderUsageCode, String argTenderType) {
        super(argType, argLine, argTenderUsageCode, "100", argTenderType);
        ICreditDebitTenderLineItem line = (ICreditDebitTenderLineItem)argLine;
        setField(ACCOUNT_NBR, line.getAccountNumber());
        setField(EXP_DATE, line.getExpirationDateString());
        setField(TRACK2, (line.getTrack2() == null) ? null : line.getTrack2().toString());
        setVerificationField(line);
    }

    /** Puts the card security code back into field 21 after a reversal. */
    @Override
    public void clearReversal() {
        setField(OPTIONS, getVerification((ICreditDebitTenderLineItem)getLineItem()));
    }

    @Override
    public IAuthResponse getResponse(String[] argFields, String argAuthCode) {
        return new AjbCreditResponse(this, argFields, argAuthCode);
    }

    /** @return the card security code as field 21 carries it ("*CVV2 nnn"), or "" if there is none */
    protected String getVerification(ICreditDebitTenderLineItem argLine) {
        String cid = argLine.getCid();
        return StringUtils.isEmpty(cid) ? "" : "*CVV2 " + cid;
    }

    @Override
    protected void setVerificationField(IAuthorizableLineItem argLine) {
        incrementCidEntryCount();
        setField(OPTIONS, getVerification((ICreditDebitTenderLineItem)argLine));
    }
}
