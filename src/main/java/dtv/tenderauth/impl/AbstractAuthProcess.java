package dtv.tenderauth.impl;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.i18n.config.IFormattableConfig;
import dtv.pos.iframework.validation.IValidationResult;
import dtv.tenderauth.AuthFailedActionType;
import dtv.tenderauth.AuthManager;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthCommunicator;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.IAuthRequestConverter;
import dtv.tenderauth.IAuthResponseConverter;
import dtv.tenderauth.IOfflineListener;
import dtv.tenderauth.IPciScopeInfo;
import dtv.tenderauth.ISafQueueProcessor;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.SafAuthQueueManager;
import dtv.tenderauth.config.AuthFailedActionTypesConfig;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.authcode.IAuthCodeProducer;
import dtv.util.ArrayUtils;
import dtv.util.FileUtils;
import dtv.util.IHasParameters;
import dtv.util.IValueContainer;
import dtv.util.ReflectionException;
import dtv.util.StringUtils;
import dtv.util.common.CommonConstants;
import dtv.util.config.ClassConfig;
import dtv.util.config.ConfigException;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;
import dtv.util.config.IReflectionParameterCapable;
import dtv.util.config.MapConfig;
import dtv.util.config.ParameterConfig;
import dtv.util.config.StringConfig;
import dtv.util.sequence.SequenceFactory;
import dtv.util.temp.InjectionHammer;
import dtv.util.xmlexport.SerializedXmlQueue;
import dtv.xst.dao.trl.IAuthorizableLineItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractAuthProcess
    implements IAuthProcess
{
    private static final Logger LOG = LogManager.getLogger(AbstractAuthProcess.class);

    protected static final FormattableFactory FF = FormattableFactory.getInstance();

    //authorization manager message key identifiers
    private static final String MESSAGE_KEY_MANUAL = "MANUAL";
    private static final String MESSAGE_KEY_OFFLINE = "OFFLINE";
    private static final String MESSAGE_KEY_INVALID_MANUAL_AUTH_NBR = "INVALID_MANUAL_AUTH_NBR";
    private static final String MESSAGE_KEY_USER_CANCEL = "USER_CANCEL";
    private static final String MESSAGE_KEY_EXCEPTION = "EXCEPTION";
    private static final String MESSAGE_KEY_MISMATCH_AMOUNT = "MISMATCH_AUTH_AMOUNT";

    private static final String DEFAULT_AUTHORIZED_ADJUDICATION_CODE_ONLINE = "FLAON"; //Floor Limited Authorized OnLine
    private static final String DEFAULT_AUTHORIZED_ADJUDICATION_CODE_OFFLINE = "FLAOFF"; //Floor Limited Authorized OFFline

    @Inject
    private IPciScopeInfo _pciScopeInfo;

    @Inject
    protected SafAuthQueueManager _safQueueManager;

    @Inject
    private AuthManager _authManager;

    protected Logger authLog_;

    private static IAuthCodeProducer instantiateAuthCodeProducer(IConfigObject argConfig)
        throws ConfigException
    {
        try {
            // Any failure, including a class that does not implement IAuthCodeProducer, is
            // reported as a ConfigException. The class needs an accessible no-argument
            // constructor.
            return (IAuthCodeProducer)ConfigUtils.toClass(argConfig).newInstance();
        }
        catch (Exception ex) {
            throw new ConfigException(ex);
        }
    }

    private boolean isOffline_ = false;

    private boolean isTokenizationEnabled_ = false;

    private boolean allowManualAuth_ = true;

    private final List<IOfflineListener> offlineListeners_ = new ArrayList<>();

    private String authMethodCode_;

    private Map<String, IFormattableConfig> messageMap_;

    private Map<Object, AuthFailedActionTypesConfig> actionMap_ = new HashMap<>();

    private final List<ParameterConfig> subParams_ = new ArrayList<>();

    private final Map<String, IConfigObject> parameterMap_ = new HashMap<>();

    private ClassConfig<?> communicatorClass_;
    private IAuthCommunicator communicator_;

    private String merchantNumber_;
    private ClassConfig<?> requestConverterClass_;
    private IAuthRequestConverter requestConverter_;
    private ClassConfig<?> responseConverterClass_;
    private IAuthResponseConverter responseConverter_;

    /**
     * getDefaultStoreAndForwardDir() is overridable and is called from this field initializer, so
     * it runs before any subclass field is initialized. An override must not rely on subclass
     * state. A configured "storeAndForwardDir" parameter replaces this value later.
     */
    private File storeAndForwardDir_ = this.getDefaultStoreAndForwardDir();
    /**
     * Defaults of 120 seconds before the first queue run and 10 seconds between runs.
     */
    private int storeAndForwardProcessingStartDelaySeconds_ = 120;
    private int storeAndForwardProcessingIntervalSeconds_ = 10;
    private ISafQueueProcessor safQueueProcessor_ = null;

    //to check whether the credit to account request is allowed to perform or not
    private boolean isCreditToAccountAllowed_ = true;

    //invalid request type for CancelAfterFailure
    private final Set<AuthRequestType> cancelAfterFailureDisallowedRequestTypes_ = new HashSet<>();

    private String manualAuthSuccessAdjucationCode_ = "AUTHORIZED_MANUAL";
    private String abortedAuthSuccessAdjucationCode_ = "ABORTED";
    private String floorAuthAdjudicationCodeOnline_ = DEFAULT_AUTHORIZED_ADJUDICATION_CODE_ONLINE;
    private String floorAuthAdjudicationCodeOffline_ = DEFAULT_AUTHORIZED_ADJUDICATION_CODE_OFFLINE;
    private String returnFloorAuthAdjudicationCodeOnline_ = DEFAULT_AUTHORIZED_ADJUDICATION_CODE_ONLINE;
    private String returnFloorAuthAdjudicationCodeOffline_ = DEFAULT_AUTHORIZED_ADJUDICATION_CODE_OFFLINE;

    private final Collection<AuthRequestType> disallowedManualRequestTypes_;

    // Default producers return the configured adjudication codes; they can be replaced through configuration.
    private IAuthCodeProducer floorAuthorizationOnlineProducer_ = new IAuthCodeProducer()
    {
        @Override
        public String produceAuthCode(IAuthRequest argRequest)
        {
            return floorAuthAdjudicationCodeOnline_;
        }
    };

    private IAuthCodeProducer floorAuthorizationOfflineProducer_ = new IAuthCodeProducer()
    {
        @Override
        public String produceAuthCode(IAuthRequest argRequest)
        {
            return floorAuthAdjudicationCodeOffline_;
        }
    };

    private final IValueContainer paramAdapter_ = new IValueContainer()
    {
        public <V> V get(String argName, V argDefault)
        {
            return get(argName, argDefault, true);
        }

        // A missing name throws inside the try, so both a missing and an unreadable value end in
        // the catch and return argDefault. Only the log level depends on argRequired: WARN when
        // required, DEBUG otherwise. The two-argument get always treats the value as required.
        public <V> V get(String argName, V argDefault, boolean argRequired)
        {
            try {
                IConfigObject co = parameterMap_.get(argName);
                if (co == null) {
                    throw new Exception("no value for " + argName);
                }
                // Plain config objects are returned as they are. Reflection-capable ones are
                // unwrapped to their parameter value. The cast is unchecked, so a type mismatch
                // surfaces only where the caller uses the result.
                if (!(co instanceof IReflectionParameterCapable)) {
                    return (V)co;
                }
                return (V)((IReflectionParameterCapable)co).getParamValue();
            }
            catch (Exception ex) {
                Level level;
                if (argRequired) {
                    level = Level.WARN;
                }
                else {
                    level = Level.DEBUG;
                }
                LOG.log(level, "unable to read " + argName + " value... using default (" + argDefault + ")", ex);
                return argDefault;
            }
        }
    };

    /**
     * Constructs a new AbstractAuthProcess
     */
    protected AbstractAuthProcess()
    {
        // Injection has to run before disabled() is called below, because disabled() reads
        // _pciScopeInfo. If the scope info is still null at that point, the process counts as out
        // of PCI scope and the constructor throws IllegalAccessError.
        InjectionHammer.forceAtInjectProcessing(this);
        // Balance, lookup and status inquiries never accept manual authorization by default. The
        // allowManualAuth.forRequestType parameters can remove entries from this set.
        disallowedManualRequestTypes_ = new HashSet<>();
        disallowedManualRequestTypes_.add(AuthRequestType.INQUIRE_BALANCE);
        disallowedManualRequestTypes_.add(AuthRequestType.INQUIRE_POINT_BALANCE);
        disallowedManualRequestTypes_.add(AuthRequestType.ACCOUNT_LOOKUP);
        disallowedManualRequestTypes_.add(AuthRequestType.AUTH_STATUS);
        disallowedManualRequestTypes_.add(AuthRequestType.CREDIT_APP_STATUS);
        disallowedManualRequestTypes_.add(AuthRequestType.BINSMART_LOOKUP);

        if (disabled()) {
            throw new IllegalAccessError(getClass().getName() + " is not a valid processor when POS is out of PCI scope");
        }
    }

    /**
     * @see IAuthProcess#addOfflineListener(IOfflineListener)
     */
    public void addOfflineListener(IOfflineListener argListener)
    {
        offlineListeners_.add(argListener);
    }

    /**
     * Builds a formattable message from a collection of list of message identifiers.
     *
     * @param argWarnIfNotFound
     *            if the message is not found, and this argument is set to true, then a warning level log message will be
     *            generated, else an info level log message is generated.
     * @param argMessageTarget
     *            object used by the formattable to resolve variables
     * @param argMessageIds
     *            the message identifiers
     * @return <code>IFormattable</code> that when formatted produces the message value
     */
    public final IFormattable buildMessage(boolean argWarnIfNotFound, Object argMessageTarget, String... argMessageIds)
    {
        if (messageMap_ == null) {
            LOG.warn("no message map for " + getAuthMethodCode());
            return null;
        }

        if (LOG.isInfoEnabled()) {
            LOG.info("buildMessage:" + ArrayUtils.toString(argMessageIds));
        }

        IFormattableConfig fc = null;
        // Ids are tried in the order given and the first one that is mapped wins, so callers pass
        // the most specific key first. The result is null when there is no message map or no id
        // matches.
        for (String id : argMessageIds) {
            fc = messageMap_.get(id);
            if (fc != null) {
                LOG.debug(() -> "...using " + id);
                IFormattable f = fc.getFormattable(argMessageTarget);
                LOG.debug(() -> "...message: " + f.toString(OutputContextType.LOG));
                return f;
            }
        }

        if ((argWarnIfNotFound) || (LOG.isInfoEnabled())) {
            StringBuilder sb = new StringBuilder();
            sb.append("no message mapped to any of {");
            for (String id : argMessageIds) {
                sb.append("'").append(id).append("',");
            }
            // This drops the trailing comma. For example, ids A and B log "no message mapped to
            // any of {'A','B'}".
            sb.setLength(sb.length() - 1);
            sb.append("}");
            LOG.log(argWarnIfNotFound ? Level.WARN : Level.INFO, sb);
        }
        return null;
    }

    /**
     * Builds a formattable message from a collection of list of message identifiers.
     *
     * @param argMessageTarget
     *            object used by the formattable to resolve variables
     * @param argMessageIds
     *            the message identifiers
     * @return <code>IFormattable</code> that when formatted produces the message value
     * @see #buildMessage(boolean, Object, String...)
     */
    public final IFormattable buildMessage(Object argMessageTarget, String... argMessageIds)
    {
        return buildMessage(true, argMessageTarget, argMessageIds);
    }

    /**
     * Allows subclasses to perform any cleanup activities that should be done when an authorization transaction is
     * canceled before normal completion (such as the user canceling between sending an authorization request and
     * receiving the authorization response).
     *
     * @param argRequest
     *            the authorization request being canceled.
     */
    @Override
    public abstract void cancelRequest(IAuthRequest argRequest);

    /**
     * Initiates a processing run for the offline store and forward queue.
     *
     * @return true if processing completed as expected, else false.
     */
    public boolean clearStoreAndForwardQueue()
    {
        // Returns true when no processor is configured. False means the queue lookup or processing
        // threw an exception.
        try {
            ISafQueueProcessor qp = getSafQueueProcessor();
            if (qp != null) {
                SerializedXmlQueue sq = _safQueueManager.getSafQueue(getAuthMethodCode());
                qp.process(sq);
            }
            return true;
        }
        catch (Exception ex) {
            LOG.error("CAUGHT EXCEPTION", ex);
            return false;
        }
    }

    /**
     * @see IAuthProcess#getAuthLog()
     */
    @Override
    public Logger getAuthLog()
    {
        return authLog_;
    }

    /**
     * @see IAuthProcess#getAuthMethodCode()
     */
    @Override
    public String getAuthMethodCode()
    {
        return authMethodCode_;
    }

    /**
     * @see IAuthProcess#getManualAuthInfo(IAuthRequest)
     */
    @Override
    public abstract IAuthRequest getManualAuthInfo(IAuthRequest argRequest);

    /**
     * Returns an unmodifiable map the parameter map.
     *
     * @return The map of parameter names to parameter values.
     */
    public final Map<String, IConfigObject> getParameterMap()
    {
        return Collections.unmodifiableMap(parameterMap_);
    }

    /**
     * Returns an <code>IValueContainer</code> adapter over the parameters of this process.
     *
     * @return the parameter adapter.
     */
    @Override
    public IValueContainer getParameters()
    {
        return paramAdapter_;
    }

    /**
     * Returns the processor for the pending offline queue.
     *
     * @return <code>null</code> by default. Subclasses may choose to return an instance where necessary.
     */
    public ISafQueueProcessor getPendingSafQueueProcessor()
    {
        return null;
    }

    /**
     * Returns the processor for the offline queue, creating it on first use.
     *
     * @return the processor created by {@link #makeSafQueueProcessor()}.
     */
    public final ISafQueueProcessor getSafQueueProcessor()
    {
        // The processor is created and receives the parameters only once. Parameters set after the
        // first call are not pushed to it. If makeSafQueueProcessor() returns null, creation is
        // retried on every call.
        if (safQueueProcessor_ == null) {
            safQueueProcessor_ = makeSafQueueProcessor();
            if (safQueueProcessor_ instanceof IHasParameters) {
                IHasParameters target = (IHasParameters)safQueueProcessor_;
                for (Map.Entry<String, IConfigObject> entry : parameterMap_.entrySet()) {
                    Object value = entry.getValue();
                    // Reflection-capable values are unwrapped the same way as in paramAdapter_, so
                    // the processor sees the same values that getParameters() returns.
                    if (value instanceof IReflectionParameterCapable) {
                        value = ((IReflectionParameterCapable)value).getParamValue();
                    }
                    target.setParameter(entry.getKey(), value);
                }
            }
        }
        return safQueueProcessor_;
    }

    /**
     * Returns true if the provided authorization response can be canceled. This flag represents whether or not canceling
     * the authorization is permitted.
     *
     * @param argRequest
     *            the original request.
     *
     * @return true if the response is cancelable.
     */
    @Override
    public boolean isCancelAuthAllowed(IAuthRequest argRequest)
    {
        return false;
    }

    /**
     * @see IAuthProcess#isManualAuthAllowed(IAuthResponse)
     */
    public boolean isManualAuthAllowed(IAuthResponse argResponse)
    {
        // A disallowed request type blocks manual authorization even when allowManualAuth_ is
        // true. A null response, or a response without a request, is decided by the flag alone.
        if (argResponse != null) {
            IAuthRequest request = argResponse.getRequest();
            if ((request != null) && (disallowedManualRequestTypes_.contains(request.getRequestType()))) {
                return false;
            }
        }
        return allowManualAuth_;
    }

    /**
     * @see IAuthProcess#isOffline()
     */
    public boolean isOffline()
    {
        return isOffline_;
    }

    /**
     * Indicates whether the tokenization is enabled or not
     *
     * @return the tokenization enabled flag.
     */
    public boolean isTokenizationEnabled()
    {
        return isTokenizationEnabled_;
    }

    /**
     * Processes the provided request for authorization and sends the request to the credit host or other handler. This
     * method MUST leave the received request unmodified, and MUST assign to the response all fields included in the
     * received request.
     *
     * @param argRequest
     *            the request for authorization.
     */
    @Override
    public abstract void processRequest(IAuthRequest argRequest);

    /**
     * Removes the requested listener from the internal list.
     *
     * @param argListener
     *            the listener to remove.
     */
    public void removeOfflineListener(IOfflineListener argListener)
    {
        offlineListeners_.remove(argListener);
    }

    /**
     * @see IAuthProcess#setAuthMethodCode(String)
     */
    public void setAuthMethodCode(String newValue)
    {
        authMethodCode_ = newValue;
        // The per-method logger is named after the code. For example, code CREDIT logs to
        // "TENDER_AUTH.CREDIT". getAuthLog() returns null until this has been called.
        authLog_ = LogManager.getLogger("TENDER_AUTH." + authMethodCode_);
    }

    /**
     * @see IAuthProcess#setOffline(boolean)
     */
    public void setOffline(boolean newValue)
    {
        // Listeners are notified only on an actual change. Setting the current value again is
        // silent.
        if (newValue != isOffline_) {
            isOffline_ = newValue;
            notifyOfflineListeners();
        }
    }

    /**
     * @see IAuthProcess#setParameter(ParameterConfig)
     */
    public void setParameter(ParameterConfig argConfig)
    {
        String name = argConfig.getName();
        IConfigObject value = argConfig.getValue();

        // Every parameter is recorded here, including the ones handled specially below. This means
        // getParameters() and the SAF queue processor also see values such as "communicator" or
        // "merchantNumber".
        parameterMap_.put(name, value);

        if ("communicator".equalsIgnoreCase(name)) {
            communicatorClass_ = ConfigUtils.toClassConfig(value);
        }
        else if ("requestConverter".equalsIgnoreCase(name)) {
            requestConverterClass_ = ConfigUtils.toClassConfig(value);
        }
        else if ("responseConverter".equalsIgnoreCase(name)) {
            responseConverterClass_ = ConfigUtils.toClassConfig(value);
        }
        else if ("merchantNumber".equalsIgnoreCase(name)) {
            merchantNumber_ = value.toString();
        }
        else if ("manualAuthSuccessAdjucationCode".equalsIgnoreCase(name)) {
            manualAuthSuccessAdjucationCode_ = value.toString();
        }
        else if ("manualAuthMethodCode".equalsIgnoreCase(name)) {
            LOG.warn("cannot set 'manualAuthMethodCode'::" + value.getSourceDescription());
        }
        else if ("abortedAuthSuccessAdjucationCode".equalsIgnoreCase(name)) {
            abortedAuthSuccessAdjucationCode_ = value.toString();
        }

        else if ((value instanceof MapConfig) && "authMessageMap".equalsIgnoreCase(name)) {
            setMessageMap(value);
            subParams_.add(argConfig);
        }
        else if ("CreditToAccountAllowed".equalsIgnoreCase(name)) {
            this.isCreditToAccountAllowed_ = ConfigUtils.toBoolean(value);
        }
        else if ("allowManualAuth".equalsIgnoreCase(name)) {
            allowManualAuth_ = ConfigUtils.toBoolean(value);
        }
        else if (name.startsWith("disallowManualAuth.forRequestType.")) {
            disallowManualForRequestType(value);
        }
        else if (name.startsWith("allowManualAuth.forRequestType.")) {
            allowManualForRequestType(value);
        }
        else if ("connectionEnabled".equalsIgnoreCase(name)) {
            // This sets the flag directly rather than through setOffline(), so offline listeners
            // are not notified of the configured initial state.
            isOffline_ = !ConfigUtils.toBoolean(value);
        }
        else if ((value instanceof MapConfig) && "actionMap".equalsIgnoreCase(name)) {
            setActionMap(value);
        }
        else if ("cancelAfterFailureDisallowedRequestTypes".equalsIgnoreCase(name)) {
            setCancelAfterFailureDisallowedRequestTypes(value.toString());
        }
        else if ("storeAndForwardDir".equalsIgnoreCase(name)) {
            storeAndForwardDir_ = ConfigUtils.toFile(value);
        }
        else if ("storeAndForwardProcessingStartDelaySeconds".equalsIgnoreCase(name)) {
            storeAndForwardProcessingStartDelaySeconds_ = ConfigUtils.toInt(value);
        }
        else if ("storeAndForwardProcessingIntervalSeconds".equalsIgnoreCase(name)) {
            storeAndForwardProcessingIntervalSeconds_ = ConfigUtils.toInt(value);
        }

        else if ("floorAuthAdjudicationCode".equalsIgnoreCase(name)) {
            LOG.warn("consider configuring floorAuthAdjudicationCodeOnline and floorAuthAdjudicationCodeOffline separately at " + argConfig.getSourceDescription());
            floorAuthAdjudicationCodeOnline_ = value.toString();
            floorAuthAdjudicationCodeOffline_ = value.toString();
        }
        else if ("floorAuthAdjudicationCodeOnline".equalsIgnoreCase(name)) {
            this.floorAuthAdjudicationCodeOnline_ = value.toString();
        }
        else if ("floorAuthAdjudicationCodeOffline".equalsIgnoreCase(name)) {
            this.floorAuthAdjudicationCodeOffline_ = value.toString();
        }
        else if ("returnFloorAuthAdjudicationCode".equalsIgnoreCase(name)) {
            returnFloorAuthAdjudicationCodeOnline_ = value.toString();
            returnFloorAuthAdjudicationCodeOffline_ = value.toString();
        }
        else if ("returnFloorAuthAdjudicationCodeOnline".equalsIgnoreCase(name)) {
            returnFloorAuthAdjudicationCodeOnline_ = value.toString();
        }
        else if ("returnFloorAuthAdjudicationCodeOffline".equalsIgnoreCase(name)) {
            returnFloorAuthAdjudicationCodeOffline_ = value.toString();
        }
        else if ("floorAuthorizationOnlineProducer".equalsIgnoreCase(name)) {
            // If instantiation fails, the error is only logged and the previous producer, by
            // default the one returning the configured code, stays in place.
            try {
                floorAuthorizationOnlineProducer_ = instantiateAuthCodeProducer(value);
            }
            catch (ConfigException ex) {
                LOG.error("CAUGHT EXCEPTION", ex);
            }
        }
        else if ("floorAuthorizationOfflineProducer".equalsIgnoreCase(name)) {
            try {
                floorAuthorizationOfflineProducer_ = instantiateAuthCodeProducer(value);
            }
            catch (ConfigException ex) {
                LOG.error("CAUGHT EXCEPTION", ex);
            }
        }
        else if ("TokenizationEnabled".equalsIgnoreCase(name)) {
            isTokenizationEnabled_ = ConfigUtils.toBoolean(value);
        }
        else {
            subParams_.add(argConfig);
        }
    }

    /**
     * Releases any resources the process may have open.
     */
    public void shutdown()
    {
        // Shuts down the queue registered under this process's auth method code, so the code must
        // be set before shutdown.
        _safQueueManager.shutDownSafQueue(getAuthMethodCode());
    }

    /**
     * Ensures that the cached information required for offline processing is up to date. This may mean receiving or
     * copying files from the back office to the POS, determining whether settings configured locally reflect the most
     * recent information, etc. Processors that do not need to perform this function can leave this implementation as is.
     */
    public void updateStoreAndForwardQueue()
    {}

    /**
     * Returns whether or not a manual authorization is permitted for the given request.
     *
     * @param argRequest
     *            the request for which we need to know whether to permit manual authorization or not.
     * @return a <code>IValidationResult</code> indicating whether or not manual authorization is permitted.
     */
    @Override
    public IValidationResult validateManualAuthAllowed(IAuthRequest argRequest)
    {
        // Always valid at this level. This is independent of isManualAuthAllowed, which checks the
        // allowManualAuth flag and the disallowed request types.
        return getValidResult();
    }

    /**
     * checks that PCI payment is in scope
     *
     * @return true if no PCI scope information is available or the POS is out of PCI scope
     */
    protected boolean disabled()
    {
        // Missing scope information is treated the same as being out of PCI scope.
        return (_pciScopeInfo == null || !_pciScopeInfo.inScopeForPci());
    }

    /**
     * Gets the value provided for the aborted authorization success adjudication code.
     *
     * @return the configured aborted success adjudication code or "ABORTED" if none configured.
     */
    protected String getAbortedAuthSuccessAdjucationCode()
    {
        return abortedAuthSuccessAdjucationCode_;
    }

    /**
     * Returns the communicator, creating and configuring it on first use.
     *
     * @return the instance for processing requests.
     */
    protected synchronized IAuthCommunicator getAuthCommunicator()
    {
        // Synchronized so that concurrent callers share a single communicator. The process is
        // attached before the sub-parameters are applied, and the converters after them. The
        // request converter may be null when none is configured.
        if (this.communicator_ == null) {
            try {
                this.communicator_ = (IAuthCommunicator)communicatorClass_.getValue().newInstance();
                communicator_.setAuthProcess(this);
                if (communicator_ instanceof IHasParameters) {
                    setSubParameters((IHasParameters)communicator_);
                }
                communicator_.setRequestConverter(getRequestConverter());
                communicator_.setResponseConverter(getResponseConverter());
                communicator_.setRecentCommsProcesser(_authManager.getRecentCommunicationConsumer());
            }
            catch (RuntimeException ex) {
                throw ex;
            }
            catch (Exception ex) {
                throw new ReflectionException(ex);
            }
        }
        return communicator_;
    }

    protected AuthFailedActionType[] getAuthFailedActionTypes(AuthFailedActionTypesConfig c, IAuthResponse response)
    {
        AuthFailedActionType[] availableActions = c.getAuthFailedActionTypes();
        // Disallowing manual authorization removes both MANUAL_AUTH and AUTO_MANUAL. CANCEL is
        // removed separately, based on the request types configured through
        // cancelAfterFailureDisallowedRequestTypes.
        if (!isManualAuthAllowed(response)) {
            availableActions = AuthFailedActionType.remove(availableActions, AuthFailedActionType.MANUAL_AUTH);
            availableActions =
                AuthFailedActionType.remove(availableActions, AuthFailedActionType.AUTO_MANUAL);
        }
        if (!isCancelAllowed(response)) {
            availableActions = AuthFailedActionType.remove(availableActions, AuthFailedActionType.CANCEL);
        }
        return availableActions;
    }

    protected AuthFailedActionTypesConfig getAuthFailedActionTypesConfig(int argActionCode)
    {
        return getAuthFailedActionTypesConfig(Integer.valueOf(argActionCode));
    }

    protected AuthFailedActionTypesConfig getAuthFailedActionTypesConfig(Object argKey)
    {
        AuthFailedActionTypesConfig c = null;
        // For an array key each element is tried in order and the first configured entry wins. The
        // int overload boxes to Integer, so map keys must be Integer for it to match.
        if (argKey instanceof Object[]) {
            for (Object o : (Object[])argKey) {
                c = actionMap_.get(o);
                if (c != null) {
                    break;
                }
            }
        }
        else {
            c = actionMap_.get(argKey);
        }

        if (c != null) {
            return c;
        }

        // This method never returns null. When nothing is configured for the key, a warning is
        // logged and a fallback offering CANCEL, RETRY and MANUAL_AUTH is returned.
        LOG.warn("no failed action types for "
                + ((argKey instanceof Object[]) ? ArrayUtils.toString((Object[])argKey) : String.valueOf(argKey)));
        c = new AuthFailedActionTypesConfig();
        c.setConfigObject("FailedActionType", new StringConfig("CANCEL"));
        c.setConfigObject("FailedActionType", new StringConfig("RETRY"));
        c.setConfigObject("FailedActionType", new StringConfig("MANUAL_AUTH"));

        return c;
    }

    protected AuthRequestType getCaptureType(AuthRequestType argType)
    {
        // Any type other than the three mapped here becomes CAPTURE_VOID_TENDER. Types other than
        // VOID_TENDER are still mapped, with a warning.
        if (argType == AuthRequestType.TENDER) {
            return AuthRequestType.CAPTURE_TENDER;
        }
        else if (argType == AuthRequestType.REFUND_TENDER) {
            return AuthRequestType.CAPTURE_REFUND_TENDER;
        }
        else if (argType == AuthRequestType.VOID_REFUND_TENDER) {
            return AuthRequestType.CAPTURE_VOID_REFUND_TENDER;
        }
        if (argType != AuthRequestType.VOID_TENDER) {
            LOG.warn("unexpected type: " + argType);
        }
        return AuthRequestType.CAPTURE_VOID_TENDER;
    }

    /**
     * Gets the default directory for offline store and forward operations.
     *
     * @return the path as "${xstoredata}/saf".
     */
    protected File getDefaultStoreAndForwardDir()
    {
        String tempDirString = CommonConstants.getTempFilePath();
        File tempDir = FileUtils.toXstoredataFile(new File(tempDirString));
        return new File(tempDir, "saf");
    }

    /**
     * Provides the adjudication code used to indicate that a request was approved by floor limit.
     *
     * @param argRequest
     *            the request
     * @param argOffline
     *            indicates whether the request was handled offline (true) or online (false)
     * @return the adjudication code
     */
    protected String getFloorAuthAdjudicationCode(ITenderAuthRequest argRequest, boolean argOffline)
    {
        // Only argOffline selects the code; the request is not consulted here.
        if (argOffline) {
            return floorAuthAdjudicationCodeOffline_;
        }

        return floorAuthAdjudicationCodeOnline_;
    }

    /**
     * Provides the authorization number produced for by floor limit.
     *
     * @param argRequest
     *            the request
     * @param argOffline
     *            indicates whether the request was handled offline (true) or online (false)
     * @return the auth number
     */
    protected String getFloorAuthorizationCode(ITenderAuthRequest argRequest, boolean argOffline)
    {
        if (argOffline) {
            return floorAuthorizationOfflineProducer_.produceAuthCode(argRequest);
        }

        return floorAuthorizationOnlineProducer_.produceAuthCode(argRequest);
    }

    /**
     * Returns the "Manual Authorization not allowed" result.
     *
     * @return the <code>IValidationResult</code> result.
     */
    protected IValidationResult getManualAuthNotAllowedResult()
    {
        return getManualAuthNotAllowedResult("_authManualNotAllowed");
    }

    /**
     * Returns the "Manual Authorization not allowed" result.
     *
     * @param argMessage
     *            the pre-configured message.
     * @return the <code>IValidationResult</code> result.
     */
    protected IValidationResult getManualAuthNotAllowedResult(final IFormattable argMessage)
    {
        // Always invalid, with no privilege that could override it.
        return new IValidationResult()
        {
            @Override
            public IFormattable getMessage()
            {
                return argMessage;
            }

            public String getPrivilege()
            {
                return null;
            }

            public boolean isSecured()
            {
                return false;
            }

            @Override
            public boolean isValid()
            {
                return false;
            }
        };
    }

    /**
     * Returns the "Manual Authorization not allowed" result.
     *
     * @param argTranslationKey
     *            the translation key for the formattable
     * @return the <code>IValidationResult</code> result.
     */
    protected IValidationResult getManualAuthNotAllowedResult(String argTranslationKey)
    {
        return getManualAuthNotAllowedResult(FF.getTranslatable(argTranslationKey));
    }

    /**
     * Gets the value provided for the manual authorization success adjudication code.
     *
     * @return the configured manual success adjudication code or "AUTHORIZED_MANUAL" if none configured.
     */
    protected String getManualAuthSuccessAdjucationCode()
    {
        return manualAuthSuccessAdjucationCode_;
    }

    /**
     * Returns the configured merchant number to use for authorization requests.
     *
     * @return an <code>IFormattable</code> representing the configured merchant number
     */
    protected IFormattable getMerchantNumber()
    {
        // Null when no merchantNumber parameter was configured.
        if (merchantNumber_ == null) {
            return null;
        }

        return FF.getLiteral(merchantNumber_);
    }

    /**
     * Builds a formattable message from a collection of list of message identifiers.
     *
     * @param argMessageTarget
     *            object used by the formattable to resolve variables
     * @param argMessageIds
     *            the message identifiers
     * @return <code>IFormattable</code> that when formatted produces the message value
     * @see #buildMessage(boolean, Object, String...)
     */
    protected final IFormattable getMessage(Object argMessageTarget, List<String> argMessageIds)
    {
        return buildMessage(argMessageTarget, argMessageIds.toArray(new String[argMessageIds.size()]));
    }

    /**
     * Builds a formattable message from a collection of list of message identifiers.
     *
     * @param argMessageTarget
     *            object used by the formattable to resolve variables
     * @param argMessageIds
     *            the message identifiers
     * @return <code>IFormattable</code> that when formatted produces the message value
     * @see #buildMessage(boolean, Object, String...)
     */
    protected final IFormattable getMessage(Object argMessageTarget, String... argMessageIds)
    {
        return buildMessage(argMessageTarget, argMessageIds);
    }

    /**
     * Gets message keys for the given request using the base message key for authorization identification.
     *
     * @param argRequest
     *            the request in progress.
     * @param argMessageKey
     *            the base message key.
     * @return an array of message keys.
     */
    protected String[] getMessageKey(IAuthRequest argRequest, String argMessageKey)
    {
        // Keys run from most to least specific, and buildMessage uses the first one mapped. For
        // example, base OFFLINE with tender id T and a request type named R gives OFFLINE::T,
        // OFFLINE::R, OFFLINE. The request-type key is left out when the type is null, and
        // argRequest must not be null.
        if (argRequest instanceof ITenderAuthRequest) {
            ITenderAuthRequest tenderRequest = (ITenderAuthRequest)argRequest;
            if ((tenderRequest.getTender() != null) && (tenderRequest.getTender().getTenderId() != null)) {
                if (argRequest.getRequestType() == null) {
                    return new String[]{argMessageKey + "::" + tenderRequest.getTender().getTenderId(), argMessageKey};
                }
                return new String[]{argMessageKey + "::" + tenderRequest.getTender().getTenderId(),
                        argMessageKey + "::" + argRequest.getRequestType().getName(), argMessageKey};
            }
        }

        if (argRequest.getRequestType() == null) {
            return new String[]{argMessageKey};
        }

        return new String[]{argMessageKey + "::" + argRequest.getRequestType().getName(), argMessageKey};
    }

    /**
     * Gets message keys for the given request for an exception.
     *
     * @param argRequest
     *            the request in progress.
     * @return an array of message keys.
     */
    protected String[] getMessageKeyException(IAuthRequest argRequest)
    {
        return getMessageKey(argRequest, MESSAGE_KEY_EXCEPTION);
    }

    /**
     * Gets message keys for the given request for an invalid authorization number.
     *
     * @param argRequest
     *            the request in progress.
     * @return an array of message keys.
     */
    protected String[] getMessageKeyInvalidAuthNumber(IAuthRequest argRequest)
    {
        return getMessageKey(argRequest, MESSAGE_KEY_INVALID_MANUAL_AUTH_NBR);
    }

    /**
     * Gets message keys for the given request for manual authorization.
     *
     * @param argRequest
     *            the request in progress.
     * @return an array of message keys.
     */
    protected String[] getMessageKeyManual(IAuthRequest argRequest)
    {
        return getMessageKey(argRequest, MESSAGE_KEY_MANUAL);
    }

    /**
     * Gets message keys for the given request for a mismatched authorization amount.
     *
     * @param argRequest
     *            the request in progress.
     * @return an array of message keys.
     */
    protected String[] getMessageKeyMisMatchAuthAmount(IAuthRequest argRequest)
    {
        return getMessageKey(argRequest, MESSAGE_KEY_MISMATCH_AMOUNT);
    }

    /**
     * Gets message keys for the given request for offline.
     *
     * @param argRequest
     *            the request in progress.
     * @return an array of message keys.
     */
    protected String[] getMessageKeyOffline(IAuthRequest argRequest)
    {
        return getMessageKey(argRequest, MESSAGE_KEY_OFFLINE);
    }

    /**
     * Gets message keys for the given request for user cancellation.
     *
     * @param argRequest
     *            the request in progress.
     * @return an array of message keys.
     */
    protected String[] getMessageKeyUserCancel(IAuthRequest argRequest)
    {
        return getMessageKey(argRequest, MESSAGE_KEY_USER_CANCEL);
    }

    /**
     * Returns the request converter, creating it on first use if one is configured.
     *
     * @return the converter instance.
     */
    protected final IAuthRequestConverter getRequestConverter()
    {
        // Returns null when no requestConverter parameter was configured.
        if ((requestConverter_ == null) && (requestConverterClass_ != null)) {
            try {
                requestConverter_ = (IAuthRequestConverter)requestConverterClass_.getValue().newInstance();
                if (requestConverter_ instanceof IHasParameters) {
                    setSubParameters((IHasParameters)requestConverter_);
                }
            }
            catch (Exception ex) {
                throw new ReflectionException(ex);
            }
        }
        return requestConverter_;
    }

    /**
     * Returns the response converter, creating it on first use.
     *
     * @return the converter instance.
     */
    protected final IAuthResponseConverter getResponseConverter()
    {
        // Unlike the request converter, a response converter is required. Without a configured
        // responseConverter class this fails, and the communicator cannot be created.
        if (responseConverter_ == null) {
            try {
                responseConverter_ = (IAuthResponseConverter)responseConverterClass_.getValue().newInstance();
                if (responseConverter_ instanceof IHasParameters) {
                    setSubParameters((IHasParameters)responseConverter_);
                }
            }
            catch (Exception ex) {
                throw new ReflectionException(ex);
            }
        }
        return responseConverter_;
    }

    /**
     * Provides the adjudication code used to indicate that a request was approved by return floor limit.
     *
     * @param argRequest
     *            the request
     * @param argOffline
     *            indicates whether the request was handled offline (true) or online (false)
     * @return the adjudication code
     */
    protected String getReturnFloorAuthAdjudicationCode(ITenderAuthRequest argRequest, boolean argOffline)
    {
        if (argOffline) {
            return returnFloorAuthAdjudicationCodeOffline_;
        }

        return returnFloorAuthAdjudicationCodeOnline_;
    }

    /**
     * Gets the directory for store and forward operations.
     *
     * @return the configured directory, or "${xstoredata}/saf" if none configured.
     */
    protected File getStoreAndForwardDir()
    {
        return storeAndForwardDir_;
    }

    /**
     * returns the store and forward queue processing interval
     *
     * @return interval in seconds
     */
    protected int getStoreAndForwardProcessingInterval()
    {
        return storeAndForwardProcessingIntervalSeconds_;
    }

    /**
     * returns the store and forward queue processing start delay interval
     *
     * @return time interval in seconds
     */
    protected int getStoreAndForwardProcessingStartDelayInterval()
    {
        return storeAndForwardProcessingStartDelaySeconds_;
    }

    /**
     * Returns the valid result.
     *
     * @return the <code>IValidationResult</code> result.
     */
    protected IValidationResult getValidResult()
    {
        // A new result is created on every call and is always valid with no message.
        return new IValidationResult()
        {
            @Override
            public IFormattable getMessage()
            {
                return null;
            }

            public String getPrivilege()
            {
                return null;
            }

            public boolean isSecured()
            {
                return false;
            }

            @Override
            public boolean isValid()
            {
                return true;
            }
        };
    }

    /**
     * These codes are fixed and cannot be set through parameters.
     */
    protected String getVoidAuthAdjudicationCode(ITenderAuthRequest argRequest, boolean argOffline)
    {
        if (argOffline) {
            return "VOIDED_OFFLINE";
        }
        return "VOIDED_ONLINE";
    }

    /**
     * Returns <code>true</code> if the provided authorization response can be canceled, i.e. its request type is not
     * configured as disallowing cancel after failure.
     *
     * @param argResponse
     *            the original response.
     *
     * @return <code>true</code> if the response is cancelable.
     */
    protected boolean isCancelAllowed(IAuthResponse argResponse)
    {
        // Requires a non-null response that carries a request.
        AuthRequestType requestType = argResponse.getRequest().getRequestType();
        if (this.cancelAfterFailureDisallowedRequestTypes_.contains(requestType)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the value of the flag specifying whether or not credit to account requests are allowed
     *
     * @return true if credit to account is allowed, else false
     */
    protected boolean isCreditToAccountAllowed()
    {
        return this.isCreditToAccountAllowed_;
    }

    /**
     * Creates the processor used to process off-line queues for this instance. This method may return
     * <code>null</code> if no processing is to occur. Note that if <code>null</code> is returned, the corresponding
     * process will still queue off-line requests and responses.
     *
     * @return the processor or <code>null</code>.
     */
    protected ISafQueueProcessor makeSafQueueProcessor()
    {
        return null;
    }

    /**
     * Utility to return a serializable ID.
     *
     * @param argItem
     *            item needing the ID.
     * @return a string representing the converted ID.
     *
     */
    protected final String makeSerializableId(IAuthorizableLineItem argItem)
    {
        // The id comes from the "SAF" sequence, seeded with the line item's object id, and every
        // "::" is replaced by "_". For example, a value a::b becomes a_b.
        StringBuilder sb =
            new StringBuilder(SequenceFactory.getNextStringValue("SAF", new Object[]{argItem.getObjectIdAsString()}));
        StringUtils.replaceAll(sb, "::", "_");
        return sb.toString();
    }

    /**
     * Converts the string input to cancelAfterFailureDisallowedRequestTypes list with valid authrequest types
     *
     * @param argValue
     *            comma-separated list of request type names
     */
    protected void setCancelAfterFailureDisallowedRequestTypes(String argValue)
    {
        // Names are split on commas without trimming. Names that AuthRequestType.get does not
        // recognise are skipped. Repeated calls add to the set and never clear it.
        String[] typeNames = argValue.split(",");
        for (String typeName : typeNames) {
            AuthRequestType type = AuthRequestType.get(typeName);
            if (type != null) {
                cancelAfterFailureDisallowedRequestTypes_.add(type);
            }
        }
    }

    protected IAuthResponse storeManualAuthForForwarding(ITenderAuthRequest argRequest)
        throws IOException
    {
        return null;
    }

    protected void updateLineApprovalFlag(IAuthorizableLineItem argLineItem, boolean argApproval)
    {
        // A null line item is ignored.
        if (argLineItem != null) {
            argLineItem.setBooleanProperty("APPROVALFLAG", argApproval);
        }
    }

    private void allowManualForRequestType(IConfigObject argValue)
    {
        // Any failure to resolve the type name is only logged, and the set is left unchanged.
        try {
            AuthRequestType type = AuthRequestType.forName(argValue.toString());
            if (type != null) {
                disallowedManualRequestTypes_.remove(type);
            }
        }
        catch (Exception ex) {
            LOG.error("CAUGHT EXCEPTION", ex);
        }
    }

    private void disallowManualForRequestType(IConfigObject argValue)
    {
        try {
            AuthRequestType type = AuthRequestType.forName(argValue.toString());
            if (type != null) {
                disallowedManualRequestTypes_.add(type);
            }
        }
        catch (Exception ex) {
            LOG.error("CAUGHT EXCEPTION", ex);
        }
    }

    private void notifyOfflineListeners()
    {
        // A listener that adds or removes listeners from within stateChanged causes a
        // ConcurrentModificationException on this list.
        for (IOfflineListener l : offlineListeners_) {
            l.stateChanged(this);
        }
    }

    /**
     * Sets the map of action types for various failure responses for this authorization protocol.
     *
     * @param value
     *            the map.
     */
    private void setActionMap(IConfigObject value)
    {
        // Each call replaces the whole map rather than merging. Keys and values are cast without
        // checking.
        actionMap_ = (Map)((MapConfig)value).getMap();
    }

    /**
     * Sets the map message keys and messages.
     *
     * @param value
     *            the map.
     */
    private void setMessageMap(IConfigObject value)
    {
        // Each call replaces the whole message map. Values that are not IFormattableConfig fail
        // only when buildMessage reads them.
        messageMap_ = (Map)((MapConfig)value).getMap();
    }

    private void setSubParameters(IHasParameters argHasParam)
    {
        // Parameters are replayed in the order they were configured.
        for (ParameterConfig pc : subParams_) {
            pc.setParameter(argHasParam);
        }
    }
}
