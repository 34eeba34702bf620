/*
 * Lets the user pick a credit plan for a private label tender line and records the chosen plan on
 * that line. The op applies only when the scoped tender line's tender id was configured through
 * tenderId parameters and the line is authorizable. On execution a voided line is first replaced
 * in scope by a fresh copy, then the inherited list prompt runs. The list holds the current
 * tender's account plans sorted by display order, and the selected plan's id and description are
 * stored as string properties on the scoped line.
 */
package dtv.tenderauth.impl.op;

import dtv.pos.common.ValueKeys;
import dtv.pos.framework.op.AbstractListPromptOp;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.tender.TenderHelper;
import dtv.util.ObjectUtils;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.cat.ICustomerAccountPlan;
import dtv.xst.dao.tnd.TenderStatus;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates a prompt to select the credit plan for private label payment.
 *
 */
public class PromptPrivateCreditPlanOp extends AbstractListPromptOp {

    private static final Logger logger_ = LogManager.getLogger(PromptPrivateCreditPlanOp.class);

    /**
     * Orders plans ascending by display order by subtracting the values; for orders 3 and 1 the
     * result is 2, so the plan with order 1 is listed first.
     */
    private static final Comparator<ICustomerAccountPlan> planSorter_ = new Comparator<ICustomerAccountPlan>() {

        public int compare(ICustomerAccountPlan argObj1, ICustomerAccountPlan argObj2) {
            return argObj1.getDisplayOrder() - argObj2.getDisplayOrder();
        }

    };

    /**
     * Filled by setParameter; isOperationApplicable accepts only lines whose tender id is in this
     * set, so with no tenderId configured the op never applies.
     */
    private final Set<String> applicableTenders_;

    @Inject
    private TenderHelper _tenderHelper;

    /**
     * Constructor
     */
    public PromptPrivateCreditPlanOp() {
        applicableTenders_ = new HashSet<>();
    }

    /** {@inheritDoc} */
    @Override
    public String getDefaultPromptKey() {
        return "CREDIT_PLAN_LIST";
    }

    /** {@inheritDoc} */
    @Override
    public IOpResponse handleOpExec(IXstEvent argEvent) {
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);

        // The cast requires a credit/debit line, while isOperationApplicable only checks that the
        // line is authorizable.
        ICreditDebitTenderLineItem tl = (ICreditDebitTenderLineItem)tenderLine;
        // For a voided line, a new TENDER-status line for the same tender is built from it, with
        // properties reset but authorization method, code and masked account carried over. It
        // replaces the voided line in scope, so the plan chosen later is written to the new line.
        if (tl.getVoid()) {
            ICreditDebitTenderLineItem clone =
                (ICreditDebitTenderLineItem)_tenderHelper.createTenderLineItem(
                    _tenderHelper.getTenderByLine(tl, _stationState.getWorkstationId(),
                    "PromptPrivateCreditPlanOp"), TenderStatus.TENDER, argEvent);

            _tenderHelper.copyCreditDebitTenderLineItem(clone, tl, true);
            clone.setProperties(null);
            clone.setAuthorizationMethodCode(tl.getAuthorizationMethodCode());
            clone.setAuthorizationCode(tl.getAuthorizationCode());
            clone.setMaskAccountNumberDao(tl.getMaskAccountNumberDao());
            setScopedValue(ValueKeys.CURRENT_TENDER_LINE, clone);
        }

        return super.handleOpExec(argEvent);
    }

    /** {@inheritDoc} */
    @Override
    public IOpResponse handlePromptResponse(IXstEvent argEvent) {

        Object eventData = argEvent.getData();
        // Any response that is not a plan resets the op state and returns incomplete without
        // changing the tender line.
        if (!(eventData instanceof ICustomerAccountPlan)) {
            setOpState(null);
            return HELPER.incompleteResponse();
        }

        ICustomerAccountPlan plan = (ICustomerAccountPlan)eventData;
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);

        IAuthorizableLineItem lineItem = (IAuthorizableLineItem)tenderLine;
        // Writes to whatever line is in scope at response time, which after a void in handleOpExec
        // is the replacement line.
        lineItem.setStringProperty("PLAN_NUMBER", plan.getPlanId());
        lineItem.setStringProperty("PLAN_DESCRIPTION", plan.getPlanDescription());

        return HELPER.completeResponse();
    }

    /**
     * {@inheritDoc}
     * @return <code>true</code> if the tender authorization is applicable to the current tender
     *         line, otherwise <code>false</code>.
     */
    @Override
    public boolean isOperationApplicable() {
        ITenderLineItem tenderLine = getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        if (tenderLine == null) {
            return false;
        }

        // The tender id filter runs before the type check, so lines for unconfigured tenders are
        // rejected without logging.
        if (!applicableTenders_.contains(tenderLine.getTenderId())) {
            return false;
        }

        if (!(tenderLine instanceof IAuthorizableTenderLineItem)) {
            logger_.error("unexpected tender line " + ObjectUtils.getClassNameFromObject(tenderLine)
                    + " marked as requiring authorization but does not implement "
                    + IAuthorizableTenderLineItem.class.getName());
            return false;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void setParameter(String argName, String argValue) {
        // The parameter name is matched ignoring case, and each tenderId value adds one id;
        // repeated ids collapse in the set.
        if ("tenderId".equalsIgnoreCase(argName)) {
            applicableTenders_.add(argValue);
        } else {
            super.setParameter(argName, argValue);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected String getEmptyListPromptKey() {
    	return null;
    }

    /** {@inheritDoc} */
    @Override
    protected Object[] getPromptList(IXstEvent argEvent) {
        // Plans are looked up by the scoped current tender's id for the date given by the
        // transaction date provider.
        Tender tender = getScopedValue(ValueKeys.CURRENT_TENDER);
        List<ICustomerAccountPlan> accountPlans =
            _tenderHelper.getCustomerAccountPlans(_transDateProvider,
            tender.getTenderId());

        // Sort the credit plans
        Collections.sort(accountPlans, planSorter_);

        // Returns a typed plan array so a selected entry arrives in handlePromptResponse as an
        // ICustomerAccountPlan.
        return accountPlans.toArray(new ICustomerAccountPlan[accountPlans.size()]);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean showListIfOne() {
        return false;
    }

}
