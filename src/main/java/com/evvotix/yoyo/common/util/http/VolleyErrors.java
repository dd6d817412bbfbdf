/*
 * Maps a Volley error to a user-facing message from string resources. The checks run in order:
 * null, timeout, server or auth failure, network, then parse, and anything else gets
 * http_error_server.
 */
package com.evvotix.yoyo.common.util.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;

public class VolleyErrors {

    /**
     * Uses the application context, so callers need no Context of their own.
     */
    public static String getErrorMessage(Object error) {
        return getErrorMessage(error, GlobalApplication.getInstance()
                .getApplicationContext());
    }

    public static String getErrorMessage(Object error, Context context) {
        context = context.getApplicationContext();

        if (error == null) {
            return context.getResources().getString(R.string.http_error_server);
        }
        // A timeout is tested before the class checks below, so it gets its own message.
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.http_error_timeout);
        }

        if (VolleyErrors.isServerError(error)) {
            return getServerErrorMessage(error, context);
        } else if (VolleyErrors.isNetworkError(error)) {
            return context.getResources().getString(R.string.http_error_offline);
        } else if (VolleyErrors.isParseError(error)) {
            // Appends a newline and the error's toString to the parse message.
            return context.getResources().getString(R.string.http_error_parse) + "\n" + error.toString();
        }

        return context.getResources().getString(R.string.http_error_server);
    }

    private static String getServerErrorMessage(Object error,
                                                Context context) {
        String errorMessage;

        VolleyError volleyError = (VolleyError) error;
        NetworkResponse response = volleyError.networkResponse;
        // For status 401, 404 or 422 the error's own message is kept, or "" if it has none. Other
        // statuses, or no response at all, get http_error_server.
        if (response != null) {
            switch (response.statusCode) {
                case 401:
                    errorMessage = TextUtils.isEmpty(volleyError.getMessage()) ? ""
                            : volleyError.getMessage();
                    break;
                case 422:
                case 404:
                    errorMessage = TextUtils.isEmpty(volleyError.getMessage()) ? ""
                            : volleyError.getMessage();
                    break;
                default:
                    errorMessage = context.getResources().getString(
                            R.string.http_error_server);
                    break;
            }
        } else {
            errorMessage = context.getResources().getString(R.string.http_error_server);
        }

        return errorMessage;
    }


    private static boolean isNetworkError(Object error) {
        return (error instanceof NetworkError)
                || (error instanceof NoConnectionError);
    }

    private static boolean isParseError(Object error) {
        return (error instanceof ParseError);
    }

    private static boolean isServerError(Object error) {
        // AuthFailureError counts as a server error, so its status code also picks the message.
        return (error instanceof ServerError)
                || (error instanceof AuthFailureError);
    }
}
