package dtv.pos.iframework;
// Stand-in for the POS host's station model (the UI state of the register), as returned by
// IModeController.getStationModel() (members the module calls).

import dtv.pos.common.FormKey;
import dtv.pos.iframework.action.IXstAction;
import dtv.pos.iframework.form.IEditModel;

import java.util.Collection;

/** The register's UI state: its forms and application-change actions. */
public interface IStationModel {

    /** @return the model of the form with that key */
    IFormModel getFormModel(FormKey argKey);

    /** @return the actions that switch to another application (may be empty) */
    Collection<IXstAction> getAppChangeActions();

    /** A form as the station holds it. */
    interface IFormModel {

        /** @return the edit model the form shows */
        IEditModel getEditModel();
    }
}
