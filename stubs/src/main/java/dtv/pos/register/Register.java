package dtv.pos.register;

import dtv.data2.IPersistenceDefaults;
import dtv.data2.access.DataFactory;
import dtv.data2.access.QueryKey;
import dtv.docbuilding.IPrinterTargetInfo;
import dtv.event.Event;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.HardwareMgr;
import dtv.hardware.IHardwareHelper;
import dtv.hardware.IHardwareMgr;
import dtv.hardware.events.CreditCardEvent;
import dtv.hardware.inputrules.EventDiscriminator;
import dtv.hardware.keyboard.KeyboardInput;
import dtv.hardware.posprinting.RcptStack;
import dtv.hardware.rcptbuilding.IRcpt;
import dtv.hardware.rcptbuilding.IRcptBuilder;
import dtv.hardware.rcptbuilding.copyrules.AbstractRcptCopyRule;
import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.pos.common.FormKey;
import dtv.pos.customer.credit.model.AccountSearchEditModel;
import dtv.pos.customer.credit.model.PrivateCreditApplicationModel;
import dtv.pos.iframework.IModeController;
import dtv.pos.iframework.IStationModel;
import dtv.pos.iframework.action.IXstAction;
import dtv.pos.spring.TransactionScopeKeys;
import dtv.xst.dao.crm.IParty;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.pos.common.TransactionHelper;
import dtv.pos.common.TransactionStatus;
import dtv.pos.iframework.security.StationState;
import dtv.tenderauth.impl.ajb.status.MonitorCreditAppsModel;
import dtv.tenderauth.impl.ajb.status.PendedAuthorizationModel;
import dtv.pos.customer.ICustomerHelper;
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
import dtv.pos.iframework.IBusyState;
import dtv.pos.iframework.ILocationFactory;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.event.IXstEventObserver;
import dtv.pos.iframework.event.IXstEventType;
import dtv.pos.iframework.form.IEditModel;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.iframework.op.OpStatus;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.iframework.visibilityrules.AccessLevel;
import dtv.pos.register.returns.ReturnManager;
import dtv.pos.tender.MoreAuthInfoEditModel;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthFailedActionType;
import dtv.tenderauth.IAccountInformation;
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
import dtv.xst.dao.trl.IAccountReceivableSaleLineItem;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trl.IRetailTransactionLineItem;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.trl.IVoucherLineItem;
import dtv.xst.dao.trl.IVoucherSaleLineItem;
import dtv.xst.dao.trl.RetailTransactionLineItemId;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.dao.ttr.IIdentityVerification;
import dtv.xst.dao.ttr.ITenderLineItem;
import dtv.xst.dao.ttr.IVoucher;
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
import java.util.Collection;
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
//   id.<property>=<value> (an identity verification added to the line, e.g. id.idNumber, id.issuingAuthority)
//   param.<name>=<value> (handed to each op's setParameter)
//   trans.<property>=<value> (a setter of the transaction; total and subtotal default to the amount, tax to 0)
//   property.<NAME>=<value> (a string property of the line, e.g. property.ROOM_NUMBER)
//   guest.listNumber=<n> guest.postInformation=<text> (the guest chosen in the host's Opera guest search)
//   saleType=SALE|VOUCHER|AR (a sale line, a voucher sale line, or an accounts-receivable line with the auth method of
//   authMethod=, as the current sale line) with sale.<property>=,
//   item.<property>= (its item, a non-physical item) and voucher.<property>= (the voucher of the voucher line)
//   tenders=<id>[:<type>[:<authMethod>]],... (more tenders, with the options of the tender or their own auth method)
//   noLine=true (no tender line in scope)
//   persist=true (persist the transaction after the ops, as the host does when it ends: background work finds it)
//   linger=<seconds> (keep running after the ops for background work; store-and-forward responses are printed)
//   returnCard=<number>[=<MMyy>] (the card a return is looked up by)
//   waitSeconds=30 (how long a wait for an event lasts)  locale=en_US (the store's locale)
//   monitorCycles=1 monitorCycleMillis=500 (the cycles of MONITOR_CREDIT_APPLICATIONS)
//   operator.*, party.*, app.*, search.*, dao.<DAO interface>.<n>.*, trans.* (the cashier, the customer, a credit
//   application, the account search form, persisted objects, the transaction: see setUpCustomer)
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
    /** The edit model of each form, by form key: the ones shown, and the ones filled in by settings. */
    private final Map<String, IEditModel> forms_ = new LinkedHashMap<>();
    // EFTLink voids, administration, saved cards, customer display, self-checkout
    private final List<AbstractDtvJposDevice<?>> devices_ = new ArrayList<>();
    private IPosTransaction sale_;
    private IParty customer_;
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
            if (Boolean.parseBoolean(setting("persist", "false"))) {
                TransactionHelper.persistTransaction(trans);
            }
            // linger=<seconds>: background work (store-and-forward, auth processing ops do not wait for) goes on
            Thread.sleep(1000 * Long.parseLong(setting("linger", "0")));
            IAccountInformation info = InjectionHammer.getInstance(DefaultScope.class).getValue(ValueKeys.CURRENT_CREDIT_INFORMATION);
            endSale();
            printResult(trans, info);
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
        // each run starts with empty scopes, even when runs before it in this JVM left values in them
        InjectionHammer.register(DefaultScope.class, new DefaultScope());
        InjectionHammer.register(TransactionScope.class, new TransactionScope());
        InjectionHammer.register(IAuthFactory.class, AuthFactory.getInstance());
        InjectionHammer.register(FormattableFactory.class, FormattableFactory.getInstance());
        InjectionHammer.register(dtv.data2.ITrainingModeHelper.class, () -> training);
        InjectionHammer.register(dtv.pos.iframework.assistance.ITrainingModeHelper.class, () -> training);
        InjectionHammer.register(IPciScopeInfo.class, () -> Boolean.parseBoolean(System.getProperty("dtv.pos.InPciScope", "true")));
        InjectionHammer.register(ITenderAuthHelper.class,
            r -> Arrays.asList(r.getAvailableActions()).contains(AuthFailedActionType.MORE_INFO_REQUIRED));
        InjectionHammer.register(IRcptBuilder.class, this::buildReceipts);
        HardwareMgr hardware = InjectionHammer.getInstance(HardwareMgr.class);
        InjectionHammer.register(IHardwareMgr.class, hardware);
        InjectionHammer.register(IHardwareHelper.class, hardware);
        InjectionHammer.register(EventManager.class, EventManager.getInstance());
        InjectionHammer.register(IXstActionFactory.class, new XstActionFactory());
        InjectionHammer.register(com.micros.xstore.config.ISingleElementConfigMgr.class,
            argKey -> new com.micros.xstore.config.localemap.MapEntryType(setting("locale", "en_US")));
        // Xpay: the store and workstation the requests name
        RegisterLocation location = new RegisterLocation();
        InjectionHammer.register(ILocationFactory.class, location);
        InjectionHammer.register(IPersistenceDefaults.class, location);
        // TransArmor: the busy indicator, and the card a return is looked up by (returnCard=<number>[=<MMyy>])
        InjectionHammer.register(IBusyState.class, new RegisterBusyState());
        if (settings_.containsKey("returnCard")) {
            String[] card = setting("returnCard", null).split("=");
            IXstEvent input = EventDiscriminator.getInstance().translateEvent(new KeyboardInput(card[0]));
            if (!(input instanceof CreditCardEvent)) {
                throw new IllegalArgumentException("not a card number: " + card[0]);
            }
            InjectionHammer.getInstance(ReturnManager.class).setReturnLookupByCard(new CreditCardEvent(
                KeyboardInput.KEYBOARD_TYPE, card[0], ((CreditCardEvent)input).getAccountType(), null, (card.length > 1) ? card[1] : null));
        }

        startHostParts();

        TenderOptions options = new TenderOptions();
        options.setAuthRequired(true);
        options.setAuthMethodCode(setting("authMethod", null));
        applySettings("tender.", options);
        String tenderId = setting("tender", "CREDIT_CARD");
        Tender tender = tender(tenderId, setting("tenderType", tenderId), options);
        for (String more : setting("tenders", "").split(",")) {
            if (!more.isEmpty()) {
                String[] idType = more.split(":");
                TenderOptions moreOptions = options;
                if (idType.length > 2) {
                    moreOptions = new TenderOptions();
                    moreOptions.setAuthRequired(true);
                    moreOptions.setAuthMethodCode(idType[2]);
                }
                tender(idType[0], (idType.length > 1) ? idType[1] : tender.getTenderTypecode(), moreOptions);
            }
        }

        IPosTransaction trans = TransactionHelper.createTransaction(TransactionType.RETAIL_SALE);
        sale_ = trans;
        RetailTransactionLineItemId id = new RetailTransactionLineItemId();
        id.setOrganizationId(trans.getOrganizationId());
        id.setRetailLocationId(trans.getRetailLocationId());
        id.setBusinessDate(trans.getBusinessDate());
        id.setWorkstationId(trans.getWorkstationId());
        id.setTransactionSequence(trans.getTransactionSequence());
        id.setRetailTransactionLineItemSequence(1);
        ITenderLineItem line = DataFactory.createObject(id, TenderHelper.lineType(tender));
        line.setTender(tender);
        line.setTenderId(tender.getTenderId());
        line.setTenderStatusCode(TenderStatus.valueOf(setting("status", "TENDER")).getName());
        line.setLineItemTypeCode("TENDER");
        line.setAmount(new BigDecimal(setting("amount", "10.00")));
        line.setParentTransaction(trans);
        if ((line instanceof ICreditDebitTenderLineItem) && settings_.containsKey("line.accountNumber")) {
            // the line keeps the input that started it: the card number, keyed
            ((ICreditDebitTenderLineItem)line).setInputEvent(new KeyboardInput(setting("line.accountNumber", null)));
        }
        if (line instanceof IAuthorizableTenderLineItem) {
            ((IAuthorizableTenderLineItem)line).setAuthorizationMethodCode(options.getAuthMethodCode());
        }
        applySettings("line.", line);
        if (hasSettings("id.")) {
            IIdentityVerification identity = DataFactory.createObject(IIdentityVerification.class);
            applySettings("id.", identity);
            line.getIdentityVerifications().add(identity);
        }
        addItems(trans, id);
        boolean noLine = Boolean.parseBoolean(setting("noLine", "false"));
        if (!noLine) {
            trans.addRetailTransactionLineItem(line);
        }
        trans.setSubtotal(line.getAmount().abs());
        trans.setTaxAmount(BigDecimal.ZERO);
        trans.setTotal(line.getAmount().abs());
        trans.setAmountDue(BigDecimal.ZERO);
        setUpCustomer(trans, line, tender);
        setUpSaleCustomer(trans);
        transactionUpdated();
        settleDevices();
        for (Map.Entry<String, String> e : settings_.entrySet()) {
            if (e.getKey().startsWith("property.")) {
                line.setStringProperty(e.getKey().substring("property.".length()), e.getValue());
            }
        }

        DefaultScope scope = InjectionHammer.getInstance(DefaultScope.class);
        if (noLine) {
            scope.clearValue(ValueKeys.CURRENT_TENDER_LINE);
        }
        else {
            scope.setValue(ValueKeys.CURRENT_TENDER_LINE, line);
        }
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
        Class<? extends ISaleReturnLineItem> lineType = "VOUCHER".equalsIgnoreCase(type) ? IVoucherSaleLineItem.class
            : "AR".equalsIgnoreCase(type) ? IAccountReceivableSaleLineItem.class : ISaleReturnLineItem.class;
        ISaleReturnLineItem sale = DataFactory.createObject(id, lineType);
        sale.setLineItemTypeCode("ITEM");
        if (sale instanceof IAuthorizableLineItem) {
            ((IAuthorizableLineItem)sale).setAuthorizationMethodCode(setting("authMethod", null));
        }
        sale.setParentTransaction(argTrans);
        INonPhysicalItem item = DataFactory.createObject(INonPhysicalItem.class);
        applySettings("item.", item);
        sale.setItem(item);
        applySettings("sale.", sale);
        argTrans.addRetailTransactionLineItem(sale);
        return sale;
    }

    /** @return the tender with the id and options, persisted; one persisted by an earlier run gets the new ones */
    private static Tender tender(String argId, String argType, TenderOptions argOptions) {
        List<Tender> found = DataFactory.getObjectByQueryNoThrow(new QueryKey<>("TENDERS", Tender.class),
            Map.of("argTenderId", argId));
        Tender tender = found.isEmpty() ? new Tender() : found.get(0);
        tender.setTenderId(argId);
        tender.setTenderTypecode(argType);
        tender.setDescription(argId);
        tender.getTenderOptions().clear();
        tender.getTenderOptions().add(argOptions);
        DataFactory.makePersistent(tender);
        return tender;
    }

    /**
     * The cashier (operator.*), the customer (party.*), what the customer filled in: a credit application (app.*, in
     * transaction scope CREDIT_APPLICATION) or the account search form (search.*, form CREDIT_SEARCH); objects the
     * store keeps (dao.&lt;DAO interface&gt;.&lt;n&gt;.*); the transaction's own properties (trans.*); and the station
     * model that gives the ops the models of the forms.
     */
    private void setUpCustomer(IPosTransaction argTrans, ITenderLineItem argLine, Tender argTender) {
        IParty operator = DataFactory.createObject(IParty.class);
        operator.setEmployeeId("1001");
        applySettings("operator.", operator);
        argTrans.setOperatorParty(operator);
        IParty customer = null;
        if (hasSettings("party.")) {
            customer = DataFactory.createObject(IParty.class);
            applySettings("party.", customer);
            ((IRetailTransaction)argTrans).setCustomerParty(customer);
        }
        if (hasSettings("app.")) {
            PrivateCreditApplicationModel app =
                new PrivateCreditApplicationModel((IAuthorizableTenderLineItem)argLine, customer);
            for (Map.Entry<String, String> e : settings_.entrySet()) {
                if (e.getKey().startsWith("app.")) {
                    String field = e.getKey().substring("app.".length());
                    Class<?> type = String.class;
                    for (Method m : app.getClass().getMethods()) {
                        type = m.getName().equalsIgnoreCase("get" + field) ? m.getReturnType() : type;
                    }
                    app.setValue(field, convert(e.getValue(), type));
                }
            }
            InjectionHammer.getInstance(TransactionScope.class).setValue(TransactionScopeKeys.CREDIT_APPLICATION, app);
        }
        if (hasSettings("search.")) {
            AccountSearchEditModel search = new AccountSearchEditModel(argTrans, argTender);
            applySettings("search.", search);
            forms_.put("CREDIT_SEARCH", search);
        }
        Map<String, Object> daos = new LinkedHashMap<>();
        for (String key : settings_.keySet()) {
            String[] parts = key.split("\\.");
            if ((parts.length == 4) && "dao".equals(parts[0]) && !daos.containsKey(parts[1] + "." + parts[2])) {
                Object dao = DataFactory.createObject(daoType(parts[1]));
                applySettings("dao." + parts[1] + "." + parts[2] + ".", dao);
                daos.put(parts[1] + "." + parts[2], dao);
                DataFactory.makePersistent(dao);
            }
        }
        applySettings("trans.", argTrans);
        IStationModel station = new IStationModel() {
            @Override
            public IFormModel getFormModel(FormKey argKey) {
                IEditModel model = forms_.get(argKey.getName());
                return () -> model;
            }

            @Override
            public Collection<IXstAction> getAppChangeActions() {
                return new ArrayList<>();
            }
        };
        InjectionHammer.register(IModeController.class, () -> station);
    }

    /**
     * The receipt builder: the receipt of a source listed in receipts, and one copy for each copy rule of
     * receiptCopyRules that applies (register.properties).
     */
    private IRcpt[] buildReceipts(Object argSource) {
        List<IRcpt> rcpts = new ArrayList<>();
        if (isListed("receipts", argSource.getClass().getName())) {
            rcpts.add(new Receipt(argSource));
        }
        for (String rule : screens_.getProperty("receiptCopyRules", "").split(",")) {
            try {
                if (!rule.isBlank() && ((AbstractRcptCopyRule)Class.forName(rule.trim()).getDeclaredConstructor().newInstance())
                    .appliesTo(argSource)) {
                    String text = "copy for " + argSource.getClass().getSimpleName() + " by " + rule.trim();
                    rcpts.add(new IRcpt() {
                        @Override
                        public IPrinterTargetInfo getPrinterTargetInfo() {
                            return null;
                        }

                        @Override
                        public void setPrinterTargetInfo(IPrinterTargetInfo argInfo) {
                        }

                        @Override
                        public String toString() {
                            return text;
                        }
                    });
                }
            }
            catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("bad copy rule " + rule, ex);
            }
        }
        return rcpts.toArray(new IRcpt[rcpts.size()]);
    }

    private boolean hasSettings(String argPrefix) {
        return settings_.keySet().stream().anyMatch(k -> k.startsWith(argPrefix));
    }

    private static Class<?> daoType(String argName) {
        for (String pkg : new String[] {"cat", "crm", "trn", "ttr", "tnd", "trl"}) {
            try {
                return Class.forName("dtv.xst.dao." + pkg + "." + argName);
            }
            catch (ClassNotFoundException ex) {
                // try the next package
            }
        }
        throw new IllegalArgumentException("no DAO interface " + argName);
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

    /**
     * Queues an event for the op that runs, if it observes it; store-and-forward responses, and responses that no
     * running op observes, are background work: they are printed.
     */
    private void offer(Object argPayload) {
        Object op = observer_;
        if ((argPayload instanceof IAuthResponse)
            && ((((IAuthResponse)argPayload).getRequest() instanceof ISilentForwardRequest)
                || !(op instanceof IXstEventObserver))) {
            IAuthResponse r = (IAuthResponse)argPayload;
            out_.println("   " + ((r.getRequest() instanceof ISilentForwardRequest) ? "store-and-forward: " : "background: ")
                + r.getRequest().getRequestType() + " " + describe(r));
            return;
        }
        if (!(argPayload instanceof IXstEvent) || !(op instanceof IXstEventObserver)) {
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
        Boolean hostFunction = runHostFunction(argName);
        if (hostFunction != null) {
            return hostFunction;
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
        Boolean hostFunction = runHostFunction(argChain);
        if (hostFunction != null) {
            return hostFunction;
        }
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

    /**
     * The host's own functions, named like chains or ops: SUSPEND_TRANSACTION persists the transaction as suspended;
     * RESUME_TRANSACTION selects the last suspended transaction (SELECTED_SUSPENDED_TRANSACTION) and makes it current;
     * MONITOR_CREDIT_APPLICATIONS shows the monitor of pending credit applications (MonitorCreditAppsModel) for
     * monitorCycles cycles of monitorCycleMillis and prints the list before and after.
     *
     * @return whether it succeeded, or null if the name is no host function
     */
    private Boolean runHostFunction(String argName) throws InterruptedException {
        TransactionScope transactionScope = InjectionHammer.getInstance(TransactionScope.class);
        if ("SUSPEND_TRANSACTION".equals(argName)) {
            IPosTransaction trans = transactionScope.getTransaction();
            TransactionHelper.completeTransaction(trans, TransactionStatus.SUSPEND);
            TransactionHelper.persistTransaction(trans);
            out_.println("   chain SUSPEND_TRANSACTION: transaction " + trans.getTransactionSequence() + " suspended");
            return true;
        }
        if ("RESUME_TRANSACTION".equals(argName)) {
            IPosTransaction found = null;
            for (Object o : DataFactory.getPersisted()) {
                if ((o instanceof IPosTransaction)
                    && TransactionStatus.SUSPEND.getName().equals(((IPosTransaction)o).getTransactionStatusCode())) {
                    found = (IPosTransaction)o;
                }
            }
            out_.println("== " + argName
                + ((found == null) ? ": no suspended transaction" : ": transaction " + found.getTransactionSequence()));
            if (found != null) {
                InjectionHammer.getInstance(DefaultScope.class).setValue(ValueKeys.SELECTED_SUSPENDED_TRANSACTION, found);
                transactionScope.setTransaction(found);
            }
            return found != null;
        }
        if ("MONITOR_CREDIT_APPLICATIONS".equals(argName)) {
            MonitorCreditAppsModel monitor = new MonitorCreditAppsModel(0,
                Integer.parseInt(setting("monitorCycleMillis", "500")), Integer.parseInt(setting("monitorCycles", "1")),
                InjectionHammer.getInstance(StationState.class).getRetailLocationId());
            out_.println("== " + argName);
            printMonitor(monitor);
            monitor.start();
            long end = System.currentTimeMillis() + waitSeconds_ * 1000;
            while ((monitor.getPercentComplete() != Integer.MAX_VALUE) && (System.currentTimeMillis() < end)) {
                Thread.sleep(100);
            }
            monitor.exiting();
            printMonitor(monitor);
            return true;
        }
        return null;
    }

    private void printMonitor(MonitorCreditAppsModel argMonitor) {
        out_.println("   form MONITOR_CREDIT_APPLICATIONS | " + render(argMonitor.getMessage()));
        for (PendedAuthorizationModel m : argMonitor.getListView().getModel().getElements()) {
            out_.println("     " + m.getAuthorizationType() + " transaction " + m.getTransactionSequence() + ": " + m.getStatus());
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
        if ((model != null) && (argResponse.getFormKey() != null)) {
            forms_.put(argResponse.getFormKey(), model);
        }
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
        if (isListed("devicePrompts", key)) {
            // a device's input that came (or comes within a second) answers the prompt; else a typed line does
            try {
                IXstEvent event = events_.poll(1, TimeUnit.SECONDS);
                if (event != null) {
                    out_.println("   event: " + describe(event));
                    return event;
                }
            }
            catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        List<IAuthInputField> inputs = new ArrayList<>();
        if (model instanceof MoreAuthInfoEditModel) {
            inputs.addAll(Arrays.asList(((MoreAuthInfoEditModel)model).getInputFields()));
        }
        // as the host, only what the screen offers is taken: anything else is refused and the next line read
        for (String line = in_.readLine(); line != null; line = in_.readLine()) {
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
                int choice = line.matches("\\d{1,9}") ? Integer.parseInt(line) : 0;
                if ((choice >= 1) && (choice <= argResponse.getList().length)) {
                    return new XstDataAction(XstDataActionKey.ACCEPT, argResponse.getList()[choice - 1]);
                }
            }
            else if (input || screenInput) {
                return new XstDataAction(XstDataActionKey.ACCEPT, line);
            }
            else if (!inputs.isEmpty()) {
                inputs.get(0).setValue(line);
                return new XstDataAction(XstDataActionKey.ACCEPT, model);
            }
            out_.println("   refused: " + line + " is not offered here");
        }
        return null;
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
                + " actions=" + Arrays.toString(r.getAvailableActions())
                + ((r.getAuthorizationToken() != null) ? " token=" + r.getAuthorizationToken() : "");
        }
        return String.valueOf(argEvent);
    }

    private void printResult(IPosTransaction argTrans, IAccountInformation argInfo) {
        out_.println("== result");
        for (IRetailTransactionLineItem line : argTrans.getRetailTransactionLineItems()) {
            out_.println("line " + line);
        }
        if (argInfo != null) {
            out_.println("credit information " + argInfo.getFirstName() + " " + argInfo.getMiddleInitial() + " " + argInfo.getLastName()
                + " available=" + argInfo.isAvailable() + " (" + argInfo.getClass().getSimpleName() + ")");
        }
        out_.println("== persisted");
        for (Object o : DataFactory.getPersisted()) {
            out_.println("persisted " + o);
        }
        out_.println("== devices");
        out_.println(InjectionHammer.getInstance(HardwareMgr.class).describePinPad());
    }

    /** A receipt of a source listed in register.properties (receipts=): its text is the source's. */
    private static final class Receipt implements IRcpt {
        private final Object source_;
        private IPrinterTargetInfo target_ = new dtv.docbuilding.DefaultPrinterTargetInfo("RECEIPT", null);

        Receipt(Object argSource) {
            source_ = argSource;
        }

        @Override
        public IPrinterTargetInfo getPrinterTargetInfo() {
            return target_;
        }

        @Override
        public void setPrinterTargetInfo(IPrinterTargetInfo argInfo) {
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
        InjectionHammer.register(ICustomerHelper.class, new ICustomerHelper() {
        });
        for (String handler : screens_.getProperty("startHandlers", "").split(",")) {
            if (!handler.isEmpty()) {
                Object h = InjectionHammer.getInstance(Class.forName(handler.trim()));
                h.getClass().getMethod("registerHandler").invoke(h);
            }
        }
        for (String name : devices_.isEmpty() ? setting("devices", "").split(",") : new String[0]) {
            if (!name.isEmpty()) {
                Class<?> c = Class.forName(name.trim());
                AbstractDtvJposDevice<?> device = (AbstractDtvJposDevice<?>)c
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
        for (AbstractDtvJposDevice<?> device : devices_) {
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
    private void setUpSaleCustomer(IPosTransaction argTrans) {
        if ((customer_ == null) && settings_.keySet().stream().anyMatch(k -> k.startsWith("customer."))) {
            customer_ = DataFactory.createObject(IParty.class);
            applySettings("customer.", customer_);
        }
        if ((customer_ != null) && (argTrans instanceof IRetailTransaction)) {
            ((IRetailTransaction)argTrans).setCustomerParty(customer_);
            ((IRetailTransaction)argTrans).setCustomerPartyId(customer_.getPartyId());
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
