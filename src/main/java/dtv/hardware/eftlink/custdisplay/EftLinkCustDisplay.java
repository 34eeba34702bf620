/*
 * Turns changes of the current transaction into sale notifications and hands them to a buffering
 * handler that runs on its own thread and passes them to a renderer callback; this device draws
 * nothing itself. onOpen picks the renderer, builds the buffer around it and registers for
 * current-transaction events. onEnable then starts the thread that runs the buffer, and
 * beforeShutdown deregisters, stops and interrupts it. modelChangeHandler_ posts start and end
 * events, and transAttrChangeHandler_ posts in-progress events while a transaction is live; both
 * share transaction_. onOpen must run before onEnable, or the thread runs the NoOp handler instead
 * of the buffer.
 */
package dtv.hardware.eftlink.custdisplay;

import dtv.event.Event;
import dtv.event.EventDescriptor;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.event.Eventor;
import dtv.event.IEventAware;
import dtv.event.IEventConstraint;
import dtv.event.constraint.Constraints;
import dtv.event.constraint.NameConstraint;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.custdisplay.DtvCustDisplay;
import dtv.hardware.custdisplay.IBufferedDisplayCallback;
import dtv.hardware.custdisplay.IBufferedDisplayEventHandler;
import dtv.hardware.custdisplay.IDtvCustDisplay;
import dtv.hardware.events.EftLinkSaleNotificationEvent;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.types.HardwareType;
import dtv.hardware.types.InputType;
import dtv.i18n.IFormattable;
import dtv.pos.framework.scope.TransactionScope;
import dtv.util.IValueContainer;
import dtv.util.StringUtils;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.trn.IPostVoidTransaction;
import dtv.xst.daocommon.IRetailTransactionManager;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;

import javax.inject.Inject;

