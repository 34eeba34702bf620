package dtv.util.config;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the POS host's list config value.
public class ListConfig implements IReflectionParameterCapable<List<Object>> {

    private final List<IConfigObject> list_ = new ArrayList<>();

    public List<IConfigObject> getList() {
        return list_;
    }

    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        list_.add(argValue);
    }

    /** @return the plain values of the entries */
    @Override
    public List<Object> getParamValue() {
        List<Object> values = new ArrayList<>();
        for (IConfigObject o : list_) {
            values.add(ConfigUtils.toParamValue(o));
        }
        return values;
    }

    @Override
    public String toString() {
        return list_.toString();
    }
}
