package dtv.tenderauth.impl.xpay;

import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.event.AbstractAuthResponse;
import dtv.tenderauth.impl.jaxb.IJaxbAuthRequest;
import dtv.util.NumberUtils;
import dtv.util.StringUtils;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ITenderAuthLog;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A base response class for XPAY authorization responses. This class includes
 * several common operations for accessing and working with the fields of the
 * payment's response.
 *
 */
public abstract class AbstractXpayAuthResponse extends AbstractAuthResponse implements IXpayAuthResponse {

    /**
     * Locale.US fixes the decimal separator to a point, so "12.50" parses the same under every
     * default locale. Missing or unparseable values come back as null through the null default
     * below.
     */
    protected static final DecimalFormat moneyFormat_ = new DecimalFormat("0.00",
                                                                          DecimalFormatSymbols.getInstance(Locale.US));
    private static final Logger logger_ = LogManager
            .getLogger(AbstractXpayAuthResponse.class);
    private Map<String, String> _responseFieldsMap = new HashMap<>();
    private Map<String, String> _requestFieldsMap = new HashMap<>();
    private final Object response_;

    /**
     * Constructor method that stores references to the original request and the
     * response information, and then uses it to update several common
     * properties. This constructor updates the success flag, the new balance
     * property, and the amount property.
     *
     * @param argResponse
     *            the XPAY-specific response information
     * @param argOriginalRequest
     *            the original request for this response
     */
    public AbstractXpayAuthResponse(Object argResponse,
                                    IAuthRequest argOriginalRequest) {
        super(null, argOriginalRequest, null);
        // Must be assigned before any of the field lookups below, since they all read this object.
        response_ = argResponse;

        setAuthorizationCode(getResponseFieldValue("approvalCode"));
        // getActionCode can be overridden, and an override runs here, before the subclass's own
        // fields are initialised.
        if (getActionCode() == SUCCESS) {
            setSuccess(true);
        }
        BigDecimal newBalance = NumberUtils.toBigDecimal(getResponseFieldValue("accountBalance"),
                                                         moneyFormat_, null);
        BigDecimal approvedAmount = NumberUtils.toBigDecimal(getResponseFieldValue("totalAuthorizationAmount"),
                                                             moneyFormat_, null);

        // If approvedAmount is empty, the best we could do is back into it
        // using the previous balance and the new, remaining balance.
        if (approvedAmount == null && newBalance != null) {
            BigDecimal prevBalance = NumberUtils.toBigDecimal(getResponseFieldValue("previousBalance"),
                                                              moneyFormat_, null);
            if (prevBalance != null) {
                // No telling if a gift card was reloaded or spent -- set as
                // absolute
                approvedAmount = prevBalance.subtract(newBalance).abs();
            }
        }

        if (approvedAmount != null) {
            // A positive approved amount is made negative when the requested
            // amount is negative.
            if (NumberUtils.isNegative(argOriginalRequest.getAmount())
                    && NumberUtils.isPositive(approvedAmount)) {
                approvedAmount = approvedAmount.negate();
            }
            setAmount(approvedAmount);
        }

        if (newBalance != null) {
            setBalance(newBalance);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getActionCode() {
        return getActionCodeImpl();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAuthorizationToken() {
        return getResponseFieldValue("ProcessorToken");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAuthResponseSequenceNumber() {
        return getResponseFieldValue("sequenceNumber");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAVSResultCode() {
        return getResponseFieldValue("AVSResultCode");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBankReferenceNumber() {
        return getResponseFieldValue("bankReferenceNumber");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getErrorCode() {
        return getResponseFieldValue("errorCode");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getErrorText() {
        String errorText = getResponseFieldValue("errorText");
        // Falls back to responseText when errorText is null or empty.
        if (StringUtils.isEmpty(errorText)) {
            errorText = getResponseFieldValue("responseText");
        }
        return errorText;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExpirationDate() {
        return getResponseFieldValue("expiredDate");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMerchantId() {
        String merchantId = getResponseFieldValue("merchantID");

        if (!StringUtils.isEmpty(merchantId)) {
            return merchantId;
        }

        // The request value is used only when the response has none.
        return getRequestFieldValue("merchantID");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getReservedSequenceNumber() {
        return getResponseFieldValue("reservedSequenceNumber");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getResponseCode() {
        return getResponseFieldValue("responseCode");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRetailLocationId() {
        IAuthorizableLineItem line = getRequest().getLineItem();
        // Returns null when the request has no line item, so every value tied to the line is
        // absent together.
        return line == null
                ? null
                : String.valueOf(line.getRetailLocationId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTraceNumber() {
        return getResponseFieldValue("traceNumber");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTransactionReferenceData() {
        return getResponseFieldValue("transactionReferenceData");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTransactionSequence() {
        IAuthorizableLineItem line = getRequest().getLineItem();
        return line == null
                ? null
                : String.valueOf(line.getTransactionSequence());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getWorkstationId() {
        IAuthorizableLineItem line = getRequest().getLineItem();
        return line == null
                ? null
                : String.valueOf(line.getWorkstationId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void markAuthLogEntry(ITenderAuthLog logEntry) {
        super.markAuthLogEntry(logEntry);
        // The log's response code is the numeric action code, not the responseCode field.
        logEntry.setResponseCode("" + getActionCode());
        logEntry.setReferenceNumber(getBankReferenceNumber());
        logEntry.setErrorCode(getErrorCode());
        logEntry.setErrorText(getErrorText());
    }

    /**
     * The implementation of {@link #getActionCode()}. When subclasses have to
     * override {@link #getActionCode()}, calls can be made to this method.
     */
    protected int getActionCodeImpl() {
        try {
            // A missing or non-numeric actionCode makes parseInt throw, which becomes
            // CALL_XPAY_SUPPORT rather than propagating.
            return Integer.parseInt(getResponseFieldValue("actionCode"));
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION getting actionCode", ex);
            return CALL_XPAY_SUPPORT;
        }
    }

    /**
     * Returns the string value of the specified XPAY field from the request.
     *
     * @param argFieldName
     *            the name of the field
     * @return the string value of the field, or <code>null</code> if the field
     *         is not found
     */
    protected String getRequestFieldValue(String argFieldName) {
        String fieldName = argFieldName.toUpperCase();
        // The request must implement IJaxbAuthRequest; any other request type fails the cast here.
        if (!_requestFieldsMap.containsKey(fieldName)) {
            populateFieldMap(((IJaxbAuthRequest)getRequest()).getMarshallObject(), _requestFieldsMap);
        }
        return _requestFieldsMap.get(fieldName);
    }

    /**
     * Returns the string value of the specified XPAY field from the response.
     *
     * @param argFieldName
     *            the name of the field
     * @return the string value of the field, or <code>null</code> if the field
     *         is not found
     */
    protected String getResponseFieldValue(String argFieldName) {
        String fieldName = argFieldName.toUpperCase();
        // Names are matched without regard to case. A name the response never carries causes a
        // full walk on every lookup, so each repeated lookup of an absent field costs the whole
        // graph.
        if (!_responseFieldsMap.containsKey(fieldName)) {
            // if we don't have it, call the method that populates the field map,
            // it will then return what is asked for. If it still doesn't exist in
            // the map, it must not exist in the response
            populateFieldMap(getResponseObject(), _responseFieldsMap);
        }
        return _responseFieldsMap.get(fieldName);
    }
    
    /**
     * Returns the original object produced by the JAXB unmarshalling operation, which
     * can be cast by subclasses back to their original bound class type for easy access
     * to the relevant fields.
     * 
     * @return Returns the original object produced by the JAXB unmarshalling
     *         operation, which can be cast by subclasses back to their original
     *         bound class type for easy access to the relevant fields.
     */
    protected final Object getResponseObject() {
        return response_;
    }

    /**
     * Flattens an object graph into the map, keyed by upper-cased property name, walking depth
     * first with an explicit stack. Properties whose type accepts a String are stored even when
     * null, so a later containsKey succeeds and the walk is not repeated. Any other non-null value
     * is pushed and walked in turn. When names collide across nested objects, the one visited last
     * wins. A null root leaves the map unchanged.
     */
    private void populateFieldMap(Object argObj, Map<String, String> fieldsMap) {
        Stack<Object> objectStack = new Stack<>();
        objectStack.push(argObj);
        Object currentObj = null;
        while (!objectStack.isEmpty() && (currentObj = objectStack.pop()) != null) {
            try {
                // Stopping at Object.class keeps getClass out of the descriptors.
                PropertyDescriptor[] properties = Introspector.getBeanInfo(currentObj.getClass(),
                                                                           Object.class).getPropertyDescriptors();
                for (PropertyDescriptor property : properties) {
                    try {
                        Method method = property.getReadMethod();
                        Object fieldValue = method.invoke(currentObj);
                        if (property.getPropertyType().isAssignableFrom(String.class)) {
                            fieldsMap.put(property.getName()
                                    .toUpperCase(), (String) fieldValue);
                        } else if (fieldValue != null) {

                            objectStack.push(fieldValue);
                        }
                    } catch (InvocationTargetException | IllegalAccessException ex) {
                        logger_.error("CAUGHT EXCEPTION getting value for " + property.getName(),
                                      ex);
                    }
                }
            } catch (IntrospectionException ex) {
                logger_.error("CAUGHT EXCEPTION invetigating the object of  type " + currentObj.getClass(),
                              ex);
            }
        }
    }
}
