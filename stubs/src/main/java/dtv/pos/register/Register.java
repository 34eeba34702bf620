package dtv.pos.register;

import dtv.data2.access.DataFactory;
import dtv.event.Event;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.hardware.HardwareMgr;
import dtv.hardware.IHardwareHelper;
import dtv.hardware.IHardwareMgr;
import dtv.hardware.posprinting.RcptStack;
import dtv.hardware.rcptbuilding.IRcpt;
import dtv.hardware.rcptbuilding.IRcptBuilder;
import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.pos.common.TransactionHelper;
import dtv.pos.common.TransactionType;
import dtv.pos.common.ValueKeys;
import dtv.pos.framework.action.IXstActionFactory;
import dtv.pos.framework.action.XstActionFactory;
import dtv.pos.framework.action.XstDataAction;
import dtv.pos.framework.action.access.AbstractFormVisibilityRule;
import dtv.pos.framework.action.type.XstDataActionKey;
import dtv.pos.framework.op.OpResponse;
import dtv.pos.framework.op.Operation;
import dtv.pos.framework.scope.DefaultScope;
import dtv.pos.framework.scope.TransactionScope;
import dtv.pos.framework.ui.prompt.PromptOverrideProperties;
import dtv.pos.framework.worker.WorkerAdapter;
import dtv.pos.iframework.IModeController;
import dtv.pos.iframework.IStationModel;
import dtv.pos.iframework.action.IXstAction;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.event.IXstEventObserver;
import dtv.pos.iframework.event.IXstEventType;
import dtv.pos.iframework.form.IEditModel;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.op.OpStatus;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.iframework.visibilityrules.AccessLevel;
import dtv.pos.tender.MoreAuthInfoEditModel;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthFailedActionType;
import dtv.tenderauth.IAuthFactory;
import dtv.tenderauth.IAuthInfoField;
import dtv.tenderauth.IAuthInputField;
import dtv.tenderauth.IPciScopeInfo;
import dtv.tenderauth.ISilentForwardRequest;
import dtv.tenderauth.ITenderAuthHelper;
import dtv.tenderauth.event.IAuthResponse;
import dtv.util.crypto.EncString;
import dtv.util.temp.InjectionHammer;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.cleandto.tnd.TenderOptions;
import dtv.xst.dao.itm.INonPhysicalItem;
import dtv.xst.dao.tnd.TenderStatus;
import dtv.xst.dao.trl.IRetailTransactionLineItem;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.trl.IVoucherLineItem;
import dtv.xst.dao.trl.IVoucherSaleLineItem;
import dtv.xst.dao.trl.RetailTransactionLineItemId;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ICheckTenderLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;
import dtv.xst.dao.ttr.IVoucher;
import dtv.xst.dao.ttr.IVoucherTenderLineItem;
import dtv.xst.opera.impl.guest.GuestHelper;
import dtv.xst.opera.impl.guest.IGuestQueryResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// Stand-in for the POS host: a console register that runs this module's ops.
//
// Usage: Register <op or worker> [<op> ...] [key=value ...]
// It builds a transaction with one tender line from the key=value settings and puts it in scope, then runs the
// ops in order: each op's forms and prompts are printed and answered by a typed line from standard input, a wait
// ends with the next event posted on the event bus, and a chain made of this project's ops is run. At the end it
// prints the transaction's lines and what was persisted. Settings:
//   tender=CREDIT_CARD  tenderType=CREDIT_CARD  authMethod=AJB_CREDIT_MOCK  amount=25.00  status=TENDER|REFUND
//   usage=SALE  training=true  tender.<property>=<value> (tender options, e.g. tender.onlineFloorApprovalAmount)
//   line.<property>=<value> (any setter of the line, e.g. line.accountNumber, line.expirationDateString, line.cid)
//   param.<name>=<value> (handed to each op's setParameter)
//   trans.<property>=<value> (a setter of the transaction; total and subtotal default to the amount, tax to 0)
//   property.<NAME>=<value> (a string property of the line, e.g. property.ROOM_NUMBER)
//   guest.listNumber=<n> guest.postInformation=<text> (the guest chosen in the host's Opera guest search)
//   saleType=SALE|VOUCHER (a sale line, or a voucher sale line, as the current sale line) with sale.<property>=,
//   item.<property>= (its item, a non-physical item) and voucher.<property>= (the voucher of the voucher line)
//   items=<id>:<quantity>:<price>,... (sale lines added one by one before the tender line; the totals and the
//   amount due follow them, each change posts TRANSACTION_UPDATED), devices=<class>,... (host devices opened at the
//   start, e.g. the EFTLink customer display), customer.<property>= (the customer of the sale, kept for the next
//   sale), conditions=<class>,... (receipt conditions, evaluated for each line of the result)
//   An op name NEXT_SALE ends the sale and starts the next one with the same settings and customer.
// The screens (actions of each form and prompt, their visibility rules, the forms that wait for an event) and the
// chains are configured in register.properties on the class path.
public final class Register {

