package dtv.tenderauth.impl.ajb.status;

import dtv.data2.access.DataFactory;
import dtv.data2.access.IQueryKey;
import dtv.data2.access.QueryKey;
import dtv.ui.model.ICombinedListModel;
import dtv.ui.model.IListModel;
import dtv.xst.dao.cat.ICustomerAccountAuthorization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pended credit authorizations of a store that are not complete yet, as the monitor of credit applications
 * shows and polls them.
 */
public class CreditAppStatusListModel
    implements ICombinedListModel<PendedAuthorizationModel> {

    /** The pended credit authorizations ({@link ICustomerAccountAuthorization}) matching the parameters. */
    public static final IQueryKey<ICustomerAccountAuthorization> PENDED_AUTHORIZATIONS =
        new QueryKey<>("PENDED_CREDIT_AUTHORIZATIONS", ICustomerAccountAuthorization.class);

    private final long retailLocationId_;
    /**
     * Iterators of this list work on a snapshot, so the loops in save() and readers of
     * getElements() are not disturbed when updateStatuses() replaces the contents.
     */
    private final List<PendedAuthorizationModel> elements_ = new CopyOnWriteArrayList<>();
    private final IListModel<PendedAuthorizationModel> model_ = new IListModel<PendedAuthorizationModel>() {
        @Override
        public List<PendedAuthorizationModel> getElements() {
            // This is a read-only view of the live list, not a copy. Changes go through setElement
            // only.
            return Collections.unmodifiableList(elements_);
        }

        @Override
        public void setElement(int argIndex, PendedAuthorizationModel argElement) {
            elements_.set(argIndex, argElement);
        }
    };

    public CreditAppStatusListModel(int argRetailLocationId) {
        retailLocationId_ = argRetailLocationId;
    }

    @Override
    public IListModel<PendedAuthorizationModel> getModel() {
        return model_;
    }

    /** Persists the authorizations of the list, the models keeping the persisted objects. */
    public void save() {
        List<ICustomerAccountAuthorization> authorizations = new ArrayList<>();
        for (PendedAuthorizationModel m : elements_) {
            authorizations.add(m.getCustomerAccountAuthorization());
        }
        // The list is persisted before any model sees it, so updateDao gets the persisted objects.
        // It runs even when the list is empty.
        DataFactory.makePersistent(authorizations);
        for (PendedAuthorizationModel m : elements_) {
            m.updateDao(authorizations);
        }
    }

    /** Reads the store's pended authorizations that are not complete. */
    public void updateStatuses() {
        // The new list is built aside, so elements_ is untouched until the query and the filter
        // are done.
        List<PendedAuthorizationModel> models = new ArrayList<>();
        for (ICustomerAccountAuthorization authorization : DataFactory.getObjectByQueryNoThrow(PENDED_AUTHORIZATIONS,
            Map.of("argRetailLocationId", retailLocationId_))) {
            // Complete authorizations are dropped, so they disappear from the monitor at the next
            // poll.
            if (!PendedCreditAuthorizationStatus.COMPLETE.matches(authorization.getStatusCode())) {
                models.add(new PendedAuthorizationModel(authorization));
            }
        }
        elements_.clear();
        elements_.addAll(models);
    }
}
