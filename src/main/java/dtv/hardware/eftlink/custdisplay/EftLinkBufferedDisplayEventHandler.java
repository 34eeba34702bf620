package dtv.hardware.eftlink.custdisplay;

import dtv.hardware.custdisplay.IBufferedDisplayCallback;
import dtv.hardware.custdisplay.IBufferedDisplayEventHandler;
import dtv.hardware.events.EftLinkSaleNotificationEvent;
import dtv.hardware.types.InputType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Buffers the EFTLink sale notification events and updates the callback on status of the current sale at certain
 * intervals - start, in-progress, end.
 */
public class EftLinkBufferedDisplayEventHandler
        implements IBufferedDisplayEventHandler {

    private final IBufferedDisplayCallback _callBack;
    private boolean _isExiting = false;
    /**
     * Pending events keyed by event type name. The constructor creates a list for each of the
     * three sale types, and add and run rely on those keys always being present.
     */
    private final Map<String, List<EftLinkSaleNotificationEvent>> _eventsMap;

    /**
     * Instantiates a new buffered display event handler.
     *
     * @param argCallback the callback
     */
    public EftLinkBufferedDisplayEventHandler(
            IBufferedDisplayCallback argCallback) {
        _eventsMap = new HashMap<String, List<EftLinkSaleNotificationEvent>>();
        _callBack = argCallback;
        _eventsMap.put(InputType.SALE_START_EVENT_TYPE.getName(), new ArrayList<EftLinkSaleNotificationEvent>());
        _eventsMap.put(InputType.SALE_IN_PROGRESS_EVENT_TYPE.getName(),
                new ArrayList<EftLinkSaleNotificationEvent>());
        _eventsMap.put(InputType.SALE_END_EVENT_TYPE.getName(), new ArrayList<EftLinkSaleNotificationEvent>());
    }

    @Override
    public void add(Object argObject) {
        synchronized (_eventsMap) {
            // The argument must be an EftLinkSaleNotificationEvent whose type string equals one of
            // the three names registered in the constructor. Any other object fails the cast, and
            // any other type finds no list.
            EftLinkSaleNotificationEvent lEvent = (EftLinkSaleNotificationEvent) argObject;

            List<EftLinkSaleNotificationEvent> lEventList = _eventsMap.get(lEvent.getType().toString());
            lEventList.add(lEvent);
            _eventsMap.put(lEvent.getType().toString(), lEventList);
        }

        // wake up the processing thread
        synchronized (this) {
            this.notifyAll();
        }
    }

    @Override
    public void requestStop() {
        // This only sets the flag. A thread blocked in wait sees it only after the next add or an
        // interrupt.
        _isExiting = true;
    }

    @Override
    public void run() {
        // These lists live across passes. Events the callback did not accept stay here and are
        // retried together with newer ones.
        List<EftLinkSaleNotificationEvent> recentStartUpdates = new ArrayList<EftLinkSaleNotificationEvent>();
        List<EftLinkSaleNotificationEvent> recentInProcessUpdates = new ArrayList<EftLinkSaleNotificationEvent>();
        List<EftLinkSaleNotificationEvent> recentEndUpdates = new ArrayList<EftLinkSaleNotificationEvent>();

        try {
            while (!_isExiting) {
                // Drain and replace the shared lists under the lock, so add is blocked only for
                // the copy and not while callbacks run.
                synchronized (_eventsMap) {
                    recentStartUpdates.addAll(_eventsMap.get(InputType.SALE_START_EVENT_TYPE.getName()));
                    recentInProcessUpdates.addAll(_eventsMap.get(InputType.SALE_IN_PROGRESS_EVENT_TYPE.getName()));
                    recentEndUpdates.addAll(_eventsMap.get(InputType.SALE_END_EVENT_TYPE.getName()));

                    _eventsMap.put(InputType.SALE_START_EVENT_TYPE.getName(),
                            new ArrayList<EftLinkSaleNotificationEvent>());
                    _eventsMap.put(InputType.SALE_IN_PROGRESS_EVENT_TYPE.getName(),
                            new ArrayList<EftLinkSaleNotificationEvent>());
                    _eventsMap.put(InputType.SALE_END_EVENT_TYPE.getName(),
                            new ArrayList<EftLinkSaleNotificationEvent>());

                }

                // Events are tried oldest first. The first one the callback accepts discards the
                // whole list, later events included.
                for (EftLinkSaleNotificationEvent object : recentStartUpdates) {
                    if (_callBack.display(object)) {
                        recentStartUpdates.clear();
                        break;
                    }
                }

                for (EftLinkSaleNotificationEvent object : recentInProcessUpdates) {
                    if (_callBack.display(object)) {
                        recentInProcessUpdates.clear();
                        recentStartUpdates.clear(); // has to be a newer one, clear the old start
                        break;
                    }
                }

                for (EftLinkSaleNotificationEvent object : recentEndUpdates) {
                    if (_callBack.display(object)) {
                        recentEndUpdates.clear();
                        recentStartUpdates.clear(); // has to be a newer one, clear the old start and in process
                        recentInProcessUpdates.clear();
                        break;
                    }
                }

                // check if a new message arrived while processing. If we have any leftover updates, process them
                // (checked and waited for under the lock the adder notifies with, so that no notify is missed)
                boolean shouldWait = false;
                // Lock order is this, then _eventsMap. add never holds both at once, so this
                // nesting cannot deadlock.
                synchronized (this) {
                    synchronized (_eventsMap) {
                        shouldWait = (_eventsMap.get(InputType.SALE_START_EVENT_TYPE.getName()).isEmpty()
                                && _eventsMap.get(InputType.SALE_IN_PROGRESS_EVENT_TYPE.getName()).isEmpty()
                                && _eventsMap.get(InputType.SALE_END_EVENT_TYPE.getName()).isEmpty());
                    }
                    // Only a new add ends the wait. Undisplayed events left in the local lists are
                    // not retried until then.
                    if (shouldWait) {
                        this.wait();
                    }
                }
            }
        } catch (InterruptedException ex) {
            // This interrupt is generally caused by app shutdown.
        }
    }

    public void setAmountDue(BigDecimal argAmtDue) {
        // nothing is done here, intentionally
    }

    public void setChangeDue(BigDecimal argChangeDue) {
        // nothing is done here, intentionally
    }

    public void subtotalMode(boolean argNewValue) {
        // nothing is done here, intentionally
    }
}
