package dtv.tenderauth.impl.eftlink;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractThreadedAuthProcess;
import dtv.util.NumberUtils;
import dtv.util.ObjectUtils;
import dtv.util.StringUtils;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import manito.eft.interfaces.AttributedText;
import manito.eft.interfaces.EPSCard;
import manito.eft.interfaces.EPSResult;
import manito.eft.interfaces.EPSWallet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An abstract Authorization process for EFTLink that consolidates the processing of EFTLink
 * responses onto the line item.
 */
@SuppressWarnings("serial")
public abstract class AbstractEftLinkAuthProcess
    extends AbstractThreadedAuthProcess {

    private static final Logger LOG
        = LogManager.getLogger();

    @Inject
    protected TenderHelper _tenderHelper;

    /**
     * Stops the AuthProcess from sending the request, if applicable.
     */
    @Override
    public void cancelRequest(IAuthRequest argRequest) {
        super.getAuthCommunicator().abortCommunications();
    }

    /**
     * Defers to the default cancel rules.
     */
    @Override
    public boolean isCancelAuthAllowed(IAuthRequest argRequest) {
        if (super.isCancelAuthAllowed(argRequest)) {
            return true;
        }
        return false;
    }

    /**
     * Not supported for EFTLink.
     */
    @Override
    public boolean isManualAuthAllowed(IAuthResponse argResponse) {
        return false;
    }

    /**
     * Ceiling limits are never reported as exceeded.
     */
    @Override
    protected boolean areCeilingLimitsExceeded(IAuthorizableLineItem argLineItem,
            String argTenderId, TenderUsageCodeType argUsage, boolean argOffline) {
        return false;
    }

    /**
     * Floor limits are never reported as met.
     */
    @Override
    protected boolean areFloorLimitsMet(IAuthorizableLineItem argLineItem,
            String argTenderId, TenderUsageCodeType argUsage, boolean argOffline) {
        return false;
    }

    /**
     * Allows subclasses to copy specific data to the line item.
     * @param result response from result object
     * @param argLineItem Line item to copy to.
     */
    protected void copyAdditionalData(EPSResult result, IAuthorizableLineItem argLineItem) {
        if (!StringUtils.isEmpty(result.getMiscellaneousData())) {
           EftLinkConstants.EFTLINK_MISCELLANEOUS_DATA.setValue(argLineItem, result.getMiscellaneousData());
        }

        if (!StringUtils.isEmpty(result.getTerminalID())) {
            EftLinkConstants.EFTLINK_TERMINAL_ID.setValue(argLineItem, result.getTerminalID());
        }

        if (!StringUtils.isEmpty(result.getMerchantID())) {
            EftLinkConstants.EFTLINK_MERCHANT_ID.setValue(argLineItem, result.getMerchantID());
        }

        if (!StringUtils.isEmpty(result.getNoOfInstallments())) {
            EftLinkConstants.EFTLINK_NO_OF_INSTALLMENTS.setValue(argLineItem, result.getNoOfInstallments());
        }

        if (!StringUtils.isEmpty(result.getGiftCardProviderId())) {
            EftLinkConstants.EFTLINK_GIFTCARD_PROVIDER_ID.setValue(argLineItem, result.getGiftCardProviderId());
        }

        if (!StringUtils.isEmpty(result.getLoyaltyId())) {
            EftLinkConstants.EFTLINK_LOYALTY_ID.setValue(argLineItem, result.getLoyaltyId());
        }

        if (!StringUtils.isEmpty(result.getLoyaltyBrand())) {
            EftLinkConstants.EFTLINK_LOYALTY_BRAND.setValue(argLineItem, result.getLoyaltyBrand());
        }

        EPSCard card = result.getCard();
        if (card != null) {
            if (!StringUtils.isEmpty(card.getVaultCardToken())) {
                EftLinkConstants.EFTLINK_VAULT_CARD_TOKEN.setValue(argLineItem, card.getVaultCardToken());
            }

            if (!StringUtils.isEmpty(card.getCardHolderEmail())) {
                EftLinkConstants.EFTLINK_CUSTOMER_EMAIL.setValue(argLineItem, card.getCardHolderEmail());
            }

            if (!StringUtils.isEmpty(card.getCustomerId())) {
                EftLinkConstants.EFTLINK_CUSTOMER_ID.setValue(argLineItem, card.getCustomerId());
            }
            
            if (!StringUtils.isEmpty(card.getCardAlias())) {
                EftLinkConstants.EFTLINK_CARD_ALIAS.setValue(argLineItem, card.getCardAlias());
            }

            if (!StringUtils.isEmpty(card.getCardBin())) {
                EftLinkConstants.EFTLINK_CARD_BIN.setValue(argLineItem, card.getCardBin());
            }

            if (!StringUtils.isEmpty(card.getCardLast4())) {
                EftLinkConstants.EFTLINK_CARD_LAST_FOUR_DIGITS.setValue(argLineItem, card.getCardLast4());
            }

            if (!StringUtils.isEmpty(card.getCardCountryCode())) {
                EftLinkConstants.EFTLINK_CARD_COUNTRY_CODE.setValue(argLineItem, card.getCardCountryCode());
            }
        }

        EPSWallet wallet = result.getWallet();
        if (wallet != null) {
            if (!StringUtils.isEmpty(wallet.getWalletAccountAlias())) {
                EftLinkConstants.EFTLINK_WALLET_ACCOUNT_ALIAS.setValue(argLineItem, wallet.getWalletAccountAlias());
            }
        }
    }

    /**
     * Copies EFTLink receipt to the line item.
     */
    protected final void copyReceiptData(EPSResult result, IAuthorizableLineItem argLineItem) {
        
        AttributedText[] attributedText = result.getAttributedText();
       
        if(attributedText != null && attributedText.length > 0)
        {
        //Filter out empty lines and check is response has at least one line
        List<AttributedText> noEmptyLinesArray = Arrays.asList(attributedText).stream().filter(line -> !StringUtils.isEmpty(line.getText())).collect(Collectors.toList());
		 
        if(noEmptyLinesArray != null && !noEmptyLinesArray.isEmpty()){
		EftLinkReceipt receiptObj = new EftLinkReceipt(attributedText, null);

		List<EftLinkRow> receiptLines = receiptObj.getReceiptLines();
		List<EftLinkRow> totalRcptLines = argLineItem.getReceiptLines() == null ? new ArrayList<>() : new ArrayList<>(argLineItem.getReceiptLines());
		totalRcptLines.addAll(receiptLines);
		argLineItem.setReceiptLines(totalRcptLines);
		      
        }else{
           LOG.warn(()-> "unable to store receipt data on "+ ObjectUtils.getClassNameFromObject(argLineItem));
        }
        }
    }

    /**
     * Looks up the tender matching the card name in the EFTLink response.
     * Returns null if no card, no card name or no matching tender is present.
     */
    protected Tender determineActualTender(final EftLinkRequest argRequest, EPSCard argCard) {

        if (argCard == null) {
            return null;
        }

        String cardName = argCard.getName();
        if (StringUtils.isEmpty(cardName)) {
            authLog_.warn("Card description is not included in the EFTLink response - check EFTLink config!");
            LOG.error("Xstore will use default tender type since tender type was not included in EFTLink response.");
            return null;
        }
        Tender tndr = _tenderHelper.getTender(cardName.toUpperCase(),
                                              argRequest.getLineItem().getWorkstationId(),
                                              "AbstractEftLinkAuthProcess.determineActualTender");
        if (tndr == null) {
            LOG.error("Xstore doesn't have a defined tender type called [" + cardName + "]."
                    + " Please create a new tender type for [" + cardName + "]; will use tender type ["
                    + ((ITenderLineItem)argRequest.getLineItem()).getTenderId() + "].");
        }
        return tndr;
    }


    /**
     * This component is never disabled.
     */
    @Override
    protected boolean disabled() {
        return false;
    }

    @Override
    protected String getUnknownResponseMessageId() {
        return "RESULT_CODE_OTHER";
    }

    @Override
    protected boolean isValidRequest(ITenderAuthRequest argRequest) {
        return argRequest instanceof EftLinkRequest;
    }

    /**
     * Overrides the default value.
     */
    @Override
    protected boolean isVoid(final ITenderAuthRequest argRequest) {

        // If the request is actually a 'void_refund_tender', automatically return true
        if (argRequest.getRequestType() == AuthRequestType.VOID_REFUND_TENDER) {
            return true;
        }

        return super.isVoid(argRequest);
    }

    /**
     * Allows subclasses to change processing on the line item for a request that
     * was successfully sent on-line. This method will be called only if it is a
     * valid request. The default implementation does nothing.
     *
     * @param argRequest The authorization request.
     * @param argResponse The authorization response.
     * @param argLineItem The corresponding line item for the request.
     * @param argEftLinkResult The EFTLink result.
     */
    protected void updateLineItemForOnline(final EftLinkRequest argRequest,
            final EftLinkResponse argResponse,
            final IAuthorizableLineItem argLineItem,
            EPSResult argEftLinkResult) {
    }

    /**
     * Allows subclasses to change processing on the line item for a request that
     * was successfully sent on-line. This method will be called only if it is a
     * valid request. Default implementation handles card generic processing.
     */
    @Override
    protected final IAuthResponse updateLineItemForOnline(final ITenderAuthRequest argRequest,
            final IAuthResponse argResponse, final IAuthorizableLineItem argLineItem) {

        // Card-specific processing

        final EftLinkRequest request = (EftLinkRequest)argRequest;
        final EPSResult result = ((EftLinkResponse)argResponse).getEpsResult();
        if (argLineItem != null) {
            argLineItem.deleteProperty("DEFAULT_LINE_ITEM");


            // 1. Get the actual tender from the card name included in the
            // response, and change the tender on the line item if a matching
            // tender type can be found.
            updateTender(request, result.getCard());
        }

        // A positive tendered amount that differs from the requested amount is flagged as an error.
        if (result.getTender() != null && result.getTender().compareTo(BigDecimal.ZERO) >= 1
                && argResponse.getRequest().getAmount() != null &&
                result.getTender().abs().compareTo(argResponse.getRequest().getAmount().abs()) != 0
                && result.isSuccessful()) {
            result.setErrorCode(1);
        }

       // 2. Default line item update.
        IAuthResponse response = super.updateLineItemForOnline(argRequest, argResponse, argLineItem);

        if (argLineItem != null) {

            // Overridable method.
            updateLineItemForOnline(request, (EftLinkResponse)response, argLineItem, result);


            // 3. Update other properties that are handled in auth process.
            if (argResponse.isSuccess()) {
                EftLinkConstants.EFTLINK_PAYMENT_PROVIDER.setValue(argLineItem, result.getPaymentProviderName());
                if (NumberUtils.isZeroOrNull(result.getTender())) {
                    argLineItem.setVoid(true);
                }
            }

            if (argResponse.isSuccess()) {
                // 3a. Update the original STAN, adjudication code and auth code.
                argLineItem.setOriginalSTAN(result.getAcquirerTransactionReference());
                argLineItem.setAdjudicationCode(argResponse.getResponseCode());
                argLineItem.setAuthorizationCode(result.getAuthorisationCode());
            }

            Date acquirerTimestamp = result.getAcquirerTimestamp();
            if (acquirerTimestamp != null) {
                argLineItem.setOriginalTransmissionDateTime(Long.toString(acquirerTimestamp.getTime()));
            }

            // 3b. If the line item is an IAuthorizableTenderLineItem, the line item amount is updated
            // to reflect the actual authorization amount
            if (argLineItem instanceof IAuthorizableTenderLineItem) {
                EftLinkConstants.ORIG_EFTLINK_REQUEST_TYPE.setValue((IAuthorizableTenderLineItem)argLineItem, request.getAuthRequestType());
                EftLinkConstants.ORIG_EFTLINK_REQUEST_SUB_TYPE.setValue((IAuthorizableTenderLineItem)argLineItem, request.getAuthRequestSubType());
                if (result.getTender() != null) {
                    ((IAuthorizableTenderLineItem)argLineItem).setAmount(result.getTender());
                }
            }

            // Specialized receipt data
            copyReceiptData(result, argLineItem);
            // General other data
            copyAdditionalData(result, argLineItem);
        }

        return response;
    }

    /**
     * Allows subclasses to change processing on the line item for a void that
     * was successfully sent on-line.
     *
     */
    protected void updateLineItemForOnlineVoid(IAuthResponse argResponse, IAuthorizableLineItem argLineItem, EPSResult argEftLinkResult) {
        if (argResponse.isSuccess()) {
            // Update receipt data
            copyReceiptData(argEftLinkResult, argLineItem);
            // Store the payment provider name
            EftLinkConstants.EFTLINK_PAYMENT_PROVIDER.setValue(argLineItem, argEftLinkResult.getPaymentProviderName());
        }
        // General other data
        copyAdditionalData(argEftLinkResult, argLineItem);
    }

    /**
     * Allows subclasses to change processing on the line item for a void that
     * was successfully sent on-line.
     *
     * @param argRequest The authorization request.
     * @param argResponse The authorization response.
     * @param argLineItem The corresponding line item for the request.
     *
     * @return The updated authorization response.
     */
    @Override
    protected final IAuthResponse updateLineItemForOnlineVoid(final ITenderAuthRequest argRequest,
            final IAuthResponse argResponse,
            final IAuthorizableLineItem argLineItem) {

        IAuthResponse response = super.updateLineItemForOnlineVoid(argRequest, argResponse, argLineItem);
        EPSResult eftLinkResult = ((EftLinkResponse)argResponse).getEpsResult();
        updateLineItemForOnlineVoid(argResponse, argLineItem, eftLinkResult);
        return response;
    }



    /**
     * Permits attempting to update the tender on the line item - if a different tender type
     * was sent in its place.
     */
    protected void updateTender(EftLinkRequest argRequest, EPSCard argCard) {

        IAuthorizableLineItem lineItem = argRequest.getLineItem();
        if (lineItem instanceof ITenderLineItem) {

            // Attempt to get a potential tender.
            Tender tndr = determineActualTender(argRequest, argCard);

            if (tndr != null) {
                // Update the request.
                argRequest.setTender(tndr);
                // Update the line item.
                _tenderHelper.setTender((ITenderLineItem)lineItem, tndr);
            }
        }
    }
}
