package dtv.tenderauth.impl.opera;

import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.impl.AbstractRequestConverter;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

/**
 * Converts an Opera request into the line sent to Opera: its fields as <code>name=value</code> pairs joined by
 * '&amp;', names and values URL-encoded (UTF-8), in the order of the names.
 */
public class OperaRequestConverter extends AbstractRequestConverter {

    /**
     * @param argFields the fields
     * @return the fields as one line of URL-encoded <code>name=value</code> pairs joined by '&amp;'
     */
    private static String encode(Map<String, Object> argFields) {
        StringJoiner line = new StringJoiner("&");
        for (Map.Entry<String, Object> e : new TreeMap<>(argFields).entrySet()) {
            line.add(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
                + URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
        }
        return line.toString();
    }

    @Override
    protected Object convertRequestImpl(IAuthRequest argRequest) {
        return encode(((IOperaRequest)argRequest).getRequestMap());
    }
}
