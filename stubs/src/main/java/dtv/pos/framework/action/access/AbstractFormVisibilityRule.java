package dtv.pos.framework.action.access;

import dtv.pos.iframework.form.IEditModel;
import dtv.pos.iframework.visibilityrules.IAccessLevel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// Stand-in for the POS host's rule that decides whether an action of a form is shown, given the form's model.
public abstract class AbstractFormVisibilityRule {

    private static final Logger LOG = LogManager.getLogger(AbstractFormVisibilityRule.class);

    private IEditModel currentEditModel_;

    /** Decides the access level for the form whose model was set. */
    public IAccessLevel checkVisibility() {
        return checkVisibilityImpl();
    }

    /** Called by the host with the model of the form being shown. */
    public void setCurrentEditModel(IEditModel argModel) {
        currentEditModel_ = argModel;
    }

    /** Takes a parameter from the form's configuration. */
    public void setParameter(String argName, String argValue) {
        LOG.warn("unexpected parameter " + argName + "=" + argValue + " for " + getClass().getName());
    }

    protected abstract IAccessLevel checkVisibilityImpl();

    protected IEditModel getCurrentEditModel() {
        return currentEditModel_;
    }
}
