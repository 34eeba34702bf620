package dtv.tenderauth.impl.event;

import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.event.IAuthResponseListener;

import java.util.concurrent.Semaphore;

public class SynchronousAuthResponseListener implements IAuthResponseListener {

    private final Semaphore latch_ = new Semaphore(0);
    private IAuthResponse response_ = null;

    /**
     * Blocks until a response is returned.
     * 
     * @return the response
     * @throws InterruptedException if the waiting thread is interrupted
     */
    public IAuthResponse getResponse() throws InterruptedException {
        latch_.acquire();
        return response_;
    }

    @Override
    public void responseOccurred(IAuthResponse argResponse) {
        response_ = argResponse;
        latch_.release();
    }

}
