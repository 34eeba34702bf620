package dtv.data2.access;
// Stand-in for the POS host's persistence factory dtv.data2.access.DataFactory: map-backed DAO objects kept in memory as "persisted".

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import dtv.util.crypto.EncString;
import dtv.xst.dao.cat.CustomerAccountId;
import dtv.xst.dao.cat.ICustomerAccount;
import dtv.xst.dao.crm.CustomerPaymentCardId;
import dtv.xst.dao.crm.ICustomerPaymentCard;
import dtv.xst.dao.trl.IRetailTransactionLineItem;
import dtv.xst.dao.trl.RetailTransactionLineItemId;
import dtv.xst.dao.trn.ILineItemGenericStorage;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.trn.LineItemGenericStorageId;
import dtv.xst.dao.trn.PosTransactionId;
import dtv.xst.dao.ttr.ITenderAuthLog;
import dtv.xst.dao.ttr.ITenderLineItem;
import dtv.xst.dao.ttr.TenderAuthLogId;
import dtv.xst.query.results.InstoreSettlementBatchTotalsSearchResult;

/**
 * Makes DAO objects and keeps the persisted ones in memory.
 * <p>
 * A DAO object is a {@link Proxy} over a map: {@code setXxx(v)} stores, {@code getXxx()}/{@code isXxx()} reads
 * (unset primitives read as their default, unset key fields such as {@code getTransactionSequence()} read from the
 * object id, a List-returning getter returns a kept list that {@code addXxx(v)} appends to), the line item property
 * accessors ({@code setStringProperty(name, v)}, {@code getBooleanProperty(name)}, {@code deleteProperty(name)}, ...)
 * keep named properties, and default interface methods run as written. Equality is identity.
 * <p>
 * The object id is the one given to {@link #createObject(IObjectId, Class)}, otherwise it is built from the
 * object's key fields (when all of them are set) for the DAO types that have an id class. {@link #makePersistent(Object)} keeps objects by
 * that id; {@link #getObjectById(IObjectId)} finds them, and the line items of persisted transactions too.
 */
public final class DataFactory {
    private static final String SETTLEMENT_TOTALS_QUERY = "INSTORE_SETTLEMENT_BATCH_TOTALS";

    /** DAO interface -> class of its object id, for ids built from the key fields. */
    private static final Map<Class<?>, Class<? extends IObjectId>> ID_TYPES = new LinkedHashMap<>();
    static {
        ID_TYPES.put(IRetailTransactionLineItem.class, RetailTransactionLineItemId.class);
        ID_TYPES.put(IPosTransaction.class, PosTransactionId.class);
        ID_TYPES.put(ITenderAuthLog.class, TenderAuthLogId.class);
        ID_TYPES.put(ILineItemGenericStorage.class, LineItemGenericStorageId.class);
        ID_TYPES.put(ICustomerAccount.class, CustomerAccountId.class);
        ID_TYPES.put(ICustomerPaymentCard.class, CustomerPaymentCardId.class);
    }

    /** Card data that {@code toString()} of a DAO object masks. */
    private static final Set<String> SENSITIVE = Set.of("AccountNumber", "Track1", "Track2", "Cid", "EncryptedPin",
        "EWalletAccountNumber");

    /** Persisted objects in the order they were first persisted, keyed by object id (or by the object itself). */
    private static final Map<Object, Object> PERSISTED = new LinkedHashMap<>();

    private DataFactory() {
    }

    /** @return a new, empty DAO object of the given interface, without an object id */
    public static <T> T createObject(Class<T> argType) {
        return createObject(null, argType);
    }

    /** @return a new DAO object of the given interface with the given object id */
    public static <T> T createObject(IObjectId argId, Class<T> argType) {
        if (!argType.isInterface()) {
            throw new IllegalArgumentException("not a DAO interface: " + argType.getName());
        }
        DaoHandler handler = new DaoHandler(argType, argId);
        return argType.cast(Proxy.newProxyInstance(argType.getClassLoader(), new Class<?>[] {argType}, handler));
    }

    /** Keeps the object (or each element of a collection) as persisted, replacing one with the same object id. */
    public static synchronized void makePersistent(Object argObject) {
        if (argObject == null) {
            return;
        }
        if (argObject instanceof Collection) {
            for (Object element : (Collection<?>) argObject) {
                makePersistent(element);
            }
            return;
        }
        IObjectId id = getObjectId(argObject);
        Object key = (id != null) ? id : argObject;
        if (id != null && !PERSISTED.containsKey(id)) {
            // the object may have been persisted before its key fields were set
            PERSISTED.values().removeIf(value -> value == argObject);
        }
        PERSISTED.put(key, argObject);
    }

