package dtv.tenderauth.impl.opera;

import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.IAuthResponseConverter;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.opera.resp.OperaResponse;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts the line Opera answers (URL-encoded <code>name=value</code> pairs joined by '&amp;', as
 * OperaRequestConverter writes them) into an {@link OperaResponse} to the request.
 */
public class OperaResponseConverter implements IAuthResponseConverter {

    /**
     * @param argLine a line of URL-encoded <code>name=value</code> pairs joined by '&amp;'
     * @return the fields of the line, by name
     */
    private static Map<String, Object> decode(String argLine) {
        Map<String, Object> fields = new HashMap<>();
        for (String pair : argLine.trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    @Override
    public IAuthResponse convertResponse(Object argResponse, IAuthRequest argRequest) {
        return new OperaResponse(argRequest, decode(argResponse.toString()));
    }
}
