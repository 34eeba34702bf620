/*
 * Builds the EPSRequest sent to the EFTLink server from an authorisation request. The request must
 * be an EftLinkCreditDebitRequest whose line item is a credit/debit tender line. The request's
 * currency, positive amount, action and non-void sale items are always filled in. For voids it
 * adds the original transaction, and for voids and refunds that have a stored token it adds card
 * details. These values come from what EftLinkAuthProcess stored on the line item when the
 * original authorisation succeeded.
 */
package dtv.tenderauth.impl.eftlink;

import dtv.pos.common.ConfigurationMgr;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.IAuthRequestConverter;
import dtv.tenderauth.impl.eftlink.request.EftLinkCreditDebitRequest;
import dtv.util.StringUtils;
import dtv.util.config.ConfigException;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import manito.eft.interfaces.EPSCard;
import manito.eft.interfaces.EPSOriginalTransaction;
import manito.eft.interfaces.EPSProduct;
import manito.eft.interfaces.EPSRequest;

/**
 * Converts an IAuthRequest object to an EPSRequest object to 
 * be sent to the Eftlink Server
 */
public class EftLinkRequestConverter implements IAuthRequestConverter {

        @Override
        public Object convertRequest(IAuthRequest argAuthRequest) {
            
            EPSRequest request = new EPSRequest();
            request.setCurrency(ConfigurationMgr.getCurrency().getCurrencyCode());
            // The amount is always sent as a positive value, so a refund of -25.00 is sent as
            // 25.00, and the action carries the direction.
            request.setValue(argAuthRequest.getAmount().abs());
            
            try {
                String authRequestType = ((EftLinkCreditDebitRequest)argAuthRequest).getAuthRequestType();
                // The request type string must be the exact name of a declared int field on
                // EPSRequest, and that field's value becomes the action code. A name that does not
                // resolve ends up as a ConfigException.
                Field f = EPSRequest.class.getDeclaredField(authRequestType);
                request.setAction(f.getInt(request));
                
                ICreditDebitTenderLineItem lineItem = (ICreditDebitTenderLineItem)argAuthRequest.getLineItem();
                request.setTransactionNumber(lineItem.getTransactionSequence());
                List<ISaleReturnLineItem> lineItems = lineItem.getParentTransaction().getLineItems(ISaleReturnLineItem.class);
                // Each product's original value is the extended amount when the item is forced to
                // zero. Otherwise it is the pre-deal unit price times the quantity, localized, so
                // 10.00 at quantity 3 gives 30.00, falling back to the extended amount when there
                // is no pre-deal price.
                Function<ISaleReturnLineItem, EPSProduct> saleToEftLinkMsgMapper = item -> {
                    EPSProduct product = EftLinkUtils.createEpsProductFromLineItem(item);
                    if (item.getForceZeroExtendedAmt()) {
                        product.setOriginalValue(item.getExtendedAmount());
                    } else {
                        BigDecimal origUnitPrice = item.getPreDealAmount();
                        if (origUnitPrice != null) {
                            product.setOriginalValue(item.getLocalizedAmount(origUnitPrice.multiply(item.getQuantity())));
                        } else {
                            product.setOriginalValue(item.getExtendedAmount());
                        }
                    }
                    return product;
                };
                // Voided sale lines are left out of the product list.
                lineItems.stream()
                    .filter(item -> !item.getVoid())
                    .map(saleToEftLinkMsgMapper)
                    .forEach(product -> request.addProduct(product));
                
                
                if (argAuthRequest.getRequestType().equals(AuthRequestType.VOID_TENDER) ||
                    argAuthRequest.getRequestType().equals(AuthRequestType.VOID_REFUND_TENDER)) {

                        // The original-transaction block lets the server find the sale being
                        // reversed, using the acquirer reference, authorisation code and terminal
                        // saved from that sale.
                        EPSOriginalTransaction epsTrans = new EPSOriginalTransaction();
                        String eftLinkOrigActionType = null;
                        // The stored field is preferred, and the string property is the fallback
                        // when the field is null.
                        if (lineItem.getEftLinkRequestType() != null) {
                            eftLinkOrigActionType = lineItem.getEftLinkRequestType();
                        } else {
                            eftLinkOrigActionType = lineItem.getStringProperty("EFTLINK_ORIG_REQUEST_TYPE");
                        }
                        if (eftLinkOrigActionType != null) {
                            // The original action name is resolved by reflection in the same way
                            // as the current action. When no original type was stored, no action
                            // is set.
                            Field origAction = EPSRequest.class.getDeclaredField(eftLinkOrigActionType);
                            epsTrans.setAction(origAction.getInt(request));
                        }
                        epsTrans.setTerminalID(Long.toString(lineItem.getWorkstationId()));
                        epsTrans.setAcquirerTransactionReference(lineItem.getOrigSTAN());
                        epsTrans.setAuthorisationCode(lineItem.getAuthorizationCode());
                        // The original timestamp is only stored when the acquirer supplied one.
                        if (lineItem.getOrigTransmissionDateTime() != null) {
                            epsTrans.setAcquirerTimestamp(new Date(Long.parseLong(lineItem.getOrigTransmissionDateTime())));
                        }
                        
                        request.setOriginalTransaction(epsTrans);
                }
                
                // Card details are only sent for voids and refunds when a token is stored, so that
                // the server can act on the card without it being presented again.
                if ( (argAuthRequest.getRequestType().equals(AuthRequestType.VOID_TENDER) ||
                      argAuthRequest.getRequestType().equals(AuthRequestType.VOID_REFUND_TENDER) ||
                      argAuthRequest.getRequestType().equals(AuthRequestType.REFUND_TENDER)) &&
                    !StringUtils.isEmpty(lineItem.getAuthorizationToken())) {

                        EPSCard card = new EPSCard();
                        
                        // Only the masked account number is sent as the PAN, together with the
                        // stored hash and token.
                        card.setPan(lineItem.getMaskAccountNumberDao());
                        card.setHash(lineItem.getAccountNumberHash());
                        card.setToken(lineItem.getAuthorizationToken());
                        card.setTransactionReference(lineItem.getBankReferenceNumber());
                        card.setExpiryMMYY(lineItem.getExpirationDateString());
                        
                        // These codes were stored as decimal strings and are parsed back into the
                        // int card fields; null values are skipped.
                        if (lineItem.getEntryMethodCode() != null)
                            card.setEntryMode(Integer.parseInt(lineItem.getEntryMethodCode()));
                        if (lineItem.getTransactionIdentifier() != null)
                            card.setType(Integer.parseInt(lineItem.getTransactionIdentifier()));
                        if (lineItem.getProcessingCode() != null)
                            card.setCategory(Integer.parseInt(lineItem.getProcessingCode()));
                        
                        request.setCard(card);
                }
                
            } catch (NoSuchFieldException | SecurityException | IllegalAccessException ex) {
                // Reflection failures are reported as a configuration error that names the
                // unrecognised request type.
                throw new ConfigException("'".concat(((EftLinkCreditDebitRequest)argAuthRequest).getAuthRequestType()).concat("' is not a valid eftlink request type."), ex);
            }
            
            return request;
        }
    
}
