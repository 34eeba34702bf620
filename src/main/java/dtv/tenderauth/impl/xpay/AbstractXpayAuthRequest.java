/*
 * Base Xpay request that gathers named parameters from the store, line item, parent transaction
 * and customer, then copies them onto a bean of a configurable class for marshalling. setParameter
 * routes each name to the superclass, to the bean class choice, to a matching setter on the
 * concrete class, or into a lowercase-keyed field map. getMarshallObject builds a fresh bean graph
 * by introspection, registers every String property of every nested bean under its upper-case
 * name, and writes each stored field into the matching property as a string. For each stored
 * field, a stack trace of where it was set is kept so that unmatched names can be logged with
 * their origin.
 */
package dtv.tenderauth.impl.xpay;

import dtv.data2.IPersistenceDefaults;
import dtv.hardware.types.HardwareFamilyType;
import dtv.pos.Version;
import dtv.pos.iframework.ILocationFactory;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.AbstractAuthRequest;
import dtv.tenderauth.impl.jaxb.IJaxbAuthRequest;
import dtv.util.DateUtils;
import dtv.util.NumberUtils;
import dtv.util.ObjectUtils;
import dtv.util.StringUtils;
import dtv.util.ThreadSafeFormat;
import dtv.util.config.ConfigException;
import dtv.util.crypto.EncString;
import dtv.util.net.InetUtils;
import dtv.util.temp.InjectionHammer;
import dtv.xst.dao.crm.IParty;
import dtv.xst.dao.crm.IPartyLocaleInformation;
import dtv.xst.dao.loc.IRetailLocation;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

import oracle.retail.xstore.payment.jaxb.RequestData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The base class for all Xpay requests.
 */
public abstract class AbstractXpayAuthRequest extends AbstractAuthRequest implements ITenderAuthRequest, IJaxbAuthRequest {

    /**
     * Shared formats: dates as yyyyMMdd, times as HHmmss, and money with two decimals and US
     * symbols, so 12.5 becomes "12.50".
     */
    protected static final Format dateFormat_ = ThreadSafeFormat.getDateInstance("yyyyMMdd");

    protected static final Format moneyFormat_ = ThreadSafeFormat.getDecimalInstance("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    protected static final Format timeFormat_ = ThreadSafeFormat.getDateInstance("HHmmss");

    /**
     * Pattern "Z" gives a numeric offset such as "-0500".
     */
    protected static final Format timeZoneFormat_ = ThreadSafeFormat.getDateInstance("Z");

    private static final Logger logger_ = LogManager.getLogger(AbstractXpayAuthRequest.class);

    /**
     * Non-retail transactions yield null, and so does any exception, which is logged instead of
     * thrown.
     */
    protected static final IParty getCustomer(IPosTransaction tran) {
        try {
            if (!(tran instanceof IRetailTransaction)) {
                return null;
            }

            IRetailTransaction rtran = (IRetailTransaction) tran;

            return rtran.getCustomerParty();
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);

            return null;
        }
    }

    /**
     * Yields null when the host name lookup throws.
     */
    protected static final String getMachineName() {
        try {
            return InetUtils.getLocalHostName();
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }

        return null;
    }

    /**
     * An empty entry method counts as not swiped and logs a warning with a stack; keyboard or
     * scanner prefixes count as not swiped; any other value counts as swiped.
     */
    protected static final boolean isCardSwiped(String argEntryMethod) {
        if (StringUtils.isEmpty(argEntryMethod)) {
            logger_.warn("empty entry method!?!?!", new Throwable("STACK TRACE"));

            return false;
        }

        if (argEntryMethod.startsWith(HardwareFamilyType.KEYBOARD.getName())) {
            return false;
        }

        if (argEntryMethod.startsWith(HardwareFamilyType.SCANNER.getName())) {
            return false;
        }

        return true;
    }

    /**
     * Null or empty input becomes null, which setRequestField treats as removing the field instead
     * of storing a blank.
     */
    private static final String trim(String argString) {
        return StringUtils.isEmpty(argString) ? null : argString.trim();
    }

    /**
     * Maps each lowercase field name to a Throwable captured when the field was set, used only to
     * show the origin of an unexpected parameter.
     */
    private final Map<String, Throwable> callingInfo_ = new HashMap<String, Throwable>();

