package dtv.data2.access;
// Stand-in for the POS host's query key dtv.data2.access.QueryKey.

public class QueryKey<T> implements IQueryKey<T> {
    private final String queryId_;
    private final Class<T> resultClass_;

    public QueryKey(String argQueryId, Class<T> argResultClass) {
        queryId_ = argQueryId;
        resultClass_ = argResultClass;
    }

    @Override
    public String getQueryId() {
        return queryId_;
    }

    @Override
    public Class<T> getResultClass() {
        return resultClass_;
    }

    @Override
    public String toString() {
        return queryId_;
    }
}
