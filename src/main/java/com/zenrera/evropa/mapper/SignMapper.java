/*
 * Parses sign-up and sign-in server replies from raw JSON text into response objects, and makes
 * fallback error responses. Every response starts with code -1, so a reply with no code, or text
 * that is not valid JSON, keeps that code. The response's own isSuccessful check on the parsed
 * code decides whether "data" is read as an object of fields or as an error string.
 */
package com.zenrera.evropa.mapper;

import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.evropa.network.response.sign.SignInResponse;
import com.zenrera.evropa.network.response.sign.SignUpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SignMapper {

    public static SignUpResponse jsonToSignUpResponse(String data) {
        SignUpResponse response = new SignUpResponse();
        response.setCode(-1);

        try {
            JSONObject reader = new JSONObject(data);

            // A code that is present but null is treated like a missing one and leaves -1.
            if (reader.has("code") && !reader.isNull("code")) {
                response.setCode(reader.getInt("code"));
            }

            if (response.isSuccessful()) {
                if (reader.has("data") && !reader.isNull("data")) {
                    // If "data" is not a JSON object, this throws and the catch below takes over,
                    // so the response keeps its code with no data set.
                    JSONObject readerData = reader.getJSONObject("data");

                    SignUpResponse.Data dataObj = new SignUpResponse.Data();

                    if (readerData.has("message") && !readerData.isNull("message")) {
                        dataObj.setMessage(readerData.getString("message"));
                    }

                    if (readerData.has("display") && !readerData.isNull("display")) {
                        dataObj.setDisplay(readerData.getString("display"));
                    }

                    response.setData(dataObj);
                }
            } else {
                if (reader.has("data") && !reader.isNull("data")) {
                    String mErrorMessage = reader.getString("data");
                    if (mErrorMessage != null) {
                        // A server message containing "already exists!" is swapped for the
                        // localized email-already-registered string from the app resources; other
                        // messages are passed on as sent.
                        if (mErrorMessage.contains("already exists!")) {
                            mErrorMessage = Connection.getContext().getString(R.string.register_error_email_already_exists);
                        }
                        response.setErrorData(mErrorMessage);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Carries only code -1, the same state jsonToSignUpResponse starts from.
     */
    public static SignUpResponse getErrorSignUpResponse() {
        SignUpResponse response = new SignUpResponse();
        response.setCode(-1);
        return response;
    }


    public static SignInResponse jsonToSignInResponse(String data) {
        SignInResponse response = new SignInResponse();
        response.setCode(-1);

        try {
            JSONObject reader = new JSONObject(data);

            if (reader.has("code") && !reader.isNull("code")) {
                response.setCode(reader.getInt("code"));
            }

            if (response.isSuccessful()) {
                if (reader.has("data") && !reader.isNull("data")) {
                    JSONObject readerData = reader.getJSONObject("data");

                    // The session token arrives under "europa_plus" inside data, the same key the
                    // other mappers send it back under.
                    if (readerData.has("europa_plus") && !readerData.isNull("europa_plus")) {
                        response.setToken(readerData.getString("europa_plus"));
                    }
                }
            } else {
                if (reader.has("data") && !reader.isNull("data")) {
                    response.setErrorMessage(reader.getString("data"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    public static SignInResponse getErrorSignInResponse() {
        SignInResponse response = new SignInResponse();
        response.setCode(-1);
        return response;
    }
}
