package dtv.util.config;

import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for the POS host's map config value. A key that is a whole number is kept as an Integer.
@SuppressWarnings("rawtypes")
public class MapConfig implements IReflectionParameterCapable<Map> {

    private final Map<Object, IConfigObject> map_ = new LinkedHashMap<>();

    public Map<Object, IConfigObject> getMap() {
        return map_;
    }

    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        map_.put(argKey.matches("-?\\d+") ? Integer.valueOf(argKey) : argKey, argValue);
    }

    /** @return the map with plain values */
    @Override
    public Map getParamValue() {
        Map<Object, Object> values = new LinkedHashMap<>();
        for (Map.Entry<Object, IConfigObject> e : map_.entrySet()) {
            values.put(e.getKey(), ConfigUtils.toParamValue(e.getValue()));
        }
        return values;
    }

    @Override
    public String toString() {
        return map_.toString();
    }
}
