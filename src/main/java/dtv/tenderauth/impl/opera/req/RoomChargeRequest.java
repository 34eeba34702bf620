/*
 * Builds an Opera room-charge authorization request from a credit/debit tender line and the guest
 * currently selected in GuestHelper. When the tender covers only part of the transaction, the tax
 * and subtotal are scaled by the tender's share of the total. For void and refund requests all
 * three amounts are negated. Room, guest, posting and check details are then set as request
 * parameters.
 */
package dtv.tenderauth.impl.opera.req;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.util.NumberUtils;
import dtv.util.temp.InjectionHammer;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.opera.impl.guest.GuestHelper;
import dtv.xst.opera.impl.guest.IGuestQueryResult;

import java.math.BigDecimal;
import java.math.MathContext;

import javax.inject.Inject;

public class RoomChargeRequest extends AbstractOperaRequest {
    @Inject
    private GuestHelper _guestHelper;

    public RoomChargeRequest(AuthRequestType argType, IAuthorizableLineItem argLine, TenderUsageCodeType argTenderUsageCode) {
        super(argType, argLine, argTenderUsageCode);
        InjectionHammer.forceAtInjectProcessing(this);
        
        // Injection must run first because it is what fills _guestHelper.
        IGuestQueryResult result = _guestHelper.getGuestSelected();
        ICreditDebitTenderLineItem ccLine = ((ICreditDebitTenderLineItem)argLine);
        BigDecimal tndrAmt = ccLine.getAmount().abs();
        BigDecimal totalAmt = ccLine.getParentTransaction().getTotal().abs();
        BigDecimal taxAmt = ccLine.getParentTransaction().getTaxAmount().abs();
        BigDecimal subtotalAmt = ccLine.getParentTransaction().getSubtotal().abs();
        
        // The totalAmt signum check prevents dividing by zero; the ratio keeps 6 significant
        // digits, e.g. tender 50 of total 200 gives 0.25, so tax 16 becomes 4 and subtotal 184
        // becomes 46.
        if (!NumberUtils.equivalent(tndrAmt, totalAmt) && (totalAmt.signum() != 0)){
            BigDecimal div = tndrAmt.divide(totalAmt, new MathContext(6));
            taxAmt = taxAmt.multiply(div);
            subtotalAmt = subtotalAmt.multiply(div);
        }
        
        // Amounts were made absolute above, so the sign is decided here by request type alone.
        if (argType.equals(AuthRequestType.VOID_TENDER) || argType.equals(AuthRequestType.REFUND_TENDER)){
            tndrAmt = tndrAmt.negate();
            taxAmt = taxAmt.negate();
            subtotalAmt =subtotalAmt.negate();
        }
        
        setParameter("RoomNumber", ccLine.getStringProperty("ROOM_NUMBER"));
        setParameter("GuestName", ccLine.getStringProperty("GUEST_NAME"));
        setParameter("PostListItemNum", result.getGuestListNumber());
        setParameter("PostInformation", _guestHelper.getSearchPostInformation());
        setParameter("CheckNum",String.valueOf(ccLine.getTransactionSequence()));
        setParameter("TotalAmount", getScaledAmountString(tndrAmt));
        setParameter("Subtotal1", getScaledAmountString(subtotalAmt));
        setParameter("Tax1", getScaledAmountString(taxAmt));
    }
}
