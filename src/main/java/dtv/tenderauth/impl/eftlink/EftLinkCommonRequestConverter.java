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
import manito.eft.interfaces.EPSRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

public class EftLinkCommonRequestConverter implements IAuthRequestConverter {

    private static final Logger LOG = org.apache.logging.log4j.LogManager.getLogger();

    /**
     * Translates the provided field name of an EftLink request to its decimal value defined in
     * {@link EPSRequest}.
     *
     * @param argFieldName the field name from a list of available fields defined in {@link EPSRequest}.
     * @return the decimal value of the provided field name.
     *
     * @throws ConfigException if the provided field name is not one of the available fields defined in {@link EPSRequest}.
     */
    protected static int lookupEpsRequestFieldValue(String argFieldName) {
        try {
            Field field = EPSRequest.class.getDeclaredField(argFieldName);
            return field.getInt(null);
        }
        catch (ReflectiveOperationException | SecurityException ex) {
            throw new ConfigException("'" + argFieldName + "' is not a valid eftlink request type.", ex);
        }
    }

    private FormattableFactory _factory;

    /** {@inheritDoc} */
    @Override
    public final Object convertRequest(IAuthRequest argAuthRequest) {
        EPSRequest request = makeEPSRequest((EftLinkRequest)argAuthRequest);
        IAuthorizableLineItem lineItem = argAuthRequest.getLineItem();
        addOriginalTransaction(request, argAuthRequest.getRequestType(), lineItem);
        addProductsForLine(request, lineItem);
        return LOG.traceExit(request);
    }

    /**
     * Sets the factory used to translate translatables into workstation locale.
     *
     * @param argFormattableFactory the factory used to translate translatables into workstation locale.
     */
    public void setFormattableFactory(FormattableFactory argFormattableFactory) {
        _factory = argFormattableFactory;
    }

    /**
     * Adds all of the products related to the specified line item to the provided EftLink request.
     *
     * @param argRequest the request to add the products to.
     * @param argLineItem the line item for which to add products to the provided request.
     */
    protected void addProductsForLine(EPSRequest argRequest,
            IAuthorizableLineItem argLineItem) {
        if (argLineItem instanceof ISaleReturnLineItem) {
            addProduct(argRequest, (ISaleReturnLineItem)argLineItem);
        }
        else {
            IPosTransaction transaction = argLineItem.getParentTransaction();
            if (transaction != null) {
                for (ISaleReturnLineItem line : transaction.getLineItems(ISaleReturnLineItem.class)) {
                    addProduct(argRequest, line);
                }
            }
        }
    }

    /**
     * Getter for the factory object used to translate translatables into workstation locale.
     *
     * @return {@link FormattableFactory}
     */
    protected FormattableFactory getFormattableFactory() {

        return _factory;
    }

    /**
     * Determines whether the factory should create a {@link EPSOriginalTransaction} object for the request type.
     *
     * @param argRequestType the request type to check.
     * @return {@code true} if the factory should create a {@link EPSOriginalTransaction} object for the request type.
     */
    protected boolean hasOriginalTransaction(AuthRequestType argRequestType) {
        return AuthRequestType.VOID_TENDER.equals(argRequestType);
    }

    /**
     * Creates and returns an EftLink request object populated with all of the relevant data.
     *
     * @param argAuthRequest the authorization request to be converted into a EftLink request.
     * @return a {@link EPSRequest} object populated with all of the relevant data from the authorization request.
     */
    protected EPSRequest makeEPSRequest(EftLinkRequest argAuthRequest) {
        EntryMessage m = LOG.traceEntry();
        EPSRequest request = new EPSRequest();
        request.setPEDid(argAuthRequest.getPedId());
        request.setCurrency(ConfigurationMgr.getCurrency().getCurrencyCode());
        request.setStoreID(Long.toString(argAuthRequest.getLineItem().getRetailLocationId()));
        BigDecimal amount = argAuthRequest.getAmount();
        if (amount != null) {
            request.setValue(amount.abs());
        }
        request.setCustomerNotPresent(argAuthRequest.isCustomerNotPresent());
        request.setAction(lookupEpsRequestFieldValue(argAuthRequest.getAuthRequestType()));
        // An explicitly set sub-type wins; otherwise fall back to the original sub-type stored on the tender line.
        String authRequestSubType = argAuthRequest.getAuthRequestSubType();
        if (authRequestSubType == null && argAuthRequest.getLineItem() instanceof IAuthorizableTenderLineItem) {
            authRequestSubType = EftLinkConstants.ORIG_EFTLINK_REQUEST_SUB_TYPE.getValue((IAuthorizableTenderLineItem)argAuthRequest.getLineItem());
        }
        if (!StringUtils.isEmpty(authRequestSubType)) {
            request.setActionQualifier(lookupEpsRequestFieldValue(authRequestSubType));
        }
        IAuthorizableLineItem lineItem = argAuthRequest.getLineItem();
        if (lineItem != null) {
            request.setTransactionNumber(lineItem.getTransactionSequence());
            request.setPaymentProviderName(EftLinkConstants.EFTLINK_PAYMENT_PROVIDER.getValue(lineItem));
        }
        return LOG.traceExit(m, request);
    }

    private void addOriginalTransaction(EPSRequest argEftLinkRequest, AuthRequestType argRequestType,
            IAuthorizableLineItem argLineItem) {
        EPSOriginalTransaction originalTransaction = makeOriginalTransaction(argRequestType, argLineItem);
        if (originalTransaction != null) {
            argEftLinkRequest.setOriginalTransaction(originalTransaction);
        }
    }

    private void addProduct(EPSRequest request, ISaleReturnLineItem line) {
        if (!line.getVoid()) {
            EftLinkUtils.mapLineItemToProduct(line, getFormattableFactory(), p -> request.addProduct(p));
        }
    }

    private final EPSOriginalTransaction makeOriginalTransaction(AuthRequestType argRequestType,
            IAuthorizableLineItem argLineItem) {
        EntryMessage m = LOG.traceEntry();
        if (hasOriginalTransaction(argRequestType)) {
            if (!StringUtils.isEmpty(argLineItem.getOriginalSTAN())) {
                return LOG.traceExit(m, makeOriginalTransaction(argLineItem));
            }
        }
        return LOG.traceExit(m, (EPSOriginalTransaction)null);
    }

    private final EPSOriginalTransaction makeOriginalTransaction(IAuthorizableLineItem argLineItem) {
        EntryMessage m = LOG.traceEntry();
        EPSOriginalTransaction epsTrans = new EPSOriginalTransaction();
        epsTrans.setTerminalID(Long.toString(argLineItem.getWorkstationId()));
        epsTrans.setAuthorisationCode(argLineItem.getAuthorizationCode());
        epsTrans.setAcquirerTransactionReference(argLineItem.getOriginalSTAN());
        String originalTransmissionDateTime = argLineItem.getOriginalTransmissionDateTime();
        if (originalTransmissionDateTime != null) {
            epsTrans.setAcquirerTimestamp(new Date(Long.parseLong(originalTransmissionDateTime)));
        }
        if (argLineItem instanceof IAuthorizableTenderLineItem) {
            String eftLinkOrigActionType = EftLinkConstants.ORIG_EFTLINK_REQUEST_TYPE.getValue((IAuthorizableTenderLineItem)argLineItem);
            if (!StringUtils.isEmpty(eftLinkOrigActionType)) {
                epsTrans.setAction(lookupEpsRequestFieldValue(eftLinkOrigActionType));
            }
        }

        return LOG.traceExit(m, epsTrans);
    }
}