    private static final String[] OP_PACKAGES = {"dtv.tenderauth.impl.op.", "dtv.tenderauth.impl.ajb.",
        "dtv.tenderauth.impl.xpay.", "dtv.tenderauth.impl.transarmor.", "dtv.tenderauth.impl.eftlink.op.",
        "dtv.tenderauth.impl.eftlink.selfcheckout.nextgen.op.", "dtv.tenderauth.impl.selfcheckout.eftlink.op.",
        "dtv.tenderauth.impl.opera."};
    private static final int MAX_STEPS = 200;

    private final PrintStream out_;
    private final BufferedReader in_;
    private final Map<String, String> settings_;
    private final Properties screens_ = new Properties();
    private final BlockingQueue<IXstEvent> events_ = new LinkedBlockingQueue<>();
    private volatile Object observer_;
    private final long waitSeconds_;
    // EFTLink voids, administration, saved cards, customer display, self-checkout
    private final List<dtv.hardware.AbstractDtvJposDevice<?>> devices_ = new ArrayList<>();
    private IPosTransaction sale_;
    private dtv.xst.dao.crm.IParty customer_;
    private String opName_;

    private Register(InputStream argIn, PrintStream argOut, Map<String, String> argSettings) throws IOException {
        in_ = new BufferedReader(new InputStreamReader(argIn));
        out_ = argOut;
        settings_ = argSettings;
        try (InputStream s = Register.class.getClassLoader().getResourceAsStream("register.properties")) {
            screens_.load(s);
        }
        waitSeconds_ = Long.parseLong(setting("waitSeconds", "30"));
    }

    public static void main(String[] argArgs) throws Exception {
        if (run(System.in, System.out, argArgs) < 0) {
            System.err.println("usage: Register <op> [<op> ...] [key=value ...]");
            System.exit(2);
        }
        System.exit(0);
    }

