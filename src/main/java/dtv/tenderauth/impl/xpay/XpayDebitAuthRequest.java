/*
 * Builds a debit authorization request from the credit request parameters, adding the encrypted
 * PIN, a key serial number taken from the additional PIN security info, and a cash-back amount.
 * The two-argument constructor is only for voids: it forces VOID usage, then checks the request
 * type.
 */
package dtv.tenderauth.impl.xpay;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.util.NumberUtils;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.math.BigDecimal;

/**
 * Debit authorization requests.
 * 
 */
public class XpayDebitAuthRequest extends XpayCreditAuthRequest {

    /**
     * Constructor for void requests.
     * 
     * @param argType authorization type; must be a void type
     * @param argTenderLine tender line item
     */
    public XpayDebitAuthRequest(AuthRequestType argType, IAuthorizableLineItem argTenderLine) {
        this(argType, argTenderLine, TenderUsageCodeType.VOID);
        // this() must run first, so a non-void type is rejected only after the full superclass and
        // PIN setup has already run.
        if (argType != AuthRequestType.VOID_REFUND_TENDER && argType != AuthRequestType.VOID_TENDER) {
            throw new IllegalArgumentException("void assumption failed:" + argType.getName());
        }
    }

    /**
     * Constructor.
     * 
     * @param argType authorization type
     * @param argTenderLine tender line item
     * @param argTenderUsageCode the tender usage code
     */
    public XpayDebitAuthRequest(AuthRequestType argType, IAuthorizableLineItem argTenderLine,
                                TenderUsageCodeType argTenderUsageCode) {
        super(argType, argTenderLine, argTenderUsageCode);

        ICreditDebitTenderLineItem debitLine = (ICreditDebitTenderLineItem)argTenderLine;
        setParameter("encryptedPin", debitLine.getEncryptedPin());
        setParameter("keySerialNumber", debitLine.getAdditionalPinSecurityInfo());

        IPosTransaction parentTran = debitLine.getParentTransaction();
        if (parentTran != null) {
            // A negative amount due means the customer overtendered. For example, an amount due of
            // -5.00 becomes an amountBack of 5.00.
            BigDecimal amountBack = parentTran.getAmountDue().negate();
            // Cash back applies only to TENDER requests with a positive result. An amount due of
            // 3.00 gives -3.00, which becomes zero, and any refund or void type also gives zero.
            if (argType != AuthRequestType.TENDER || !NumberUtils.isPositive(amountBack)) {
                amountBack = BigDecimal.ZERO;
            }
            // Without a parent transaction, no cashBackAmount parameter is set at all.
            setParameter("cashBackAmount", moneyFormat_.format(amountBack));
        }
    }
}
