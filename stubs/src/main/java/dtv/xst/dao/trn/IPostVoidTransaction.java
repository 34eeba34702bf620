package dtv.xst.dao.trn;
// Stand-in for the POS host's DAO interface dtv.xst.dao.trn.IPostVoidTransaction (the transaction that post-voids another).

public interface IPostVoidTransaction extends IPosTransaction {
}
