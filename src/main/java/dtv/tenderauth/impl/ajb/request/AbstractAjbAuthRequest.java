package dtv.tenderauth.impl.ajb.request;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

/**
 * Base of the AJB requests that authorize a tender line: the line's store, terminal and tender, field 16 the
 * amount in cents and field 17 the transaction number.
 */
public abstract class AbstractAjbAuthRequest
    extends AbstractAjbRequest {

    protected static final int AMOUNT = 16;
    protected static final int POS_TRAN_NBR = 17;

    private final TenderUsageCodeType tenderUsageCode_;

    /**
     * Constructor for a request of the message type (field 1) and tender type (field 6) for the line.
     */
    protected AbstractAjbAuthRequest(AuthRequestType argType, IAuthorizableLineItem argLine,
        TenderUsageCodeType argTenderUsageCode, String argMessageType, String argTenderType) {
        super(argType, argLine, argMessageType, argTenderType, getStoreNumberString(argLine),
            getTerminalIdString(argLine));
        tenderUsageCode_ = argTenderUsageCode;
        if (argLine instanceof ITenderLineItem) {
            setTender(((ITenderLineItem)argLine).getTender());
        }
        setField(AMOUNT, getUnscaledAmountString(getAmount()));
        setField(POS_TRAN_NBR, String.valueOf(argLine.getTransactionSequence()));
    }

    /** @return whether the entry method is the keyboard (the data was keyed in) */
    protected static boolean isKeyed(String argEntryMethod) {
        return (argEntryMethod != null) && argEntryMethod.toUpperCase().startsWith("KEYBOARD");
    }

    @Override
    public TenderUsageCodeType getTenderUsageCode() {
        return tenderUsageCode_;
    }
}
