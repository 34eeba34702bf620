package dtv.data2.access;
// Stand-in for the POS host's query key dtv.data2.access.IQueryKey: names a query and the type of its results.

public interface IQueryKey<T> {
    String getQueryId();

    Class<T> getResultClass();
}
