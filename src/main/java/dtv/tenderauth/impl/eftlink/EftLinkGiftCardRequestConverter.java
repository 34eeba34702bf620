/*
 * Converts gift card authorization requests into EPS requests by adding a card built from the line
 * item to the request the parent converter produces. makeEPSRequest calls canMakeEPSCard and then
 * makeOriginalCard, so a card is attached only when the line item has an authorization token or a
 * voucher. The card carries the token, bank reference, entry mode and card type read from the line
 * item, plus the voucher serial number and expiry when a voucher is present. Building the card
 * also changes the line item, whose entry method code is overwritten for vouchers.
 * hasOriginalTransaction adds void activate, void reload and void cash-out to the request types
 * the parent already treats as referring to an original transaction.
 */
package dtv.tenderauth.impl.eftlink;

import dtv.hardware.types.HardwareType;
import dtv.i18n.FormatterFactory;
import dtv.i18n.FormatterType;
import dtv.i18n.OutputContextType;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.tenderauth.AuthRequestType;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trl.IVoucherSaleLineItem;
import dtv.xst.dao.ttr.IVoucher;
import dtv.xst.dao.ttr.IVoucherTenderLineItem;

import java.util.Date;

import manito.eft.interfaces.EPSCard;
import manito.eft.interfaces.EPSRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

/**
 * Gift Card specific request converter
 */
public class EftLinkGiftCardRequestConverter extends EftLinkCardRequestConverter {

    /**
     * Used for trace entry and exit around card building and for logging card type parse errors.
     */
    private static final Logger LOG = LogManager.getLogger();

    /**
     * Determines whether a card can be built for the line item: either a token or a voucher is present.
     */
    protected boolean canMakeEPSCard(IAuthorizableLineItem argLineItem, String argAuthorizationToken) {
        // A token alone is enough, so the voucher lookup runs only when the token is null.
        if (argAuthorizationToken != null) {
            return true;
        }
        IVoucher voucher = null;
        // Only voucher tender and voucher sale line items can supply a voucher; any other line
        // item without a token yields false.
        if (argLineItem instanceof IVoucherTenderLineItem) {
            IVoucherTenderLineItem voucherTenderLineItem = (IVoucherTenderLineItem)argLineItem;
            voucher = voucherTenderLineItem.getVoucher();
        } else if (argLineItem instanceof IVoucherSaleLineItem) {
            IVoucherSaleLineItem voucherSaleLineItem = (IVoucherSaleLineItem)argLineItem;
            voucher = voucherSaleLineItem.getVoucher();
        }
        if (voucher != null) {
            return true;
        }
        return false;
    }
    /* (non-Javadoc)
     * @see dtv.tenderauth.impl.eftlink.EftLinkCardRequestConverter#hasOriginalTransaction(dtv.tenderauth.AuthRequestType)
     */
    @Override
    protected boolean hasOriginalTransaction(AuthRequestType requestType) {
        // The parent's answer is kept and widened, so every request type it accepts still counts
        // here.
        return super.hasOriginalTransaction(requestType) ||
                AuthRequestType.VOID_ACTIVATE.equals(requestType) ||
                AuthRequestType.VOID_RELOAD.equals(requestType) ||
                AuthRequestType.VOID_CASH_OUT.equals(requestType);
    }
    /* (non-Javadoc)
     * @see dtv.tenderauth.impl.eftlink.EftLinkCardRequestConverter#makeEPSRequest(dtv.tenderauth.impl.eftlink.EftLinkRequest)
     */
    @Override
    protected EPSRequest makeEPSRequest(EftLinkRequest argAuthRequest) {
        // When canMakeEPSCard is false this method adds nothing and the card stays as the parent
        // left it.
        EPSRequest epsRequest = super.makeEPSRequest(argAuthRequest);
        IAuthorizableLineItem lineItem = argAuthRequest.getLineItem();
        // The same token feeds both the check and the card, so a token-only line item that is not
        // a voucher type gets a card with no PAN or expiry.
        String authorizationToken = lineItem.getAuthorizationToken();       
        if (canMakeEPSCard(lineItem, authorizationToken)) {
            EPSCard card = makeOriginalCard(lineItem, authorizationToken);
            epsRequest.setCard(card);
        }
        return epsRequest;
    }
    /* (non-Javadoc)
     * @see dtv.tenderauth.impl.eftlink.EftLinkCardRequestConverter#makeOriginalCard(dtv.xst.dao.trl.IAuthorizableLineItem, java.lang.String)
     */
    @Override
    protected EPSCard makeOriginalCard(IAuthorizableLineItem argLineItem, String argAuthorizationToken) {
        EntryMessage m = LOG.traceEntry(); 
        EPSCard card = new EPSCard();
        card.setToken(argAuthorizationToken);
        card.setTransactionReference(argLineItem.getBankReferenceNumber());
        // The entry method code is stored as text: "3" becomes entry mode 3, while a non-numeric
        // code leaves the mode unset. For vouchers the mode is overwritten below either way.
        String entryMethodCode = argLineItem.getEntryMethodCode();
        if (entryMethodCode != null) {
            try {
                card.setEntryMode(Integer.parseInt(entryMethodCode));
            } catch (NumberFormatException nfe) {
                // ignore the exception, just do not set the entry mode, since it was not a valid value
            }
        }
        IVoucher voucher = null;
        String cardType = null;
        if (argLineItem instanceof IVoucherTenderLineItem) {
            IVoucherTenderLineItem voucherTenderLineItem = (IVoucherTenderLineItem)argLineItem;
            voucher = voucherTenderLineItem.getVoucher();
            // A null card type is skipped. On other line item types cardType stays null and no
            // type is set.
            if (voucherTenderLineItem.getCardType() != null) {
                cardType = voucherTenderLineItem.getCardType();
            }
        } else if (argLineItem instanceof IVoucherSaleLineItem) {
            IVoucherSaleLineItem voucherSaleLineItem = (IVoucherSaleLineItem)argLineItem;
            voucher = voucherSaleLineItem.getVoucher();
            if (voucherSaleLineItem.getCardType() != null) {
                cardType = voucherSaleLineItem.getCardType();
            }
        }
        if (cardType != null) {
            try {
                card.setType(Integer.parseInt(cardType));
            } catch (NumberFormatException x) {
                // An unparsable card type is only logged, and the card is returned without a type.
                LOG.error("Unable to parse the card type value");
            }           
        }
        if (voucher != null) {
            // barcode entry mode
            card.setEntryMode(6);
            // This writes to the line item itself. Its entry method code becomes the name of the
            // barcode scanner hardware type, so later reads no longer see the code parsed above.
            IHardwareType type = HardwareType.forUse("Scanner", "BARCODE_SCANNER");
            argLineItem.setEntryMethodCode(type.getName());
            // Gift Card account numbers are barcoded. Set that here.
            card.setPan(voucher.getSerialNumber());
            Date expDate = voucher.getExpirationDate();
            // Will need to stringify the date associated with this 
            // gift card
            String expDateString = FormatterFactory.getInstance().getFormatter(     
                    FormatterType.DATE_EXP_SHORT_ALT).format(                            
                    expDate, OutputContextType.VIEW);
            card.setExpiryMMYY(expDateString);
        }
        // traceExit logs the exit and returns the same card.
        return LOG.traceExit(m, card);           
        
    }

}
