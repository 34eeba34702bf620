package dtv.tenderauth.impl.form;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.pos.framework.form.BasicEditModel;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.event.IAuthStatus;
import dtv.tenderauth.event.IAuthStatusListener;

/**
 * The model of the authorization forms: while a request is processed it follows the request's progress; after a
 * failure it shows the response's message (or the additional message) and offers the response's actions.
 */
public class TenderAuthEditModel
    extends BasicEditModel
{
    protected static final FormattableFactory FF = FormattableFactory.getInstance();

    private final IAuthResponse authResponse_;
    protected IFormattable message_;
    private int percentComplete_ = 0;

    private final IAuthStatusListener statusListener_ = new IAuthStatusListener() {
        @Override
        public void statusChanged(IAuthStatus argStatus)
        {
            message_ = argStatus.getMessage();
            percentComplete_ = argStatus.getPercentComplete();
        }
    };

    /**
     * Makes the model of the processing form of a request.
     *
     * @param argRequest the request being processed
     */
    public TenderAuthEditModel(IAuthRequest argRequest)
    {
        super(FF.getTranslatable("_authProcessing"), null);
        authResponse_ = null;
        message_ = FF.getTranslatable("_authProcessing");
        argRequest.addStatusListener(statusListener_);
        addField("message", IFormattable.class);
        addField("percentComplete", Integer.class);
    }

    /**
     * Makes the model of the failed form of a response.
     *
     * @param argResponse the failed response
     * @param argAdditionalMessage a message shown instead of the response's, or <code>null</code>
     */
    public TenderAuthEditModel(IAuthResponse argResponse, IFormattable argAdditionalMessage)
    {
        super(FF.getTranslatable("_authFailed"), null);
        authResponse_ = argResponse;
        message_ = (argAdditionalMessage != null) ? argAdditionalMessage
            : ((argResponse == null) ? null : argResponse.getMessage());
        addField("message", IFormattable.class);
    }

    public IAuthResponse getAuthResponse()
    {
        return authResponse_;
    }

    public IFormattable getMessage()
    {
        return message_;
    }

    public Integer getPercentComplete()
    {
        return percentComplete_;
    }
}
