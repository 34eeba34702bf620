package dtv.pos.framework.action.type;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dtv.pos.iframework.action.IXstDataActionKey;

// Stand-in for the POS host's data action keys; one instance per name, so keys compare by identity.
public final class XstDataActionKey implements IXstDataActionKey {

    private static final Map<String, XstDataActionKey> KEYS = new ConcurrentHashMap<>();

    public static final XstDataActionKey ACCEPT = valueOf("ACCEPT");
    public static final XstDataActionKey CANCEL = valueOf("CANCEL");
    public static final XstDataActionKey NO = valueOf("NO");
    public static final XstDataActionKey YES = valueOf("YES");

    private final String name_;

    private XstDataActionKey(String argName) {
        name_ = argName;
    }

    public static XstDataActionKey valueOf(String argName) {
        return KEYS.computeIfAbsent(argName.toUpperCase(), XstDataActionKey::new);
    }

    @Override
    public String getName() {
        return name_;
    }

    @Override
    public String toString() {
        return name_;
    }
}
