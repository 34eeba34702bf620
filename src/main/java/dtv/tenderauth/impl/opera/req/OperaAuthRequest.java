package dtv.tenderauth.impl.opera.req;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.util.NumberUtils;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * The <code>OperaAuthRequest</code> handles the authorization of a credit/debit
 * tender line against Oracle's OPERA system.
 * 
 */
public class OperaAuthRequest extends AbstractOperaRequest {

    /**
     * @param argType the request type
     * @param argLine the line item to extract the request attributes from
     * @param argTenderUsageCode the tender usage code
     */
    public OperaAuthRequest(AuthRequestType argType,
            IAuthorizableLineItem argLine, TenderUsageCodeType argTenderUsageCode) {
        super(argType, argLine, argTenderUsageCode);
        // The line must be a credit/debit tender line; any other type throws ClassCastException.
        ICreditDebitTenderLineItem ccLine = (ICreditDebitTenderLineItem) argLine;
        // Signs are dropped here so that only the request type decides them below.
        BigDecimal tndrAmt = ccLine.getAmount().abs();
        BigDecimal totalAmt = ccLine.getParentTransaction().getTotal().abs();
        BigDecimal taxAmt = ccLine.getParentTransaction().getTaxAmount().abs();
        BigDecimal subtotalAmt = ccLine.getParentTransaction().getSubtotal().abs();
        // Tender is not for the full transaction total;
        // scale tax and subtotal to the tendered share
        if (!NumberUtils.equivalent(tndrAmt, totalAmt) && (totalAmt.signum() != 0)) {
            // The ratio is rounded to six significant digits, so the scaled parts need not add up
            // exactly. For example, 30.00 of a 90.00 total gives 0.333333, which turns 9.00 tax
            // into 2.99999700.
            BigDecimal div = tndrAmt.divide(totalAmt, new MathContext(6));
            taxAmt = taxAmt.multiply(div);
            subtotalAmt = subtotalAmt.multiply(div);
        }

        // All other request types send positive amounts.
        if (argType.equals(AuthRequestType.VOID_TENDER)
                || argType.equals(AuthRequestType.REFUND_TENDER)) {
            // voids and refunds are sent as negative amounts
            tndrAmt = tndrAmt.negate();
            taxAmt = taxAmt.negate();
            subtotalAmt = subtotalAmt.negate();
        } 
        
        setParameter("RoomNumber", ccLine.getStringProperty("ROOM_NUMBER"));
        setParameter("GuestName", ccLine.getStringProperty("GUEST_NAME"));
        setParameter("CheckNum", String.valueOf(ccLine.getTransactionSequence()));
        setParameter("TotalAmount", getScaledAmountString(tndrAmt));                    
        setParameter("Subtotal1", getScaledAmountString(subtotalAmt));
        setParameter("Tax1", getScaledAmountString(taxAmt));
    }
    
}
