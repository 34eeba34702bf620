package dtv.ui.model;
// Stand-in for the POS host's list model interface dtv.ui.model.IListModel (members the module calls).

import java.util.List;

public interface IListModel<T> {

    /** @return the list's elements */
    List<T> getElements();

    /** Replaces the element at the index. */
    void setElement(int argIndex, T argElement);
}
