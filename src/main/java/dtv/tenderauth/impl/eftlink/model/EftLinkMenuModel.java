/*
 * Pairs each menu caption with a one-based position; make casts each element of the given array to
 * String and numbers it by its position plus one, so an array of three captions yields indexes 1,
 * 2 and 3.
 */
package dtv.tenderauth.impl.eftlink.model;

public class EftLinkMenuModel {

    private String _caption;
    private int _index;

    public static EftLinkMenuModel[] make(Object[] argDataSet) {
        EftLinkMenuModel[] menumodels = new EftLinkMenuModel[argDataSet.length];
        for (int i = 0; i < argDataSet.length; i++) {
            // A non-String element throws ClassCastException here, and a null array fails earlier
            // on its length.
            String val = (String) argDataSet[i];
            menumodels[i] = new EftLinkMenuModel(val, i + 1);
        }
        return menumodels;
    }

    public EftLinkMenuModel(String argCaption, int argIndex) {
        _caption = argCaption;
        _index = argIndex;
    }

    public String getCaption() {
        return _caption;
    }

    public int getIndex() {
        return _index;
    }

    public void setCaption(String argCaption) {
        _caption = argCaption;
    }

    public void setIndex(int argIndex) {
        _index = argIndex;
    }
}
