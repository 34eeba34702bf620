/*
 * Builds the parameters of a close-batch request for the Xpay processor. The constructor records
 * store identity, register, associate, the current date and time, time-zone data and the batch
 * totals through setParameter. getBatchTotals supplies the totals: it picks the credit-card
 * tenders that need authorization, then runs the settlement-totals query for the station's store
 * and business date, limited to those tender ids when there are any. Store and station details
 * come from the injected StationState and ILocationFactory.
 */
package dtv.tenderauth.impl.xpay;

import dtv.data2.access.DataFactory;
import dtv.data2.access.IQueryKey;
import dtv.data2.access.ObjectNotFoundException;
import dtv.data2.access.QueryKey;
import dtv.pos.Version;
import dtv.pos.iframework.ILocationFactory;
import dtv.pos.iframework.security.StationState;
import dtv.tenderauth.AuthRequestType;
import dtv.util.DateUtils;
import dtv.util.StringUtils;
import dtv.xst.dao.crm.IParty;
import dtv.xst.dao.loc.IRetailLocation;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.query.results.InstoreSettlementBatchTotalsSearchResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XpayCloseBatchAuthRequest extends AbstractXpayAuthRequest {
    private static final Logger _logger = LogManager.getLogger(XpayCloseBatchAuthRequest.class);
    private static final IQueryKey<ITender> TENDERS = new QueryKey<>("TENDERS", ITender.class);
    private static final IQueryKey<InstoreSettlementBatchTotalsSearchResult> INSTORE_SETTLEMENT_BATCH_TOTALS = new QueryKey<>("INSTORE_SETTLEMENT_BATCH_TOTALS", InstoreSettlementBatchTotalsSearchResult.class);

    @Inject
    private StationState _stationState;
    @Inject
    private ILocationFactory _locationFactory;

    /**
     * Returns null for empty input, so blank store fields are sent as null rather than "". Other
     * input loses surrounding whitespace, so " Austin " becomes "Austin".
     */
    private static final String trim(String argString) {
        return StringUtils.isEmpty(argString) ? null : argString.trim();
    }

    /**
     * objs may be null; otherwise only its first element is read, as the transaction. A
     * one-element array holding null also leaves transModel null and takes the station branch
     * below.
     */
    public XpayCloseBatchAuthRequest(AuthRequestType argType, Object[] objs) {
        super();
        setParameter("clientVersion", Version.getVersion());
        IPosTransaction transModel = null;

        if (objs != null) {
            transModel = (IPosTransaction)objs[0];
        }

        setParameter("clientVersion", Version.getVersion());
        setParameter("machineName", getMachineName());

        // The store is found by the station's location id, and its name fills both storeName and
        // organizationName.
        IRetailLocation store = _locationFactory.getStoreById(_stationState.getRetailLocationId());
        setParameter("storeName", trim(store.getStoreName()));
        setParameter("storeCity", trim(store.getCity()));
        setParameter("storeState", trim(store.getState()));
        setParameter("storeZipCode", trim(store.getPostalCode()));
        setParameter("instoreSettlementType", argType.getName());
        setParameter("organizationName", trim(store.getStoreName()));

        // One timestamp feeds both fields, so the date and time always describe the same instant.
        Date tranTime = DateUtils.getNewDate();
        setParameter("transactionDate", dateFormat_.format(tranTime));
        setParameter("transactionTime", timeFormat_.format(tranTime));

        // With a transaction, the ids come from it and associateID is added. Without one, the ids
        // come from the store and station, and associateID is not set at all.
        if (transModel != null) {
            setParameter("SiteID", Long.toString(transModel.getRetailLocationId()));
            setParameter("storeID", Long.toString(transModel.getRetailLocationId()));
            setParameter("registerNumber", Long.toString(transModel.getWorkstationId()));
            setParameter("associateID", trim(getAssociateId(transModel)));
            setParameter("transactionID", Long.toString(transModel.getTransactionSequence()));
        } else {
            setParameter("SiteID", Long.toString(store.getRetailLocationId()));
            setParameter("storeID", Long.toString(store.getRetailLocationId()));
            setParameter("registerNumber", Integer.toString(_stationState.getWorkstationId()));
        }

        // If fetching or reading the totals throws, a warning is logged and the two totals
        // parameters are left unset. The request is still built.
        try {
            InstoreSettlementBatchTotalsSearchResult batchTotals = getBatchTotals();
            setParameter("instoreSettlementNumberOfTransactions", batchTotals.getTotalcount());
            setParameter("instoreSettlementNetSettlementAmount", batchTotals.getTotalamount());
        } catch (Exception ex) {
            _logger.warn("Close Batch Totals.", ex);
        }

        // The zone text is formatted from a fixed date, so it does not change with the current
        // moment. The flag reports whether the default zone observes daylight time at all.
        setParameter("timeZone", timeZoneFormat_.format(DateUtils.parseDate("2000-01-01")));
        setParameter("daylightSavingTimeFlag", TimeZone.getDefault().useDaylightTime() ? "Y" : "N");
    }

    /**
     * This writes through setRequestField rather than setParameter.
     */
    public void setSettleForDate(Date argDate) {
        setRequestField("businessDate", dateFormat_.format(argDate));
    }

    protected InstoreSettlementBatchTotalsSearchResult getBatchTotals() {
        //  Identify list of credit card tenders that are auth enabled.
        List<ITender> tenders = DataFactory.getObjectByQueryNoThrow(TENDERS, null);
        List<String> tenderIds = new ArrayList<>();
        for (ITender tender : tenders) {
            // A tender qualifies only with type code CREDIT_CARD (any case) and the auth-required
            // option set.
            if (tender.getTenderTypecode().equalsIgnoreCase("CREDIT_CARD") && tender.getOptions().getAuthRequired()) {
                tenderIds.add(tender.getTenderId());
            }
        }

        //  Aggregate transaction totals for the given store/tenders.
        Map<String, Object> params = new HashMap<>();
        params.put("argRetailLocId", _stationState.getRetailLocationId());
        params.put("argBusinessDate", _stationState.getCurrentBusinessDate());

        //  ... to summarize only online credit card charges: 
        if (!tenderIds.isEmpty()) {
            params.put("@argTenderIds", tenderIds);
        }

        try {
            List<InstoreSettlementBatchTotalsSearchResult> result = DataFactory.getObjectByQuery(INSTORE_SETTLEMENT_BATCH_TOTALS, params);
            // Only the first row is used. An empty list, ObjectNotFoundException or any other
            // exception yields a new empty result instead of null.
            if (result.size() > 0) {
                return result.get(0);
            }
        } catch (ObjectNotFoundException ex) {
            _logger.debug(ex);
        } catch (Exception ex) {
            _logger.error("CAUGHT EXCEPTION", ex);
        }

        return new InstoreSettlementBatchTotalsSearchResult();
    }

    /**
     * Prefers the operator party's employee id. It falls back to the system user's operator id
     * when the transaction, the operator or the id is missing or empty.
     */
    private String getAssociateId(IPosTransaction transaction) {
        if (transaction != null) {
            IParty operator = transaction.getOperatorParty();
            if (operator != null) {
                String id = operator.getEmployeeId();
                if (!StringUtils.isEmpty(id)) {
                    return id;
                }
            }
        }
        return String.valueOf(_stationState.getSystemUser().getOperatorId());
    }
}