    /**
     * Holds the parameter values keyed by lowercase name; getMarshallObject writes these onto the
     * bean.
     */
    private final Map<String, Object> fields_ = new HashMap<String, Object>();

    @Inject
    private IPersistenceDefaults _persistenceDefaults;

    @Inject
    private ILocationFactory _locationFactory;

    /**
     * Filled by createMarshallObject and keyed by upper-case property name; each getMarshallObject
     * call overwrites the entries, so they point at the most recently built bean.
     */
    private final Map<String, FieldAccessor> _fieldAccessors = new HashMap<String, FieldAccessor>();

    private final ITender tender_;

    private final TenderUsageCodeType tenderUsageCode_;

    /**
     * Defaults to RequestData and is replaced through the "commRequestClass" parameter.
     */
    private Class<?> requestClass_ = RequestData.class;

    public AbstractXpayAuthRequest() {
        // The injected fields are not yet set when the constructor runs, so injection is forced
        // here before anything can use them.
        processInjections();

        tenderUsageCode_ = null;
        tender_ = null;
    }

    public AbstractXpayAuthRequest(AuthRequestType argType, IAuthorizableLineItem argLineItem, TenderUsageCodeType argTenderUsageCode) {
        super(argType, argLineItem);

        // Injection must come before the store lookup below, which reads both injected fields.
        processInjections();
        tenderUsageCode_ = argTenderUsageCode;
        tender_ = getTender(argLineItem);
        setParameter("clientVersion", Version.getVersion());
        setParameter("machineName", getMachineName());

        // The store comes from the default retail location id of this workstation, not from the
        // transaction.
        IRetailLocation store = _locationFactory.getStoreById(_persistenceDefaults.getRetailLocationId().intValue());

        setParameter("storeName", trim(store.getStoreName()));
        setParameter("storeCity", trim(store.getCity()));
        setParameter("storeState", trim(store.getState()));
        setParameter("storeZipCode", trim(store.getPostalCode()));
        setParameter("transactionType", argType.getName());
        setParameter("entryMethodCode", getEntryMethodCode(argLineItem));

        setParameter("organizationName", trim(store.getStoreName()));
        setParameter("clientVersion", Version.getVersion());

        IPosTransaction transaction;

        // Site, store, transaction and register ids come from the parent transaction when there is
        // one, else from the line item, else from the store and workstation defaults.
        if (argLineItem == null) {
            transaction = null;
        } else {
            transaction = argLineItem.getParentTransaction();
            setParameter("lineItemSequence", Long.toString(argLineItem.getRetailTransactionLineItemSequence()));
            setParameter("authCode", argLineItem.getAuthorizationCode());
            setParameter("ProcessorToken", argLineItem.getAuthorizationToken());
            setParameter("transactionReferenceData", argLineItem.getTransactionReferenceData());
            setParameter("traceNumber", argLineItem.getTraceNumber());
            setParameter("bankReferenceNumber", argLineItem.getBankReferenceNumber());
        }

        // Transaction date and time record the moment the request is built, not when the
        // transaction was recorded.
        Date tranTime = DateUtils.getNewDate();

        setParameter("transactionDate", dateFormat_.format(tranTime));
        setParameter("transactionTime", timeFormat_.format(tranTime));

        if (transaction != null) {
            setParameter("SiteID", Long.toString(transaction.getRetailLocationId()));
            setParameter("storeID", Long.toString(transaction.getRetailLocationId()));
            setParameter("transactionID", Long.toString(transaction.getTransactionSequence()));
            setParameter("registerNumber", Long.toString(transaction.getWorkstationId()));

            IParty cust = getCustomer(transaction);

            if (cust != null) {
                setParameter("AVSFirstName", trim(cust.getFirstName()));
                setParameter("AVSLastName", trim(cust.getLastName()));

                IPartyLocaleInformation custLoc = cust.getPrimaryLocaleInformation();

                if (custLoc != null) {
                    setParameter("AVSStreet", trim(custLoc.getAddress1()));
                    setParameter("AVSCity", trim(custLoc.getCity()));
                    setParameter("AVSState", trim(custLoc.getState()));
                    setParameter("AVSCountry", trim(custLoc.getCountry()));
                    setParameter("AVSZipCode", trim(custLoc.getPostalCode()));
                    setParameter("customerZipCode", trim(custLoc.getPostalCode()));
                }
            }

            // Reached only with a non-null line item; its "customerPostalCode" property, when not
            // empty, overrides the postal code taken from the customer's primary address.
            String postalCode = argLineItem.getStringProperty("customerPostalCode");

            if (!StringUtils.isEmpty(postalCode)) {
                setParameter("AVSZipCode", trim(postalCode));
                setParameter("customerZipCode", trim(postalCode));
            }
        } else if (argLineItem != null) {
            setParameter("transactionID", Long.toString(argLineItem.getTransactionSequence()));
            setParameter("SiteID", Long.toString(argLineItem.getRetailLocationId()));
            setParameter("storeID", Long.toString(argLineItem.getRetailLocationId()));
            setParameter("registerNumber", Long.toString(argLineItem.getWorkstationId()));
        } else {
            setParameter("SiteID", Long.toString(store.getRetailLocationId()));
            setParameter("storeID", Long.toString(store.getRetailLocationId()));
            setParameter("registerNumber", Long.toString(_persistenceDefaults.getWorkstationId().longValue()));
        }

        // With no line item, the business date is today with the time cleared.
        Date businessDate = getBusinessDate(argLineItem);

        if (businessDate != null) {
            setParameter("businessDate", dateFormat_.format(businessDate));
        }

        setParameter("associateID", trim(getAssociateId(argLineItem)));
        // The offset is taken at a fixed date, 2000-01-01, so it does not follow today's daylight
        // saving state; that is reported separately in the next field.
        setParameter("timeZone", timeZoneFormat_.format(DateUtils.parseDate("2000-01-01")));
        setParameter("daylightSavingTimeFlag", TimeZone.getDefault().useDaylightTime() ? "Y" : "N");

        // The amount is sent as an absolute value, so a line of -25 becomes "25.00"; the sign is
        // not carried in this field.
        BigDecimal amt = getAmount();

        if (amt != null) {
            setAmount(amt.abs());
            setParameter("amount", moneyFormat_.format(amt.abs()));
        }

        if (tender_ != null) {
            setParameter("tenderID", tender_.getTenderId());
        }

        if (argLineItem != null) {
            setTaxAmount(argLineItem);
        }
    }

