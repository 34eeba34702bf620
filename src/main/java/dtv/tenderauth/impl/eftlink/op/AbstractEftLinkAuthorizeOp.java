package dtv.tenderauth.impl.eftlink.op;

import dtv.docbuilding.DefaultPrinterTargetInfo;
import dtv.docbuilding.IPrinterTargetInfo;
import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.IHardwareHelper;
import dtv.hardware.IHardwareMgr;
import dtv.hardware.posprinting.RcptStack;
import dtv.hardware.rcptbuilding.IRcpt;
import dtv.hardware.sigcap.ISignature;
import dtv.hardware.sigcap.Signature;
import dtv.hardware.types.HardwareType;
import dtv.i18n.IFormattable;
import dtv.pos.common.SysConfigAccessor;
import dtv.pos.common.TransactionType;
import dtv.pos.common.ValueKeys;
import dtv.pos.framework.action.IXstActionFactory;
import dtv.pos.framework.action.type.XstDataActionKey;
import dtv.pos.framework.action.type.XstKeyStroke;
import dtv.pos.framework.op.OpState;
import dtv.pos.framework.ui.prompt.PromptOverrideProperties;
import dtv.pos.hardware.op.SignatureEditModel;
import dtv.pos.iframework.IModeController;
import dtv.pos.iframework.action.IXstAction;
import dtv.pos.iframework.action.IXstActionKey;
import dtv.pos.iframework.action.IXstDataAction;
import dtv.pos.iframework.action.IXstDataActionKey;
import dtv.pos.iframework.action.IXstKeyStroke;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.event.IXstEventType;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.op.IOpState;
import dtv.pos.tender.TenderHelper;
import dtv.pos.ui.text.TextFieldInputType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.eftlink.EftLinkConstants;
import dtv.tenderauth.impl.eftlink.EftLinkDeviceRequestEventHandler;
import dtv.tenderauth.impl.eftlink.EftLinkReceipt;
import dtv.tenderauth.impl.eftlink.EftLinkSaleRequestEventHandler;
import dtv.tenderauth.impl.eftlink.event.EftLinkRequestType;
import dtv.tenderauth.impl.eftlink.event.EftLinkResponseMessageEvent;
import dtv.tenderauth.impl.eftlink.event.IEftLinkRequestMessageEvent;
import dtv.tenderauth.impl.eftlink.event.IEftLinkResponseMessageEvent;
import dtv.tenderauth.impl.eftlink.model.EftLinkMenuModel;
import dtv.tenderauth.impl.event.AuthEventType;
import dtv.tenderauth.impl.op.AbstractAuthorizeOp;
import dtv.util.IHasParameters;
import dtv.util.ObjectUtils;
import dtv.util.StringUtils;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.swing.KeyStroke;

import manito.eft.interfaces.AttributedText;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.EntryMessage;

public abstract class AbstractEftLinkAuthorizeOp extends AbstractAuthorizeOp {

	private static final Logger        LOG             = LogManager.getLogger(AbstractEftLinkAuthorizeOp.class);
	private static final XstKeyStroke  KEYSTROKE_YES   = XstKeyStroke.forName("F6");
	private static final XstKeyStroke  KEYSTROKE_NO    = XstKeyStroke.forName("F4");
	private static final XstKeyStroke  KEYSTROKE_ESCAPE        = XstKeyStroke.forName("Escape");
	private static final XstKeyStroke  KEYSTROKE_ENTER         = XstKeyStroke.forName("Enter");
	private static final IXstDataActionKey ACTION_KEY_EXIT     = XstDataActionKey.valueOf("EXIT");

	// Custom XstOp states used while we wait for user entry and our EFT Link responses
	protected static final IOpState SHOWING_EFT_LINK_MESSAGE    		= new OpState("SHOWING_EFT_LINK_MESSAGE");
	protected static final IOpState SHOWING_EFT_LINK_SIGNATURE  		= new OpState("SHOWING_EFT_LINK_SIGNATURE");

	// Response values sent back to EFT Link
	protected static final String YES = "Y";
	protected static final String NO = "N";

	private static final String FAMILY = "POSPrinter";
	protected static final IOpState SHOWING_EFT_LINK_PRINTER_LIST = new OpState("SHOWING_EFT_LINK_PRINTER_LIST");

	// UI prompt keys
	protected static final String PROMPT_DISPLAY = "EFTLINK_DISPLAY";
	protected static final String PROMPT_DISPLAY_KEYBOARD = "EFTLINK_DISPLAY_KEYBOARD";
	protected static final String PROMPT_DISPLAY_KEYPAD = "EFTLINK_DISPLAY_KEYPAD";
	protected static final String PROMPT_DISPLAY_MENU = "EFTLINK_DISPLAY_MENU";
	protected static final String RECEIPT = "RECEIPT";

	// Custom XstOp states used while we wait for user entry and our EFT Link responses
	protected final IOpState ERROR_MESSAGE_PROMPT = new OpState("ERROR_MESSAGE_PROMPT");
	

	// Posts operator responses back to EFT Link
	protected Eventor                 _eventor      = new DefaultEventor(new EventDescriptor(IEftLinkResponseMessageEvent.class));

	@Inject
	private TenderHelper					    _tenderHelper;			// Tender utilities

	@Inject
	private EftLinkDeviceRequestEventHandler 		   _eftLinkComm;
	@Inject
	private EftLinkSaleRequestEventHandler 		   _eftLinkSaleComm;	
	
	@Inject
	private IHardwareMgr            _hardwareMgr;
	
	@Inject
	private IXstActionFactory _actionFactory;
	
	@Inject
	private IHardwareHelper _hardwareHelper;
	
	private IHardwareType hwtype_ = null;
	/**
	 * This holds receipts waiting for the operator's printer choice and is cleared once they are
	 * printed.
	 */
	private RcptStack currentRcptStack_ = null;

	// Data entry validation error message
	private IFormattable _errorMessage;

