package dtv.tenderauth.impl.eftlink;

import dtv.i18n.FormattableFactory;
import dtv.pos.common.ConfigurationMgr;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.IAuthRequestConverter;
import dtv.util.StringUtils;
import dtv.util.config.ConfigException;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Date;

import manito.eft.interfaces.EPSOriginalTransaction;
import manito.eft.interfaces.EPSProduct;
import manito.eft.interfaces.EPSRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

/**
 * An abstract implementation of
 * {@link dtv.tenderauth.IAuthRequestConverter} that can be used to convert an
 * EFTLink request.
 */
public abstract class AbstractEftLinkRequestConverter
    implements IAuthRequestConverter {

    private static final Logger LOG = LogManager.getLogger();

    /**
     * This stays null until setFormattableFactory is called, and it is passed unchanged to product
     * mapping.
     */
    private FormattableFactory _factory;

    /**
     * Reads the raw integer value associated with a request or subtype of a
     * request from the {@link EPSRequest} class fields.
     * <p>
     * <strong>This method will throw a ConfigException if
     * <code>argFieldName</code> is invalid.</strong>
     *
     * @param argFieldName the field name from EPSRequest
     *
     * @return the integer request or subtype value to send to EFTLink.
     * @throws ConfigException re-thrown accesses checked exceptions
     */
    protected static int lookupEpsRequestFieldValue(String argFieldName) {
        try {
            // The name must match an int constant declared on EPSRequest itself, because
            // getDeclaredField ignores inherited fields. Reading it with a null target only works
            // for a static field.
            Field field = EPSRequest.class.getDeclaredField(argFieldName);
            return field.getInt(null);
        } catch (ReflectiveOperationException
                | SecurityException ex) {
            // An unknown or inaccessible name becomes a ConfigException that carries the offending
            // name, so a misconfigured request type fails the conversion.
            throw new ConfigException("'" + argFieldName + "' is not a valid eftlink request type.", ex);
        }
    }

    /**
     * Converts the passed in request to an
     * {@link EPSRequest}.
     *
     * @param argAuthRequest the request to translate.
     * @return the {@link EPSRequest}.
     */
    @Override
    public final Object convertRequest(IAuthRequest argAuthRequest) {
        // The request must be an EftLinkRequest. Original-transaction data and products are added
        // after the base request is built, so subclass overrides of makeEPSRequest run first.
        EPSRequest request = makeEPSRequest((EftLinkRequest) argAuthRequest);

        IAuthorizableLineItem lineItem = argAuthRequest.getLineItem();
        addOriginalTransaction(request, argAuthRequest.getRequestType(), lineItem);
        addProductsForLine(request, lineItem);

        return LOG.traceExit(request);
    }

    /**
     * Sets the {@link FormattableFactory} for formatting currency.
     * @param argFormattableFactory the {@link FormattableFactory} to set
     */
    public void setFormattableFactory(FormattableFactory argFormattableFactory) {
        _factory = argFormattableFactory;
    }

    /**
     * Adds products for the given line item. If the line item is an
     * {@link ISaleReturnLineItem}, only it is added; otherwise all
     * {@link ISaleReturnLineItem}s of its parent transaction are added.
     *
     * @param argRequest The eftlink request to add the product to.
     * @param argLineItem The line item to add as a product.
     */
    protected void addProductsForLine(EPSRequest argRequest, IAuthorizableLineItem argLineItem) {
        // A sale line is sent as its only product. Any other line, such as a tender, sends every
        // sale line of its transaction. With no parent transaction, no products are added.
        if (argLineItem instanceof ISaleReturnLineItem) {
            addProduct(argRequest, (ISaleReturnLineItem) argLineItem);
        } else {
            IPosTransaction transaction = argLineItem.getParentTransaction();
            if (transaction != null) {
                for (ISaleReturnLineItem line : transaction.getLineItems(ISaleReturnLineItem.class)) {
                    addProduct(argRequest, line);
                }
            }
        }
    }

    /**
     * Returns the formattable factory.
     *
     * @return formattable factory
     */
    protected FormattableFactory getFormattableFactory() {
        return _factory;
    }

    /**
     * Determines if the request contains an original transaction. By default
     * only <code>VOID_TENDER</code> requests do.
     *
     * @param argRequestType type of request we are converting
     * @return boolean true if request should contain an original transaction,
     *         false otherwise
     */
    protected boolean hasOriginalTransaction(AuthRequestType argRequestType) {
        return AuthRequestType.VOID_TENDER.equals(argRequestType);
    }

    /**
     * Makes the eft request.
     *
     * @param argAuthRequest the requeset to translate.
     */
    protected EPSRequest makeEPSRequest(EftLinkRequest argAuthRequest) {
        EntryMessage m = LOG.traceEntry();
        EPSRequest request = new EPSRequest();
        request.setPEDid(argAuthRequest.getPedId());

        request.setCurrency(ConfigurationMgr.getCurrency().getCurrencyCode());
        request.setStoreID(Long.toString(argAuthRequest.getLineItem().getRetailLocationId()));
        BigDecimal amount = argAuthRequest.getAmount();
        if (amount != null) {
            // The sign is dropped: a refund of -25.00 is sent as 25.00, and the action carries the
            // direction.
            request.setValue(amount.abs());
        }
        request.setCustomerNotPresent(argAuthRequest.isCustomerNotPresent());

        // The action code is resolved from the request type name by reflection, so the configured
        // name has to equal an EPSRequest constant name.
        request.setAction(lookupEpsRequestFieldValue(argAuthRequest.getAuthRequestType()));

        String authRequestSubType = argAuthRequest.getAuthRequestSubType();
        // The subtype is optional; when it is null, the action qualifier is left unset.
        if (null != authRequestSubType) {
            request.setActionQualifier(lookupEpsRequestFieldValue(authRequestSubType));
        }

        IAuthorizableLineItem lineItem = argAuthRequest.getLineItem();
        if (lineItem != null) {
            request.setTransactionNumber(lineItem.getTransactionSequence());
            request.setPaymentProviderName(EftLinkConstants.EFTLINK_PAYMENT_PROVIDER.getValue(lineItem));
        }

        return LOG.traceExit(m, request);
    }

    /**
     * Adds the original transaction associated with the line item if possible.
     *
     * @param argEftLinkRequest The request to attach to.
     * @param argRequestType The type of request.
     * @param argLineItem The line item to copy from.
     */
    private void addOriginalTransaction(EPSRequest argEftLinkRequest,
                                        AuthRequestType argRequestType,
                                        IAuthorizableLineItem argLineItem) {
        EPSOriginalTransaction originalTransaction =
            makeOriginalTransaction(argRequestType, argLineItem);
        if (originalTransaction != null) {
            argEftLinkRequest.setOriginalTransaction(originalTransaction);
        }

    }

    /**
     * Adds an {@link EPSProduct} for the given sale line unless it is voided.
     * @param request eftlink request to add product to
     * @param line sales return line to add product for
     */
    private void addProduct(EPSRequest request, ISaleReturnLineItem line) {
        // Voided sale lines are never sent as products. Each product the mapping produces is
        // appended to the request through the callback.
        if (!line.getVoid()) {
            EftLinkUtils.mapLineItemToProduct(line, getFormattableFactory(), p -> request.addProduct(p));
        }
    }

    /**
     * Makes a transaction that you can add to your request.
     *
     * @param argRequestType type of request we are converting
     * @param argLineItem the line item to copy.
     *
     * @return an {@link EPSOriginalTransaction}
     */
    private final EPSOriginalTransaction makeOriginalTransaction(AuthRequestType argRequestType,
                                                                 IAuthorizableLineItem argLineItem) {
        EntryMessage m = LOG.traceEntry();
        // An original transaction is attached only when the request type qualifies and the line
        // still has an original STAN. Otherwise null is returned and the request is left without
        // one.
        if (hasOriginalTransaction(argRequestType) && !StringUtils.isEmpty(argLineItem.getOriginalSTAN())) {
            return LOG.traceExit(m, makeOriginalTransaction(argLineItem));
        } else {
            return LOG.traceExit(m, (EPSOriginalTransaction) null);
        }
    }

    /**
     * Makes a transaction from the information in the given line item.
     *
     * @param argLineItem the line item to copy
     *
     * @return an {@link EPSOriginalTransaction}
     */
    private final EPSOriginalTransaction makeOriginalTransaction(IAuthorizableLineItem argLineItem) {
        EntryMessage m = LOG.traceEntry();
        EPSOriginalTransaction epsTrans = new EPSOriginalTransaction();
        // The workstation id is sent as the terminal id of the original transaction.
        epsTrans.setTerminalID(Long.toString(argLineItem.getWorkstationId()));
        epsTrans.setAuthorisationCode(argLineItem.getAuthorizationCode());
        epsTrans.setAcquirerTransactionReference(argLineItem.getOriginalSTAN());
        String originalTransmissionDateTime = argLineItem.getOriginalTransmissionDateTime();
        if (originalTransmissionDateTime != null) {
            // The stored transmission time is epoch milliseconds in text form; for example, "0"
            // becomes 1970-01-01T00:00Z.
            epsTrans.setAcquirerTimestamp(new Date(Long.parseLong(originalTransmissionDateTime)));
        }

        // The original action is known only on tender line items. When it is empty, the action is
        // left unset; otherwise it is resolved from EPSRequest constants like the current action.
        if (argLineItem instanceof IAuthorizableTenderLineItem) {
            String eftLinkOrigActionType = EftLinkConstants.ORIG_EFTLINK_REQUEST_TYPE.getValue((IAuthorizableTenderLineItem) argLineItem);
            if (!StringUtils.isEmpty(eftLinkOrigActionType)) {
                epsTrans.setAction(lookupEpsRequestFieldValue(eftLinkOrigActionType));
            }
        }
        return LOG.traceExit(m, epsTrans);
    }
}
