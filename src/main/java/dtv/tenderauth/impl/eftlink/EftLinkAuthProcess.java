/*
 * Handles authorisation results from an EFTLink payment server for credit and debit tenders. After
 * the base threaded process handles an online response, updateLineItemForOnline copies the
 * EPSResult and its EPSCard onto the credit/debit line item. The copied data includes the tender
 * chosen by card name, references, account hash, masked number, BIN, token, amounts, void flag and
 * receipt lines. EftLinkRequestConverter reads those stored values back when it builds later void
 * and refund requests. Limit checks, request validation, cancel and manual authorisation are
 * switched off by constant return values.
 */
package dtv.tenderauth.impl.eftlink;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractThreadedAuthProcess;
import dtv.tenderauth.impl.eftlink.request.EftLinkCreditDebitRequest;
import dtv.util.StringUtils;
import dtv.util.hash.Hasher;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.math.BigDecimal;
import java.util.List;

import javax.inject.Inject;

import manito.eft.interfaces.EPSCard;
import manito.eft.interfaces.EPSResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EftLinkAuthProcess extends AbstractThreadedAuthProcess {

    /** Standard logger. */
    private static final Logger _logger = LogManager.getLogger(EftLinkAuthProcess.class);
    
    /**
     * ID used for {@link Hasher} to hash account number.
     */
    private static final String ACCOUNT_HASHER_ID = "CreditDebitTenderLineItem.accountNumber";
    
    /** Tender helper to look up tenders by card name. */
    @Inject
    private TenderHelper _tenderHelper;
    
    /**
     * Cancelling an authorisation in progress is not offered for this process.
     */
    @Override
    public boolean isCancelAuthAllowed(IAuthRequest argRequest) {
        return false;
    }

    /**
     * Manual (voice) authorisation is not offered after any response from this process.
     */
    @Override
    public boolean isManualAuthAllowed(IAuthResponse argResponse) {
        return false;
    }

    /**
     * Neither ceiling nor floor limits are applied locally; this override and the next return
     * false whatever the line item, tender or usage.
     */
    @Override
    protected boolean areCeilingLimitsExceeded(IAuthorizableLineItem argLineItem, String argTenderId, TenderUsageCodeType argUsage, boolean argOffline) {
        return false;
    }

    @Override
    protected boolean areFloorLimitsMet(IAuthorizableLineItem argLineItem, String argTenderId, TenderUsageCodeType argUsage, boolean argOffline) {
        return false;
    }

    @Override
    protected boolean disabled() {
        return false;
    }

    /**
     * Parse credit card number and generate a BIN number.
     * @param accountNumber Account number from the eftlink card object
     * @return six digit BIN, or null if the number is too short or not numeric.
     */
    protected String getCreditCardBin(String accountNumber) {
        // The BIN is the first six characters, and each must be a digit. For example,
        // "123456789012" gives "123456", while "12A456789" or "12345" give null.
        int binLength = 6;
        if (accountNumber != null && accountNumber.length() >= binLength) {
            for (int i = 0; i < binLength; i++) {
                if (!Character.isDigit(accountNumber.charAt(i))) {
                    return null;
                }
            }
            return accountNumber.substring(0, binLength);
        }
        return null;
    }
     
    @Override
    protected IAuthResponse getFailedResponse(ITenderAuthRequest argRequest, Object argMessageTarget, String... argMessageKey) {
        return super.getFailedResponse(argRequest, argMessageTarget, argMessageKey);
    }

    @Override
    protected boolean isValidRequest(ITenderAuthRequest argRequest) {
        return true;
    }

    @Override
    protected boolean isVoid(ITenderAuthRequest argRequest) {
        AuthRequestType type = argRequest.getRequestType();
        // A refund void counts as a void here, in addition to whatever request types the base
        // class already treats as voids.
        if (type == AuthRequestType.VOID_REFUND_TENDER) {
            return true;
        }

        return super.isVoid(argRequest);
    }

    /**
     * Masks the credit card number, leaving the last four digits visible.
     * @param accountNumber Account number from the eftlink card object
     * @return masked account number as a String
     */
    protected String maskCreditCardNumber(String accountNumber) {
        // Mask everything but the last four numbers.
        if (accountNumber == null || accountNumber.isEmpty()) {
            return null; 
        }
        // The leading part is passed to mask and the last four characters are appended unchanged.
        // For example, a 16-digit number keeps digits 13 to 16 visible.
        return mask(accountNumber.substring(0, accountNumber.length() - 4)).concat(accountNumber.substring(accountNumber.length() - 4));
    }

    @Override
    protected IAuthResponse updateLineItemForOnline(ITenderAuthRequest argRequest, IAuthResponse argResponse, IAuthorizableLineItem argLineItem) {
        EPSResult result = ((EftLinkResponse) argResponse).getEpsResult();
        EPSCard card = result.getCard();
        ITender tndr = null;
        if (card != null) {
            if (!StringUtils.isEmpty(card.getName())) {
                // The tender is looked up by the card name in upper case, so the configured tender
                // ID must match that upper-case name. The request is given the tender before the
                // base class processes the response.
                tndr = _tenderHelper.getTender(card.getName().toUpperCase(), null);
                if (tndr != null) {
                    if (argRequest instanceof EftLinkCreditDebitRequest) {
                        ((EftLinkCreditDebitRequest) argRequest).setTender(tndr);
                    }
                } 
            } else {
                authLog_.warn("Card description is not included in the EFTLink response - check EFTLink config!");
                _logger.error("Xstore will use default tender type"
                                + " since tender type was not included in EFTLink response.");
            }
        }
        // The amounts are compared as absolute values with compareTo, so sign and scale
        // differences are ignored; for example, 25.00 against -25 matches. If the request was for
        // 25.00 and EFTLink returned a tender of 20.00, error code 1 is set on the result before
        // the base class sees it.
        if (result.getTender() != null && result.getTender().abs().compareTo(argResponse.getRequest().getAmount().abs()) != 0) {
            result.setErrorCode(1);
        }
        IAuthResponse response = super.updateLineItemForOnline(argRequest, argResponse, argLineItem);

        ICreditDebitTenderLineItem lineItem = (ICreditDebitTenderLineItem) argLineItem;
        // This runs after the base update, so the property is removed whatever the base class may
        // have set.
        lineItem.deleteProperty("DEFAULT_LINE_ITEM");

        if (card != null) {
            // Card fields are saved so that EftLinkRequestConverter can rebuild an EPSCard for
            // later voids and refunds; the numeric codes are kept as decimal strings.
            lineItem.setBankReferenceNumber(card.getTransactionReference());

            if (!StringUtils.isEmpty(card.getHash())) {
                lineItem.setAccountNumberHash(card.getHash());
            } else {
                // When EFTLink supplies no hash, the raw PAN is hashed locally under the
                // account-number hasher ID.
                lineItem.setAccountNumberHash(Hasher.hash(ACCOUNT_HASHER_ID, card.getPan()));
            }

            lineItem.setTransactionIdentifier(Integer.toString(card.getType()));
            lineItem.setProcessingCode(Integer.toString(card.getCategory()));
            lineItem.setMaskAccountNumberDao(maskCreditCardNumber(card.getPan()));
            lineItem.setAuthorizationToken(card.getToken());

            lineItem.setEntryMethodCode(Integer.toString(card.getEntryMode()));
            lineItem.setBinNumber(getCreditCardBin(card.getPan()));
            lineItem.setExpirationDateString(card.getExpiryMMYY());

            String cardname = card.getName();
            // When no tender matched the card name, the line item keeps the tender it already had,
            // and the fallback is only logged.
            if (tndr != null) {
                lineItem.setTender(tndr);
            } else {
                _logger.error("Xstore doesn't have a defined tender type called [" + cardname + "]."
                        + " Please create a new tender type for [" + cardname + "].");
                _logger.error("Xstore will use tender type [" + lineItem.getTenderId() + "]"
                        + " since tender type [" + cardname + "] doesn't exist.");
            }
        } else {
            authLog_.warn("Card information is not included in the EFTLink response");
        }

        // The acquirer reference and timestamp are stored for building the original-transaction
        // block of a later void.
        lineItem.setOrigSTAN(result.getAcquirerTransactionReference());

        if (result.getAcquirerTimestamp() != null) {
            // The timestamp is stored as epoch milliseconds in a string, which the request
            // converter parses back with Long.parseLong.
            lineItem.setOrigTransmissionDateTime(Long.toString(result.getAcquirerTimestamp().getTime()));
        }


        // The request type is stored both as a field and as a string property, and the converter
        // falls back to the property when the field is null.
        lineItem.setEftLinkRequestType(((EftLinkCreditDebitRequest) argRequest).getAuthRequestType());
        lineItem.setStringProperty("EFTLINK_ORIG_REQUEST_TYPE", ((EftLinkCreditDebitRequest) argRequest).getAuthRequestType());

        lineItem.setCashbackAmount(result.getCashback());
        // A missing tender amount is recorded as zero.
        lineItem.setAmount(result.getTender() != null ? result.getTender() : BigDecimal.ZERO);
        lineItem.setAuthorizationCode(result.getAuthorisationCode());

        // A returned tender equal to zero at any scale, such as 0.00, marks the line item void. A
        // missing tender leaves it not void, even though its amount was just set to zero.
        if (result.getTender() != null && BigDecimal.ZERO.compareTo(result.getTender()) == 0) {
            lineItem.setVoid(true);
        } else {
            lineItem.setVoid(false);
        }

        if (result.getAttributedText() != null) {
            // The attributed receipt text from EFTLink is parsed into rows and stored on the line
            // item for printing.
            EftLinkReceipt receiptObj = new EftLinkReceipt(result.getAttributedText(), null);
            List<EftLinkRow> receiptLines = receiptObj.getReceiptLines();
            lineItem.setReceiptLines(receiptLines);
        } 
        if (!StringUtils.isEmpty(result.getMiscellaneousData())) {
            lineItem.setMiscellaneousData(result.getMiscellaneousData());
        }

        return response;
    }

    @Override
    protected IAuthResponse updateLineItemForOnlineVoid(ITenderAuthRequest argRequest, IAuthResponse argResponse, IAuthorizableLineItem argLineItem) {
        // The base class updates the void first; only the receipt lines from the void response are
        // copied afterwards.
        IAuthResponse response = super.updateLineItemForOnlineVoid(argRequest, argResponse, argLineItem);
        EPSResult result = ((EftLinkResponse) argResponse).getEpsResult();
        ICreditDebitTenderLineItem lineItem = (ICreditDebitTenderLineItem) argLineItem;
        if (result.getAttributedText() != null) {
            EftLinkReceipt receiptObj = new EftLinkReceipt(result.getAttributedText(), null);
            List<EftLinkRow> receiptLines = receiptObj.getReceiptLines();
            lineItem.setReceiptLines(receiptLines);
        } 
        
        return response;
    }
    
}