    /**
     * @return the persisted object with the given id
     * @throws ObjectNotFoundException if nothing persisted has that id
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getObjectById(IObjectId argId) {
        Object found = (argId == null) ? null : PERSISTED.get(argId);
        if (found == null && argId != null) {
            for (Object candidate : allPersisted()) {
                if (argId.equals(getObjectId(candidate))) {
                    found = candidate;
                    break;
                }
            }
        }
        if (found == null) {
            throw new ObjectNotFoundException("no persisted object with id " + argId);
        }
        return (T) found;
    }

    /**
     * Answers a named query from the persisted objects: INSTORE_SETTLEMENT_BATCH_TOTALS sums the tender lines of a
     * store and business date (parameters argRetailLocId, argBusinessDate, optional @argTenderIds); any other query
     * returns the persisted objects of the result class whose getters match the parameters ("argFoo" -> getFoo()).
     *
     * @throws ObjectNotFoundException if the query has no result
     */
    public static <T> List<T> getObjectByQuery(IQueryKey<T> argKey, Map<String, Object> argParams) {
        List<T> results = getObjectByQueryNoThrow(argKey, argParams);
        if (results.isEmpty()) {
            throw new ObjectNotFoundException("no results for query " + argKey.getQueryId() + " " + argParams);
        }
        return results;
    }

    /** As {@link #getObjectByQuery(IQueryKey, Map)}, but an empty list when there is no result. */
    public static synchronized <T> List<T> getObjectByQueryNoThrow(IQueryKey<T> argKey, Map<String, Object> argParams) {
        Class<T> resultClass = argKey.getResultClass();
        List<T> results = new ArrayList<>();
        if (SETTLEMENT_TOTALS_QUERY.equals(argKey.getQueryId())) {
            Object totals = settlementTotals(argParams);
            if (totals != null) {
                results.add(resultClass.cast(totals));
            }
            return results;
        }
        for (Object candidate : allPersisted()) {
            if (resultClass.isInstance(candidate) && matches(candidate, argParams)) {
                results.add(resultClass.cast(candidate));
            }
        }
        return results;
    }

    /** @return the objects persisted so far, in the order they were first persisted */
    public static synchronized List<Object> getPersisted() {
        return new ArrayList<>(PERSISTED.values());
    }

    /** @return the object id of a DAO object made here (given or built from its key fields), else null */
    static IObjectId getObjectId(Object argObject) {
        if (argObject != null && Proxy.isProxyClass(argObject.getClass())
            && Proxy.getInvocationHandler(argObject) instanceof DaoHandler) {
            return ((DaoHandler) Proxy.getInvocationHandler(argObject)).getObjectId();
        }
        return null;
    }

    /** @return the persisted objects plus the line items of persisted transactions */
    private static List<Object> allPersisted() {
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        List<Object> all = new ArrayList<>();
        for (Object persisted : PERSISTED.values()) {
            if (seen.add(persisted)) {
                all.add(persisted);
            }
            if (persisted instanceof IPosTransaction) {
                for (Object line : ((IPosTransaction) persisted).getRetailTransactionLineItems()) {
                    if (seen.add(line)) {
                        all.add(line);
                    }
                }
            }
        }
        return all;
    }