    @Override
    public final Class<?> getMarshallClass() {
        return requestClass_;
    }

    @Override
    public final Object getMarshallObject() {
        // Each call builds a new bean graph and remaps the accessors, and every value is sent
        // through String.valueOf. Names with no matching property are logged with their origin and
        // skipped. Setter failures are logged and do not stop the other fields.
        Object requestObject = createMarshallObject(requestClass_);

        for (Map.Entry<String, Object> entry : fields_.entrySet()) {
            String fieldName = entry.getKey();
            String value = String.valueOf(entry.getValue());
            // Field names are lowercase and property names are upper-cased, so a field such as
            // "avszipcode" matches a property named AVSZipCode through "AVSZIPCODE".
            FieldAccessor currentFieldAccessor = _fieldAccessors.get(fieldName.toUpperCase());

            if (currentFieldAccessor == null) {
                Throwable ci = callingInfo_.get(entry.getKey());
                logger_.warn("unexpected parameter " + entry.getKey(), ci);

                continue;
            }

            try {
                Method method = currentFieldAccessor._descriptor.getWriteMethod();

                method.invoke(currentFieldAccessor._targetObject, value);
            } catch (Exception ex) {
                logger_.error("CAUGHT EXCEPTION setting " + fieldName, ex);
            }
        }

        return requestObject;
    }

    @Override
    public String[] getMessageKeys(IAuthResponse response) {
        // Builds a single key from the prefix and the action code, so action code 5 gives
        // "ACTION_CODE_5".
        return new String[] { getMessageIdPrefix(response) + ((IXpayAuthResponse) response).getActionCode(), };
    }

    @Override
    public ITender getTender() {
        return tender_;
    }

    @Override
    public String getTenderDescription() {
        return getTender().getDescription();
    }

    @Override
    public final TenderUsageCodeType getTenderUsageCode() {
        return tenderUsageCode_;
    }

    /**
     * This is used by the base processor to modify a request if the request
     * needs to be handled as floor limit.
     * 
     * @param argValue
     *            true or false
     */
    public void setFloorLimit(boolean argValue) {
        setParameter("floorLimit", argValue ? "Y" : "N");
    }