	@Inject
	private SysConfigAccessor _sysConfig;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canceling() {
		EntryMessage m = LOG.traceEntry();
		// A cancel while an EFT Link question is showing answers it with NO, so EFT Link is not
		// left waiting. The method itself always returns false.
		if (getOpState() == SHOWING_EFT_LINK_MESSAGE) {
			IXstEvent request = getScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST);
			String requestId = request instanceof IEftLinkRequestMessageEvent ? ((IEftLinkRequestMessageEvent) request).getId() : null;
			// The second argument is false here, unlike the replies to operator answers, which
			// pass true.
			IEftLinkResponseMessageEvent event = new EftLinkResponseMessageEvent(requestId, false, NO);
			if (event.getId() == null) {
				LOG.warn("Sending response " + event + " to a null EftLink request!");
			}
			_eventor.post(IEftLinkResponseMessageEvent.class, event);
			clearScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST);
		}
		return LOG.traceExit(m, false);
	}
	
	/**
	 * If the cancel action is allowed, add an abort action to the list of
	 * current actions, otherwise a hidden cancel action.

	 * @param actions
	 * 		 current list of actions
	 */	
	protected void addAbortActionIfEnabled(EftLinkRequestType argPromptType, List<IXstAction> actions) {
		EntryMessage m = LOG.traceEntry();

		// Acknowledge and menu prompts never show an abort button. They, and requests whose cancel
		// is not allowed, get only the hidden Escape-bound action.
		if (argPromptType == EftLinkRequestType.DISPLAY_ACKNOWLEDGE
				|| argPromptType == EftLinkRequestType.DISPLAY_MENU
				|| !isCancelAllowed(getCurrentAuthRequest()))
			actions.add(makeDisabledCancelAction());
		else
			actions.add(makeAbortAction());
		LOG.traceExit(m);
	}

	/**
	 * Adds Abort and Ok actions to the list of current actions

	 * @param actions
	 * 		 current list of actions
	 */
	protected void addAbortOkActions(EftLinkRequestType argPromptType, List<IXstAction> actions) {
		EntryMessage m = LOG.traceEntry();
		addAbortActionIfEnabled(argPromptType, actions);
		actions.add(makeOkAction());
		LOG.traceExit(m);
	}	

	protected void addAbortOrInvisibleAction(List<IXstAction> actions) {

		EntryMessage m = LOG.traceEntry();
		if (!isCancelAllowed(getCurrentAuthRequest())) {
            actions.add(makeDisabledCancelAction());
        } else {
            actions.add(makeAbortAction());
        }
		LOG.traceExit(m);
	}

	@SuppressWarnings("deprecation")
	protected void addAbortYesNoActions(
			EftLinkRequestType argPromptType,
			List<IXstAction> actions,
			String[] actionLabels) {

		EntryMessage m = LOG.traceEntry();

		addAbortActionIfEnabled(argPromptType, actions);

		// Find the button labels
		String yesLabel = null;
		String noLabel = null;
		// A null array gives the default "_yes"/"_no". Two labels give yes then no, and one label
		// gives yes only. Zero or three-plus labels are ignored with a warning.
		if (actionLabels == null) {
			yesLabel = "_yes";
			noLabel  = "_no";
		} else if (actionLabels.length == 2) {
			yesLabel = actionLabels[0];
			noLabel  = actionLabels[1];
		} else if (actionLabels.length == 1) {
			yesLabel = actionLabels[0];
		} else {
			LOG.warn("Ignoring custom labels since the number of labels doesn't match the number of configured buttons");
		}

		// Create all pertinent buttons
		if (StringUtils.isEmpty(noLabel) && StringUtils.isEmpty(yesLabel)) {
			actions.add(makeNoAction("_cancel")); // If no text is specified just use the normal decline explanation
		} else {
			if (!StringUtils.isEmpty(noLabel)) {
				actions.add(makeNoAction(noLabel));
			}
			if (!StringUtils.isEmpty(yesLabel)) {
				actions.add(makeYesAction(yesLabel));
			}
		}
		LOG.traceExit(m);
	}

	/**
	 * Adds all the actions known to apply to the prompt corresponding to the
	 * given <code>argPromptType</code>.
	 * 
	 * @param argPromptType {EftLinkRequestType}
	 * @param argPromptOverrides {PromptOverrideProperties}
	 * @param argActionLabels {String[]}
	 */
	protected void addActions(EftLinkRequestType argPromptType, PromptOverrideProperties argPromptOverrides, String[] argActionLabels) {
		EntryMessage m = LOG.traceEntry();
		List<IXstAction> actions = new LinkedList<IXstAction>();
		
		// PRINT, CLEAR_SCREEN_REQUEST and DISPLAY only get abort or the hidden cancel. Every other
		// type except DISPLAY_YES_NO gets abort plus OK.
		switch(argPromptType) {
			  case PRINT:
			  case CLEAR_SCREEN_REQUEST:
			  case DISPLAY:
				  addAbortOrInvisibleAction(actions);
				  break;
			  case DISPLAY_YES_NO:
				  addAbortYesNoActions(argPromptType, actions, argActionLabels);
				  break;
			  default:
				  addAbortOkActions(argPromptType, actions);
				  break;
		}

		// Disable any app change actions
		addDisabledAppChangeActions(actions);

		argPromptOverrides.setActionOverrides(actions);

		LOG.traceExit(m, actions);
		return;
	}

	/**
	 * Adds the station's app change actions to the given list, hidden and
	 * with their action key cleared.
	 * 
	 * @param actions actions that are manipulated by this method
	 */
	protected void addDisabledAppChangeActions(List<IXstAction> actions) {
		IModeController controller = _modeProvider.get();
		
		Collection<IXstAction> appChangeActions = controller.getStationModel().getAppChangeActions();
		
		if (appChangeActions == null || appChangeActions.isEmpty()) {
			return;
		}
		for (IXstAction appChangeAction : appChangeActions) {
			// These are the objects returned by the station model, changed in place.
			appChangeAction.setVisible(false);
			appChangeAction.setActionKey(null);
		    actions.add(appChangeAction);
		}
	}

	/**
	 * Configures the prompt for getting keyboard input from the operator
	 * 
	 * @param argPromptOverrides {PromptOverrideProperties}
	 * @param argEvent {IEftLinkRequestMessageEvent}
	 */
	protected void addKeyboardDataField(PromptOverrideProperties argPromptOverrides, IEftLinkRequestMessageEvent argEvent) {
		EntryMessage m = LOG.traceEntry();

		argPromptOverrides.setInputType(TextFieldInputType.SIMPLE);

		int maxLength = argEvent.getMaxLength();
		// A maximum length of 0 from EFT Link is treated as a 200-character limit.
		argPromptOverrides.setMaxCharacters(maxLength == 0 ? 200 : maxLength);

		LOG.traceExit(m);
		return;
	}

	/**
	 * Configures the prompt for getting numeric keypad input from the operator
	 * 
	 * @param argPromptOverrides {PromptOverrideProperties}
	 * @param argEvent {IEftLinkRequestMessageEvent}
	 */
	protected void addKeypadDataField(PromptOverrideProperties argPromptOverrides, IEftLinkRequestMessageEvent argEvent) {
		EntryMessage m = LOG.traceEntry();
		argPromptOverrides.setInputType(TextFieldInputType.NUMERIC);
		int maxLength = argEvent.getMaxLength();
		// For keypad input, a maximum length of 0 or less leaves the digit limit as the prompt
		// defines it.
		if (maxLength > 0)
			argPromptOverrides.setMaxIntegerDigits(maxLength);

		LOG.traceExit(m);
		return;
	}

	/**
	 * Cleans out the types list to make sure only types in the current family
	 * are returned.
	 *
	 * @param argHardwareList
	 * @return the cleaned list of hardware types
	 */
	protected List<IHardwareType> cleanTypesList(List<IHardwareType> argHardwareList){
		// A null or empty list, or a null family, is returned as given. Otherwise the result is a
		// new unmodifiable list holding only types of this family.
		if (null == argHardwareList || 0 == argHardwareList.size()){
			return argHardwareList;
		}
		if (null == getFamily()){
			return argHardwareList;
		}

		List<IHardwareType> tempList = new ArrayList<>();

		for (IHardwareType hwtype : argHardwareList){
			if ( getFamily().equals(hwtype.getFamily())){
				tempList.add(hwtype);
			}
		}

		return Collections.unmodifiableList(tempList);
	}

	/**
	 * Returns the list of event types that this operation handles in addition
	 * to what is listed in the operation's configuration.
	 *
	 * @return a set of {@link IXstEventType}s
	 */
	@Override
	protected Set<? extends IXstEventType> getAdditionalObservedEvents() {
		EntryMessage m = LOG.traceEntry();
		Collection<IXstEventType> eventTypes = new HashSet<IXstEventType>();
		eventTypes.add(AuthEventType.ALTERNATIVE_REQUEST_MESSAGE);
		// Only ALTERNATIVE_REQUEST_MESSAGE is added to the configured events.
		return LOG.traceExit(m, (Set<? extends IXstEventType>) eventTypes);
	}
	/**
	 * Returns the family to be worked on, acts as a place hold to be
	 * overridden by our subclasses for different families.
	 *
	 * @return {String} family string
	 */
	 protected String getFamily(){
		 return FAMILY;
	 }

	
	/**
	 * Retrieves the right hardwaretype
	 */
	protected IHardwareType getHwType() {
		// If the family or use is null, hwtype_ stays null and the lookup is retried on every
		// call.
		if (null == hwtype_) {
			initHardwareType();
		}
		return hwtype_;
	}

	/**
	 * Gets the prompt key for the printer list of prompts
	 * Meant to be over-ridden in subclasses
	 * 
	 * @return the sub printer list prompt key
	 */
	protected String getPrinterListPromptKey(){
		return "HARDWARE_SELECT_RECEIPT_PRINTER";
	}
	
	/**
	 * Returns the printing hardware list for this op
	 * Meant to be overriden in subclasses.
	 * 
	 * @return the list of printers.
	 */
	protected Object[] getPrinterPromptList(){
		Object[] retVal = new Object[] {};
		if (getHwType() != null) {
			List <IHardwareType> list = _hardwareMgr.getSelectableHardwareList(getHwType());
			list = cleanTypesList(list);
			if(0 < list.size()){
				retVal = list.toArray(new IHardwareType[0]);
			}
		}
		if(0 < retVal.length){
			List <IHardwareType> resultList = new ArrayList<>();
			// Only printers that the hardware helper reports as enabled by name are offered.
			Arrays.asList((IHardwareType[]) retVal)
				.stream()
				.filter( type -> _hardwareHelper.isHardwareEnabled(type.getName()))
				.forEach(type -> resultList.add(type));
			return resultList.toArray(new IHardwareType[0]);
		}
		return retVal;
	}
	
	@Override
	protected IOpResponse getProcessingResponse(IAuthRequest argAuthRequest) {
		EntryMessage m = LOG.traceEntry();
		// Setting PROCESSING here is a side effect that several callers rely on even when they
		// discard the returned prompt.
		setOpState(PROCESSING);
		return LOG.traceExit(m, getPromptResponse("_processing"));
	}

	/**
	 * Returns the prompt key to be used for getting EFT Link operator responses.
	 * @param argPromptType {EftLinkRequestType}
	 * 
	 * @return {String} name of the prompt
	 */
	protected String getPromptKey(EftLinkRequestType argPromptType) {
		EntryMessage m = LOG.traceEntry();

		String promptKey = null;

		// Determine based on the request type what prompt to load up
		if (argPromptType == EftLinkRequestType.DISPLAY_KEYBOARD) {
			promptKey = PROMPT_DISPLAY_KEYBOARD;
		} else if (argPromptType ==  EftLinkRequestType.DISPLAY_MENU) {
			promptKey = PROMPT_DISPLAY_MENU;
		} else if (argPromptType ==  EftLinkRequestType.DISPLAY_KEYPAD) {
			promptKey = PROMPT_DISPLAY_KEYPAD;
		} else {
			promptKey = PROMPT_DISPLAY;
		}

		return LOG.traceExit(m, promptKey);
	}

	/**
	 * Creates and returns a prompt response for user interaction.
	 *
	 * @param argEvent {IEftLinkRequestMessageEvent}
	 * @param argPromptType {EftLinkRequestType}
	 * @param argDisplayText {String}
	 * @param argActionLabels {String[]}
	 * @return an {IOpResponse}
	 */
	protected IOpResponse getPromptResponse(IEftLinkRequestMessageEvent argEvent, EftLinkRequestType argPromptType, String argDisplayText, String[] argActionLabels) {
		EntryMessage m = LOG.traceEntry();

		// Configure the prompt
		PromptOverrideProperties promptOverrides = new PromptOverrideProperties();
		addActions(argPromptType, promptOverrides, argActionLabels);
		setDataInput(promptOverrides, argPromptType, argEvent);

		// Retrieves the prompt key
		String promptKey = getPromptKey(argPromptType);

		return LOG.traceExit(m, HELPER.getPromptResponse(
				promptKey,
				promptOverrides,
				_formattables.getSimpleFormattable(argDisplayText)));
	}
	
	/**
	 * Creates and returns a prompt response for user interaction.
	 *
	 * @param argMessage {String}
	 * @return an {IOpResponse}
	 */
	protected IOpResponse getPromptResponse(String argMessage) {
		EntryMessage m = LOG.traceEntry(argMessage);
		// A null event is allowed here because setDataInput only reads the event for keyboard and
		// keypad prompts.
		return LOG.traceExit(m, getPromptResponse(null, EftLinkRequestType.DISPLAY, argMessage, null ));
	}
	
	/**
	 * Gets the default "use", meant to be overridden by subclasses 
	 * to receive the real use
	 * 
	 * @return the use
	 */
	protected String getUse(){
		return RECEIPT;
	}
	
	/**
	 * Get the use from the IHardwareType full Name 
	 * 
	 * @param argHwType the hardware type to analise
	 * @return the use after the first '.', or the default use if the name has none.
	 */
	protected String getUseFromHWType(IHardwareType argHwType){
		String fullName = argHwType.getName();
		// When there is no '.', indexOf is -1, so the second test reduces to "name is non-empty".
		// A null name or a name without a dot therefore gets the default use. For example,
		// "POSPrinter.RECEIPT2" yields "RECEIPT2", and "A." yields "".
		if (null == fullName || (fullName.indexOf('.') < 0 && fullName.length() > fullName.indexOf('.') + 1 )) {
			return getUse();
		}
		return fullName.substring(fullName.indexOf('.') + 1);
	}
	

	/**
	 * Calls for the authProcess to cancel the request if possible (EftLink will often
	 * not allow us to cancel out of a process, i.e. during approval response messages).
	 *
     * {@inheritDoc}
     */
	@Override
	protected IOpResponse handleAbort() {
		EntryMessage m = LOG.traceEntry();

		IAuthProcess authProcess = getAuthProcess();
		IAuthRequest authRequest = getCurrentAuthRequest();
		// The cancel is only requested when the auth process allows it. Either way the op waits
		// for the next event, normally the auth response.
		if (authProcess != null && authRequest != null) {
			if (authProcess.isCancelAuthAllowed(authRequest)) {
				authProcess.cancelRequest(authRequest);
			}
		}

		return LOG.traceExit(m, HELPER.waitResponse());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IOpResponse handleAuthResponse(IAuthResponse argResponse) {
		EntryMessage m = LOG.traceEntry();
		// If the authorization answers while the printer list is still showing, the pending
		// receipt is printed to the first printer before the response is handled.
		if (SHOWING_EFT_LINK_PRINTER_LIST == getOpState()) {
			handlePrinterList(null);
		}
	    _eftLinkComm.registerHandler();
	    _eftLinkSaleComm.registerHandler();
		return LOG.traceExit(m, super.handleAuthResponse(argResponse));
	}

    /**
     * {@inheritDoc}
     */
    @Override
    protected IOpResponse handleBasedOnState(IXstEvent argEvent) {
        EntryMessage m = LOG.traceEntry();
		IOpResponse response = null;

		// Determine the type of event. The EftLinkRequestMessageEvent includes different types
		// of requests since the goal is to move the types of EFT Link messages up to the top
		// layer of the POS framework
		if ( this.getOpState() == ERROR_MESSAGE_PROMPT) {
			IXstEvent event = this.getScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST);
			return LOG.traceExit(m, this.handleEftLinkRequestMessageEvent((IEftLinkRequestMessageEvent)event));

		} else if (argEvent instanceof IEftLinkRequestMessageEvent) {
			return LOG.traceExit(m, this.handleEftLinkRequestMessageEvent((IEftLinkRequestMessageEvent)argEvent));

			// The result should be a Y/N/ButtonNumber in response to a previous
    		// EftLinkRequestMessageEvent
    	} else if (argEvent instanceof IXstDataAction && this.getOpState() == SHOWING_EFT_LINK_MESSAGE) {
			return LOG.traceExit(m, this.handleUserResponsesToEftLinkQuestions((IXstDataAction)argEvent));

		// The result should be a Y/N signature verification response from the operator
		} else if (argEvent instanceof IXstDataAction && getOpState() == SHOWING_EFT_LINK_SIGNATURE) {
			return LOG.traceExit(m, this.handleUserSignatureVerification((IXstDataAction)argEvent));
		}
		
        if (getOpState() == SHOWING_EFT_LINK_PRINTER_LIST ){
        	response = handlePrinterList(argEvent);
        	if ( response != null){
        		return LOG.traceExit(m, response);
        	}
        }

        return LOG.traceExit(m, super.handleBasedOnState(argEvent));
    }

    /**
     * Oversees the internal handling of the CARD_INSERTED state (the customer
     * has inserted their card to complete transactions using the pin pad)
     *
     * @param argEvent {IEftLinkRequestMessageEvent}
     *
     * @return an {IOpResponse}
     */
    protected IOpResponse handleCardInserted(IEftLinkRequestMessageEvent argEvent) {
		EntryMessage m = LOG.traceEntry();
		// A card-inserted notice is acknowledged at once with null data and needs no operator
		// input.
		IEftLinkResponseMessageEvent responseEvent = new EftLinkResponseMessageEvent(argEvent.getId(), false, null);
		_eventor.post(IEftLinkResponseMessageEvent.class, responseEvent);
		return LOG.traceExit(m, getProcessingResponse(getCurrentAuthRequest()));
	}

    /**
     * Oversees the internal handling of the SIGNATURE Event (EFT Link is asking us to
     * verify that the signature in the request packet is correct).
     *
     * @param argEvent {IEftLinkRequestMessageEvent}
     *
     * @return an {IOpResponse}
     */
    protected IOpResponse handleDisplaySignaturePrompt(IEftLinkRequestMessageEvent argEvent) {
        // Just in case we need to handle printing before we get here we don't want to lose our original event
        EntryMessage m = LOG.traceEntry();

        // The state and request are stored first so that the verification answer is routed here
        // and can reply to this request id.
        setOpState(SHOWING_EFT_LINK_SIGNATURE);
        setScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST, argEvent);

        // We need to create a signature model so we can stuff the signature model from EFT Link
        // into the entered signature needed by the signature stuffer we have from our parent.
        // Assume that if we got a signature from Link we have one that is valid.
        ISignature signature = new Signature(true, HardwareType.forUse("SignatureCapture", "EFTLink"),
    			argEvent.getSignature(), false, false);
        setScopedValue(ValueKeys.ENTERED_SIGNATURE, signature);

        SignatureEditModel editModel = new SignatureEditModel();
        editModel.setSignature(signature);
		editModel.setLabelText(_formattables.getLiteral(argEvent.getDisplayText()));

	    return LOG.traceExit(m, HELPER.getShowFormResponse("VERIFY_SIGNATURE", editModel));	    
    }

    /**
     * Oversees the internal handling of a request from EFT Link. We will normally go to a prompt
     * or a window which will be displayed on top of the current panel. In
     * special cases we will go directly to a printer screen when the event calls for printing
     * a receipt excusively.
     *
     * @param argEvent {IEftLinkRequestMessageEvent}
     *
     * @return an {IOpResponse}
     */
    protected IOpResponse handleEftLinkRequestMessageEvent(IEftLinkRequestMessageEvent argEvent) {

    	EntryMessage m = LOG.traceEntry(() -> argEvent);

    	// EFT Link has sent us a message event to process.
    	EftLinkRequestType promptType = argEvent.getPromptType();

		LOG.debug(() -> "EFTLink event received of type " + promptType);

    	// Were we asked to obtain a customer signature?
		if (argEvent.getSignature() != null && argEvent.getSignature().length > 0) {
			return LOG.traceExit(m, this.handleDisplaySignaturePrompt(argEvent));
    	}

		switch(promptType) {
			  case PRINT:
				  return LOG.traceExit(m, this.handlePrintRequest(argEvent));
			  case CLEAR_SCREEN_REQUEST:
				  return LOG.traceExit(m, getProcessingResponse(getCurrentAuthRequest()));
			  case DISPLAY_MENU:
				  return LOG.traceExit(m, this.handlePromptRequestMenu(argEvent));
			  case CARD_INSERTED:
	        	  return LOG.traceExit(m, this.handleCardInserted(argEvent));
			  default:
				  // Plain DISPLAY prompts are informational only. They leave the op state and the
				  // stored request untouched, so an operator action on them does not go down the
				  // SHOWING_EFT_LINK_MESSAGE reply path.
				  if (promptType != EftLinkRequestType.DISPLAY) {
					  setOpState(SHOWING_EFT_LINK_MESSAGE);
					  setScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST, argEvent);
				  }
				  return LOG.traceExit(m, this.getPromptResponse(argEvent, argEvent.getPromptType(), argEvent.getDisplayText(), argEvent.getActionLabels()));
		}
	}

    /**
     * {@inheritDoc}
     */
    @Override
    protected IOpResponse handleFailed(IAuthResponse argResponse) {
    	EntryMessage m = LOG.traceEntry();

    	// Response code "6" voids the tender line instead of running the normal failure handling.
    	if("6".equals(argResponse.getResponseCode()))
    		return LOG.traceExit(m, handleVoid());
    	return LOG.traceExit(m, super.handleFailed(argResponse));
    }
    
	 /**
	 *
	 * {@inheritDoc}
	 */
	@Override
	protected IOpResponse handleInitialState() {
		EntryMessage m = LOG.traceEntry();
	    // Both EFT Link handlers are deregistered when the op starts. handleAuthResponse registers
	    // them again once the authorization answers, and a RETRY from the failure prompt
	    // deregisters them again.
	    _eftLinkComm.deregisterHandler();
	    _eftLinkSaleComm.deregisterHandler();
	    // The loop polls every 50 ms until the sale handler reports completion. An interrupt is
	    // caught and ignored, so the only way out is isCompleted() returning true, and until then
	    // the thread that starts this op is blocked.
	    while (!_eftLinkSaleComm.isCompleted()) {
	    	try {
	    		Thread.sleep(50);
	    	} catch (InterruptedException e) {}
	    }
		return LOG.traceExit(m, super.handleInitialState());
	}
    
	/**
	 *
	 * {@inheritDoc}
	 */
	@Override
	protected IOpResponse handlePostPrompt(IXstEvent argEvent, IOpState argState) {
		EntryMessage m = LOG.traceEntry();
		// While an EFT Link question is showing, the op waits for the operator's action instead of
		// running base post-prompt handling.
		if (getOpState() == SHOWING_EFT_LINK_MESSAGE)
			return LOG.traceExit(m, HELPER.waitResponse());
		return LOG.traceExit(m, super.handlePostPrompt(argEvent, argState));
	}

    /**
     * Handling of the Printer list prompt for printing a receipt.
     *
     * @param argEvent {IXstEvent}
     *
     * @return an {IOpResponse}
     */
    protected IOpResponse handlePrinterList(IXstEvent argEvent) {
    	EntryMessage m = LOG.traceEntry();
    	IOpResponse response = null;
    	String hwUse = null;
    	boolean forcedPrint = true;
    	// With a null event or non-hardware data, the receipt is forced to the first printer in
    	// the list. The response stays null in that case, so handleBasedOnState falls through to
    	// the base class.
    	if (argEvent == null || ! (argEvent.getData() instanceof IHardwareType)) {
    		// Printer list came from main prompt, so pick default as first in list
    		Object[] list = getPrinterPromptList();
    		
    		if (list.length > 0) {
    			hwUse = getUseFromHWType((IHardwareType) list[0]);
    			LOG.warn("Forcing printer list element" + hwUse);
    		}
    		else {
    			LOG.warn("No available printers from the list");
    		}
    	} else {
    		hwUse = getUseFromHWType((IHardwareType) argEvent.getData());
    		forcedPrint = false;
    	}

    	// With no pending receipt stack, nothing is printed and no reply is posted to EFT Link.
    	if (currentRcptStack_ != null) {
    		// without a printer the receipt goes to its own printer type
    		if (hwUse != null)
    			setRcptsPrinterType(hwUse);

    		// print the receipt.
    		_hardwareMgr.print(currentRcptStack_, null, false);
    		currentRcptStack_ = null;

    		IXstEvent request = getScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST);
    		String requestId = request instanceof IEftLinkRequestMessageEvent ? ((IEftLinkRequestMessageEvent) request).getId() : null;
    		clearScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST);

    		// This call is made only for its side effect of setting the state to PROCESSING. The
    		// prompt it returns is discarded.
    		getProcessingResponse(getCurrentAuthRequest());
    		IEftLinkResponseMessageEvent responseEvent = new EftLinkResponseMessageEvent(requestId, true, YES);
    		_eventor.post(IEftLinkResponseMessageEvent.class, responseEvent);
    	}
    	if (! forcedPrint) {
    		return LOG.traceExit(m, this.getPromptResponse("_eftlinkReceiptPrint"));
    	}
    	return LOG.traceExit(m, response);
    }

    /**
     * Requests operator printer input for printing a receipt.
     *
     * @param argEvent {IEftLinkRequestMessageEvent}
     *
     * @return an {IOpResponse}
     */
    protected IOpResponse handlePrintRequest(IEftLinkRequestMessageEvent argEvent) {
    	EntryMessage m = LOG.traceEntry();
    	ITenderLineItem tl = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
    	EftLinkReceipt receipt = new EftLinkReceipt((AttributedText[])argEvent.getData(), tl != null ? tl.getParentTransaction() : null);
    	IRcpt[] rcpts = _rcptBuilder.getRcpts(receipt);
		RcptStack stack = new RcptStack(rcpts);

    	if(_hardwareMgr.hasDeviceList(getHwType()) && stack.anyReceipts()) {
    		Object[] list = getPrinterPromptList();
    		// With more than one printer, the stack is held and the operator is asked to pick one.
    		// The YES reply is deferred until handlePrinterList prints.
    		if (list.length > 1) {
    			currentRcptStack_ = stack;
    			setOpState(SHOWING_EFT_LINK_PRINTER_LIST);
    			setScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST, argEvent);
    			return LOG.traceExit(m, HELPER.getListPromptResponse(getPrinterListPromptKey(), list, new IFormattable[0]));
    		}
    		else if (list.length == 1) {
    			String hwUse = getUseFromHWType((IHardwareType)list[0]);
    			setRcptsPrinterType(hwUse, stack);
    		}
    	}
    	// The YES reply is posted as soon as print returns, and no result from print is checked.
    	_hardwareMgr.print(stack, null, false);

    	IEftLinkResponseMessageEvent responseEvent = new EftLinkResponseMessageEvent(argEvent.getId(), true, YES);
		_eventor.post(IEftLinkResponseMessageEvent.class, responseEvent);

		return LOG.traceExit(m, this.getPromptResponse("_eftlinkReceiptPrint"));
    }

    /**
     * Oversees the internal handling of the DISPLAY_MENU event.
     *
     * @param argEvent {IEftLinkRequestMessageEvent}
     *
     * @return an {IOpResponse}
     */
    protected IOpResponse handlePromptRequestMenu(IEftLinkRequestMessageEvent argEvent) {
		EntryMessage m = LOG.traceEntry();

		// Set up the prompt from the event (overriding features of the prompt as necessary)
		setOpState(SHOWING_EFT_LINK_MESSAGE);
		setScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST, argEvent);

		PromptOverrideProperties promptOverrides = new PromptOverrideProperties();
		addActions(EftLinkRequestType.DISPLAY_MENU, promptOverrides, argEvent.getActionLabels());

		IFormattable listPrompt = _formattables.getLiteral(argEvent.getDisplayText());
		IFormattable[] listPromptValues = { listPrompt };
		// The menu model is what comes back as ACCEPT data, which
		// translateUserResponsesToEftLinkQuestions turns into an index.
		return LOG.traceExit(m, HELPER.getListPromptResponse(getPromptKey(EftLinkRequestType.DISPLAY_MENU), promptOverrides, EftLinkMenuModel.make((Object[])argEvent.getData()), null, false, listPromptValues));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IOpResponse handleShowingFailedResponse(IXstEvent argEvent) {
		if (argEvent instanceof IXstDataAction)
		{
			IXstDataAction action = (IXstDataAction) argEvent;
			IXstActionKey actionKey = action.getActionKey();
			// A cancel on the failure prompt tries to abort the request and then voids the tender
			// line.
			if (XstDataActionKey.CANCEL == actionKey) {
				handleAbort();
				return handleVoid();
			}
			// The handlers are deregistered before the base class retries, matching what
			// handleInitialState does on a fresh start.
			if (RETRY == actionKey) {
				_eftLinkComm.deregisterHandler();
				_eftLinkSaleComm.deregisterHandler();
			}
		}
		return super.handleShowingFailedResponse(argEvent);
	}

    /**
     * {@inheritDoc}
     */
    @Override
	protected IOpResponse handleSuccess(IAuthResponse argResponse) {
    	EntryMessage m = LOG.traceEntry();

    	// The entered tender amount is cleared before the base class completes the success.
    	clearScopedValue(ValueKeys.CURRENT_TENDER_AMOUNT_DATA);

    	return LOG.traceExit(m, super.handleSuccess(argResponse));
	}

    @Override
    @SuppressWarnings("deprecation")
	protected IOpResponse handleTrainingMode() {
		EntryMessage m = LOG.traceEntry();

		ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
		tenderLine.deleteProperty("DEFAULT_LINE_ITEM");
		// Mark this tender as auth completed with training data
		if(tenderLine instanceof IAuthorizableTenderLineItem) {
			IAuthorizableTenderLineItem atl = (IAuthorizableTenderLineItem) tenderLine;
			// Training mode never contacts EFT Link. It marks the line with fixed training
			// authorization values and completes.
			atl.setAuthorizationCode("000000");
			atl.setAuthorizationMethodCode("TRAINING");

			// If we are saving payment cards and the customer saves card payments we set some fake
			// vaulting data for the payment.
			IRetailTransaction trans = _transactionScope.getTransaction(TransactionType.RETAIL_SALE);
			// Dummy vault data is set only if saving cards is enabled, the sale has a customer who
			// saves card payments, and the line is credit/debit.
			if (_sysConfig.isSavePaymentCardsForFutureUseEnabled() && trans != null && trans.getCustomerParty() != null &&
						trans.getCustomerParty().getSaveCardPayments() && atl instanceof ICreditDebitTenderLineItem) {

				// Configure with dummy vaulting data
				EftLinkConstants.EFTLINK_VAULT_CARD_TOKEN.setValue(atl, "DUMMY_TOKEN");
 				EftLinkConstants.EFTLINK_CARD_ALIAS.setValue(atl, "DUMMY_ALIAS");
 				EftLinkConstants.EFTLINK_CUSTOMER_ID.setValue(atl, "DUMMY_CUSTOMER_ID");

				((ICreditDebitTenderLineItem) atl).setMaskAccountNumberDao("********1234");
				((ICreditDebitTenderLineItem) atl).setExpirationDateString("1229");
			}
		}
		else
		{
			LOG.warn("unexpected tender line " + ObjectUtils.getClassNameFromObject(tenderLine) + " does not implement " + IAuthorizableTenderLineItem.class.getName());
		}
		return LOG.traceExit(m, HELPER.completeResponse());
	}

    /**
     * Oversees the internal handling of the responses to EFT Link questions. This includes
     * string-based responses to questions, EFT Link menu option selections, and acknowledgment
     * of messages.
     *
     * @param argEvent {IXstDataAction}
     *
     * @return an {IOpResponse}
     */
    protected final IOpResponse handleUserResponsesToEftLinkQuestions(IXstDataAction argEvent) {
		EntryMessage m = LOG.traceEntry();

		IXstEvent request = getScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST);
		String requestId = request instanceof IEftLinkRequestMessageEvent ? ((IEftLinkRequestMessageEvent) request).getId() : null;

		// Validate the users input to ensure that it is legal (right character length, etc.)
		IOpResponse response = this.validateUserInput(argEvent);
		// On a validation failure nothing is posted to EFT Link, and the request stays stored for
		// the ERROR_MESSAGE_PROMPT replay.
		if (response != null) {
			return response;
		}

		// If validations passed then create the user response and post it back to EFT Link
		response = getProcessingResponse(getCurrentAuthRequest());
		IEftLinkResponseMessageEvent event = this.translateUserResponsesToEftLinkQuestions(argEvent, requestId);

		if(event == null)
		{
			setOpState(ERROR_MESSAGE_PROMPT);
			return HELPER.getPromptResponse("VALIDATION_ERROR_MESSAGE", _errorMessage);
		}

		if (event.getId() == null) {
			LOG.warn("Sending response " + event + " to a null EftLink request!");
		}
		_eventor.post(IEftLinkResponseMessageEvent.class, event);
		clearScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST);

		return LOG.traceExit(m, response);
	}

    /**
     * Oversees the internal handling of the user's verification of signature, which is typically
     * YES or NO, but may also allow re-signing using the POS touch-screen.
     *
     * @param argEvent {IXstDataAction}
     *
     * @return an {IOpResponse}
     */
    protected IOpResponse handleUserSignatureVerification(IXstDataAction argEvent) {
		EntryMessage m = LOG.traceEntry();

		IXstEvent request = getScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST);
		String requestId = request instanceof IEftLinkRequestMessageEvent ? ((IEftLinkRequestMessageEvent) request).getId() : null;
		IEftLinkResponseMessageEvent event = null;

    	// Any key other than YES or ACCEPT, including cancel, rejects the signature.
    	if (argEvent.getActionKey() != XstDataActionKey.YES && argEvent.getActionKey() != XstDataActionKey.ACCEPT) {
			event = new EftLinkResponseMessageEvent(requestId, true, NO);
    	} else {
    		ITenderLineItem lineItem = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
    		// The signature is attached to the tender line before the YES reply, so it is already
    		// recorded when EFT Link continues.
    		_tenderHelper.createTenderSignature(
    				lineItem, (ISignature) getScopedValue(ValueKeys.ENTERED_SIGNATURE));

			event = new EftLinkResponseMessageEvent(requestId, true, YES);
    	}

		if (event.getId() == null) {
			LOG.warn("Sending response " + event + " to a null EftLink request!");
		}
		_eventor.post(IEftLinkResponseMessageEvent.class, event);
		clearScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST);

    	return LOG.traceExit(m, getProcessingResponse(getCurrentAuthRequest()));
    }
	
    /**
     * {@inheritDoc}
     */
    @Override
	protected IOpResponse handleVoid() {
    	EntryMessage m = LOG.traceEntry();

    	ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
		// The tender line is marked void and the op ends silently, with no error prompt shown.
		tenderLine.setVoid(true);
		return LOG.traceExit(m, HELPER.silentErrorResponse());
	}
	
	/**
	 * Looks up the hardware type for the current family and use.
	 *
	 */
	protected void initHardwareType(){
		if ( null != getFamily() && null != getUse()){
			hwtype_ = HardwareType.forUse(getFamily(), getUse());
		}
	}

	/**
	 * Subclasses return true to flag the request as customer-not-present via
	 * setCurrentAuthRequest.
	 */
	protected boolean isCustomerNotPresentRequest() {
		return false;
	}
	
	/**
	 * Generates an "exit" button.
	 * 
	 * @return the action
	 */
	protected IXstAction makeAbortAction() {
        EntryMessage m = LOG.traceEntry();
        // Abort uses the EXIT data key with the "_cancel" label and the Escape key.
        return LOG.traceExit(m, makeAction("_cancel", ACTION_KEY_EXIT, false, KEYSTROKE_ESCAPE));
	}

	protected IXstAction makeAction(String argLabel, IXstDataActionKey argDataActionKey, boolean argPrimary, IXstKeyStroke... argKeystroke) {
		EntryMessage m = LOG.traceEntry();
		IXstAction action = _actionFactory.getDataAction(argDataActionKey);
		action.setActionNameKey(argLabel);
		List<KeyStroke> keyStrokes = new ArrayList<KeyStroke>();
		for (IXstKeyStroke keyStroke : argKeystroke) {
			keyStrokes.add(keyStroke.getKeyStroke());
		}
		action.setKeyStrokes(keyStrokes.toArray(new KeyStroke[0]));
		action.setVisible(true);
		action.setPrimary(argPrimary);
		return LOG.traceExit(m, action);
	}

	protected IXstAction makeDisabledCancelAction() {
        EntryMessage m = LOG.traceEntry();
		IXstAction action = _actionFactory.getEmptyAction();
		// The invisible empty action takes the Escape keystroke in place of the exit action.
		action.setKeyStroke(KEYSTROKE_ESCAPE.getKeyStroke());
		action.setVisible(false);
        return LOG.traceExit(m, action);
	}

	/**
	 * Generates a "no" button.
	 * 
	 * @return the action
	 */
	protected IXstAction makeNoAction(String argLabel) {
        EntryMessage m = LOG.traceEntry();
        return LOG.traceExit(m, makeAction(argLabel, XstDataActionKey.NO, false, KEYSTROKE_NO));
	}

	/**
	 * Generates a "OK" button.
	 * 
	 * @return the action
	 */
	protected IXstAction makeOkAction() {
        EntryMessage m = LOG.traceEntry();
        return LOG.traceExit(m, makeAction("_ok", XstDataActionKey.ACCEPT, true, KEYSTROKE_ENTER));
	}

	/**
	 * Generates a "yes" button.
	 * 
	 * @return the action
	 */
	protected IXstAction makeYesAction(String argLabel) {
        EntryMessage m = LOG.traceEntry();
        // Yes is bound to both F6 and Enter and marked primary, as OK is with Enter.
        return LOG.traceExit(m, makeAction(argLabel, XstDataActionKey.YES, true, KEYSTROKE_YES, KEYSTROKE_ENTER));
	}

	@Override
	protected void setCurrentAuthRequest(IAuthRequest argAuthRequest) {
		if(argAuthRequest instanceof IHasParameters) {
			IHasParameters parameterizedReq = (IHasParameters)argAuthRequest;
			// The parameters are set before the request is put in scope. PedId is sent only when a
			// scanned id is non-empty.
			parameterizedReq.setParameter("CustomerNotPresent", isCustomerNotPresentRequest());
			String scannedPedId = (String) getScopedValue(ValueKeys.SCANNED_EFTLINK_PED_ID);
			if (!StringUtils.isEmpty(scannedPedId))
				parameterizedReq.setParameter("PedId", scannedPedId);
		}
		setScopedValue(ValueKeys.CURRENT_AUTH_REQUEST, argAuthRequest);
	}
	
	/**
	 * Configures the prompt based on the type of input that is requested from the operator.
	 * 
	 * @param argPromptOverrides {PromptOverrideProperties}
	 * @param argPromptType {EftLinkRequestType}
	 * @param argEvent {IEftLinkRequestMessageEvent}
	 */
	protected void setDataInput(PromptOverrideProperties argPromptOverrides, EftLinkRequestType argPromptType, IEftLinkRequestMessageEvent argEvent) {
		EntryMessage m = LOG.traceEntry();

		if (argPromptType == EftLinkRequestType.DISPLAY_KEYBOARD) {
			this.addKeyboardDataField(argPromptOverrides, argEvent);
		} else if (argPromptType == EftLinkRequestType.DISPLAY_KEYPAD) {
			this.addKeypadDataField(argPromptOverrides, argEvent);
		}

		LOG.traceExit(m);
		return;
	}

	protected void setRcptsPrinterType(String argHwUse) {
		setRcptsPrinterType(argHwUse, null);
	}
	
	protected void setRcptsPrinterType(String argHwUse, RcptStack argRcptStack) {
		// The one-argument overload depends on currentRcptStack_ being set. handlePrinterList only
		// calls it after checking that the stack is non-null.
		RcptStack rcptStack = argRcptStack != null ? argRcptStack : currentRcptStack_;
		IRcpt[] arrReceipts = rcptStack.getRcpts();
		if (arrReceipts != null && arrReceipts.length > 0) {
			for (IRcpt rcpt : arrReceipts) {
				IPrinterTargetInfo info = rcpt.getPrinterTargetInfo();
				// This is a prefix match on the default use. With use "RECEIPT", targets "RECEIPT"
				// and "RECEIPT2" are both moved to argHwUse, and the backup printer type is kept.
				if (info.getPrinterType().startsWith(getUse())) {
					rcpt.setPrinterTargetInfo(new DefaultPrinterTargetInfo(argHwUse, info.getBackupPrinterType()));
				}
			}
		}
	}
	
	/**
	 * Oversees the internal handling of the user response from EFT Link requests.
	 *
	 * @param argEvent {IXstDataAction}
	 * @param argRequestId {String}
	 *
	 * @return {IEftLinkResponseMessageEvent}
	 */
	protected IEftLinkResponseMessageEvent translateUserResponsesToEftLinkQuestions(IXstDataAction argEvent, String argRequestId) {

		EntryMessage m = LOG.traceEntry();

		IEftLinkResponseMessageEvent response = null;

		IXstActionKey actionKey = argEvent.getActionKey();

		// ACCEPT on a menu sends the chosen index as a decimal string, for example index 2 becomes
		// "2". Other ACCEPT data is sent via toString, and null data is sent as null.
		if (actionKey == XstDataActionKey.ACCEPT) {
			Object data = argEvent.getData();
			if (data instanceof EftLinkMenuModel) {
				response = new EftLinkResponseMessageEvent(argRequestId, true, Integer.toString(((EftLinkMenuModel)data).getIndex()));
			} else {
				response = new EftLinkResponseMessageEvent(argRequestId, true, data != null ? data.toString() : null);
			}
		} else if (actionKey == XstDataActionKey.YES) {
			response = new EftLinkResponseMessageEvent(argRequestId, true, YES);
		} else {
			response = new EftLinkResponseMessageEvent(argRequestId, true, NO);
		}

		return LOG.traceExit(m, response);
	}

	/**
	 * Checks the operator's input against the minimum length of the current EFT Link request.
	 *
	 * @param argEvent {IXstDataAction}
	 *
	 * @return IOpResponse a response indicating that an error has occurred, or null if
	 *         the input is valid.
	 */
	protected IOpResponse validateUserInput(IXstDataAction argEvent) {

		IXstEvent event = this.getScopedValue(ValueKeys.CURRENT_EFTLINK_REQUEST);
		// The minimum length is checked only for non-empty input, so empty input passes whatever
		// the request's minimum length is.
		if (event instanceof IEftLinkRequestMessageEvent && argEvent != null && argEvent.getData() != null && !StringUtils.isEmpty(argEvent.getData().toString())) {
			IEftLinkRequestMessageEvent reqEvent = (IEftLinkRequestMessageEvent)event;
			// For example, a minimum length of 4 with input "123" gives the error prompt, while
			// the request stays stored so it can be replayed.
			if (reqEvent.getMinLength() > argEvent.getData().toString().length()) {
				this.setOpState(ERROR_MESSAGE_PROMPT);
				IFormattable errorText =
						_formattables.getSimpleFormattable("_validateUnderMinLength",
								new IFormattable[] { _formattables.getLiteral(argEvent.getData().toString()), _formattables.getLiteral(reqEvent.getMinLength()) });
				return HELPER.getPromptResponse("VALIDATION_ERROR_MESSAGE", errorText);
			}
		}

		return null;
	}
}