import jpos.BaseControl;
import jpos.LineDisplay;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EftLinkCustDisplay
        extends AbstractDtvJposDevice<IStateLevelCallback>
        implements IDtvCustDisplay, IEventAware {
    private static final Logger _logger = LogManager.getLogger(EftLinkCustDisplay.class);
    /**
     * Lets through only events named as the current transaction; onOpen uses it when registering
     * with the transaction scope.
     */
    private static final IEventConstraint currentTransConstraint_ = Constraints.and(
            new NameConstraint(TransactionScope.CURRENT_TRANSACTION));
    /**
     * Lets through only transaction-updated events; it is used while a transaction is live to
     * drive in-progress notifications.
     */
    private static final IEventConstraint transLineAddedConstraint_ = Constraints.and(
            new NameConstraint(IRetailTransactionManager.TRANSACTION_UPDATED));
    /**
     * Shared by every instance; each onEnable pre-increments it, so the first handler thread is
     * named CustDisplayThread-1.
     */
    private static int threadIndex_ = 0;
    @Inject
    private TransactionScope _transactionScope;
    @Inject
    private EventManager _eventManager;
    private final Eventor events_ = new DefaultEventor(new EventDescriptor(
            "dtv.hardware.input.CustomerDisplay", this));
    /**
     * Until onOpen replaces it, events added here go to the NoOp handler.
     */
    IBufferedDisplayEventHandler _eventBufferer = new IBufferedDisplayEventHandler.NoOp();
    /**
     * Holds the transaction whose start was posted; while it is non-null an end event is still
     * owed.
     */
    private IPosTransaction transaction_;
    private LineDisplay control_;
    private Thread handlerThread_ = null;
    private IBufferedDisplayCallback _renderer;
    /**
     * Listens for changes of the current transaction and posts sale start and end events to the buffer.
     */
    private final EventHandler modelChangeHandler_ = new EventHandler() {

        @Override
        public void handle(Event e) {
            if (_logger.isDebugEnabled()) {
                _logger.debug("     "
                        + this.getClass().getName()
                        + ": Received Model Change Event = " + e);
            }
            // A retail or post-void transaction payload counts as a sale start; any other payload
            // counts as the end, but only if a start was seen.
            if ((e.getPayload() instanceof IRetailTransaction) ||
                    (e.getPayload() instanceof IPostVoidTransaction)) {

                transaction_ = (IPosTransaction) e.getPayload();
                EftLinkSaleNotificationEvent saleEvent = new EftLinkSaleNotificationEvent(
                        InputType.SALE_START_EVENT_TYPE, transaction_);
                _eventBufferer.add(saleEvent);

                //Register the event handler so we are notified for any changes that happen while the transaction is live.
                _eventManager.registerEventHandler(transAttrChangeHandler_, transaction_, transLineAddedConstraint_);

            } else if (transaction_ != null) { //We are only interested in a transaction end if we got a transaction start.
                EftLinkSaleNotificationEvent endEvent = new EftLinkSaleNotificationEvent(
                        InputType.SALE_END_EVENT_TYPE,
                        transaction_);
                // The update handler is deregistered before transaction_ is cleared, so it cannot
                // post an in-progress event for a transaction that has already ended.
                _eventManager.deregisterEventHandler(transAttrChangeHandler_, transaction_);
                _eventBufferer.add(endEvent);
                transaction_ = null;
            }
        }
    };
    /** This handler is notified when a transaction event has occurred *after* the transaction has started, but before it has
     * ended.
     */
    private final EventHandler transAttrChangeHandler_ = new EventHandler() {
        @Override
        protected void handle(Event argEvent) {
            // Each in-progress event refers to whatever transaction_ holds when the update
            // arrives.
            EftLinkSaleNotificationEvent saleEvent = new EftLinkSaleNotificationEvent(
                    InputType.SALE_IN_PROGRESS_EVENT_TYPE, transaction_);
            _eventBufferer.add(saleEvent);
        }
    };

    /**
     * Instantiates a new EFTLink Customer Display
     *
     * @param argHardwareType the hardware type
     */
    public EftLinkCustDisplay(HardwareType<?> argHardwareType) {
        // Only this constructor creates the LineDisplay; a device built with the two-argument
        // constructor returns null from getJposControl.
        this(argHardwareType, "EFTLink customer display");
        control_ = new LineDisplay();
    }

    public EftLinkCustDisplay(HardwareType<?> argHardwareType, String argName) {
        super(argHardwareType, argName);
    }

    @Override
    public void addSourceDescription(String argDescription) {

    }

    @Override
    public void clearDisplay() {

    }

    @Override
    public void displayText(IFormattable argFormattable) {

    }

    @Override
    public IValueContainer getConfig() {
        return null;
    }

    @Override
    public EventHandler getEventImplementation() {
        return modelChangeHandler_;
    }

    @Override
    public Eventor getEventor() {
        return events_;
    }

    @Override
    public String getSourceDescription() {
        return null;
    }

    @Override
    public void idleDisplay() {

    }

    @Override
    public boolean isPresent() {
        // The device always reports itself as absent.
        return false;
    }

    @Override
    public void setAmountDue(BigDecimal argAmtDue) {

    }

    @Override
    public void setChangeDue(BigDecimal argChangeDue) {

    }

    @Override
    public void subtotalMode(boolean argNewValue) {

    }

    @Override
    protected void beforeShutdown() {
        // Undoes the registration made in onOpen against the same transaction-scope event source.
        _eventManager.deregisterEventHandler(this, _transactionScope.getEventSource());

        if (_eventBufferer != null) {
            // The flag alone does not wake a thread blocked in wait; the interrupt does, ending
            // its loop through InterruptedException, and join then waits at most 500 ms for it to
            // finish.
            _eventBufferer.requestStop();

            try {
                if (handlerThread_ != null) {
                    handlerThread_.interrupt();
                    handlerThread_.join(500);
                }
            } catch (InterruptedException e) {
            } catch (Exception ex) {
                _logger.warn("CAUGHT EXCEPTION", ex);
            }
        }
    }

    @Override
    protected String getHardwareFamilyType() {
        return null;
    }

    @Override
    protected BaseControl getJposControl() {
        return control_;
    }

    @Override
    protected void onEnable() {
        // The thread runs whichever buffer is current at this point, which is the one built in
        // onOpen when onOpen ran first.
        handlerThread_ = new Thread(getHardwareMgr().getHardwareThreadGroup(),
                _eventBufferer,
                "CustDisplayThread-" + (++threadIndex_));
        handlerThread_.start();
    }

    @Override
    protected void onOpen()
            throws Exception {
        // The named class needs a public constructor taking DtvCustDisplay, and it is called with
        // this device as the argument.
        String rendererClassName = getProperty("RendererClass", (String) null, false);

        IBufferedDisplayCallback renderer = null;

        if (!StringUtils.isEmpty(rendererClassName)) {

            try {
                Class<?> clazz = Class.forName(rendererClassName);
                Constructor<?> ctor = clazz.getConstructor(DtvCustDisplay.class);
                renderer = (IBufferedDisplayCallback) ctor.newInstance(this);
            } catch (Throwable ex) {
                _logger.error("CAUGHT EXCEPTION", ex);
            }
        }

        // This covers both a missing RendererClass property and a failed load.
        if (renderer == null) {
            renderer = new EftLinkCustDisplayRenderer();
        }

        _renderer = renderer;

        // The new buffer is not running yet; onEnable starts its thread.
        _eventBufferer = new EftLinkBufferedDisplayEventHandler(_renderer);

        // From here on, current-transaction changes reach this device; modelChangeHandler_ is the
        // handler it returns from getEventImplementation.
        _eventManager.registerEventHandler(this, _transactionScope.getEventSource(), currentTransConstraint_);
    }
}