    @Override
    public void setParameter(String argName, Object argValue) {
        // "maximumCIDRetries" (any case) goes to the superclass. "commRequestClass" (exact case)
        // switches the bean class and accepts either a Class or a class name; when the name cannot
        // be loaded, this is logged and the previous class stays.
        if ("maximumCIDRetries".equalsIgnoreCase(argName)) {
            super.setParameter(argName, argValue);
        } else if ("commRequestClass".equals(argName)) {
            if (argValue instanceof Class) {
                requestClass_ = (Class) argValue;
            } else {
                try {
                    requestClass_ = Class.forName(argValue.toString());
                } catch (Throwable ex) {
                    logger_.error("CAUGHT EXCEPTION with '" + argName + "'='" + argValue + "'", ex);
                }
            }
        } else {
            // A null value is looked up with Object as its type, since it has no class of its own.
            Class<?> fieldType = Object.class;

            if (argValue != null) {
                fieldType = argValue.getClass();
            }

            Method m = ObjectUtils.getSetterIgnoreCase(this.getClass(), argName, fieldType);

            if (m != null) {
                try {
                    m.invoke(this, new Object[] { argValue });
                } catch (Exception ex) {
                    logger_.error("CAUGHT EXCEPTION setting " + argName + "=" + argValue, ex);
                }
            } else {
                // With no matching setter, the value lands in the field map for marshalling.
                setRequestField(argName, argValue);
            }
        }
    }

    /**
     * Marks this request as a voice authorization.
     * 
     * @param argValue
     *            true or false
     */
    public void setVoiceAuth(boolean argValue) {
        setParameter("voiceAuth", argValue ? "Y" : "N");
    }

    /**
     * Logs each response for forensic debugging.
     */
    @Override
    protected void addingResponse(IAuthResponse argResponse) {
        // Each added response is written to a persisted log entry.
        createNPersistLogEntry(argResponse);
    }

    /**
     * Base answer is true, so the swiped flag depends only on the entry method unless a subclass
     * overrides this.
     */
    protected boolean doesSwipeDataExist() {
        return true;
    }

    /**
     * Try to get the current user's associate id.
     * 
     * @param argLine
     *            IAuthorizableLineItem
     * 
     * @return String
     */
    protected String getAssociateId(IAuthorizableLineItem argLine) {
        // Uses the operator's employee id when it is not empty, else the line's create user id; a
        // null line gives null.
        if (argLine == null) {
            return null;
        }

        IPosTransaction transaction = argLine.getParentTransaction();

        if (transaction != null) {
            IParty operator = transaction.getOperatorParty();

            if (operator != null) {
                String id = operator.getEmployeeId();

                if (!StringUtils.isEmpty(id)) {
                    return id;
                }
            }
        }

        return argLine.getCreateUserId();
    }

    /**
     * Returns the entry method code attribute contained within the specified
     * argTenderLine instance. This method performs any necessary processing on
     * that raw value to return the entry method code in the format expected by
     * external consumers.
     * 
     * @param argTenderLine
     *            The (nullable) IAuthorizableLineItem from which the method
     *            code attribute will be extracted and processed
     * 
     * @return The method code of the specified argTenderLine instance,
     *         formatted as expected by external consumers; the null reference
     *         will be returned if the method code of the specified argTenderLine
     *         instance is null
     */
    protected String getEntryMethodCode(IAuthorizableLineItem argTenderLine) {
        if (argTenderLine != null) {
            String method = argTenderLine.getEntryMethodCode();

            if (method != null) {
                // Keeps only the text after the last dot, so "a.b.C" gives "C"; if the split
                // yields no parts, the result is an empty string.
                String[] parts = StringUtils.split(method, '.');

                return parts.length == 0 ? "" : parts[parts.length - 1];
            }
        }

        return null;
    }

    @Override
    protected String getMessageIdPrefix(IAuthResponse response) {
        return "ACTION_CODE_";
    }

    protected Object getRequestField(String argName) {
        // The name is lowercased the same way setRequestField stores it, so lookups ignore case.
        return fields_.get(argName.toLowerCase(Locale.US));
    }

