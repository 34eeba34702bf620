package dtv.pos.framework.worker;

// Stand-in for the POS host's background worker base: the host runs performWork, which does the work.
public abstract class WorkerAdapter {

    public void performWork() throws Exception {
        performWorkImpl();
    }

    protected abstract void performWorkImpl() throws Exception;
}