    /**
     * Runs the ops named by the arguments, reading the typed lines from the input and printing to the output.
     *
     * @return the number of ops that completed, or -1 if no op was named
     */
    public static int run(InputStream argIn, PrintStream argOut, String... argArgs) throws Exception {
        List<String> ops = new ArrayList<>();
        Map<String, String> settings = new LinkedHashMap<>();
        for (String arg : argArgs) {
            int eq = arg.indexOf('=');
            if (eq < 0) {
                ops.add(arg);
            }
            else {
                settings.put(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        return ops.isEmpty() ? -1 : new Register(argIn, argOut, settings).run(ops);
    }

    private int run(List<String> argOps) throws Exception {
        EventHandler handler = new EventHandler() {
            @Override
            protected void handle(Event argEvent) {
                offer(argEvent.getPayload());
            }
        };
        EventManager.getInstance().registerEventHandler(handler, null);
        try {
            setUp();
            int completed = 0;
            for (String name : argOps) {
                if (!runOne(name)) {
                    break;
                }
                completed++;
            }
            IPosTransaction trans = sale_;
            endSale();
            printResult(trans);
            printConditionsAndCustomer(trans);
            return completed;
        }
        finally {
            EventManager.getInstance().deregisterEventHandler(handler, null);
            shutDownDevices();
        }
    }

    // ----------------------------------------------------------------------------------------------------------
    // the host's services and the transaction

    private IPosTransaction setUp() throws ReflectiveOperationException {
        boolean training = Boolean.parseBoolean(setting("training", "false"));
        InjectionHammer.register(IAuthFactory.class, AuthFactory.getInstance());
        InjectionHammer.register(FormattableFactory.class, FormattableFactory.getInstance());
        InjectionHammer.register(dtv.data2.ITrainingModeHelper.class, () -> training);
        InjectionHammer.register(dtv.pos.iframework.assistance.ITrainingModeHelper.class, () -> training);
        InjectionHammer.register(IPciScopeInfo.class, () -> Boolean.parseBoolean(System.getProperty("dtv.pos.InPciScope", "true")));
        InjectionHammer.register(ITenderAuthHelper.class,
            r -> Arrays.asList(r.getAvailableActions()).contains(AuthFailedActionType.MORE_INFO_REQUIRED));
        InjectionHammer.register(IRcptBuilder.class, argSource -> isListed("receipts", argSource.getClass().getName())
            ? new IRcpt[] {new Receipt(argSource)} : new IRcpt[0]);
        HardwareMgr hardware = InjectionHammer.getInstance(HardwareMgr.class);
        InjectionHammer.register(IHardwareMgr.class, hardware);
        InjectionHammer.register(IHardwareHelper.class, hardware);
        InjectionHammer.register(EventManager.class, EventManager.getInstance());
        InjectionHammer.register(IXstActionFactory.class, new XstActionFactory());
        IStationModel station = new IStationModel() {
            @Override
            public IFormModel getFormModel(dtv.pos.common.FormKey argKey) {
                return null;
            }

            @Override
            public java.util.Collection<IXstAction> getAppChangeActions() {
                return Collections.emptyList();
            }
        };
        InjectionHammer.register(IModeController.class, () -> station);
        InjectionHammer.register(com.micros.xstore.config.ISingleElementConfigMgr.class,
            argKey -> new com.micros.xstore.config.localemap.MapEntryType(setting("locale", "en_US")));
        startHostParts();

        Tender tender = new Tender();
        tender.setTenderId(setting("tender", "CREDIT_CARD"));
        tender.setTenderTypecode(setting("tenderType", tender.getTenderId()));
        tender.setDescription(tender.getTenderId());
        TenderOptions options = new TenderOptions();
        options.setAuthRequired(true);
        options.setAuthMethodCode(setting("authMethod", null));
        tender.getTenderOptions().add(options);
        applySettings("tender.", options);
        DataFactory.makePersistent(tender);

        IPosTransaction trans = TransactionHelper.createTransaction(TransactionType.RETAIL_SALE);
        sale_ = trans;
        InjectionHammer.getInstance(TransactionScope.class).setTransaction(trans);
        RetailTransactionLineItemId id = new RetailTransactionLineItemId();
        id.setOrganizationId(trans.getOrganizationId());
        id.setRetailLocationId(trans.getRetailLocationId());
        id.setBusinessDate(trans.getBusinessDate());
        id.setWorkstationId(trans.getWorkstationId());
        id.setTransactionSequence(trans.getTransactionSequence());
        id.setRetailTransactionLineItemSequence(1);
        ITenderLineItem line = DataFactory.createObject(id, lineType(tender.getTenderTypecode()));
        line.setTender(tender);
        line.setTenderId(tender.getTenderId());
        line.setTenderStatusCode(TenderStatus.valueOf(setting("status", "TENDER")).getName());
        line.setLineItemTypeCode("TENDER");
        line.setAmount(new BigDecimal(setting("amount", "10.00")));
        line.setParentTransaction(trans);
        if (line instanceof IAuthorizableTenderLineItem) {
            ((IAuthorizableTenderLineItem)line).setAuthorizationMethodCode(options.getAuthMethodCode());
        }
        applySettings("line.", line);
        addItems(trans, id);
        trans.addRetailTransactionLineItem(line);
        trans.setSubtotal(line.getAmount().abs());
        trans.setTaxAmount(BigDecimal.ZERO);
        trans.setTotal(line.getAmount().abs());
        applySettings("trans.", trans);
        setUpCustomer(trans);
        transactionUpdated();
        settleDevices();
        for (Map.Entry<String, String> e : settings_.entrySet()) {
            if (e.getKey().startsWith("property.")) {
                line.setStringProperty(e.getKey().substring("property.".length()), e.getValue());
            }
        }

        DefaultScope scope = InjectionHammer.getInstance(DefaultScope.class);
        scope.setValue(ValueKeys.CURRENT_TENDER_LINE, line);
        ISaleReturnLineItem sale = saleLine(trans, id);
        if (sale != null) {
            scope.setValue(ValueKeys.CURRENT_SALE_LINE, sale);
        }
        IVoucherLineItem voucherLine = (sale instanceof IVoucherLineItem) ? (IVoucherLineItem)sale
            : (line instanceof IVoucherLineItem) ? (IVoucherLineItem)line : null;
        if ((voucherLine != null) && settings_.keySet().stream().anyMatch(k -> k.startsWith("voucher."))) {
            IVoucher voucher = DataFactory.createObject(IVoucher.class);
            applySettings("voucher.", voucher);
            voucherLine.setVoucher(voucher);
        }
        scope.setValue(ValueKeys.CURRENT_TENDER, tender);
        scope.setValue(ValueKeys.CURRENT_TENDER_USAGE_CODE, TenderUsageCodeType.forName(setting("usage", "SALE")));
        if (setting("guest.listNumber", null) != null) {
            // the guest chosen in the host's guest search (Opera room charges)
            String listNumber = setting("guest.listNumber", null);
            IGuestQueryResult guest = () -> listNumber;
            GuestHelper guestHelper = InjectionHammer.getInstance(GuestHelper.class);
            guestHelper.setGuestSelected(guest);
            guestHelper.setSearchPostInformation(setting("guest.postInformation", null));
            scope.setValue(ValueKeys.SELECTED_GUEST, guest);
            scope.setValue(ValueKeys.ENTERED_POST_INFORMATION, setting("guest.postInformation", null));
        }
        return trans;
    }

    /** @return the sale line (line 2) the settings saleType=, sale.*= and item.*= describe, or null */
    private ISaleReturnLineItem saleLine(IPosTransaction argTrans, RetailTransactionLineItemId argTenderLineId) {
        String type = setting("saleType", null);
        if (type == null) {
            return null;
        }
        RetailTransactionLineItemId id = new RetailTransactionLineItemId();
        id.setOrganizationId(argTenderLineId.getOrganizationId());
        id.setRetailLocationId(argTenderLineId.getRetailLocationId());
        id.setBusinessDate(argTenderLineId.getBusinessDate());
        id.setWorkstationId(argTenderLineId.getWorkstationId());
        id.setTransactionSequence(argTenderLineId.getTransactionSequence());
        id.setRetailTransactionLineItemSequence(2);
        Class<? extends ISaleReturnLineItem> lineType =
            "VOUCHER".equalsIgnoreCase(type) ? IVoucherSaleLineItem.class : ISaleReturnLineItem.class;
        ISaleReturnLineItem sale = DataFactory.createObject(id, lineType);
        sale.setLineItemTypeCode("ITEM");
        sale.setParentTransaction(argTrans);
        INonPhysicalItem item = DataFactory.createObject(INonPhysicalItem.class);
        applySettings("item.", item);
        sale.setItem(item);
        applySettings("sale.", sale);
        argTrans.addRetailTransactionLineItem(sale);
        return sale;
    }

    private static Class<? extends ITenderLineItem> lineType(String argTenderType) {
        switch (argTenderType) {
            case "CREDIT_CARD":
            case "DEBIT_CARD":
                return ICreditDebitTenderLineItem.class;
            case "CHECK":
                return ICheckTenderLineItem.class;
            case "VOUCHER":
                return IVoucherTenderLineItem.class;
            default:
                return IAuthorizableTenderLineItem.class;
        }
    }

    /** Calls setX(value) on the target for each setting prefix.x=value, the value converted to the setter's type. */
    private void applySettings(String argPrefix, Object argTarget) {
        for (Map.Entry<String, String> e : settings_.entrySet()) {
            if (!e.getKey().startsWith(argPrefix)) {
                continue;
            }
            String name = "set" + Character.toUpperCase(e.getKey().charAt(argPrefix.length()))
                + e.getKey().substring(argPrefix.length() + 1);
            Method setter = null;
            for (Method m : argTarget.getClass().getMethods()) {
                if (m.getName().equalsIgnoreCase(name) && (m.getParameterCount() == 1)) {
                    setter = m;
                }
            }
            if (setter == null) {
                throw new IllegalArgumentException("no setting " + e.getKey() + " on " + argTarget);
            }
            try {
                setter.invoke(argTarget, convert(e.getValue(), setter.getParameterTypes()[0]));
            }
            catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException("cannot set " + e.getKey(), ex);
            }
        }
    }

    private static Object convert(String argValue, Class<?> argType) {
        try {
            if ((argType == boolean.class) || (argType == Boolean.class)) {
                return Boolean.valueOf(argValue);
            }
            if ((argType == int.class) || (argType == Integer.class)) {
                return Integer.valueOf(argValue);
            }
            if ((argType == long.class) || (argType == Long.class)) {
                return Long.valueOf(argValue);
            }
            if (argType == BigDecimal.class) {
                return new BigDecimal(argValue);
            }
            if (argType == EncString.class) {
                return EncString.valueOf(argValue);
            }
            if (argType == Date.class) {
                return new SimpleDateFormat("yyyy-MM-dd").parse(argValue);
            }
            return argValue;
        }
        catch (java.text.ParseException ex) {
            throw new IllegalArgumentException("not a date (yyyy-MM-dd): " + argValue, ex);
        }
    }

    private String setting(String argKey, String argDefault) {
        return settings_.getOrDefault(argKey, argDefault);
    }

    // ----------------------------------------------------------------------------------------------------------
    // running ops

    /** Queues an event for the op that runs, if it observes it; store-and-forward responses are background work. */
    private void offer(Object argPayload) {
        Object op = observer_;
        if (!(argPayload instanceof IXstEvent) || !(op instanceof IXstEventObserver)) {
            return;
        }
        if ((argPayload instanceof IAuthResponse)
            && (((IAuthResponse)argPayload).getRequest() instanceof ISilentForwardRequest)) {
            return;
        }
        IXstEventObserver observer = (IXstEventObserver)op;
        IXstEvent event = (IXstEvent)argPayload;
        boolean observed = false;
        for (IXstEventType t : observer.getObservedEvents()) {
            observed |= t.equals(event.getType());
        }
        for (Class<?> c : observer.getObservedEventInterfaces()) {
            observed |= c.isInstance(event);
        }
        if (observed) {
            events_.add(event);
        }
    }

    private Class<?> opClass(String argName) throws ClassNotFoundException {
        if (argName.indexOf('.') > 0) {
            return Class.forName(argName);
        }
        for (String pkg : OP_PACKAGES) {
            try {
                return Class.forName(pkg + argName);
            }
            catch (ClassNotFoundException ex) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(argName);
    }

    /** Runs one op, worker or named chain; returns false if the chain stops. */
    private boolean runOne(String argName) throws Exception {
        if ("NEXT_SALE".equals(argName)) {
            nextSale();
            return true;
        }
        String chain = screens_.getProperty("chain." + argName);
        if (chain != null) {
            out_.println("== chain " + argName);
            for (String op : chain.split(",")) {
                if (!runOne(op.trim())) {
                    return false;
                }
            }
            return true;
        }
        Object target = opClass(argName).getDeclaredConstructor().newInstance();
        InjectionHammer.forceAtInjectProcessing(target);
        if (target instanceof WorkerAdapter) {
            out_.println("== worker " + argName);
            ((WorkerAdapter)target).performWork();
            return true;
        }
        Operation op = (Operation)target;
        for (Map.Entry<String, String> e : settings_.entrySet()) {
            if (e.getKey().startsWith("param.")) {
                op.setParameter(e.getKey().substring("param.".length()), e.getValue());
            }
        }
        out_.println("== op " + argName);
        if (!op.isOperationApplicable()) {
            out_.println("   not applicable");
            return true;
        }
        events_.clear();
        observer_ = op;
        String opName = opName_;
        opName_ = op.getClass().getSimpleName();
        try {
            return exec(op);
        }
        finally {
            observer_ = null;
            opName_ = opName;
            transactionUpdated();
        }
    }

    private boolean exec(Operation argOp) throws Exception {
        IXstEvent event = null;
        for (int step = 0; step < MAX_STEPS; step++) {
            OpResponse response = (OpResponse)argOp.handleOpExec(event);
            if (response == null) {
                out_.println("   (no response)");
                return false;
            }
            event = null;
            OpStatus status = response.getOpStatus();
            if (response.getChainKey() != null) {
                if (!runChain(response.getChainKey().getName())) {
                    return false;
                }
                if (response.getChainMode() == OpResponse.ChainMode.WAIT_STACK) {
                    continue;
                }
            }
            if ((status == OpStatus.COMPLETE) || (status == OpStatus.ERROR) || (status == OpStatus.BACKUP)) {
                if (response.getPromptKey() != null) {
                    show(response);
                }
                out_.println("   " + status.name().toLowerCase());
                argOp.setComplete(status == OpStatus.COMPLETE);
                return status == OpStatus.COMPLETE;
            }
            if (status == OpStatus.WAIT) {
                event = nextEvent();
            }
            else if ((response.getFormKey() != null) && isListed("waitForms", response.getFormKey())) {
                show(response);
                event = nextEvent();
            }
            else if ((response.getPromptKey() != null) && isWaitPrompt(response)) {
                show(response);
                event = nextEvent();
            }
            else if ((response.getPromptKey() != null) && isListed("notifyPrompts", response.getPromptKey())
                && screenKey(response.getPromptKey()).equals(response.getPromptKey())) {
                show(response);
                continue;
            }
            else if ((response.getFormKey() != null) || (response.getPromptKey() != null)) {
                event = answer(response);
            }
            else {
                continue;
            }
            if (event == null) {
                out_.println("   stopped: nothing more came");
                return false;
            }
        }
        out_.println("   stopped after " + MAX_STEPS + " steps");
        return false;
    }

    /** A prompt of waitPrompts is shown while the op waits for an event, unless it offers an action other than EXIT. */
    private boolean isWaitPrompt(OpResponse argResponse) {
        if (!isListed("waitPrompts", argResponse.getPromptKey())) {
            return false;
        }
        List<String> offered = new ArrayList<>();
        overrideActions(argResponse, offered, new ArrayList<>());
        offered.remove("EXIT");
        return offered.isEmpty();
    }

    /**
     * Adds the names of the actions the op set for its prompt to the offered or hidden ones.
     *
     * @return false if the op set none
     */
    private static boolean overrideActions(OpResponse argResponse, List<String> argOffered, List<String> argHidden) {
        PromptOverrideProperties overrides = argResponse.getOverrides();
        if ((overrides == null) || (overrides.getActionOverrides() == null)) {
            return false;
        }
        for (IXstAction action : overrides.getActionOverrides()) {
            if (action.getActionKey() != null) {
                (action.isVisible() ? argOffered : argHidden).add(action.getActionKey().getName());
            }
        }
        return true;
    }

    private boolean isListed(String argList, String argKey) {
        return Arrays.asList(screens_.getProperty(argList, "").split(",")).contains(argKey);
    }

    private IXstEvent nextEvent() throws InterruptedException {
        out_.println("   (waiting for an event)");
        IXstEvent event = events_.poll(waitSeconds_, TimeUnit.SECONDS);
        if (event != null) {
            out_.println("   event: " + describe(event));
        }
        return event;
    }

    /** Runs a chain of this project's ops; the host's own chains are only named (PRINT_ITEMS prints the receipts). */
    private boolean runChain(String argChain) throws Exception {
        if ("PRINT_ITEMS".equals(argChain)) {
            RcptStack stack = InjectionHammer.getInstance(DefaultScope.class).getValue(ValueKeys.CURRENT_RECEIPTS_STACK);
            out_.println("   chain PRINT_ITEMS:");
            for (IRcpt rcpt : stack.getRcpts()) {
                out_.println("   receipt: " + rcpt);
            }
            return true;
        }
        if (screens_.getProperty("chain." + argChain) == null) {
            out_.println("   chain " + argChain + " (host chain, not run here)");
            return true;
        }
        Object observer = observer_;
        try {
            return runOne(argChain);
        }
        finally {
            observer_ = observer;
        }
    }

    // ----------------------------------------------------------------------------------------------------------
    // forms and prompts

    private void show(OpResponse argResponse) {
        StringBuilder sb = new StringBuilder("   ");
        sb.append((argResponse.getFormKey() != null) ? "form " + argResponse.getFormKey() : "prompt " + argResponse.getPromptKey());
        for (IFormattable arg : argResponse.getArgs()) {
            sb.append(" | ").append(render(arg));
        }
        IEditModel model = argResponse.getModel();
        if (model != null) {
            for (String key : model.getFieldKeys()) {
                sb.append("\n     ").append(key).append(": ").append(render(model.getValue(key)));
            }
            if (model instanceof MoreAuthInfoEditModel) {
                for (IAuthInfoField f : ((MoreAuthInfoEditModel)model).getInfoFields()) {
                    sb.append("\n     ").append(render(f.getLabel())).append(": ").append(render(f.getValue()));
                }
                for (IAuthInputField f : ((MoreAuthInfoEditModel)model).getInputFields()) {
                    sb.append("\n     ").append(render(f.getLabel())).append(": (type it)");
                }
            }
        }
        if (argResponse.getList() != null) {
            for (int i = 0; i < argResponse.getList().length; i++) {
                sb.append("\n     ").append(i + 1).append(") ").append(listText(argResponse.getPromptKey(), argResponse.getList()[i]));
            }
        }
        out_.println(sb);
    }

    /** Shows the form or prompt and turns the typed line into the event that answers it. */
    private IXstEvent answer(OpResponse argResponse) throws IOException {
        show(argResponse);
        String key = screenKey((argResponse.getFormKey() != null) ? argResponse.getFormKey() : argResponse.getPromptKey());
        IEditModel model = argResponse.getModel();
        List<String> actions = new ArrayList<>();
        List<String> hidden = new ArrayList<>();
        boolean overridden = overrideActions(argResponse, actions, hidden);
        for (String action : screens_.getProperty(key + ".actions", "").split(",")) {
            if (!action.isEmpty() && !overridden) {
                (isVisible(key, action, model) ? actions : hidden).add(action);
            }
        }
        out_.println("     actions: " + String.join(" ", actions) + (hidden.isEmpty() ? "" : "   (not offered: " + String.join(" ", hidden) + ")"));
        PromptOverrideProperties overrides = argResponse.getOverrides();
        boolean input = (overrides != null) && (overrides.getInputType() != null);
        if (input) {
            out_.println("     input: " + overrides.getInputType().name().toLowerCase()
                + ((overrides.getMaxLength() > 0) ? ", up to " + overrides.getMaxLength() : "") + " (type it)");
        }
        boolean screenInput = screens_.containsKey(key + ".input");
        if (screenInput) {
            out_.println("     input: " + screens_.getProperty(key + ".input") + " (type it)");
        }
        List<IAuthInputField> inputs = new ArrayList<>();
        if (model instanceof MoreAuthInfoEditModel) {
            inputs.addAll(Arrays.asList(((MoreAuthInfoEditModel)model).getInputFields()));
        }
        String line = in_.readLine();
        if (line == null) {
            return null;
        }
        line = line.trim();
        out_.println("   > " + line);
        for (String action : actions) {
            if (action.equalsIgnoreCase(line)) {
                return new XstDataAction(XstDataActionKey.valueOf(screens_.getProperty(key + "." + action + ".key", action)), model);
            }
        }
        if (screens_.containsKey(key + ".scanEvent")) {
            return scanned(screens_.getProperty(key + ".scanEvent"), line);
        }
        if (argResponse.getList() != null) {
            return new XstDataAction(XstDataActionKey.ACCEPT, argResponse.getList()[Integer.parseInt(line) - 1]);
        }
        if (input || screenInput) {
            return new XstDataAction(XstDataActionKey.ACCEPT, line);
        }
        if (!inputs.isEmpty()) {
            inputs.get(0).setValue(line);
            return new XstDataAction(XstDataActionKey.ACCEPT, model);
        }
        return new XstDataAction(XstDataActionKey.valueOf(line), (model != null) ? model : line);
    }

    /** An action is offered unless its visibility rule (key.ACTION.rule=class;param=value;...) denies it. */
    private boolean isVisible(String argKey, String argAction, IEditModel argModel) {
        String rule = screens_.getProperty(argKey + "." + argAction + ".rule");
        if (rule == null) {
            return true;
        }
        try {
            String[] parts = rule.split(";");
            AbstractFormVisibilityRule r =
                (AbstractFormVisibilityRule)Class.forName(parts[0].trim()).getDeclaredConstructor().newInstance();
            InjectionHammer.forceAtInjectProcessing(r);
            for (int i = 1; i < parts.length; i++) {
                String[] nv = parts[i].split("=", 2);
                r.setParameter(nv[0].trim(), nv[1].trim());
            }
            r.setCurrentEditModel(argModel);
            return r.checkVisibility() == AccessLevel.GRANTED;
        }
        catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("bad rule " + rule, ex);
        }
    }

    // ----------------------------------------------------------------------------------------------------------
    // output

    /** @return the text of a list element: the getter named by key.listText, else the element itself */
    private String listText(String argKey, Object argElement) {
        String getter = screens_.getProperty(argKey + ".listText");
        try {
            return render((getter == null) ? argElement : argElement.getClass().getMethod(getter).invoke(argElement));
        }
        catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("bad listText " + getter, ex);
        }
    }

    private static String render(Object argValue) {
        if (argValue instanceof IFormattable) {
            return ((IFormattable)argValue).toString(OutputContextType.DEFAULT);
        }
        if (argValue instanceof Object[]) {
            return Arrays.toString((Object[])argValue);
        }
        return String.valueOf(argValue);
    }

    private static String describe(IXstEvent argEvent) {
        if (argEvent instanceof IAuthResponse) {
            IAuthResponse r = (IAuthResponse)argEvent;
            return argEvent.getClass().getSimpleName() + " success=" + r.isSuccess() + " authCode=" + r.getAuthorizationCode()
                + " responseCode=" + r.getResponseCode() + " amount=" + r.getAmount() + " message=" + render(r.getMessage())
                + " actions=" + Arrays.toString(r.getAvailableActions());
        }
        return String.valueOf(argEvent);
    }

    private void printResult(IPosTransaction argTrans) {
        out_.println("== result");
        for (IRetailTransactionLineItem line : argTrans.getRetailTransactionLineItems()) {
            out_.println("line " + line);
        }
        out_.println("== persisted");
        for (Object o : DataFactory.getPersisted()) {
            out_.println("persisted " + o);
        }
    }

    /** A receipt of a source listed in register.properties (receipts=): its text is the source's. */
    private static final class Receipt implements IRcpt {
        private final Object source_;
        private dtv.docbuilding.IPrinterTargetInfo target_ = new dtv.docbuilding.DefaultPrinterTargetInfo("RECEIPT", null);

        Receipt(Object argSource) {
            source_ = argSource;
        }

        @Override
        public dtv.docbuilding.IPrinterTargetInfo getPrinterTargetInfo() {
            return target_;
        }

        @Override
        public void setPrinterTargetInfo(dtv.docbuilding.IPrinterTargetInfo argInfo) {
            target_ = argInfo;
        }

        @Override
        public String toString() {
            return String.valueOf(source_);
        }
    }

    // ----------------------------------------------------------------------------------------------------------
    // EFTLink voids, administration, saved cards, customer display, self-checkout

    /** Registers the host's EFTLink handler factory, customer helper and the standing handlers; opens the devices of devices= once. */
    private void startHostParts() throws ReflectiveOperationException {
        InjectionHammer.register(dtv.pos.tender.IEftLinkMessageHandlerFactory.class,
            InjectionHammer.getInstance(dtv.pos.tender.EftLinkMessageHandlerFactory.class));
        InjectionHammer.register(dtv.pos.customer.ICustomerHelper.class, new dtv.pos.customer.ICustomerHelper() { });
        for (String handler : screens_.getProperty("startHandlers", "").split(",")) {
            if (!handler.isEmpty()) {
                Object h = InjectionHammer.getInstance(Class.forName(handler.trim()));
                h.getClass().getMethod("registerHandler").invoke(h);
            }
        }
        for (String name : devices_.isEmpty() ? setting("devices", "").split(",") : new String[0]) {
            if (!name.isEmpty()) {
                Class<?> c = Class.forName(name.trim());
                dtv.hardware.AbstractDtvJposDevice<?> device = (dtv.hardware.AbstractDtvJposDevice<?>)c
                    .getConstructor(dtv.hardware.types.HardwareType.class)
                    .newInstance(dtv.hardware.types.HardwareType.forUse(c.getSimpleName(), "DEFAULT"));
                InjectionHammer.forceAtInjectProcessing(device);
                try {
                    device.open();
                }
                catch (Exception ex) {
                    throw new IllegalStateException("cannot open " + name, ex);
                }
                device.enable();
                devices_.add(device);
            }
        }
    }

    private void shutDownDevices() {
        for (dtv.hardware.AbstractDtvJposDevice<?> device : devices_) {
            device.shutdown();
        }
        devices_.clear();
    }

    /** Adds the sale lines of items=<id>:<quantity>:<price>,... one by one, each a change of the transaction. */
    private void addItems(IPosTransaction argTrans, RetailTransactionLineItemId argTenderLineId) {
        int sequence = 2;
        for (String item : setting("items", "").split(",")) {
            if (item.isEmpty()) {
                continue;
            }
            String[] f = item.split(":");
            RetailTransactionLineItemId id = new RetailTransactionLineItemId();
            id.setOrganizationId(argTenderLineId.getOrganizationId());
            id.setRetailLocationId(argTenderLineId.getRetailLocationId());
            id.setBusinessDate(argTenderLineId.getBusinessDate());
            id.setWorkstationId(argTenderLineId.getWorkstationId());
            id.setTransactionSequence(argTenderLineId.getTransactionSequence());
            id.setRetailTransactionLineItemSequence(++sequence);
            ISaleReturnLineItem line = DataFactory.createObject(id, ISaleReturnLineItem.class);
            line.setLineItemTypeCode("ITEM");
            line.setParentTransaction(argTrans);
            line.setItemId(f[0]);
            line.setItemDescription(f[0]);
            line.setQuantity(new BigDecimal(f[1]));
            line.setUnitPrice(new BigDecimal(f[2]));
            line.setExtendedAmount(line.getQuantity().multiply(line.getUnitPrice()).setScale(2, java.math.RoundingMode.HALF_UP));
            argTrans.addRetailTransactionLineItem(line);
            transactionUpdated();
            settleDevices();
        }
    }

    /** With items=, sets the totals and the amount due from the lines; posts the change of the transaction. */
    private void transactionUpdated() {
        if (sale_ == null) {
            return;
        }
        if (setting("items", null) != null) {
            BigDecimal total = BigDecimal.ZERO;
            BigDecimal paid = BigDecimal.ZERO;
            for (IRetailTransactionLineItem line : sale_.getRetailTransactionLineItems()) {
                if ((line instanceof ISaleReturnLineItem) && !line.getVoid() && (((ISaleReturnLineItem)line).getExtendedAmount() != null)) {
                    total = total.add(((ISaleReturnLineItem)line).getExtendedAmount());
                }
                else if ((line instanceof ITenderLineItem) && !line.getVoid()) {
                    paid = paid.add(((ITenderLineItem)line).getAmount());
                }
            }
            sale_.setSubtotal(total);
            sale_.setTotal(total);
            sale_.setAmountDue(total.subtract(paid));
        }
        new dtv.event.eventor.DefaultEventor(sale_).post(dtv.xst.daocommon.IRetailTransactionManager.TRANSACTION_UPDATED, sale_);
    }

    /** Ends the sale: the transaction scope holds none, the ops' scope forgets its values. */
    private void endSale() {
        InjectionHammer.getInstance(TransactionScope.class).setTransaction(null);
        InjectionHammer.getInstance(DefaultScope.class).clear();
        settleDevices();
    }

    /** Open devices get half a second to pass the changes of the sale on (before the ops run, after the sale). */
    private void settleDevices() {
        try {
            Thread.sleep(devices_.isEmpty() ? 0 : 500);
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** NEXT_SALE: the sale ends, the next one starts with the same settings and the same customer. */
    private void nextSale() throws Exception {
        out_.println("== next sale");
        endSale();
        setUp();
    }

    /** The customer of the settings customer.*= (made once, kept for the next sale) becomes the sale's customer. */
    private void setUpCustomer(IPosTransaction argTrans) {
        if ((customer_ == null) && settings_.keySet().stream().anyMatch(k -> k.startsWith("customer."))) {
            customer_ = DataFactory.createObject(dtv.xst.dao.crm.IParty.class);
            applySettings("customer.", customer_);
        }
        if ((customer_ != null) && (argTrans instanceof dtv.xst.dao.trl.IRetailTransaction)) {
            ((dtv.xst.dao.trl.IRetailTransaction)argTrans).setCustomerParty(customer_);
            ((dtv.xst.dao.trl.IRetailTransaction)argTrans).setCustomerPartyId(customer_.getPartyId());
        }
    }

    /** @return the op's own screen of the key (<op>.<key>.actions in register.properties), else the key */
    private String screenKey(String argKey) {
        String key = opName_ + "." + argKey;
        return screens_.containsKey(key + ".actions") ? key : argKey;
    }

    /** A line typed at a prompt whose screen names a scanEvent is read by the scanner: its event with the data. */
    private IXstEvent scanned(String argEventClass, String argData) {
        try {
            return (IXstEvent)Class.forName(argEventClass).getConstructor(dtv.pos.iframework.hardware.IHardwareType.class, String.class)
                .newInstance(dtv.hardware.types.HardwareType.forUse("Scanner", "BARCODE_SCANNER"), argData);
        }
        catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("bad scanEvent " + argEventClass, ex);
        }
    }

    /** Prints each receipt condition of conditions= for each line, and the customer with the saved cards. */
    private void printConditionsAndCustomer(IPosTransaction argTrans) throws ReflectiveOperationException {
        for (String name : setting("conditions", "").split(",")) {
            if (!name.isEmpty()) {
                Object condition = Class.forName(name.trim()).getDeclaredConstructor().newInstance();
                Method met = condition.getClass().getMethod("conditionMet", Object.class);
                for (IRetailTransactionLineItem line : argTrans.getRetailTransactionLineItems()) {
                    out_.println("condition " + condition.getClass().getSimpleName() + " line "
                        + line.getRetailTransactionLineItemSequence() + ": " + met.invoke(condition, line));
                }
            }
        }
        if (customer_ != null) {
            out_.println("customer " + customer_);
        }
    }
}