    protected ITender getTender(IAuthorizableLineItem argLineItem) {
        // Lines that are not tender lines give no tender, and a warning is logged.
        if (argLineItem instanceof ITenderLineItem) {
            return ((ITenderLineItem) argLineItem).getTender();
        } else {
            logger_.warn("unable to get tender from " + ObjectUtils.getClassNameFromObject(argLineItem));
        }

        return null;
    }

    /**
     * Sets whether this instance's parameter list should indicate that the
     * card was swiped as part of the transaction represented by this instance.
     * 
     * @param argTenderLine
     *            The IAuthorizableLineItem on which this instance is based
     */
    protected void setCardSwipedFlag(IAuthorizableLineItem argTenderLine) {
        // The line must be non-null. The flag is "Y" only if the entry method counts as swiped and
        // doesSwipeDataExist returns true.
        boolean isSwiped = isCardSwiped(argTenderLine.getEntryMethodCode());

        setRequestField("cardSwipedFlag", isSwiped && doesSwipeDataExist() ? "Y" : "N");
    }

    protected void setRequestField(String argName, Object argValue) {
        String name = argName.toLowerCase(Locale.US);

        // A null value removes both the field and its recorded origin; otherwise an EncString is
        // unwrapped to its plain data before storing, and a fresh origin trace replaces the old
        // one.
        if (argValue == null) {
            fields_.remove(name);
            callingInfo_.remove(name);
        } else {
            Object value = argValue;

            if (value instanceof EncString) {
                value = EncString.getSensitiveData(value);
            }

            fields_.put(name, value);
            callingInfo_.put(name, new Throwable("STACK TRACE"));
        }
    }

    /**
     * Sets the tax parameters, prorated to the given line's share of the
     * transaction total.
     */
    protected void setTaxAmount(IAuthorizableLineItem argLine) {
        if (argLine != null) {
            IPosTransaction tran = argLine.getParentTransaction();

            if (tran != null) {
                BigDecimal result = tran.getTaxAmount();
                BigDecimal tranTotal = tran.getTotal();
                BigDecimal lineAmount = argLine.getAmount();

                if ((result != null) && (lineAmount != null) && !NumberUtils.isZeroOrNull(tranTotal)) {
                    result = result.multiply(lineAmount).divide(tranTotal, 2, RoundingMode.HALF_UP);
                    setParameter("taxAmount", moneyFormat_.format(result.abs()));
                    setParameter("taxNumber", "1");
                    setParameter("taxIncluded", "true");
                }
            }
        }
    }

    /**
     * Recurses into every property whose type cannot hold a String, creating and setting a nested
     * bean for it. Properties that can hold a String are registered as accessors, so nested String
     * properties share one flat name space, and a later name overwrites an earlier one. Each bean
     * class needs a no-arg constructor and a setter for each nested property; any failure is
     * wrapped in a ConfigException.
     */
    private Object createMarshallObject(Class<?> argTargetClass) {
        try {
            Object requestObject = argTargetClass.newInstance();

            PropertyDescriptor[] descriptors;

            descriptors = Introspector.getBeanInfo(requestObject.getClass(), Object.class).getPropertyDescriptors();

            for (PropertyDescriptor property : descriptors) {
                if (!property.getPropertyType().isAssignableFrom(String.class)) {
                    Method setterMethod = property.getWriteMethod();

                    setterMethod.invoke(requestObject, createMarshallObject(property.getPropertyType()));
                } else {
                    _fieldAccessors.put(property.getName().toUpperCase(), new FieldAccessor(property, requestObject));
                }
            }

            return requestObject;
        } catch (Exception ex) {
            // a class that cannot be instantiated or introspected yields no request to send
            throw new ConfigException("cannot create the request object of " + argTargetClass, ex);
        }
    }

    private Date getBusinessDate(IAuthorizableLineItem argLineItem) {
        return argLineItem == null ? DateUtils.clearTime(DateUtils.getNewDate()) : argLineItem.getBusinessDate();
    }

    private void processInjections() {
        InjectionHammer.forceAtInjectProcessing(this);
    }

    /**
     * Pairs a String property with the bean instance that owns it, which may be a nested bean
     * rather than the top-level request object.
     */
    private static class FieldAccessor {
        PropertyDescriptor _descriptor;

        Object _targetObject;

        public FieldAccessor(PropertyDescriptor argPropDescriptor, Object argTargetObject) {
            _descriptor = argPropDescriptor;
            _targetObject = argTargetObject;
        }
    }
}
