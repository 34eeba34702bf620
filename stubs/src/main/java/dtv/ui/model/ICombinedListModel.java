package dtv.ui.model;
// Stand-in for the POS host's interface dtv.ui.model.ICombinedListModel: a list view over a list model (members called).

public interface ICombinedListModel<T> {

    /** @return the underlying list model */
    IListModel<T> getModel();
}
