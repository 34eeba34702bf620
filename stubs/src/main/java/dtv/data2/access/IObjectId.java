package dtv.data2.access;
// Stand-in for the POS host's persistence interface dtv.data2.access.IObjectId: the primary key of a persisted object (ids need equals/hashCode).

public interface IObjectId {
}
