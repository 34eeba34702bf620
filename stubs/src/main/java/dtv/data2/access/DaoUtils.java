package dtv.data2.access;
// Stand-in for the POS host's DAO helper dtv.data2.access.DaoUtils (members the module calls).

import java.util.Objects;

public final class DaoUtils {
    private DaoUtils() {
    }

    /** @return true if both are the same object or persistent objects with equal object ids */
    public static boolean equivalent(Object argFirst, Object argSecond) {
        if (argFirst == argSecond) {
            return true;
        }
        if (argFirst == null || argSecond == null) {
            return false;
        }
        IObjectId first = DataFactory.getObjectId(argFirst);
        return first != null && Objects.equals(first, DataFactory.getObjectId(argSecond));
    }
}