    private static boolean matches(Object argCandidate, Map<String, Object> argParams) {
        if (argParams == null) {
            return true;
        }
        for (Map.Entry<String, Object> param : argParams.entrySet()) {
            String name = param.getKey().replaceFirst("^@", "").replaceFirst("^arg", "");
            Method getter = findGetter(argCandidate.getClass(), name);
            if (getter == null) {
                continue;
            }
            Object value = call(getter, argCandidate);
            Object wanted = param.getValue();
            boolean ok = (wanted instanceof Collection) ? ((Collection<?>) wanted).contains(value)
                : sameValue(value, wanted);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static Object settlementTotals(Map<String, Object> argParams) {
        Map<String, Object> params = (argParams == null) ? Collections.emptyMap() : argParams;
        Object location = params.get("argRetailLocId");
        Object businessDate = params.get("argBusinessDate");
        Object tenderIds = params.get("@argTenderIds");
        int count = 0;
        BigDecimal total = BigDecimal.ZERO;
        for (Object candidate : allPersisted()) {
            if (!(candidate instanceof ITenderLineItem)) {
                continue;
            }
            ITenderLineItem line = (ITenderLineItem) candidate;
            if (line.getVoid() || line.getAmount() == null
                || (location != null && !sameValue(line.getRetailLocationId(), location))
                || (businessDate != null && !sameValue(line.getBusinessDate(), businessDate))
                || (tenderIds instanceof Collection && !((Collection<?>) tenderIds).contains(line.getTenderId()))) {
                continue;
            }
            count++;
            total = total.add(line.getAmount());
        }
        if (count == 0) {
            return null;
        }
        InstoreSettlementBatchTotalsSearchResult result = new InstoreSettlementBatchTotalsSearchResult();
        result.setTotalcount(count);
        result.setTotalamount(total);
        return result;
    }

    /** Numbers compare by value, dates by calendar day, everything else with equals. */
    private static boolean sameValue(Object argValue, Object argWanted) {
        if (argValue instanceof Number && argWanted instanceof Number) {
            return new BigDecimal(argValue.toString()).compareTo(new BigDecimal(argWanted.toString())) == 0;
        }
        if (argValue instanceof Date && argWanted instanceof Date) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            return day.format((Date) argValue).equals(day.format((Date) argWanted));
        }
        return Objects.equals(argValue, argWanted);
    }

    private static Method findGetter(Class<?> argType, String argProperty) {
        for (String prefix : new String[] {"get", "is"}) {
            try {
                Method method = argType.getMethod(prefix + argProperty);
                if (method.getReturnType() != void.class) {
                    return method;
                }
            } catch (NoSuchMethodException ex) {
                // try the next prefix
            }
        }
        return null;
    }

    private static Object call(Method argMethod, Object argTarget, Object... argArgs) {
        try {
            return argMethod.invoke(argTarget, argArgs);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("cannot call " + argMethod, ex);
        }
    }

    /** Converts a stored value to a getter's return type (between number types, strings to booleans and decimals, String and EncString). */
    private static Object convert(Object argValue, Class<?> argType) {
        if (argValue == null) {
            if (argType == boolean.class) {
                return Boolean.FALSE;
            }
            if (argType == char.class) {
                return Character.valueOf('\0');
            }
            if (argType.isPrimitive() && argType != void.class) {
                return convert(0, argType);
            }
            return null;
        }
        if ((argType == boolean.class || argType == Boolean.class) && argValue instanceof String) {
            return Boolean.valueOf((String) argValue);
        }
        if (argType == BigDecimal.class && !(argValue instanceof BigDecimal)) {
            return new BigDecimal(argValue.toString());
        }
        if (argType == EncString.class && !(argValue instanceof EncString)) {
            return EncString.valueOf(argValue.toString());
        }
        if (argType == String.class && !(argValue instanceof String)) {
            return EncString.getSensitiveData(argValue);
        }
        if (argValue instanceof Number) {
            Number number = (Number) argValue;
            if (argType == long.class || argType == Long.class) {
                return number.longValue();
            }
            if (argType == int.class || argType == Integer.class) {
                return number.intValue();
            }
            if (argType == short.class || argType == Short.class) {
                return number.shortValue();
            }
            if (argType == double.class || argType == Double.class) {
                return number.doubleValue();
            }
            if (argType == float.class || argType == Float.class) {
                return number.floatValue();
            }
        }
        return argValue;
    }

    /** List properties share one key: "Xxx" for addXxx, getXxxs, getXxxList, setXxxs (and "Xxxy" for getXxxies). */
    private static String listKey(String argProperty) {
        if (argProperty.endsWith("List")) {
            return argProperty.substring(0, argProperty.length() - 4);
        }
        if (argProperty.endsWith("ies")) {
            return argProperty.substring(0, argProperty.length() - 3) + "y";
        }
        if (argProperty.endsWith("s")) {
            return argProperty.substring(0, argProperty.length() - 1);
        }
        return argProperty;
    }

    private static boolean isList(Class<?> argType) {
        return Collection.class.isAssignableFrom(argType);
    }

    /** The map behind one DAO object. */
    private static final class DaoHandler implements InvocationHandler {
        private final Class<?> type_;
        private IObjectId objectId_;
        private final Map<String, Object> values_ = new LinkedHashMap<>();
        private final Map<String, Object> properties_ = new LinkedHashMap<>();

        DaoHandler(Class<?> argType, IObjectId argObjectId) {
            type_ = argType;
            objectId_ = argObjectId;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object invoke(Object argProxy, Method argMethod, Object[] argArgs) throws Throwable {
            String name = argMethod.getName();
            int argCount = (argArgs == null) ? 0 : argArgs.length;
            Class<?> returnType = argMethod.getReturnType();

            if (argMethod.getDeclaringClass() == Object.class) {
                switch (name) {
                    case "equals":
                        return argProxy == argArgs[0];
                    case "hashCode":
                        return System.identityHashCode(argProxy);
                    default:
                        return describe();
                }
            }
            if (argMethod.isDefault()) {
                return InvocationHandler.invokeDefault(argProxy, argMethod, argArgs);
            }
            switch (name) {
                case "getObjectId":
                    return getObjectId();
                case "setObjectId":
                    objectId_ = (IObjectId) argArgs[0];
                    return null;
                case "getObjectIdAsString":
                    IObjectId id = getObjectId();
                    return (id == null) ? null : id.toString();
                case "isNew":
                    synchronized (DataFactory.class) {
                        return !PERSISTED.containsValue(argProxy);
                    }
                case "getProperty":
                    return properties_.get(argArgs[0]);
                case "deleteProperty":
                    properties_.remove(argArgs[0]);
                    return null;
                case "setProperties":
                    properties_.clear();
                    if (argArgs[0] != null) {
                        properties_.putAll((Map<String, ?>) argArgs[0]);
                    }
                    return null;
                default:
                    break;
            }
            if (name.endsWith("Property") && name.startsWith("set") && argCount == 2) {
                properties_.put((String) argArgs[0], argArgs[1]);
                return null;
            }
            if (name.endsWith("Property") && name.startsWith("get") && argCount == 1) {
                return convert(properties_.get(argArgs[0]), returnType);
            }
            if (name.startsWith("set") && argCount == 1) {
                setValue(name.substring(3), argMethod.getParameterTypes()[0], argArgs[0]);
                return null;
            }
            if (name.startsWith("add") && argCount == 1) {
                list(name.substring(3)).add(argArgs[0]);
                return null;
            }
            if (name.startsWith("get") && argCount == 0) {
                return getValue(name.substring(3), returnType);
            }
            if (name.startsWith("is") && argCount == 0) {
                return getValue(name.substring(2), returnType);
            }
            throw new UnsupportedOperationException(type_.getSimpleName() + "." + name + " has no stand-in behaviour");
        }

        IObjectId getObjectId() {
            if (objectId_ != null) {
                return objectId_;
            }
            for (Map.Entry<Class<?>, Class<? extends IObjectId>> entry : ID_TYPES.entrySet()) {
                if (entry.getKey().isAssignableFrom(type_)) {
                    return buildId(entry.getValue());
                }
            }
            return null;
        }

        /** @return an id of the given class filled from this object's key fields, or null unless all of them are set */
        private IObjectId buildId(Class<? extends IObjectId> argIdClass) {
            try {
                IObjectId id = argIdClass.getConstructor().newInstance();
                for (Method setter : argIdClass.getMethods()) {
                    if (setter.getName().startsWith("set") && setter.getParameterCount() == 1) {
                        Object value = values_.get(setter.getName().substring(3));
                        if (value == null) {
                            return null;
                        }
                        setter.invoke(id, convert(value, setter.getParameterTypes()[0]));
                    }
                }
                return id;
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("cannot build " + argIdClass.getName(), ex);
            }
        }

        private void setValue(String argProperty, Class<?> argType, Object argValue) {
            if (isList(argType)) {
                List<Object> list = list(argProperty);
                list.clear();
                if (argValue != null) {
                    list.addAll((Collection<?>) argValue);
                }
            } else if (argValue == null) {
                values_.remove(argProperty);
            } else {
                values_.put(argProperty, argValue);
            }
        }

        private Object getValue(String argProperty, Class<?> argType) {
            if (isList(argType)) {
                return list(argProperty);
            }
            Object value = values_.get(argProperty);
            if (value == null && objectId_ != null) {
                Method idGetter = findGetter(objectId_.getClass(), argProperty);
                if (idGetter != null) {
                    value = call(idGetter, objectId_);
                }
            }
            return convert(value, argType);
        }

        @SuppressWarnings("unchecked")
        private List<Object> list(String argProperty) {
            return (List<Object>) values_.computeIfAbsent(listKey(argProperty), key -> new ArrayList<>());
        }

        private String describe() {
            StringBuilder sb = new StringBuilder(type_.getSimpleName()).append('{');
            sb.append("id=").append(getObjectId());
            for (Map.Entry<String, Object> entry : values_.entrySet()) {
                Object value = SENSITIVE.contains(entry.getKey()) ? "****" : brief(entry.getValue());
                sb.append(", ").append(entry.getKey()).append('=').append(value);
            }
            if (!properties_.isEmpty()) {
                sb.append(", properties=").append(properties_);
            }
            return sb.append('}').toString();
        }

        /**
         * Other DAO objects are shown by type and id only, so that linked objects don't print each other; one without
         * an id (a transaction's property) is shown whole.
         */
        private static Object brief(Object argValue) {
            if (argValue instanceof Collection) {
                List<Object> shown = new ArrayList<>();
                for (Object element : (Collection<?>) argValue) {
                    shown.add(brief(element));
                }
                return shown;
            }
            if (argValue != null && Proxy.isProxyClass(argValue.getClass())
                && Proxy.getInvocationHandler(argValue) instanceof DaoHandler) {
                DaoHandler other = (DaoHandler) Proxy.getInvocationHandler(argValue);
                IObjectId otherId = other.getObjectId();
                if (otherId == null) {
                    return other.describe();
                }
                return other.type_.getSimpleName() + "(" + otherId + ")";
            }
            return argValue;
        }
    }
}
