/*
 * Converts SDK API errors into this local unchecked ApiException, whose cause is a specific
 * exception type. wrap treats network errors as NetworkRelatedException, maps known request result
 * codes to matching exceptions, and sends everything else to InternalErrorException carrying the
 * SDK message.
 */
package com.bradaza.caketube;

import android.text.TextUtils;

import com.anchorfree.hydrasdk.exceptions.NetworkException;
import com.anchorfree.hydrasdk.exceptions.RequestException;
import com.bradaza.caketube.exceptions.DevicesExceedException;
import com.bradaza.caketube.exceptions.InternalErrorException;
import com.bradaza.caketube.exceptions.NetworkRelatedException;
import com.bradaza.caketube.exceptions.ServerUnavailableException;
import com.bradaza.caketube.exceptions.SessionsExceedException;
import com.bradaza.caketube.exceptions.TrafficExceedException;
import com.bradaza.caketube.exceptions.UnauthorizedException;
import com.bradaza.caketube.exceptions.UserSuspendedException;

import org.json.JSONObject;

public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    /**
     * The returned exception keeps the given throwable as its cause; callers tell error kinds
     * apart by that cause.
     */
    public static ApiException unexpected(Throwable throwable) {
        return new ApiException(throwable);
    }

    /**
     * A RequestException's code comes from getResult, or failing that from the "result" field of
     * its error JSON; unmatched or unreadable codes fall through to InternalErrorException.
     */
    public static ApiException wrap(com.anchorfree.hydrasdk.exceptions.ApiException e) {
        if (e instanceof NetworkException) {
            return unexpected(new NetworkRelatedException());
        } else if (e instanceof RequestException) {
            String result = ((RequestException) e).getResult();

            if (TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(((RequestException) e).getError());
                    // fall back to the "result" field of the error json
                    result = json.getString("result");
                } catch (Throwable error) {
                    // A parse failure leaves result empty, so none of the codes below match.
                    error.printStackTrace();
                }
            }

            // For example, an error JSON whose "result" is "DEVICES_EXCEED" yields an ApiException
            // caused by DevicesExceedException.
            if ("SERVER_UNAVAILABLE".equals(result)) {
                return unexpected(new ServerUnavailableException());
            }

            if ("SESSIONS_EXCEED".equals(result)) {
                return unexpected(new SessionsExceedException());
            }

            if ("TRAFFIC_EXCEED".equals(result)) {
                return unexpected(new TrafficExceedException());
            }

            if ("TRAFFIC_EXCEED".equals(result)) {
                return unexpected(new ServerUnavailableException());
            }

            if ("NOT_AUTHORIZED".equals(result)) {
                return unexpected(new UnauthorizedException());
            }

            if ("DEVICES_EXCEED".equals(result)) {
                return unexpected(new DevicesExceedException());
            }

            if ("USER_SUSPENDED".equals(result)) {
                return unexpected(new UserSuspendedException());
            }
        }

        // Reached for any non-network, non-request error, and for request errors with an unmatched
        // code.
        return unexpected(new InternalErrorException(e.getMessage()));
    }
}
